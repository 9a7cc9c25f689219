/*
 * Collects device readings into info items and pushes their updates to an index listener and a
 * data listener. The items sit in one SparseArray, keyed by hardware sensor type or by a numeric
 * id that the hub or the item supplies. Readings arrive four ways. SensorManager events come
 * through onSensorChanged, throttled to one report per delay milliseconds. Audio and location
 * callbacks update their item and post a handler message, so listeners are called on the handler's
 * thread. A battery broadcast receiver reports battery changes. A poll task runs every delay
 * milliseconds for time, memory, NFC timeout and battery history. The hub is a process-wide
 * singleton from getInstance: callers set listeners and optionally an activity, then call start or
 * startWithActivity, and later stop or stopWithContext. The list builders set the index each item
 * reports to listeners.
 */
package app.ads2;

import audio.AudioRecordConfig;
import audio.AudioRecorder;
import location.LocationProvider;
import app.sensors.AccelerometerInfo;
import app.sensors.ActivitySensorInfo;
import app.sensors.BatteryInfo;
import app.sensors.CameraItem;
import app.sensors.DeviceInfo;
import app.sensors.GraphScale;
import app.sensors.InfoItem;
import app.sensors.LocationItem;
import app.sensors.MemoryItem;
import app.sensors.NfcItem;
import app.sensors.NoiseLevelInfo;
import app.sensors.PressureItem;
import app.sensors.ScreenInfo;
import app.sensors.SensorHistoryItem;
import app.sensors.SensorInfo;
import app.sensors.StorageInfo;
import app.sensors.InternalStorageInfo;
import app.sensors.TimeInfo;
import app.sensors.ui.SensorListAdapter;
import app.utils.AdUtils;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

/**
 * Acts as the single SensorEventListener for every hardware item it starts, so one
 * unregisterListener call in stop or stopWithContext detaches all of them at once.
 */
public class SensorHub implements SensorEventListener {
    private BatteryInfo batterySensor;
    private NoiseLevelInfo microphoneSensor;
    private NfcItem nfcSensor;
    private LocationItem locationSensor;
    private TimeInfo timeSensor;
    private MemoryItem memorySensor;
    private SensorManager sensorManager = null;
    private Context context;
    private UnitConverter unitFormatter;
    private String stepsLabel;
    private static HashMap registry = new HashMap();
    private boolean initialized = false;
    private boolean running;
    /**
     * Default update period in milliseconds, used when the preference is missing or not a whole
     * number.
     */
    private final int defaultRate = 500;
    /**
     * Drives the poll interval, the onSensorChanged throttle, the SensorManager sampling mode and
     * the audio rate; start and startWithActivity reload it from preferences.
     */
    private int delay = defaultRate;
    /**
     * Keys are SensorManager type constants for hardware items and numeric ids for the extra
     * items. SparseArray keeps keys in ascending order, which is the order getAllSensors returns,
     * and a second put with an existing key replaces the earlier item.
     */
    private SparseArray sensorsByType = new SparseArray();
    /**
     * Display names indexed by sensor type constant; getSensorName shows which indexes are used.
     */
    private String[] sensorNames;
    /**
     * Null until registerListener runs; from then on it is listenerRegistry, so every item update
     * flows through that one object.
     */
    private DataListener dataListener;
    public ListenerRegistry listenerRegistry = new ListenerRegistry();
    private IndexListener indexListener;
    private Activity activity;
    /**
     * Built in initNfc and handed to enableNfc as the target for discovered tags.
     */
    private PendingIntent nfcPendingIntent;
    private NfcAdapter nfcAdapter;
    private LocationProvider locationProvider;

    public interface IndexListener {
        void onIndexChanged(int index);
    }

    public interface DataListener {
        void onDataReady(InfoItem item);
    }

    /**
     * Used with batteryReceiver only in startWithActivity.
     */
    private IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

