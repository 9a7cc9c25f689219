/*
 * Pressure sensor item that shows readings in the unit chosen by the pressure_units_prefs
 * preference, codes "0" to "6". getHistory converts every stored point through UnitConverter and
 * caches the result in readings. getHeader rebuilds the graph scale when the preference has
 * changed since it last looked, fits the scale's range to readings, then formats the current
 * value. readings stays null until getHistory runs, so range fitting reflects the last getHistory
 * call.
 */
package app.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.util.Log;

import app.ads2.UnitConverter;
import app.utils.AdUtils;

public abstract class PressureItem extends SensorHistoryItem {
    private final Context context;
    /**
     * Preference code the current scale was built for; getHeader compares it with the stored
     * preference.
     */
    private String lastUnits;
    GraphPoint[] readings;

    public PressureItem(Context context, String name, Sensor sensor, String format, boolean graphable) {
        super(context, name, sensor, format, graphable);

        this.context = context;
        lastUnits = AdUtils.getPreferences(context).getString("pressure_units_prefs", "0");

        setGraphScale(buildScale());
    }

    private void updateRange() {
        if (readings == null || readings.length <= 0)
            return;
        float max = -100000f;
        float min = Float.MAX_VALUE;

        for (int k = 0; k < readings.length; k++) {
            if (readings[k].getValue() < min)
                min = readings[k].getValue();
            if (readings[k].getValue() > max)
                max = readings[k].getValue();
        }
        Log.d("Pressure", "max = " + max + ", min = " + min);
        graphScale.expandRange(min, max);
    }

    @Override
    public GraphPoint[] getHistory() {
        int size = getHistoryList().size();
        GraphPoint[] points = new GraphPoint[size];
        for (int k = 0; k < size; k++) {
            points[k] = new GraphPoint(UnitConverter.getInstance(context).toPressureUnit(((GraphPoint) getHistoryList().get(k)).getValue()), ((GraphPoint) getHistoryList().get(k)).getWeight());
        }
        readings = points;
        return points;
    }

    public GraphScale buildScale() {
        // Fallback label, kept when the preference holds a code outside 0 to 6.
        String units = context.getString(R.string.unit_pressure_hpa);

        GraphScale scale = new GraphScale(300f, -1f) {
            @Override
            public void setRange(float min, float max) {
                // Keeps the top and bottom long labels in step with the range, formatted in the
                // current unit.
                minValue = min;
                maxValue = max;
                range = maxValue - minValue;

                longLabels[0] = UnitConverter.getInstance(context).formatPressureValue(maxValue);
                longLabels[4] = UnitConverter.getInstance(context).formatPressureValue(minValue);
            }

            @Override
            public void expandRange(float min, float max) {
                // Spans narrower than this are widened: 5 units by default, 0.3 for codes 4 and 5,
                // and 0.5 for code 6.
                float precision = 5;
                String defaultUnit = AdUtils.getPreferences(context).getString("pressure_units_prefs", "0");
                switch (defaultUnit) {
                    case "4":
                    case "5":
                        precision = 0.3f;
                        break;
                    case "6":
                        precision = 0.5f;
                        break;
                }

                // A narrow span is centred on its midpoint and widened to the precision, rounded
                // outward to one decimal. For example 1012.4 to 1013.1 has midpoint 1012.75 and
                // becomes about 1010.2 to 1015.3.
                if (Math.abs(max - min) < precision) {
                    float median = (float) (min + Math.abs(max - min) * 0.5);
                    double rangeCeil = Math.ceil((median + precision / 2) * 10) / 10;
                    double rangeFloor = Math.floor((median - precision / 2) * 10) / 10;
                    Log.d("Pressure", "range = " + precision / 2);

                    setRange((float) rangeFloor, (float) rangeCeil);
                } else {
                    double rangeCeil;
                    double rangeFloor;
                    defaultUnit = AdUtils.getPreferences(context).getString("pressure_units_prefs", "0");
                    // Wider spans are rounded outward to one decimal for codes 4 to 6 and to whole
                    // units otherwise, so 995.4 to 1013.1 becomes 995 to 1014.
                    switch (defaultUnit) {
                        case "4":
                        case "5":
                        case "6":
                            rangeCeil = Math.ceil(max * 10) / 10;
                            rangeFloor = Math.floor(min * 10) / 10;
                            break;
                        default:
                            rangeCeil = Math.ceil(max);
                            rangeFloor = Math.floor(min);
                            break;
                    }
                    setRange((float) rangeFloor, (float) rangeCeil);
                }
            }
        };

        String defaultUnit = AdUtils.getPreferences(context).getString("pressure_units_prefs", "0");
        switch (defaultUnit) {
            case "0":
                units = context.getString(R.string.pressure_unit_hpa);
                break;
            case "1":
                units = context.getString(R.string.pressure_unit_kpa);
                break;
            case "2":
                units = context.getString(R.string.pressure_unit_mmhg);
                break;
            case "3":
                units = context.getString(R.string.pressure_unit_torr);
                break;
            case "4":
                units = context.getString(R.string.pressure_unit_psi);
                break;
            case "5":
                units = context.getString(R.string.pressure_unit_inhg);
                break;
            case "6":
                units = context.getString(R.string.pressure_unit_cmhg);
                break;
        }
        scale.setUnit("[" + units + "]");
        scale.configure(10f, 1, 1050f, 1);
        // Placeholder labels; setRange overwrites the first and last whenever the range changes.
        scale.setLongLabels(new String[]{"950", "", "", "", "50"});
        return scale;
    }


    @Override
    public String getHeader() {
        // Before any reading, the waiting text from SensorHistoryItem is shown.
        if (values == null) return summaryText;
        String defaultUnit = AdUtils.getPreferences(context).getString("pressure_units_prefs", "0");
        if (!defaultUnit.equals(lastUnits)) {
            setGraphScale(buildScale());
            lastUnits = AdUtils.getPreferences(context).getString("pressure_units_prefs", "0");
        }
        updateRange();
        UnitConverter unitsConverter = UnitConverter.getInstance(context);
        return unitsConverter.formatPressure(values[0]).toString();
    }
}
