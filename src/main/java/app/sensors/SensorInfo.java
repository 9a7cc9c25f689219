/*
 * Common base for hardware sensor cards. The constructor builds a fixed description from the
 * Sensor's name, power draw, vendor and version, sets a number format from the caller's pattern,
 * and gives the card its own default GraphScale. setGraphScale can replace that scale with a
 * shared one. Readings arrive through setValues, and markSample with getTimeSinceSample lets
 * callers pace them. Plotting requires both the graphable capability and the user toggle; logging
 * requires both present and the logging toggle. Subclasses supply getOrder, the one abstract
 * InfoItem method not overridden here.
 */
package app.sensors;

import android.content.Context;
import android.hardware.Sensor;

import com.rennenia.sensors.R;

import java.text.DecimalFormat;

public abstract class SensorInfo extends InfoItem {
    /**
     * Null until the first setValues call.
     */
    protected float[] values;
    protected GraphScale graphScale;
    protected DecimalFormat formatter;
    private String valueText;
    private String description;
    private Sensor sensor;
    private String title;
    private long lastSampleTime;
    private boolean graphable;
    private boolean plottableEnabled;
    private boolean loggingEnabled;
    private boolean present;

    public SensorInfo(Context context, String title, Sensor sensor, String format, boolean graphable) {
        // -1 makes getTimeSinceSample return the current time plus one before any markSample, far
        // above any pacing interval.
        this.lastSampleTime = -1;
        this.valueText = "";
        // Default scale of 200 samples, spaced 30000/200 = 150 ms apart.
        this.graphScale = new GraphScale();
        this.sensor = sensor;
        this.title = title;
        formatter = (DecimalFormat) DecimalFormat.getInstance();
        // applyPattern throws IllegalArgumentException for a malformed pattern.
        formatter.applyPattern(format);
        this.graphable = graphable;
        // Set true here and never cleared in this class, so isLogging depends only on the logging
        // toggle.
        this.present = true;

        // Sensor.getPower is in milliamps, hence the mA suffix.
        description = context.getString(R.string.sensor_info_body1)+" "+sensor.getName()+"\n"+
                context.getString(R.string.sensor_info_body2)+" "+sensor.getPower()+" mA\n"+
                context.getString(R.string.sensor_info_body3)+" "+sensor.getVendor()+"\n"+
                context.getString(R.string.sensor_info_body4)+" "+sensor.getVersion();
        valueText = context.getResources().getString(R.string.raw_item_text);
    }

    public void setGraphScale(GraphScale g) {
        graphScale = g;
    }

    public void setValues(float[] values) {
        // Cloned so later changes to the caller's array leave the stored values alone; a null
        // array throws NullPointerException.
        this.values = values.clone();
    }

    @Override
    public boolean isPlottable() {
        return graphable && plottableEnabled;
    }

    @Override
    public boolean isLogging() {
        return present && loggingEnabled;
    }

    @Override
    public String getBody() {
        return description;
    }


    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getIconRes() {
        // Accelerometer and linear acceleration share an icon, as do orientation and rotation
        // vector; unlisted types get the generic sensor icon.
        switch (sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
            case Sensor.TYPE_LINEAR_ACCELERATION: {
                return R.drawable.ic_accelerometer;
            }
            case Sensor.TYPE_GYROSCOPE: {
                return R.drawable.ic_gyroscope;
            }
            case Sensor.TYPE_MAGNETIC_FIELD: {
                return R.drawable.ic_compass;
            }
            case Sensor.TYPE_GRAVITY: {
                return R.drawable.ic_gravity;
            }
            case Sensor.TYPE_ORIENTATION:
            case Sensor.TYPE_ROTATION_VECTOR: {
                return R.drawable.ic_rotation_vector;
            }
            case Sensor.TYPE_LIGHT: {
                return R.drawable.ic_light;
            }
            case Sensor.TYPE_PROXIMITY: {
                return R.drawable.ic_proximity;
            }
            case Sensor.TYPE_PRESSURE: {
                return R.drawable.ic_pressure;
            }
            case Sensor.TYPE_STEP_COUNTER: {
                return R.drawable.ic_step;
            }
            default: {
                return R.drawable.ic_sensor;
            }
        }
    }

    @Override
    public int getType() {
        // Returns the platform sensor type constant for this card.
        return sensor.getType();
    }

    @Override
    public boolean isGraphable() {
        return graphable;
    }

    @Override
    public boolean isAvailable() {
        return present;
    }

    @Override
    public boolean togglePlottable() {
        plottableEnabled = !plottableEnabled;
        return true;
    }

    @Override
    public boolean toggleLogging() {
        loggingEnabled = !loggingEnabled;
        return true;
    }

    public long getTimeSinceSample() {
        return System.currentTimeMillis() - lastSampleTime;
    }

    public GraphScale getGraphScale() {
        return graphScale;
    }


    public Sensor getSensor() {
        return sensor;
    }

    public void markSample() {
        lastSampleTime = System.currentTimeMillis();
    }

}
