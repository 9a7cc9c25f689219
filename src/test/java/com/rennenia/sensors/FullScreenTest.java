/*
 * Opens SensorFullScreenActivity with a sensor type extra, as a card's expand button would. It
 * drives the screen with fake sensor events, a battery intent, location fixes and an NFC tag, and
 * advances Robolectric's clock with idleFor. Because each test gets a new Application, @Before
 * resets the SensorHub and UnitConverter singletons, which would otherwise keep the previous one.
 * The controller field holds the most recently opened screen, so a test can pause, resume, destroy
 * or send new intents to it. Helpers look items up in the hub by type, read view text, and render
 * the chart into a bitmap to see whether it drew.
 */
package com.rennenia.sensors;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.rennenia.sensors.activity.SensorFullScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads2.SensorHub;
import app.ads2.UnitConverter;
import app.sensors.AccelerometerInfo;
import app.sensors.BatteryInfo;
import app.sensors.DeviceInfo;
import app.sensors.InfoItem;
import app.sensors.LocationItem;
import app.sensors.MemoryItem;
import app.sensors.InternalStorageInfo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SensorFullScreenActivity, opened from a card's expand button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// so the items' System.currentTimeMillis reads Robolectric's clock, which idleFor moves on
@Config(instrumentedPackages = "app.sensors.")
public class FullScreenTest {
    /**
     * The single context for system services, preferences and strings in these tests; items and
     * the hub are built on it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<SensorFullScreenActivity> controller;

    @Before
    public void freshSingletons() {
        // Each test has a new Application; these singletons would keep the last test's one.
        SensorHub.reset();
        UnitConverter.clearInstance();
    }

    /**
     * Registers a shadow sensor with the SensorManager that the app queries, so the sensor exists
     * on this device.
     */
    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        return sensor;
    }

    /**
     * Sends the event to every listener registered with the SensorManager. The timestamp is a
     * fixed 1 because only the values matter here.
     */
    private void sendEvent(Sensor sensor, float... values) {
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build());
    }

    /**
     * Runs due tasks and moves the clock that the instrumented app.sensors classes read, so
     * time-based refreshes inside items fire.
     */
    private void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the screen as the expand button does. */
    private SensorFullScreenActivity open(int type) {
        // setup() runs create through resume. Each call replaces the controller, so only the
        // latest screen can be driven through it.
        controller = Robolectric.buildActivity(SensorFullScreenActivity.class,
                new Intent(app, SensorFullScreenActivity.class).putExtra(InfoItem.SENSOR_TYPE_KEY, type)).setup();
        idle(10);
        return controller.get();
    }

    /**
     * Fails with the missing type in the message, rather than returning null, when the hub has no
     * item of that type.
     */
    private InfoItem item(int type) {
        for (InfoItem item : SensorHub.getInstance(app).getAllSensors()) {
            if (item.getType() == type) return item;
        }
        throw new AssertionError("no item of type " + type);
    }

    private String text(SensorFullScreenActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether the chart view draws any line at 600 x 200 px. */
    private boolean drawsLine(View chart) {
        chart.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 600, 200);
        Bitmap bitmap = Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        int[] pixels = new int[600 * 200];
        bitmap.getPixels(pixels, 0, 600, 0, 0, 600, 200);
        for (int pixel : pixels) {
            if (pixel != 0) return true;
        }
        return false;
    }

    /** The main value each order's layout shows for the item. */
    private String value(InfoItem item) {
        // Chooses, by the item's layout order, which string must appear on screen. Order 2 expects
        // the location-disabled message because this test grants no location permission. Orders
        // without a case, such as 0 and 11, fall back to the item's header.
        switch (item.getOrder()) {
            case 1: return ((AccelerometerInfo) item).getXValue();
            case 2: return app.getString(R.string.s_location_disabled);
            case 3: return ((BatteryInfo) item).getFirstLabel();
            case 4: return ((DeviceInfo) item).getModelInfo();
            case 5: return ((MemoryItem) item).getTotalMb() + " MB";
            case 6: return ((InternalStorageInfo) item).getTotalSpace();
            default: return item.getHeader();
        }
    }

    @Test
    public void eachOrderShowsItsSensorAndFollowsOnlyItsType() {
        // Sensors and the microphone feature are set up before the first SensorHub.getInstance
        // call in this test, so the loop below covers their items.
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor light = addSensor(Sensor.TYPE_LIGHT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        List<Integer> orders = new ArrayList<>();
        for (InfoItem item : SensorHub.getInstance(app).getAllSensors()) {
            SensorFullScreenActivity activity = open(item.getType());
            String name = item.getTitle();
            assertEquals(name, text(activity, R.id.sensorFullscreenName));
            assertEquals(name, ((Toolbar) activity.findViewById(R.id.fullscreen_toolbar)).getTitle().toString());
            // Compares constant states, not drawables, because each getDrawable call returns a new
            // drawable object.
            assertEquals(name, activity.getDrawable(item.getIconRes()).getConstantState(),
                    ((ImageView) activity.findViewById(R.id.sensorFullscreenIcon)).getDrawable().getConstantState());
            View chartPanel = activity.findViewById(R.id.sensorPrimaryPanel);
            // Only layouts that contain a primary panel are checked. Where present, it is shown
            // for graphable items and gone for the rest.
            if (chartPanel != null)
                assertEquals(name, item.isGraphable() ? View.VISIBLE : View.GONE, chartPanel.getVisibility());
            // The hub reports both sensors and, on its poll, the time and memory items: the screen
            // takes its own type's readings and ignores the others.
            sendEvent(accelerometer, 1f, 2f, 3f);
            sendEvent(light, 5f);
            // Each 600 ms idle advances the clock so polled items refresh between the two rounds
            // of readings.
            idle(600);
            sendEvent(accelerometer, 4f, 5f, 6f);
            sendEvent(light, 7f);
            idle(600);
            String shown = Launcher.texts(activity.findViewById(R.id.fullscreenSensorContainer));
            assertTrue(name + ": " + shown, shown.contains(value(item)));
            // Only types below 1000, here the accelerometer and light sensor from the Sensor
            // constants, must draw a chart. The app's own item types start at 1000.
            if (item.getType() < 1000)
                assertTrue(name, drawsLine(activity.findViewById(R.id.chartView)));
            orders.add(item.getOrder());
            // Each screen is destroyed before the next opens, so earlier screens cannot react to
            // the readings sent for later ones.
            controller.pause().stop().destroy();
        }
        // Order 12 needs a second external volume, which Robolectric does not give.
        assertTrue(orders.toString(), orders.containsAll(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 11)));
        // The light sensor's last reading was 7, so its header shows 7.0 lx.
        assertEquals("7.0 lx", item(Sensor.TYPE_LIGHT).getHeader());
    }

    @Test
    public void batteryLayoutShowsThreeReadingsWithLabels() {
        ((BatteryInfo) item(1001)).update(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4123)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
        SensorFullScreenActivity activity = open(1001);
        // EXTRA_LEVEL 45 out of EXTRA_SCALE 50 gives 45 * 100 / 50 = 90 %.
        assertEquals("90 %", text(activity, R.id.sensorMemoryValue1));
        assertEquals(app.getString(R.string.battery_level_text), text(activity, R.id.sensorMemoryLabel1));
        // EXTRA_TEMPERATURE is in tenths of a degree, so 312 is shown as 31.2.
        assertTrue(text(activity, R.id.sensorMemoryValue2), text(activity, R.id.sensorMemoryValue2).contains("31.2"));
        assertEquals(app.getString(R.string.battery_temperature_text), text(activity, R.id.sensorMemoryLabel2));
        // The voltage extra 4123 appears unscaled at the start of the value, followed by its unit.
        assertTrue(text(activity, R.id.sensorMemoryValue3), text(activity, R.id.sensorMemoryValue3).startsWith("4123"));
        assertEquals(app.getString(R.string.battery_voltage_text), text(activity, R.id.sensorMemoryLabel3));
    }

    @Test
    public void memoryReadsEverySecondLeaveNoFileOpen() {
        open(1004);
        // Counts the test process's open file descriptors. About 120 leaked reads would push the
        // difference well past 30, while the margin still allows for unrelated descriptors opening
        // meanwhile.
        int before = new File("/proc/self/fd").list().length;
        // about 120 reads of /proc/meminfo
        idle(120000);
        int after = new File("/proc/self/fd").list().length;
        assertTrue(before + " -> " + after, after - before < 30);
    }

    @Test
    public void darkThemeRecoloursAndKeepScreenOnHoldsTheScreen() {
        // commit() writes synchronously, so onCreate sees both the theme choice and KeepScreenOn.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.settings_theme_global_key), "1")
                .putBoolean("KeepScreenOn", true).commit();
        SensorFullScreenActivity activity = open(1001);
        int dark = ContextCompat.getColor(app, R.color.color_background_dark);
        int bar = ContextCompat.getColor(app, R.color.color_background);
        int white = ContextCompat.getColor(app, R.color.white);
        // In this theme both containers take the dark background, the toolbar and status bar take
        // color_background, and text turns white.
        assertEquals(dark, ((ColorDrawable) activity.findViewById(R.id.fullscreenSensorContainer).getBackground()).getColor());
        assertEquals(dark, ((ColorDrawable) activity.findViewById(R.id.sensorContentContainer).getBackground()).getColor());
        assertEquals(bar, ((ColorDrawable) activity.findViewById(R.id.fullscreen_toolbar).getBackground()).getColor());
        assertEquals(bar, activity.getWindow().getStatusBarColor());
        assertEquals(white, ((TextView) activity.findViewById(R.id.sensorFullscreenName)).getCurrentTextColor());
        assertEquals(white, ((TextView) activity.findViewById(R.id.sensorMemoryValue1)).getCurrentTextColor());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void backAndUpReturnToTheListAndDetachTheHub() {
        Sensor light = addSensor(Sensor.TYPE_LIGHT);
        SensorFullScreenActivity back = open(Sensor.TYPE_LIGHT);
        // Back goes through the dispatcher and Up through the home menu item; both must finish the
        // screen.
        back.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(back.isFinishing());
        SensorFullScreenActivity up = open(Sensor.TYPE_LIGHT);
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());
        // Both screens are gone from the hub: a new reading reaches neither.
        sendEvent(light, 5f);
        idle(10);
        // Titles still read waiting because no reading reached either screen after it left.
        assertEquals(app.getString(R.string.Update_status_waiting), text(back, R.id.sensorFullscreenTitle));
        assertEquals(app.getString(R.string.Update_status_waiting), text(up, R.id.sensorFullscreenTitle));
    }

    @Test
    public void locationMenuCopiesAndSharesCoordinates() {
        // Permission and an enabled provider are set before open so the screen's location updates
        // are requested.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SensorFullScreenActivity activity = open(1000);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.25);
        location.setLongitude(21.0);
        shadowOf(manager).simulateLocation(location);
        idle(10);
        assertEquals("52.25", text(activity, R.id.locationLatitudeValue));

        // Clicking the button opens its context menu, which the lines below read by reflection
        // from the window's mContextMenu field.
        activity.findViewById(R.id.latlon_top_menu_button).performClick();
        idle(10);
        Menu menu = ReflectionHelpers.getField(activity.getWindow(), "mContextMenu");
        assertEquals(app.getString(R.string.s_copy), menu.getItem(0).getTitle());
        assertEquals(app.getString(R.string.s_share), menu.getItem(1).getTitle());
        assertEquals(app.getString(R.string.s_maps_link), menu.getItem(2).getTitle());

        // Runs the item as if the user had picked it; the same is done for share and maps below.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy joins latitude and longitude with ", ". Share puts them on two lines, and the maps
        // link puts them in the query separated by a comma.
        assertEquals("52.25, 21.0", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.s_copy_successful), ShadowToast.getTextOfLatestToast());

        menu.performIdentifierAction(menu.getItem(1).getItemId(), 0);
        // Sharing goes through a chooser whose EXTRA_INTENT carries the actual ACTION_SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("52.25\n21.0", share.getStringExtra(Intent.EXTRA_TEXT));

        menu.performIdentifierAction(menu.getItem(2).getItemId(), 0);
        // The maps link is also shared through a chooser, so its text is read from the wrapped
        // intent.
        share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.google.com/maps/search/?api=1&query=52.25,21.0", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A location reading with the given status. */
    private LocationItem location(final int status) {
        // Overrides only getStatus so onDataReady can be fed each status without a real fix.
        return new LocationItem(app) {
            @Override
            public int getStatus() {
                return status;
            }
        };
    }

    @Test
    public void locationStatusesShowTheirMessages() {
        SensorFullScreenActivity activity = open(1000);
        // With no permission and no enabled provider, the screen opens on the disabled message.
        assertEquals(app.getString(R.string.s_location_disabled), text(activity, R.id.locationStatusValue));
        activity.onDataReady(location(2));
        assertEquals(app.getString(R.string.s_location_no_permission), text(activity, R.id.locationStatusValue));
        activity.onDataReady(location(3));
        assertEquals(app.getString(R.string.s_location_unavailable), text(activity, R.id.locationStatusValue));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.locationStatusValue).getVisibility());
        // In these states the status line is shown and the coordinates panel is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.locationPanel).getVisibility());
    }

    @Test
    public void nfcTagShowsIdAndTechUntilTimeoutWithoutHub() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        String[] states = app.getResources().getStringArray(R.array.tag_status);
        // The adapter is enabled before open so the screen starts in its first tag_status state.
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        SensorFullScreenActivity activity = open(1009);
        assertEquals(states[0], text(activity, R.id.sensorFullscreenTitle));
        // A mock tag with a two-byte id, written on screen as colon-separated hex (04:A1), and one
        // technology, NFC_A, named NfcA.
        Tag tag = Tag.createMockTag(new byte[]{0x04, (byte) 0xA1}, new int[]{TagTechnology.NFC_A}, new Bundle[]{new Bundle()}, 0L);
        // Delivers the tag as the foreground dispatch would, through onNewIntent.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        assertEquals(states[1], text(activity, R.id.sensorFullscreenTitle));
        String body = text(activity, R.id.sensorFullscreenBody);
        assertTrue(body, body.contains("04:A1") && body.contains("NfcA"));
        // Just over 4 s of clock passes the tag's display timeout, so the title returns to the
        // first state.
        idle(4100);
        assertEquals(states[0], text(activity, R.id.sensorFullscreenTitle));
        // The NFC screen never built the hub; the @Before reset guarantees it starts null.
        assertNull(ReflectionHelpers.getStaticField(SensorHub.class, "instance"));
    }

    @Test
    public void nfcDispatchTakesTagExtrasAndPollsOnlyWhileResumed() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        SensorFullScreenActivity activity = open(1009);
        PendingIntent dispatch = shadowOf(NfcAdapter.getDefaultAdapter(app)).getIntent();
        // The dispatch PendingIntent must be mutable so the system can add the tag extras when it
        // fires.
        assertTrue((shadowOf(dispatch).getFlags() & PendingIntent.FLAG_MUTABLE) != 0);
        // Private fields read by reflection. The poll must be queued only between resume and
        // pause, and must be gone after destroy.
        Handler handler = ReflectionHelpers.getField(activity, "refreshHandler");
        Runnable poll = ReflectionHelpers.getField(activity, "refreshTask");
        controller.pause();
        assertFalse(handler.hasCallbacks(poll));
        controller.resume();
        assertTrue(handler.hasCallbacks(poll));
        controller.pause().stop().destroy();
        assertFalse(handler.hasCallbacks(poll));
    }

    @Test
    public void withoutSensorTypeTheScreenCloses() {
        // Only create() runs. Without the type extra, onCreate finishes the activity, and destroy
        // releases it.
        controller = Robolectric.buildActivity(SensorFullScreenActivity.class,
                new Intent(app, SensorFullScreenActivity.class)).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }
}
