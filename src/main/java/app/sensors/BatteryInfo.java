/*
 * Turns battery status intents into display strings and a temperature history for a chart card.
 * update reads status, health, temperature, voltage, technology and level from the intent. It maps
 * the status and health codes to names from two string-array resources and stores finished texts,
 * which the getters return unchanged. Each update also offers a temperature sample to
 * recordHistory, which keeps at most one point per 12 seconds in a newest-first list. The
 * constructor configures the graph with a subclass that writes the axis labels in the user's
 * temperature unit.
 */
package app.sensors;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.rennenia.sensors.R;

import app.ads2.UnitConverter;

import java.text.DecimalFormat;
import java.util.LinkedList;

public class BatteryInfo extends InfoItem {
    private int voltage;
    /**
     * -1 means there is no reading yet, so getTemperatureText shows " - " and recordHistory adds
     * nothing until the first update.
     */
    private float temperature = -1.0f;
    /**
     * These texts keep " - " until an intent with EXTRA_PRESENT true arrives.
     */
    private String levelText = " - ";
    private String voltageText = " - ";
    private String statusText = " - ";
    private String healthText = " - ";
    private String technologyText = " - ";
    private int statusCode;
    private int healthCode;
    private int level;
    private String technology;
    private Context context;
    /**
     * Positions must match healthName: 0 unknown, 1 good, 2 overheat, 3 dead, 4 over-voltage, 5
     * unspecified failure, 6 cold.
     */
    private String[] healthNames;
    private String[] statusNames;
    private DecimalFormat formatter;
    private GraphScale graph;
    /**
     * Holds the newest point first; addHistory trims from the tail.
     */
    private LinkedList history = new LinkedList<>();
    private boolean graphEnabled;
    private long lastSampleTime;

    public BatteryInfo(Context context) {
        super();
        // Must be set before the graph is built, because the overridden setRange reads it during
        // configure.
        this.context = context;

        healthNames = context.getResources().getStringArray(R.array.battery_health_values);
        statusNames = context.getResources().getStringArray(R.array.battery_charge_values);

        formatter = (DecimalFormat) DecimalFormat.getInstance();
        formatter.applyPattern("0.0 mV");

            // 300 samples at 12000 ms each span 3600 s, which is the 60 minutes shown by the short
            // labels 60, 30, 0 and the [min] title.
            graph = new GraphScale(300.0f, 12000.0f) {
                @Override
                public String getUnit() {
                    return "["+UnitConverter.getInstance(BatteryInfo.this.context).getTemperatureUnit()+"]";
                }

                @Override
                public void setRange(float mn, float mx) {
                    minValue = mn;
                    maxValue = mx;
                    range = maxValue-minValue;
                    // Only the top, middle and bottom labels are written. Example: a range of 0 to
                    // 100 gives the midpoint (int) 50, so the labels show the converted display
                    // values of 100, 50 and 0.
                    longLabels[2] = String.format("%.0f", UnitConverter.getInstance(BatteryInfo.this.context).toDisplayTemperature((int) ((mn+mx)/2.0f)));
                    longLabels[0] = String.format("%.0f", UnitConverter.getInstance(BatteryInfo.this.context).toDisplayTemperature(mx));
                    longLabels[4] = String.format("%.0f", UnitConverter.getInstance(BatteryInfo.this.context).toDisplayTemperature(mn));
                }
            };

            // Installed before configure, because configure's setRange writes into this array; in
            // the reverse order these placeholders would overwrite the converted labels.
            graph.setLongLabels(new String[]{"100", "", "", "", "0"});
            graph.setTitle("[min]");
            graph.setShortLabels(new String[]{"60", "30", "0"});

        // Both ends use mode 0 (fixed), so expandRange would keep 0 to 100.
        graph.configure(0.0f, 0, 100.0f, 0);
    }

    private String healthName() {
        // An unknown code and any unlisted code both fall back to index 0.
        switch (healthCode) {

            case BatteryManager.BATTERY_HEALTH_UNKNOWN: {
                return healthNames[0];
            }

            case BatteryManager.BATTERY_HEALTH_GOOD: {
                return healthNames[1];
            }

            case BatteryManager.BATTERY_HEALTH_OVERHEAT: {
                return healthNames[2];

            }

            case BatteryManager.BATTERY_HEALTH_DEAD: {
                return healthNames[3];
            }

            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE: {
                return healthNames[4];
            }
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE: {
                return healthNames[5];
            }
            case BatteryManager.BATTERY_HEALTH_COLD: {
                return healthNames[6];
            }
            default: {
                return healthNames[0];
            }
        }
    }