    // Handles battery state change
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        // Only startWithActivity registers this receiver. ACTION_BATTERY_CHANGED is a sticky
        // broadcast, so the current state is delivered soon after registration without waiting for
        // a change. The item is updated before either listener is called, so both read the new
        // state.
        public void onReceive(Context context, Intent intent) {
            if (batterySensor != null) {
                batterySensor.update(intent);
                if (indexListener != null)
                    indexListener.onIndexChanged(batterySensor.getIndex());
                if (dataListener != null)
                    dataListener.onDataReady(batterySensor);
            }
        }
    };


    private AudioRecorder audioRecorder = AudioRecorder.getInstance();
    /**
     * Keeps the item update in the recorder's callback but moves the listener calls onto the
     * handler with message 100101, whose handleMessage looks up the microphone index.
     */
    private AudioRecorder.AudioCallback audioCallback = new AudioRecorder.AudioCallback() {
        @Override
        public void onAudioData(AudioRecordConfig config, long timeNano, int delta) {
            if (microphoneSensor != null) {
                microphoneSensor.update(config, timeNano, delta);
                // The constructor assigns handler only after initSensors has set this callback, so
                // a callback arriving in between would find it null and only update the item.
                if (handler != null)
                    handler.sendEmptyMessage(100101);
            }
        }
    };

    /**
     * Same split as the audio callback, with message 100102 telling handleMessage to report the
     * location item.
     */
    private LocationProvider.LocationCallback locationCallback = new LocationProvider.LocationCallback() {
        @Override
        public void onLocation(Location location) {
            if (locationSensor != null) {
                locationSensor.update(location);
                handler.sendEmptyMessage(100102);
            }

        }
    };

    /**
     * Posted through the handler as a Runnable. It reposts itself every delay ms while running is
     * true. stop() and stopWithContext remove the pending run, so a quick restart keeps one chain.
     */
    private TimerTask pollTask = new TimerTask() {
        @Override
        public void run() {
            reportReadings();

            if (running) {
                handler.postDelayed(pollTask, getDelay());
            }
        }
    };

    /**
     * The one shared hub; reset clears it so the next getInstance builds a new one.
     */
    private static SensorHub instance = null;
    private Handler handler;

    private SensorHub(Context context) {

        // sensorNames, unitFormatter and stepsLabel must be set before initSensors, because item
        // creation reads them.
        this.context = context;
        // activity is null here, so initSensors skips the screen item when called from the
        // constructor; setActivity adds it.
        activity = null;

        // Looked up once here; its length bounds which types getSensorName maps.
        sensorNames = context.getResources().getStringArray(R.array.sensor_names);

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        unitFormatter = UnitConverter.getInstance(context);
        // Unit text for the step counter item, appended after "0 " in its initial value.
        stepsLabel = context.getResources().getString(R.string.zero);
        initSensors(context);

        // Created without an explicit Looper, so it binds to the looper of the thread running the
        // constructor, and handleMessage runs there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Stays -1 for any other message code, so neither listener is called.
                int index = -1;
                if (msg.what == 100101) {

                    index = microphoneSensor.getIndex();
                    // A negative index suppresses both notifications; the list builders are what
                    // set non-negative indexes.
                    if (dataListener != null && index >= 0)
                        dataListener.onDataReady(microphoneSensor);
                } else if (msg.what == 100102) {
                    index = locationSensor.getIndex();
                    if (dataListener != null && index >= 0)
                        dataListener.onDataReady(locationSensor);
                }


                if (indexListener != null && index >= 0)
                    indexListener.onIndexChanged(index);

            }


        };


    }

    /**
     * Routes ACTION_TAG_DISCOVERED intents to nfcPendingIntent while the given activity is in
     * front. Any exception is swallowed, so a failed call just leaves dispatch off, and without an
     * adapter it returns at once.
     */
    private void enableNfc(Activity activity) {
        if (nfcAdapter == null) return;

        IntentFilter[] filters = new IntentFilter[]{
                new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)
        };

        try {
            nfcAdapter.enableForegroundDispatch(activity, nfcPendingIntent, filters, null);
        } catch (Exception e) {
            ;
        }
    }

    /**
     * Undoes enableNfc for the activity, ignoring failures the same way.
     */
    private void disableNfc(Activity  activity) {
        if (nfcAdapter != null) {
            try {
                nfcAdapter.disableForegroundDispatch(activity);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Runs on every poll tick. The time item is reported only when refresh returns true, memory on
     * every tick, NFC only on timeout and battery only when a history point is recorded.
     * timeSensor and batterySensor are always created in initSensors.
     */
    private void reportReadings() {
        if (timeSensor.refresh()) {
            if (indexListener != null)
                indexListener.onIndexChanged(timeSensor.getIndex());

            if (dataListener != null)
                dataListener.onDataReady(timeSensor);
        }
        if (memorySensor != null) {
            memorySensor.refresh();
            if (indexListener != null)
                indexListener.onIndexChanged(memorySensor.getIndex());

            if (dataListener != null)
                dataListener.onDataReady(memorySensor);
        }
        // checkTimeout is evaluated only when the NFC item exists, which needs the NFC feature in
        // initSensors.
        if (nfcSensor != null && nfcSensor.checkTimeout()) {
            if (indexListener != null)
                indexListener.onIndexChanged(nfcSensor.getIndex());

            if (dataListener != null)
                dataListener.onDataReady(nfcSensor);
        }
        if (batterySensor.recordHistory()) {
            if (indexListener != null)
                indexListener.onIndexChanged(batterySensor.getIndex());

            if (dataListener != null)
                dataListener.onDataReady(batterySensor);
        }
    }


    /**
     * Clears only the static reference; the old hub's registered listeners, receiver and pending
     * poll task are not touched here.
     */
    public static void reset() {

        instance = null;
    }

    /**
     * Builds the chart scale for the three acceleration items from the "acceleration_units_prefs"
     * preference. "1" picks g with bounds of ±1; any other value, including a missing one, picks
     * m/s² with bounds of ±9.81. Labels run top to bottom as max, blank, "0", blank, min, e.g.
     * "9.81", "", "0", "", "-9.81".
     */
    private GraphScale createAccelerationGraph(Context context) {
        float minValue;
        float maxValue;


        String units = AdUtils.getPreferences(context).getString("acceleration_units_prefs", "0");
        String unitName = "";
        switch (units) {
            case "0":
            default: {
                unitName = context.getString(R.string.acceleration_meters_per_square_second);
                maxValue = 9.81f;
                minValue = -9.81f;
                break;
            }
            case "1": {
                unitName = context.getString(R.string.acceleration_g_forces);
                maxValue = 1f;
                minValue = -1f;
                break;
            }

        }
        GraphScale graph = new GraphScale(300f, -1f);
        graph.setUnit("[" + unitName + "]");
        graph.setLongLabels(new String[]{maxValue + "", "", "0", "", minValue + ""});
        // minValue holds the lower bound, the negative of maxValue.
        graph.configure(minValue, 1, maxValue, 1);

        return graph;
    }


    /**
     * Creates the info item for a sensor
     *
     * @param sensor - sensor to describe
     * @return - info item of the sensor
     * @throws AdsException - unrecognized sensor type
     */
    private SensorInfo createSensorItem(Context context, Sensor sensor) throws AdsException {
        SensorInfo sensorItem;
        // Every unhandled type ends in AdsException, which initSensors catches so that sensor
        // simply gets no item; a null sensor fails earlier, at getType.
        switch (sensor.getType()) {


            // Accelerometer, linear acceleration and gravity share this setup. Their value format
            // and chart both follow the same units preference, so switching units changes the text
            // and the scale together.
            case Sensor.TYPE_ACCELEROMETER: {
                sensorItem = new AccelerometerInfo(context,
                        getSensorName(sensor),
                        new String[]{"X: ", "Y: ", "Z: "},
                        sensor, getAccelerationFormat(context), true);
                ((AccelerometerInfo) sensorItem).setGraphScale(createAccelerationGraph(context));

                break;
            }
            // Field strength is charted from 0 to 50 μT, with labels only at the top and bottom.
            case Sensor.TYPE_MAGNETIC_FIELD: {
                sensorItem = new AccelerometerInfo(context,
                        getSensorName(sensor),
                        new String[]{"X: ", "Y: ", "Z: "},
                        sensor, "0.00000 \u03bcT", false);
                GraphScale graph = new GraphScale(300, -1f);
                graph.setUnit("[\u03bcT]");
                graph.setLongLabels(new String[]{"50", "", "", "", "0"});
                graph.configure(0, 0, 50, 1);
                ((AccelerometerInfo) sensorItem).setGraphScale(graph);
                break;
            }
            // Orientation angles are charted on a ±90° scale.
            case Sensor.TYPE_ORIENTATION: {
                sensorItem = new AccelerometerInfo(context,
                        getSensorName(sensor),
                        new String[]{"X: ", "Y: ", "Z: "},
                        sensor, "0.00000 \u00B0", false);
                GraphScale graph = new GraphScale(300, -1f);
                graph.setUnit("[\u00B0]");
                graph.setLongLabels(new String[]{"90", "", "0", "", "-90"});
                graph.configure(-90, 1, 90, 1);
                ((AccelerometerInfo) sensorItem).setGraphScale(graph);
                break;
            }
            // Rotation vector components are charted between -1 and 1 with no unit.
            case Sensor.TYPE_ROTATION_VECTOR: {
                sensorItem = new AccelerometerInfo(context,
                        getSensorName(sensor),
                        new String[]{"X: ", "Y: ", "Z: "},
                        sensor, "0.00000;", false);
                GraphScale graph = new GraphScale(300, -1f);
                graph.setUnit("");
                graph.setLongLabels(new String[]{"1", "", "0", "", "-1"});
                graph.configure(-1f, 1, 1f, 1);
                ((AccelerometerInfo) sensorItem).setGraphScale(graph);
                break;
            }
            // Angular speed is charted on a scale bounded at ±3.15 rad/s, just beyond the ±3.14
            // labels.
            case Sensor.TYPE_GYROSCOPE: {
                sensorItem = new AccelerometerInfo(context,
                        getSensorName(sensor),
                        new String[]{"X: ", "Y: ", "Z: "},
                        sensor, "0.00000 rad/s", false);
                GraphScale graph = new GraphScale(300, -1f);
                graph.setUnit("[rad/s]");
                graph.setLongLabels(new String[]{"3.14", "", "0", "", "-3.14"});
                graph.configure(-3.15f, 1, 3.15f, 1);
                ((AccelerometerInfo) sensorItem).setGraphScale(graph);
                break;
            }
            case Sensor.TYPE_LINEAR_ACCELERATION: {
                sensorItem = new AccelerometerInfo(context, getSensorName(sensor), new String[]{"X: ", "Y: ", "Z: "}, sensor, getAccelerationFormat(context), true);
                ((AccelerometerInfo) sensorItem).setGraphScale(createAccelerationGraph(context));

                break;
            }
            case Sensor.TYPE_GRAVITY: {
                sensorItem = new AccelerometerInfo(context, getSensorName(sensor),
                        new String[]{"X: ", "Y: ", "Z: "},
                        sensor, getAccelerationFormat(context), true);
                ((AccelerometerInfo) sensorItem).setGraphScale(createAccelerationGraph(context));
                break;
            }
            // Light is charted from 0 to 10 lx at first, with labels only at the ends.
            case Sensor.TYPE_LIGHT: {
                sensorItem = new SensorHistoryItem(context, getSensorName(sensor), sensor, "0.0 lx;0.0 lx", true);
                GraphScale graph = new GraphScale(300, -1f);
                graph.setUnit("[lx]");
                graph.setLongLabels(new String[]{"10", "", "", "", "0"});
                graph.configure(0, 0, 10, 1);
                ((SensorHistoryItem) sensorItem).setGraphScale(graph);

                break;
            }
            // Pressure gets no chart scale here.
            case Sensor.TYPE_PRESSURE: {
                sensorItem = new PressureItem(context, getSensorName(sensor), sensor, "0.000 hPa", true) {
                };
                break;
            }
            // The proximity header shows the far_cm string until the first values arrive, then the
            // first value formatted as a length by unitFormatter.
            case Sensor.TYPE_PROXIMITY: {
                sensorItem = new SensorHistoryItem(context, getSensorName(sensor), sensor, "0.0;0.0", true) {
                    @Override
                    public String getHeader() {
                        if (this.values == null)
                            return context.getResources().getString(R.string.far_cm);
                        return unitFormatter.formatLength(this.values[0]);
                    }
                };
                // The unit label is computed on each call from unitFormatter, so it follows the
                // current length units. The setRange override stores the range as max minus min
                // and rewrites the top and bottom labels in display length with one decimal.
                GraphScale graph = new GraphScale(30f, -1f) {
                    @Override
                    public String getUnit() {
                        return "[" + unitFormatter.getLengthUnit() + "]";
                    }

                    @Override
                    public void setRange(float minValue, float maxValue) {
                        this.minValue = minValue;
                        this.maxValue = maxValue;
                        this.range = maxValue - minValue;
                        this.longLabels[0] = String.format("%.1f", unitFormatter.toDisplayLength(maxValue));
                        this.longLabels[4] = String.format("%.1f", unitFormatter.toDisplayLength(minValue));

                    }
                };
                // The five-entry array must exist before any setRange call, since the override
                // writes its first and last entries.
                graph.setLongLabels(new String[]{"1", "", "", "", "0"});
                graph.configure(0, 0, 10, 1);
                ((SensorHistoryItem) sensorItem).setGraphScale(graph);
                break;
            }
            // The steps item gets a chart whose range changes only when new data falls outside the
            // current bounds.
            case Sensor.TYPE_STEP_COUNTER: {
                sensorItem = new ActivitySensorInfo(context, getSensorName(sensor), sensor, "0 " + stepsLabel, false);
                GraphScale graph = new GraphScale(300, -1f) {
                    @Override
                    public void expandRange(float min, float max) {
                        if (max > getMax() || min < getMin()) {

                            float m = max - min;
                            float center;
                            // keep at least 150 steps visible, centred on the current data
                            if (Math.abs(m) < 150f) {

                                // Worked cases: min 200 and max 260 give a span of 60, a center of
                                // 230 and a range of 155 to 305. With min 10 and max 40 the center
                                // of 25 is under 75, so the range becomes 0 to 150. A span of 150
                                // or more, such as 100 to 400, is used as given.
                                center = (float) (min + Math.abs(m) * 0.5);
                                if (center < 75f) {
                                    setRange(0f, 150f);
                                } else {
                                    setRange(center - 75f, center + 75f);
                                }

                            } else {
                                setRange(min, max);
                            }

                        }
                    }
                };
                graph.configure(0, 1, 1, 1);
                graph.setUnit("");
                graph.setLongLabels(new String[]{"1", "", "", "", "0"});
                ((ActivitySensorInfo) sensorItem).setGraphScale(graph);
                break;
            }
            default: {
                throw new AdsException();
            }
        }

        return sensorItem;
    }

    /**
     * Value format for the acceleration items, reading the same preference as
     * createAccelerationGraph. "1" yields the g-force unit and anything else m/s², each after
     * "0.00000 " and followed by ";".
     */
    private String getAccelerationFormat(Context context) {
        String units = AdUtils.getPreferences(context).getString("acceleration_units_prefs", "0");
        switch (units) {
            case "0":
            default: {
                return "0.00000 " + context.getString(R.string.acceleration_meters_per_square_second) + ";";
            }
            case "1": {
                return "0.00000 " + context.getString(R.string.acceleration_g_forces) + ";";
            }
        }


    }

    /**
     * Lazily creates the shared hub. The context of the first call is kept for the hub's whole
     * life, and later calls ignore their argument.
     */
    public static SensorHub getInstance(Context context) {
        if (instance != null)
            return instance;

        instance = new SensorHub(context);
        return instance;
    }

    // Sensor name from the app's own name array, falling back to the system name
    private String getSensorName(Sensor sensor) {

        int type = sensor.getType();
        // Type 0 and types at or past the array length fall back to the system name: with 20
        // names, type 5 reads entry 5 and type 25 uses sensor.getName().
        if (type > 0 && type < sensorNames.length) {
            return sensorNames[type];
        } else
            return sensor.getName();

    }

    private int getDelay() {
        return delay;
    }

    /**
     * Maps the update period to a SensorManager rate: under 67 ms gives GAME, 67 to 199 gives UI,
     * and 200 and up gives NORMAL. For example, the default 500 gives NORMAL and 100 gives UI.
     */
    private int getSamplingMode() {
        if (delay < 200) {
            if (delay < 67)
                return SensorManager.SENSOR_DELAY_GAME;
            else
                return SensorManager.SENSOR_DELAY_UI;
        } else {

            return SensorManager.SENSOR_DELAY_NORMAL;
        }

    }

    /**
     * getDefaultAdapter can return null; the NfcItem is still built with that value, and enableNfc
     * and disableNfc check for null. The intent targets the class of the context passed in.
     */
    private void initNfc(Context context) {
        NfcManager nfcManager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
        nfcAdapter = nfcManager.getDefaultAdapter();
        // SINGLE_TOP lets an existing top instance of the same activity class receive the tag
        // instead of a new one being started. FLAG_MUTABLE lets the system add the tag extras.
        Intent intent = new Intent(context, context.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        nfcPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        nfcSensor = new NfcItem(context, nfcAdapter);
    }

    /**
     * Fills sensorsByType once, from the constructor; after that, only setActivity adds an item.
     */
    private void initSensors(Context context) {

        SensorManager sensorService = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Proximity is tried first with a catch of any exception, since getDefaultSensor returns
        // null on devices without one and createSensorItem then fails at getType. When the list
        // below contains it, the loop puts it again under the same key, replacing this item.
        Sensor s = sensorService.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        try {
            sensorsByType.put(Sensor.TYPE_PROXIMITY, createSensorItem(context, s));
        } catch (Exception e) {
            ;
        }
        // Every sensor of a type the switch knows gets an item; when a device lists several
        // sensors of one type, the last one listed keeps the key.
        List deviceSensors = sensorService.getSensorList(Sensor.TYPE_ALL);

        Iterator itr = deviceSensors.iterator();
        while (itr.hasNext()) {
            s = (Sensor) itr.next();
            try {
                sensorsByType.put(s.getType(), createSensorItem(context, s));
            } catch (AdsException e) {
                ;
            }

        }

        // Add extra sensors
        batterySensor = new BatteryInfo(context);
        // Ids used here: 1000 location, 1001 battery, 1002 time, 1003 device, 1004 memory, 1005
        // internal storage, 1010 screen, 1011 microphone, 1012 external storage. start and
        // startWithActivity switch on some of them.
        sensorsByType.put(1001, batterySensor);


        // Without the microphone feature, microphoneSensor stays null, the recorder callback is
        // never set and both stop methods skip the recorder.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {

            microphoneSensor = new NoiseLevelInfo(context);
            audioRecorder.setCallback(audioCallback);
            sensorsByType.put(1011, microphoneSensor);
        }

        // Location is always created, with its provider wired to locationCallback, so
        // startLocation and both stop methods call locationProvider without a check.
        locationSensor = new LocationItem(context);
        locationProvider=new LocationProvider(context);
        locationProvider.setListener(locationCallback);
        sensorsByType.put(1000, locationSensor);

        timeSensor = new TimeInfo(context);
        sensorsByType.put(1002, timeSensor);
        sensorsByType.put(1003, new DeviceInfo(context));


        memorySensor = new MemoryItem(context);
        if (memorySensor.isSupported()) {

            // The chart spans 0 to the total memory in MB. A device where the item is unsupported
            // gets no 1004 entry, and memorySensor stays null so polling skips it.
            GraphScale graph = new GraphScale(60f, -1f);
            graph.setUnit("[MB]");
            graph.setLongLabels(new String[]{memorySensor.getTotalMb() + "", "", "", "", "0"});
            graph.configure(0, 0, memorySensor.getTotalMb(), 0);
            memorySensor.setChart(graph);
            sensorsByType.put(1004, memorySensor);
        } else {
            memorySensor = null;
        }

        sensorsByType.put(1005, new InternalStorageInfo(context));
        if (hasExternalStorage())
            sensorsByType.put(1012, new StorageInfo(context));

        // Works in two passes. The first counts back-facing lenses against all others. The second
        // builds one item per camera id, with a running ordinal and the preferred flag from those
        // counts. An exception anywhere ends the loop, keeping cameras already added.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

            try {
                CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                String[] cameraIds = manager.getCameraIdList();
                int backCM = 0;
                int frontCM = 0;
                for (String camId : cameraIds) {
                    CameraCharacteristics characteristics = manager.getCameraCharacteristics(camId);
                    if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) {
                        backCM++;
                    } else {
                        frontCM++;
                    }

                }

                int counter = 0;
                for (String cameraId : cameraIds) {
                    CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                    int facing = characteristics.get(CameraCharacteristics.LENS_FACING);

                    boolean prefferedCamera = isPreferredCamera(backCM, frontCM, facing);
                    CameraItem cameraInfo = new CameraItem(context, characteristics, counter, facing, prefferedCamera);
                    sensorsByType.put(cameraInfo.getType(), cameraInfo);
                    counter++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The NFC item and its pending intent exist only with the NFC feature; otherwise nfcSensor
        // stays null, and onTagDiscovered and the poll skip it.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            initNfc(context);
            sensorsByType.put(nfcSensor.getType(), nfcSensor);

        }

        if (activity != null)
            sensorsByType.put(1010, new ScreenInfo(activity));

    }

    /**
     * True only when primary external storage is mounted and emulated and the app sees more than
     * one external files directory: two returned dirs give true, one gives false.
     */
    private boolean hasExternalStorage() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state) && Environment.isExternalStorageEmulated()) {
            File[] externalStorageVolumes =
                    ContextCompat.getExternalFilesDirs(context, null);
            int secondaryStorage = externalStorageVolumes.length > 1 ? 1 : 0;
            if (secondaryStorage >= 1)
                return true;

            return false;
        }

        return false;
    }

    /**
     * Passes a scanned tag to the NFC item and reports it right away, outside the poll cycle; does
     * nothing without the NFC feature.
     */
    public void onTagDiscovered(Tag tag) {
        if (nfcSensor != null) {
            nfcSensor.onTagScanned(tag);
            if (indexListener != null)
                indexListener.onIndexChanged(nfcSensor.getIndex());

            if (dataListener != null)
                dataListener.onDataReady(nfcSensor);
        }
    }

    /**
     * Start sensor listeners and polling
     */
    public void start() {
        // A second call while running returns here, so listeners are not registered twice and no
        // second poll chain starts.
        if (running)
            return;

        SharedPreferences sharedPref = AdUtils.getPreferences(context);

        // Reset first, so a missing or non-numeric preference leaves 500; a stored "100" yields
        // delay 100, UI sampling and an audio rate of 200.
        delay = defaultRate;
        String freq = sharedPref.getString(context.getString(R.string.update_frequency_prefs), String.valueOf(defaultRate));
        try {
            delay = Integer.parseInt(freq);
        } catch (Exception e) {
        }


        // Only enabled items are started, and this call also rewrites their indexes and selected
        // flags.
        ArrayList itemList = getEnabledSensors(context);

        Iterator itr = itemList.iterator();
        while (itr.hasNext()) {
            InfoItem item = (InfoItem) itr.next();
            if (item.getType() < 1000) {

                // Types below 1000 are treated as hardware items and cast to SensorInfo.
                sensorManager.registerListener(this, ((SensorInfo) item).getSensor(), getSamplingMode());
            } else {
                switch (item.getType()) {
                    case 1000: // location
                        startLocation();
                        break;
                    // NFC dispatch needs the activity stored through setActivity.
                    case 1009: // NFC
                        if (activity != null)
                            enableNfc(activity);
                        break;
                    case 1011: // audio
                        // The recorder rate is clamped to at least 200 ms and set only when an
                        // activity is stored and RECORD_AUDIO is granted. This method has no
                        // battery case, so after start, battery data comes only from recordHistory
                        // in the poll.
                        if (activity != null && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                            audioRecorder.setRate(delay < 200 ? 200 : delay);
                        }
                        break;
                }
            }
        }


        // Set before posting, so the first tick reposts itself.
        running = true;
        handler.postDelayed(pollTask, getDelay());
    }


    public void setActivity(Activity activity) {
        this.activity = activity;
        // The screen item needs an activity, which initSensors does not have from the constructor.
        if (activity != null && sensorsByType.get(1010) == null)
            sensorsByType.put(1010, new ScreenInfo(activity));
    }

    public void setIndexListener(IndexListener indexListener) {
        this.indexListener = indexListener;
    }

    /**
     * Stores the listener under id in listenerRegistry and makes the registry the data listener;
     * later calls go to the same registry.
     */
    public void registerListener(Integer id, DataListener listener) {

        listenerRegistry.register(id, listener);
        this.dataListener = listenerRegistry;
    }

    public void checkCamera(SensorListAdapter adapter) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        }


    }

    /**
     * Same flow as start, but preferences and the audio permission check use the passed activity,
     * and the battery item registers batteryReceiver on it with RECEIVER_EXPORTED. NFC still uses
     * the activity stored by setActivity, not this argument.
     */
    public void startWithActivity(Activity activity) {
        if (running)
            return;

        SharedPreferences sharedPref = AdUtils.getPreferences(activity);

        delay = defaultRate;
        String freq = sharedPref.getString(activity.getString(R.string.update_frequency_prefs), String.valueOf(defaultRate));
        try {
            delay = Integer.parseInt(freq);
        } catch (Exception e) {
        }


        ArrayList itemList = getEnabledSensors(activity);

        Iterator itr = itemList.iterator();
        while (itr.hasNext()) {
            InfoItem item = (InfoItem) itr.next();
            if (item.getType() < 1000) {
                Log.d("NFC", "startListenig: " + item.getType());
                sensorManager.registerListener(this, ((SensorInfo) item).getSensor(), getSamplingMode());
            } else {
                switch (item.getType()) {
                    case 1000: // location
                        startLocation();
                        break;
                    case 1009: // NFC
                        if (this.activity != null)
                            enableNfc(this.activity);
                        break;
                    case 1011: // audio
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                            audioRecorder.setRate(delay < 200 ? 200 : delay);

                        }
                        break;
                    case 1001: // battery
                        try {
                            // A failed registration is logged, and start goes on without battery
                            // broadcasts.
                            ContextCompat.registerReceiver(activity, batteryReceiver, batteryFilter, ContextCompat.RECEIVER_EXPORTED);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }


        running = true;
        handler.postDelayed(pollTask, getDelay());
    }

    /**
     * Restarts only the location provider, leaving the other sources as they are.
     */
    public void resumeLocation(){
        startLocation();
    }

    /**
     * Called by both start methods for id 1000.
     */
    public void startLocation() {
        locationProvider.start();
    }

    /**
     * Reapplies the 200 ms floor to the delay loaded by the last start.
     */
    public void updateAudioRate() {
        audioRecorder.setRate(delay < 200 ? 200 : delay);
    }

    /**
     * Stop sensor listeners and polling
     */
    public void stopWithContext(Context context) {
        sensorManager.unregisterListener(this);
        this.running = false;
        // Removes the queued poll run; a run already executing sees running as false and does not
        // repost.
        handler.removeCallbacks(pollTask);
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered
        // with that context, e.g. after start instead of startWithActivity, and that case is
        // ignored.
        try {
            context.unregisterReceiver(batteryReceiver);
        } catch (IllegalArgumentException e) {
            ;
        }
        if (microphoneSensor != null)
            audioRecorder.stop();

        // The location provider is stopped whether or not its item was enabled.
        locationProvider.stop();
        if (activity != null)
            disableNfc(this.activity);
    }

    /**
     * Stop sensor listeners and polling
     */
    public void stop() {
        // Same steps as stopWithContext except that the battery receiver stays registered;
        // unregisterBattery removes it.
        sensorManager.unregisterListener(this);
        this.running = false;
        handler.removeCallbacks(pollTask);
        if (microphoneSensor != null)
            audioRecorder.stop();

        locationProvider.stop();
        if (activity != null)
            disableNfc(this.activity);
    }

    /**
     * Uses the context the hub was built with; the IllegalArgumentException thrown when the
     * receiver is not registered there is ignored.
     */
    public void unregisterBattery() {
        try {
            context.unregisterReceiver(batteryReceiver);
        } catch (IllegalArgumentException e) {
            ;
        }
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Items are looked up by sensor type, so every registered sensor of one type feeds the
        // same item.
        InfoItem ref = (InfoItem) sensorsByType.get(event.sensor.getType());


        if (ref != null) {
            SensorInfo info = (SensorInfo) ref;
            info.setValues(event.values);
            long t = info.getTimeSinceSample();
            // Events are reported at most once per delay milliseconds: with delay 500, an event
            // 300 ms after the last mark only updates the stored values. The mark is reset on each
            // report, whichever listeners are set.
            if (t > delay) {
                info.markSample();
                if (indexListener != null && ref.getIndex() >= 0) {
                    indexListener.onIndexChanged(ref.getIndex());

                }
                if (dataListener != null && ref.getIndex() >= 0) {
                    dataListener.onDataReady(ref);
                }


            }
        }

    }


    /**
     * Builds the list from the preference "ensbled_sensors_order_1", a ";"-separated list of keys.
     * "1002;5;1001" gives the time item at index 0, the light item (Sensor.TYPE_LIGHT is 5) at 1
     * and battery at 2. Negative, non-numeric and unknown keys are skipped, so indexes stay
     * contiguous. A repeated key adds the item twice, leaving it with the later index. Items not
     * listed keep their earlier selected flag and index.
     */
    public ArrayList getEnabledSensors(Context context) {
        String orderString = AdUtils.getPreferences(context).getString("ensbled_sensors_order_1", "none");

        // With no saved order, every item is enabled and returned in key order.
        if (orderString.equals("none")) {
            ArrayList list = getAllSensors();
            Iterator itr = list.iterator();
            while (itr.hasNext()) {
                InfoItem item = (InfoItem) itr.next();
                item.setSelected(true);
            }
            return list;
        }

        String[] ids = orderString.split(";");
        ArrayList sensorItems = new ArrayList();

        for (String sid : ids) {

            int id = -1;
            try {
                id = Integer.parseInt(sid);
            } catch (Exception e) {
                ;
            }
            if (id < 0)
                continue;

            InfoItem item = (InfoItem) sensorsByType.get(id);
            if (item != null) {
                item.setSelected(true);
                item.setIndex(sensorItems.size());
                sensorItems.add(item);
            }
        }
        return sensorItems;
    }

    /**
     * Same parsing as getEnabledSensors, but from "sensors_order_1" and without touching the
     * selected flag. Both write the same index field, so whichever ran last decides what listeners
     * receive.
     */
    public ArrayList getSortedSensors(Context context) {

        String orderString = AdUtils.getPreferences(context).getString("sensors_order_1", "none");
        if (orderString.equals("none"))
            return getAllSensors();


        String[] ids = orderString.split(";");
        ArrayList sensorItems = new ArrayList();


        for (String sid : ids) {

            int id = -1;
            try {
                id = Integer.parseInt(sid);
            } catch (Exception e) {
                ;
            }
            if (id < 0)
                continue;

            InfoItem item = (InfoItem) sensorsByType.get(id);
            if (item != null) {

                item.setIndex(sensorItems.size());
                sensorItems.add(item);
            }
        }
        return sensorItems;
    }

    /**
     * Returns every item in ascending key order, with index equal to list position: keys 1, 5 and
     * 1000 get indexes 0, 1 and 2.
     */
    public ArrayList<InfoItem> getAllSensors() {

        ArrayList sensorItems = new ArrayList(sensorsByType.size());

        int size = sensorsByType.size();
        InfoItem item = null;
        for (int i = 0; i < size; i++) {
            item = (InfoItem) sensorsByType.get(sensorsByType.keyAt(i));
            item.setIndex(sensorItems.size());
            sensorItems.add(item);
        }
        return sensorItems;
    }

    /**
     * A camera is preferred only when it is the only one in its facing group, with non-back lenses
     * grouped together. With two back cameras and one front camera, both back cameras get false
     * and the front one gets true.
     */
    private boolean isPreferredCamera(int backCM, int frontCM, int facing) {
        boolean prefferedCamera = false;
        if (facing == CameraCharacteristics.LENS_FACING_BACK) {
            if (backCM > 1)
                prefferedCamera = false;
            else
                prefferedCamera = true;
        } else {
            if (frontCM > 1)
                prefferedCamera = false;
            else
                prefferedCamera = true;
        }
        return prefferedCamera;
    }


}
