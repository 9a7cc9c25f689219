/*
 * Changes each setting through SettingsActivity the way a user does, then checks its effect on
 * MainActivity or SensorFullScreenActivity. startMain builds MainActivity. openSettings clicks
 * side menu entry 1000, stops MainActivity and builds SettingsActivity from the intent it started.
 * tap and choose change preferences through the list rows and their dialogs. closeSettings
 * destroys the settings screen and hands MainActivity a RESULT_CANCELED result before resuming it.
 * The main, settings and settingsIntent fields carry state between helpers, so the helpers must
 * run in that order. Settings that make MainActivity rebuild itself are followed by restarted(),
 * which builds the new instance.
 */
package com.rennenia.sensors;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.view.WindowManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rennenia.sensors.activity.MainActivity;
import com.rennenia.sensors.activity.SensorFullScreenActivity;
import com.rennenia.sensors.activity.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;

import app.ads2.SensorHub;
import app.ads2.UnitConverter;
import app.config.Analytics;
import app.sensors.InfoItem;
import app.sensors.SensorInfo;
import app.sidemenu.SideMenuAdapter;
import app.utils.AdUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each setting, changed on SettingsActivity, does its job on the screens that read it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Controller of the MainActivity under test; after a restart it still points at the old,
     * finishing instance.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<SettingsActivity> settings;
    /**
     * The intent that started settings, kept so closeSettings can return a result for the same
     * request.
     */
    private Intent settingsIntent;

    @Before
    public void freshSingletons() {
        // Each test has a new Application; these singletons would keep the last test's one.
        SensorHub.reset();
        UnitConverter.clearInstance();
    }

    /**
     * Registers a shadow sensor with the application's SensorManager before startMain, so the card
     * list is built with it.
     */
    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        return sensor;
    }

    /**
     * Puts the same value on all three axes so that single-value and three-axis sensors both get a
     * full reading, then idles 10 ms so the posted card update runs.
     */
    private void sendEvent(Sensor sensor, float value) {
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{value, value, value})
                        .setTimestamp(1).build());
        idle(10);
    }

    private void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private MainActivity startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits 1000 ms of looper time so the delayed build of the hub and the card list has
        // finished.
        idle(1000);
        return main.get();
    }

    /** Opens settings from the side menu (1000) as a user does; MainActivity stops under it. */
    private SettingsActivity openSettings() {
        ListView menu = main.get().findViewById(R.id.side_menu);
        SideMenuAdapter adapter = (SideMenuAdapter) ((HeaderViewListAdapter) menu.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The click listener sits on the row view, so the row is inflated with getView and
            // clicked directly rather than through the ListView.
            if (adapter.getItemId(i) == 1000) adapter.getView(i, null, menu).performClick();
        }
        // Settings is started for a result; the assertion fails if entry 1000 started some other
        // screen.
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        // Pausing and stopping MainActivity mirrors the settings screen covering it, so its later
        // restart and resume run the same code a real return would.
        main.pause().stop();
        settingsIntent = started.intent;
        settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup();
        return settings.get();
    }

    /** Back to MainActivity with the result it asked for. */
    private void closeSettings() {
        // The order follows a real return: settings is torn down, MainActivity restarts, receives
        // its result before onResume, and then gets 1000 ms of looper time for any delayed
        // rebuild.
        settings.pause().stop().destroy();
        main.restart();
        shadowOf(main.get()).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null);
        main.resume();
        idle(1000);
    }

    /** Taps the row of a setting. */
    private void tap(String key) {
        // Finds the row whose Preference has this key and clicks it through the ListView, as a
        // touch would; a key with no row fails the test.
        ListView list = settings.get().getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            if (row instanceof Preference && key.equals(((Preference) row).getKey())) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no setting " + key);
    }

    /** Taps a list setting and picks the entry with that value in its dialog. */
    private void choose(String key, String value) {
        tap(key);
        // The value must be one of the preference's entry values; findIndexOfValue returns -1 for
        // any other value, and the click then names no entry.
        ListPreference preference = (ListPreference) settings.get().findPreference(key);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, preference.findIndexOfValue(value), 0);
        // ListPreference closes its dialog from the next frame, which Robolectric does not draw.
        dialog.dismiss();
        idle(10);
    }

    /**
     * Measures 1080 px wide and up to 100000 px tall, so every card gets a bound holder before one
     * is looked up.
     */
    private RecyclerView list(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.cardList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /**
     * Unlike a lookup that throws, this returns null when the type has no enabled item, so a test
     * can assert that a card is gone.
     */
    private InfoItem item(MainActivity activity, int type) {
        for (Object o : SensorHub.getInstance(activity).getEnabledSensors(activity)) {
            if (((InfoItem) o).getType() == type) return (InfoItem) o;
        }
        return null;
    }

    /** Every text a card shows. */
    private String cardText(MainActivity activity, int type) {
        // Throws NullPointerException if the type has no item or its card has no holder after
        // layout.
        return Launcher.texts(list(activity).findViewHolderForAdapterPosition(item(activity, type).getIndex()).itemView);
    }

    /** The activity MainActivity started in its own place, created and resumed. */
    private MainActivity restarted() {
        // Takes the activities MainActivity started, in order.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        // The first started activity is the settings screen itself.
        if (next != null && next.getComponent().getClassName().equals(SettingsActivity.class.getName()))
            next = shadowOf(main.get()).getNextStartedActivity();
        assertNotNull("MainActivity restarted", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The old instance must be finishing, which shows the new one replaces it rather than
        // stacking above it.
        assertTrue(main.get().isFinishing());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(1000);
        return activity;
    }

    /**
     * Theme value "1" must restart MainActivity with the card list on exa_dark_theme_dark_color. A
     * full-screen view of the battery card (type 1001) built afterwards must use
     * color_background_dark behind its container.
     */
    @Test
    public void darkThemeRecoloursListAndFullScreen() {
        startMain();
        openSettings();
        choose(app.getString(R.string.settings_theme_global_key), "1");
        closeSettings();
        MainActivity activity = restarted();
        assertEquals(ContextCompat.getColor(app, R.color.exa_dark_theme_dark_color),
                ((ColorDrawable) activity.findViewById(R.id.cardList).getBackground()).getColor());

        SensorFullScreenActivity full = Robolectric.buildActivity(SensorFullScreenActivity.class,
                new Intent(app, SensorFullScreenActivity.class).putExtra(InfoItem.SENSOR_TYPE_KEY, 1001)).setup().get();
        assertEquals(ContextCompat.getColor(app, R.color.color_background_dark),
                ((ColorDrawable) full.findViewById(R.id.fullscreenSensorContainer).getBackground()).getColor());
    }

    /**
     * The old MainActivity is destroyed before the 1000 ms idle, so any rebuild it scheduled falls
     * due after its destruction. The static SensorHub instance must still be the same object
     * afterwards.
     */
    @Test
    public void themeRestartLeavesTheHubToTheNewScreen() {
        SensorHub hub = SensorHub.getInstance(startMain());
        openSettings();
        choose(app.getString(R.string.settings_theme_global_key), "1");
        settings.pause().stop().destroy();
        main.restart();
        shadowOf(main.get()).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null);
        main.resume();
        // The restart finishes this screen before its delayed rebuild runs.
        assertTrue(main.get().isFinishing());
        main.pause().stop().destroy();
        idle(1000);
        assertSame(hub, ReflectionHelpers.getStaticField(SensorHub.class, "instance"));
    }

    /**
     * Tapping the KeepScreenOn row turns it on, and the returning MainActivity window must carry
     * FLAG_KEEP_SCREEN_ON without a restart.
     */
    @Test
    public void keepScreenOnKeepsTheListAwake() {
        startMain();
        openSettings();
        tap("KeepScreenOn");
        closeSettings();
        assertTrue((main.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    /**
     * Unchecking the battery sensor (type 1001) must remove its item from the hub, and the adapter
     * must shrink to match the hub's list.
     */
    @Test
    public void unselectedSensorLosesItsCard() {
        MainActivity activity = startMain();
        assertNotNull(item(activity, 1001));
        openSettings();
        tap("settings_sensor_1001");
        closeSettings();
        activity = main.get();
        assertNull(item(activity, 1001));
        assertEquals(SensorHub.getInstance(activity).getEnabledSensors(activity).size(),
                list(activity).getAdapter().getItemCount());
    }

    /**
     * A temperature of 300 tenths is 30.0 °C. After temp_unit is set to "1", the same broadcast
     * must read 30 * 9 / 5 + 32 = 86 °F on the same activity instance, with no restart.
     */
    @Test
    public void fahrenheitChangesBatteryTemperature() {
        MainActivity activity = startMain();
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300));
        idle(10);
        assertTrue(cardText(activity, 1001), cardText(activity, 1001).contains("°C"));
        openSettings();
        choose("temp_unit", "1");
        closeSettings();
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300));
        idle(10);
        assertTrue(cardText(activity, 1001), cardText(activity, 1001).contains("86"));
        assertTrue(cardText(activity, 1001), cardText(activity, 1001).contains("°F"));
    }

    /**
     * The language "de" must restart MainActivity with German as its first configuration locale
     * and as the process default locale.
     */
    @Test
    public void newLanguageRestartsMainInThatLocale() {
        startMain();
        openSettings();
        choose("language", "de");
        closeSettings();
        MainActivity activity = restarted();
        assertEquals("de", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("de", Locale.getDefault().getLanguage());
    }

    /**
     * Sets the update frequency to 100. Two light readings are sent 200 ms apart on the wall
     * clock, and the card must then show the second value, 2.0 lx.
     */
    @Test
    public void fasterUpdateFrequencyShowsMoreReadings() throws Exception {
        Sensor light = addSensor(Sensor.TYPE_LIGHT);
        MainActivity activity = startMain();
        openSettings();
        choose(app.getString(R.string.update_frequency_prefs), "100");
        closeSettings();
        sendEvent(light, 1f);
        // 200 ms later: shown at 100 ms, held back at the default 500 ms.
        Thread.sleep(200);
        sendEvent(light, 2f);
        assertTrue(cardText(activity, Sensor.TYPE_LIGHT), cardText(activity, Sensor.TYPE_LIGHT).contains("2.0 lx"));
    }

    @Test
    public void newUnitsShowOnTheNextReadings() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor pressure = addSensor(Sensor.TYPE_PRESSURE);
        startMain();
        openSettings();
        // Both unit lists are changed in one settings visit, before a single close.
        choose("acceleration_units_prefs", "1");
        choose("pressure_units_prefs", "4");
        closeSettings();
        // The acceleration format is built with the list, so MainActivity restarts for it.
        MainActivity activity = restarted();
        sendEvent(accelerometer, 9.81f);
        sendEvent(pressure, 1013.25f);
        // The readings 9.81 and 1013.25 go to the new instance, whose cards must show " g" and "
        // psi".
        assertTrue(cardText(activity, Sensor.TYPE_ACCELEROMETER), cardText(activity, Sensor.TYPE_ACCELEROMETER).contains(" g"));
        assertTrue(cardText(activity, Sensor.TYPE_PRESSURE), cardText(activity, Sensor.TYPE_PRESSURE).contains(" psi"));
    }

    /**
     * Pressure unit "1" turns a reading of 1000 into "100,0 kPa"; unit "6" turns the same reading
     * into 75.006 cmHg, shown as "75,01 cmHg". Both appear on the same activity. A full-screen
     * pressure screen opened afterwards must label the chart scale "[cmHg]" once a reading
     * arrives.
     */
    @Test
    public void pressureUnitsConvertTheCardAndNameTheFullScreenChart() {
        Sensor pressure = addSensor(Sensor.TYPE_PRESSURE);
        MainActivity activity = startMain();
        openSettings();
        choose("pressure_units_prefs", "1");
        closeSettings();
        sendEvent(pressure, 1000f);
        assertTrue(cardText(activity, Sensor.TYPE_PRESSURE), cardText(activity, Sensor.TYPE_PRESSURE).contains("100,0 kPa"));
        openSettings();
        choose("pressure_units_prefs", "6");
        closeSettings();
        sendEvent(pressure, 1000f);
        assertTrue(cardText(activity, Sensor.TYPE_PRESSURE), cardText(activity, Sensor.TYPE_PRESSURE).contains("75,01 cmHg"));
        Robolectric.buildActivity(SensorFullScreenActivity.class, new Intent(app, SensorFullScreenActivity.class)
                .putExtra(InfoItem.SENSOR_TYPE_KEY, Sensor.TYPE_PRESSURE)).setup();
        sendEvent(pressure, 1000f);
        assertEquals("[cmHg]", ((SensorInfo) item(activity, Sensor.TYPE_PRESSURE)).getGraphScale().getUnit());
    }

    /**
     * metric_system "1" restarts MainActivity. A proximity reading of 7.62 is 7.62 / 2.54 = 3.0,
     * so the card must show "3.0 in".
     */
    @Test
    public void imperialShowsProximityInInchesAfterLeavingSettings() {
        Sensor proximity = addSensor(Sensor.TYPE_PROXIMITY);
        startMain();
        openSettings();
        choose("metric_system", "1");
        closeSettings();
        MainActivity activity = restarted();
        sendEvent(proximity, 7.62f);
        assertTrue(cardText(activity, Sensor.TYPE_PROXIMITY), cardText(activity, Sensor.TYPE_PROXIMITY).contains("3.0 in"));
    }

    /**
     * An event sent before analytics is switched off must be logged under the "Analytics" tag as
     * "before /...", and one sent after must not appear.
     */
    @Test
    public void analyticsOffStopsEvents() {
        startMain();
        Analytics.getInstance(app).sendEvent("before", "a", "l", 1);
        openSettings();
        tap(AdUtils.ANALYTICS_KEY);
        closeSettings();
        Analytics.getInstance(app).sendEvent("after", "a", "l", 1);
        String log = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) log += item.msg + "\n";
        assertTrue(log, log.contains("before /"));
        assertFalse(log, log.contains("after /"));
    }

    /**
     * With IABTCF_gdprApplies set to 1, the privacy dialog's short link must start no activity and
     * must show a different dialog. The loop empties the list of activities started earlier, so
     * the final null check sees only the link's effect.
     */
    @Test
    public void whereGdprAppliesShortPrivacyLinkOpensOptionsNotPolicy() {
        MainActivity activity = startMain();
        AdUtils.getPreferences(app).edit().putInt("IABTCF_gdprApplies", 1).commit();
        activity.showPrivacyDialog();
        Dialog privacy = ShadowDialog.getLatestDialog();
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        privacy.findViewById(R.id.short_privacy_policy_link).performClick();
        idle(10);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotSame(privacy, ShadowDialog.getLatestDialog());
    }
}
