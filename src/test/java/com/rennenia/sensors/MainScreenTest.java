/*
 * Drives MainActivity under Robolectric with fake sensors, system features, broadcasts, NFC
 * intents and cameras, then checks what each card in the list shows and what its buttons start.
 * Each test first registers its fakes on the application's services. It then calls start(), which
 * builds and resumes the activity and runs the main looper for 1000 ms, so the delayed build of
 * the hub and the adapter has happened. card(type) looks the item up in SensorHub by type, lays
 * the whole list out and returns the view holder at that item's index. The controller and activity
 * fields are shared state: start() sets them and the helpers read them.
 */
package com.rennenia.sensors;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Size;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.rennenia.sensors.activity.MainActivity;
import com.rennenia.sensors.activity.SensorFullScreenActivity;
import com.rennenia.sensors.view.ChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ads2.SensorHub;
import app.sensors.GraphPoint;
import app.sensors.GraphScale;
import app.sensors.InfoItem;
import app.sensors.SensorInfo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's cards, as a user meets them on MainActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    /**
     * Application context: the sensor, package, camera and NFC shadows are reached through its
     * system services, and expected strings come from its resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by start(), or directly by a test that needs its own launch intent; the helpers below,
     * except addSensor, read it, so they need one of these to run first.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Registers a shadow sensor of this type with the application's SensorManager and returns it,
     * so a test can address events to it later; the tests call it before start(), while the card
     * list is still unbuilt.
     */
    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        return sensor;
    }

    /**
     * setup() runs create, start and resume, which is what schedules the delayed build that the
     * following idle waits for.
     */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The hub and the adapter are built 500 ms after the first resume.
        idle(1000);
    }

    /**
     * Moves the main looper's virtual clock forward and runs every task that falls due in that
     * span; the wall clock does not move, which is why the NFC test also sleeps.
     */
    private void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Reads the hub's current list; each item carries its type, its adapter position (getIndex)
     * and the order that picks its view holder.
     */
    private List<InfoItem> items() {
        return SensorHub.getInstance(activity).getEnabledSensors(activity);
    }

    /**
     * Returns the first item with that type; throwing AssertionError makes a missing card fail
     * with the type in the message rather than with a NullPointerException in card().
     */
    private InfoItem item(int type) {
        for (InfoItem item : items()) {
            if (item.getType() == type) return item;
        }
        throw new AssertionError("no item of type " + type);
    }

    /**
     * Measures the list 1080 px wide and at most 100000 px tall so RecyclerView binds a holder for
     * every item; otherwise findViewHolderForAdapterPosition returns null for items below the
     * fold. It is called again for each lookup, so clicks and updates made since the last call are
     * laid out before holders are read.
     */
    private RecyclerView list() {
        RecyclerView list = activity.findViewById(R.id.cardList);
        // Lays every card out, not only the ones that fit the screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        // Lays the list out at exactly its measured height, which is the full height of all cards
        // up to the 100000 px cap.
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /**
     * Chains type to item, item to adapter position, and position to holder; it throws
     * NullPointerException if the list has no holder at that position.
     */
    private View card(int type) {
        return list().findViewHolderForAdapterPosition(item(type).getIndex()).itemView;
    }

    /**
     * Casts the found view to TextView; an id that is missing or that names a different kind of
     * view makes the test throw instead of returning text.
     */
    private String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * Two sensors and the microphone feature widen the mix of card kinds. The map gives the holder
     * class expected for each item order, and any order absent from it must use SensorViewHolder;
     * an item of order 4, for example, must be bound to a SingleTextViewHolder.
     */
    @Test
    public void eachCardUsesTheHolderOfItsOrder() {
        addSensor(Sensor.TYPE_ACCELEROMETER);
        addSensor(Sensor.TYPE_LIGHT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        start();
        Map<Integer, String> holders = new HashMap<>();
        holders.put(0, "ChartViewHolder");
        holders.put(1, "XYZChartViewHolder");
        holders.put(2, "SensorChartViewHolder");
        holders.put(3, "SensorTextViewHolder");
        holders.put(4, "SingleTextViewHolder");
        holders.put(5, "SensorInfoViewHolder");
        holders.put(6, "ValueListViewHolder");
        holders.put(11, "MultiChartViewHolder");
        holders.put(12, "SensorTwoValueViewHolder");
        RecyclerView list = list();
        List<InfoItem> items = items();
        // Equal counts mean every hub item has one adapter position, so the lookup by getIndex
        // below finds a holder for each.
        assertEquals(items.size(), list.getAdapter().getItemCount());
        List<Integer> orders = new ArrayList<>();
        for (InfoItem item : items) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(item.getIndex());
            String expected = holders.containsKey(item.getOrder()) ? holders.get(item.getOrder()) : "SensorViewHolder";
            // The item title is the assertion message, so a failure names the card whose holder
            // class is wrong.
            assertEquals(item.getTitle(), expected, holder.getClass().getSimpleName());
            assertEquals(item.getTitle(), text(holder.itemView, R.id.text_title));
            orders.add(item.getOrder());
        }
        // Requires at least one card of each of these orders; order 12 is mapped above but may be
        // absent.
        assertTrue(orders.containsAll(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 11)));
        // The new holders show their item's values.
        assertTrue(text(card(1000), R.id.text_title_2).contains(app.getString(R.string.info_location_waiting)));
        // The battery card (type 1001) and the memory card (type 1004) must show their own labels
        // in the second title text, just like the location card above.
        assertTrue(text(card(1001), R.id.text_title_2).contains(app.getString(R.string.battery_voltage_text)));
        assertTrue(text(card(1004), R.id.text_title_2).contains(app.getString(R.string.info_memory_total)));
    }

    /**
     * A light reading of 123.5 is sent to the registered listeners; the 10 ms idle runs the card
     * update posted to the main looper, and the card must show the value with its "lx" unit.
     */
    @Test
    public void sensorEventChangesItsCard() {
        Sensor light = addSensor(Sensor.TYPE_LIGHT);
        start();
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[]{123.5f}).setTimestamp(1).build());
        idle(10);
        assertEquals("123.5 lx", text(card(Sensor.TYPE_LIGHT), R.id.text_title_2));
    }

    @Test
    public void batteryBroadcastUpdatesBatteryCard() {
        start();
        // Level 45 on a scale of 50 must appear as 45 * 100 / 50 = 90 %, and a temperature of 312
        // in tenths of a degree as 31.2.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4123)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
        idle(10);
        String battery = text(card(1001), R.id.text_title_2);
        assertTrue(battery, battery.contains("90 %"));
        assertTrue(battery, battery.contains("31.2"));
    }

    /**
     * The left image toggles the battery card's extra chart between VISIBLE and GONE. The right
     * image on card 1003 toggles the info layout, which must show the item's body text. Each
     * assertion fetches the card again through card(), so the layout pass after the click has run.
     */
    @Test
    public void leftToggleShowsChartAndRightToggleShowsBody() {
        start();
        card(1001).findViewById(R.id.imageView).performClick();
        View chart = card(1001).findViewById(R.id.chart_additional);
        assertEquals(View.VISIBLE, chart.getVisibility());
        card(1001).findViewById(R.id.imageView).performClick();
        assertEquals(View.GONE, card(1001).findViewById(R.id.chart_additional).getVisibility());

        card(1003).findViewById(R.id.imageView2).performClick();
        assertEquals(View.VISIBLE, card(1003).findViewById(R.id.info_linear_layout).getVisibility());
        assertEquals(item(1003).getBody(), text(card(1003), R.id.text_info_linear_layout));
        card(1003).findViewById(R.id.imageView2).performClick();
        assertEquals(View.GONE, card(1003).findViewById(R.id.info_linear_layout).getVisibility());
    }

    /**
     * Draws a ChartView onto a 100 x 100 bitmap. The newest point (100 %) sits at x = 100 and the
     * older one (0 %) at x = 50, so the line runs through (75, 50) and that pixel must be painted.
     * Pixel (25, 50) lies left of the oldest point and (90, 90) lies below the line, so both must
     * stay transparent, which also shows the area under the line is not filled.
     */
    @Test
    public void chartPutsNewestPointAtRightEdgeAndStepsByWeight() {
        start();
        ChartView chart = new ChartView(activity);
        GraphScale scale = new GraphScale(2f, 1f);
        scale.configure(0, 0, 100, 0);
        chart.setChartConfig(scale);
        // Newest first: 100 % at the right edge, then 0 % one weight step (half the width) left.
        chart.setData(new GraphPoint[]{new GraphPoint(100, 1), new GraphPoint(0, 1)});
        chart.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        assertNotEquals(0, bitmap.getPixel(75, 50));
        assertEquals(0, bitmap.getPixel(25, 50));
        assertEquals(0, bitmap.getPixel(90, 90));
    }

    /**
     * The -1 default makes a missing SENSOR_TYPE_KEY extra fail the comparison with 1001 instead
     * of passing silently.
     */
    @Test
    public void expandOpensFullScreenWithSensorType() {
        start();
        card(1001).findViewById(R.id.expandButton).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SensorFullScreenActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1001, started.getIntExtra(InfoItem.SENSOR_TYPE_KEY, -1));
    }

    /**
     * The location card (type 1000) shows its left divider, so both buttons are present. The left
     * button asks for fine location alone with request code 9999. The right one asks for a set
     * that includes RECORD_AUDIO with code 10001; getLastRequestedPermission returns only the
     * latest request, so each click is checked straight after it.
     */
    @Test
    public void permissionLabelsRequestWithTheHolderCodes() {
        start();
        View location = card(1000);
        assertEquals(View.VISIBLE, location.findViewById(R.id.left_divider).getVisibility());
        location.findViewById(R.id.button_left).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(9999, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(request.requestedPermissions));
        location.findViewById(R.id.button_right).performClick();
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10001, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
    }

    /**
     * A denial under code 9999 must open an AlertDialog with the not_enough_permissions text. Its
     * positive button must start the app-details settings screen for this package. A second denial
     * is answered with the negative button, which must only close the dialog. The 10 ms idles let
     * the click handlers' posted work run first.
     */
    @Test
    public void deniedPermissionShowsDialogWithSettingsAndCancel() {
        start();
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        activity.onRequestPermissionsResult(9999, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.not_enough_permissions),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());

        activity.onRequestPermissionsResult(9999, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertFalse(dialog.isShowing());
    }

    /**
     * A mock tag with id bytes 0x04, 0xA1 and the NfcA technology is delivered through newIntent,
     * as a foreground dispatch would deliver it. The card must show states[1] of tag_status, the
     * id as "04:A1" and the technology name. Sleeping 3100 ms gives 100 ms past the 3 s timeout,
     * and the 1000 ms idle lets the poll task change the status away from states[1].
     */
    @Test
    public void nfcTagShowsIdAndTechUntilTimeout() throws InterruptedException {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        start();
        String[] states = app.getResources().getStringArray(R.array.tag_status);
        Tag tag = Tag.createMockTag(new byte[]{0x04, (byte) 0xA1}, new int[]{TagTechnology.NFC_A}, new Bundle[]{new Bundle()}, 0L);
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
        controller.newIntent(intent);
        idle(10);
        View nfc = card(1009);
        assertEquals(states[1], text(nfc, R.id.text_title_2));
        assertTrue(Launcher.texts(nfc), Launcher.texts(nfc).contains("04:A1"));
        assertTrue(Launcher.texts(nfc), Launcher.texts(nfc).contains("NfcA"));
        // NfcItem times the 3 s on the wall clock; the poll task then notices it.
        Thread.sleep(3100);
        idle(1000);
        assertNotEquals(states[1], text(card(1009), R.id.text_title_2));
    }

    /**
     * Adds a back and a front camera, each with a flash and one 4000 x 3000 output size,
     * registered under the id String.valueOf(facing).
     */
    @Test
    public void cameraCardsFollowLensFacing() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        for (int facing : new int[]{CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT}) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
            shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
            shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                    StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(4000, 3000)).build());
            shadowOf(cameras).addCamera(String.valueOf(facing), characteristics);
        }
        start();
        // Each camera's id is its facing; the n-th listed camera is 1100+n at the back, 1050+n at the front.
        int back = 1100 + Arrays.asList(cameras.getCameraIdList()).indexOf("1");
        int front = 1050 + Arrays.asList(cameras.getCameraIdList()).indexOf("0");
        assertEquals(app.getString(R.string.Cam_Label_Back), text(card(back), R.id.text_title));
        assertEquals(app.getString(R.string.Cam_Label_Front), text(card(front), R.id.text_title));
    }

    /**
     * Launches from the launcher intent with NFC present. After the 1000 ms idle, the NFC adapter
     * must have this activity enabled for foreground dispatch.
     */
    @Test
    public void launcherStartEnablesNfcDispatchForTheList() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        idle(1000);
        assertSame(activity, shadowOf(NfcAdapter.getDefaultAdapter(app)).getEnabledActivity());
        // The system can add the tag to a mutable dispatch intent only.
        PendingIntent dispatch = shadowOf(NfcAdapter.getDefaultAdapter(app)).getIntent();
        assertTrue((shadowOf(dispatch).getFlags() & PendingIntent.FLAG_MUTABLE) != 0);
    }

    /**
     * A pause and resume before the count starts must leave a single polling schedule. Listener 99
     * counts only memory items (type 1004). Over 2750 ms at one report every 500 ms, reports fall
     * at 500, 1000, 1500, 2000 and 2500, so there are 5; two schedules of the same delay would
     * give 10.
     */
    @Test
    public void pauseAndResumeKeepOnePollEveryDelay() {
        start();
        controller.pause().resume();
        final int[] memoryReports = {0};
        SensorHub.getInstance(activity).registerListener(99, new SensorHub.DataListener() {
            @Override
            public void onDataReady(InfoItem item) {
                if (item.getType() == 1004) memoryReports[0]++;
            }
        });
        // one report every 500 ms: 5 in 2.75 s
        idle(2750);
        assertEquals(5, memoryReports[0]);
    }

    /**
     * The screen card (type 1010) must title itself with screen_title plus a trailing space. Its
     * expand button's intent is then used to build SensorFullScreenActivity, whose name field must
     * show the item's title.
     */
    @Test
    public void screenCardShowsTheDisplayAndOpensFullScreen() {
        start();
        View screen = card(1010);
        assertEquals(app.getString(R.string.screen_title) + " ", text(screen, R.id.text_title));
        screen.findViewById(R.id.expandButton).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        SensorFullScreenActivity full = Robolectric.buildActivity(SensorFullScreenActivity.class, started).setup().get();
        assertEquals(item(1010).getTitle(), ((TextView) full.findViewById(R.id.sensorFullscreenName)).getText().toString());
    }

    /**
     * The rotation vector scale must map -1 to 0 %, 0 to 50 % and 1 to 100 % exactly; the zero
     * delta allows no rounding.
     */
    @Test
    public void rotationVectorChartSpansMinusOneToOne() {
        addSensor(Sensor.TYPE_ROTATION_VECTOR);
        start();
        GraphScale scale = ((SensorInfo) item(Sensor.TYPE_ROTATION_VECTOR)).getGraphScale();
        assertEquals(0f, scale.percentOf(-1f), 0f);
        assertEquals(50f, scale.percentOf(0f), 0f);
        assertEquals(100f, scale.percentOf(1f), 0f);
    }

    /**
     * Opens the pressure card's chart and sends one reading of 1000. The list is laid out again
     * before the scale is read. With a single reading the scale's min must be strictly below 1000
     * and its max strictly above, so the range has width.
     */
    @Test
    public void pressureChartRangeHoldsASingleReading() {
        Sensor pressure = addSensor(Sensor.TYPE_PRESSURE);
        start();
        card(Sensor.TYPE_PRESSURE).findViewById(R.id.imageView).performClick();
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(pressure).setValues(new float[]{1000f}).setTimestamp(1).build());
        idle(10);
        list();
        GraphScale scale = ((SensorInfo) item(Sensor.TYPE_PRESSURE)).getGraphScale();
        assertTrue(scale.getMin() + ".." + scale.getMax(), scale.getMin() < 1000f && scale.getMax() > 1000f);
    }

    /**
     * Marks external storage as mounted and registers a removable sdcard1 directory with its own
     * block counts. The storage description (type 1005) must then end with an SD card section
     * listing 2 MB free and 4 MB total.
     */
    @Test
    public void storageDescriptionAddsTheSdCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = new File(Environment.getExternalStorageDirectory(), "sdcard1");
        sd.mkdirs();
        ShadowEnvironment.setExternalStorageRemovable(sd, true);
        // 4 MiB, 2 MiB free, in blocks of 4 kiB
        ShadowStatFs.registerStats(sd, 1024, 512, 512);
        start();
        String description = item(1005).getDescription(activity);
        assertTrue(description, description.endsWith(app.getString(R.string.storage_sd_card) + ":\n"
                + app.getString(R.string.storage_free_space) + "2 MB\n"
                + app.getString(R.string.storage_total_space) + "4 MB"));
    }

    /**
     * The unit preference is written before start, so the card is built with it. The readings
     * 9.80665 and -19.6133 are one and two times 9.80665, so seventh_text must begin with 1.00000,
     * ninth_text with 2.00000, and sixth_text must hold only "-".
     */
    @Test
    public void accelerometerShowsValuesInChosenUnit() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("acceleration_units_prefs", "1").commit();
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        start();
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer)
                        .setValues(new float[]{9.80665f, 0f, -19.6133f}).setTimestamp(1).build());
        idle(10);
        View card = card(Sensor.TYPE_ACCELEROMETER);
        assertTrue(text(card, R.id.seventh_text), text(card, R.id.seventh_text).startsWith("1.00000"));
        assertEquals("-", text(card, R.id.sixth_text));
        assertTrue(text(card, R.id.ninth_text), text(card, R.id.ninth_text).startsWith("2.00000"));
    }

    /**
     * From the saved list "1001;x;-1;4242;1000", only 1001 and 1000 must become cards, in that
     * order, with the battery title first and Header1 second; "x", -1 and 4242 yield no card.
     */
    @Test
    public void savedOrderPicksCardsAndSkipsBadIds() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("ensbled_sensors_order_1", "1001;x;-1;4242;1000").commit();
        start();
        RecyclerView list = list();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.battery_title),
                text(list.findViewHolderForAdapterPosition(0).itemView, R.id.text_title));
        assertEquals(app.getString(R.string.Header1),
                text(list.findViewHolderForAdapterPosition(1).itemView, R.id.text_title));
    }
}