    private String statusName() {
        switch (statusCode) {
            case BatteryManager.BATTERY_STATUS_UNKNOWN: {
                return statusNames[0];
            }

            case BatteryManager.BATTERY_STATUS_CHARGING: {
                return statusNames[1];
            }

            case BatteryManager.BATTERY_STATUS_DISCHARGING: {
                return statusNames[2];
            }
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING: {
                return statusNames[3];
            }

            case BatteryManager.BATTERY_STATUS_FULL: {
                return statusNames[4];
            }

            default: {
                return statusNames[0];
            }
        }
    }

    private void addHistory(float num) {
        // A point is added even when the list is full. With a sample count of 300, a list of 301
        // drops its oldest point and the new point brings it back to 301, so 301 is the ceiling.
        if (history != null) {
            GraphPoint point = new GraphPoint(num, 1.0f);
            //The graph is full
            if (history.size() > graph.getSampleCount()) {
                //Throw away the oldest
                history.removeLast();
            }
            //Put it at the beginning
            history.addFirst(point);
        }
    }

    public String getHealthText() {
        return healthText;
    }

    public String getLevelText() {
        return levelText;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getTechnologyText() {
        return technologyText;
    }

    public String getTemperatureText() {
        // Negative readings, including sub-zero temperatures, also show " - ".
        if (temperature < 0) {
            return " - ";
        } else {
            return UnitConverter.getInstance(context).formatTemperature(temperature);
        }
    }

    public String getVoltageText() {
        return voltageText;
    }

    /** Reads the battery state from a battery status intent. */
    public void update(Intent intent) {
        if (intent != null) {
            // Without EXTRA_PRESENT true the intent is ignored and every earlier value stays.
            if (intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false)) {
                statusCode = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                healthCode = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 312 becomes 31.2. A
                // missing extra gives 0.0, which counts as a valid reading.
                temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
                voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                // If both the level and scale extras are missing, each defaults to 1, giving 100
                // %.
                int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
                // Example: level 150 on scale 200 gives 100*150/200 = 75.
                level = (int) (100.0f * rawLevel / scale);

                levelText = "" + level + " %";
                // " mV" is a literal suffix in the pattern, so 4123 formats as 4123.0 mV with the
                // locale's decimal separator.
                voltageText = formatter.format(voltage);
                healthText = healthName();
                statusText = statusName();
                technologyText = technology;
                recordHistory();
            }
        }
    }

    public boolean recordHistory() {
        //Record a temperature point at most every 12 seconds
        if (temperature >= 0) {
            // lastSampleTime starts at 0, so the first valid reading is recorded. The method
            // returns true only when a point was added.
            if ((System.currentTimeMillis() - lastSampleTime) > 12000) {
                addHistory(temperature);
                lastSampleTime = System.currentTimeMillis();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPlottable() {
        // Reflects only togglePlottable; the graph is set up either way.
        return graphEnabled;
    }

    @Override
    public boolean isLogging() {
        return false;
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public int getOrder() {
        return 3;
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(R.string.battery_title);
    }

    @Override
    public int getIconRes() {  return R.drawable.ic_battery; }

    @Override
    public String getDescription(Context context) {
        return context.getString(R.string.battery_temperature_text) + " " +
                getTemperatureText() + "\n" +
                context.getString(R.string.battery_level_text) + " " +
                getLevelText() + "\n" +
                context.getString(R.string.battery_voltage_text) + " " +
                getVoltageText() + "\n" +
                context.getString(R.string.battery_status_text) + " " +
                getStatusText() + "\n" +
                context.getString(R.string.battery_health_text) + " " +
                getHealthText() + "\n" +
                context.getString(R.string.battery_technology_text) + " " +
                getTechnologyText();
    }

    @Override
    public int getType() {
        return 1001;
    }

    @Override
    public boolean isGraphable() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        // False, yet the card stays expandable because isGraphable is true.
        return false;
    }

    @Override
    public boolean togglePlottable() {
        // Reports the toggle as handled.
        graphEnabled = !graphEnabled;
        return true;
    }

    @Override
    public boolean toggleLogging() {
        return false;
    }

    // The three readings of the full-screen battery layout: level, temperature and voltage.
    public String getFirstValue() {
        return getLevelText();
    }

    public String getFirstLabel() {
        return context.getString(R.string.battery_level_text);
    }

    public String getSecondValue() {
        return getTemperatureText();
    }

    public String getSecondLabel() {
        return context.getString(R.string.battery_temperature_text);
    }

    public String getThirdValue() {
        return getVoltageText();
    }

    public String getThirdLabel() {
        return context.getString(R.string.battery_voltage_text);
    }

    public GraphScale getGraph() {
        return graph;
    }

    public GraphPoint[] getHistory() {
        // Copies the list into a new array, newest first, so callers get a snapshot rather than
        // the live list.
        GraphPoint[] ret = new GraphPoint[history.size()];
        history.toArray(ret);
        return ret;
    }

}
