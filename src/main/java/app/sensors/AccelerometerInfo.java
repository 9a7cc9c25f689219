/*
 * Turns three-axis sensor readings into display text and graph history. Each setValues call can
 * convert the readings to g forces according to a stored preference. It then passes them to the
 * parent class, records a sign and a formatted magnitude per axis, and prepends one point per axis
 * to three parallel lists. The getters hand out those strings and snapshots of the lists, and
 * getHeader joins prefix, sign and magnitude into three lines. The three lists are always trimmed
 * and filled together, so they keep equal length.
 */
package app.sensors;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;

import app.utils.AdUtils;
import app.ads2.UnitConverter;

import java.util.LinkedList;

public class AccelerometerInfo extends SensorInfo
{


    /**
     * Starts as all "+"; setValues replaces the whole array, so the three signs always come from
     * one reading.
     */
    private String[] axisSigns = new String[]{"+", "+", "+"};
    private String[] axisPrefixes = new String[]{"", "", ""};
    private String xValue = "";
    private String yValue = "";
    private String zValue = "";
    // List used to store sampled values for xValue, yValue and zValue respectively
    private LinkedList xSamples = new LinkedList();
    private LinkedList ySamples = new LinkedList();
    private LinkedList zSamples = new LinkedList();

    private Context context;
    private boolean unitConversion;

    // Timing of the previous sample
    private long previousSampleTime = 0;
    /**
     * Kept between calls: it stays 0 through the first sample, then holds the milliseconds between
     * the current and the previous sample.
     */
    private long elapsedTime = 0;

    public AccelerometerInfo(Context context, String title, Sensor sensor, String format, boolean convertUnits)
    {
        super(context, title, sensor, format, true);
        // addSamples treats a sample interval of -1 as unset and then gives each point a time of
        // 1.
        this.graphScale = new GraphScale(300, -1);

        this.context = context;
        this.unitConversion = convertUnits;
    }

    /**
     * Stores the caller's prefix array itself; the prefix getters read indexes 0 to 2, so it needs
     * at least three entries.
     */
    public AccelerometerInfo(Context context, String title, String[] axisPrefixes, Sensor sensor, String format, boolean convertUnits)
    {
        this(context, title, sensor, format, convertUnits);
        this.axisPrefixes = axisPrefixes;
        this.unitConversion = convertUnits;
    }

    private void addSamples(float sampleX, float sampleY, float sampleZ)
    {

        if (xSamples != null)
        {
            // Time elapsed since the previous sample
            if (previousSampleTime != 0)
            {
                elapsedTime = System.currentTimeMillis() - previousSampleTime;
            }

            // Example: with an interval of 50 and 100 ms between calls, the sample time is 100 /
            // 50 = 2.
            float sampleTime;
            // If sample interval was set
            if (graphScale.getSampleInterval() != -1)
            {
                // Calculate temporary sample time value
                sampleTime = elapsedTime / graphScale.getSampleInterval();
            }
            // If sample interval was not set yet
            else
            {
                // In such case, set sample time as initial value of 1
                sampleTime = 1f;
            }

            // Store temporary static sample values for each axis
            GraphPoint xPoint = new GraphPoint(sampleX, sampleTime);
            GraphPoint yPoint = new GraphPoint(sampleY, sampleTime);
            GraphPoint zPoint = new GraphPoint(sampleZ, sampleTime);

            // Drop the oldest points once the lists hold more than the graph's sample count
            if (xSamples.size() > graphScale.getSampleCount())
            {
                // Removal runs before the add and only while the size exceeds the count, so the
                // lists settle at one point more than the sample count, e.g. 301 for a count of
                // 300.
                xSamples.removeLast();
                ySamples.removeLast();
                zSamples.removeLast();
            }
            // The newest points go first
            xSamples.addFirst(xPoint);
            ySamples.addFirst(yPoint);
            zSamples.addFirst(zPoint);

            // Stamped after the points are stored, so the next call measures from this one.
            previousSampleTime = System.currentTimeMillis();
        }
    }

    @Override
    public void setValues(float[] values)
    {
        // Working on a clone leaves the caller's array unchanged when the values are converted
        // below.
        float[] valuesCopy = values.clone();

        if (unitConversion)
        {
            // The unit preference is read again on every call, so a change takes effect with the
            // next reading.
            SharedPreferences sharedPreferences = AdUtils.getSharedPreferences(context);
            String accelerationUnits = sharedPreferences.getString("acceleration_units_prefs", "0");
            assert accelerationUnits != null;
            // "0" keeps the raw values and "1" converts each axis to g forces. Any
            // other value also leaves the values as they are.
            switch (accelerationUnits) {
                case "0":
                    break;
                case "1":
                    valuesCopy[0] = (float) UnitConverter.getInstance(context).toGForce(valuesCopy[0]);
                    valuesCopy[1] = (float) UnitConverter.getInstance(context).toGForce(valuesCopy[1]);
                    valuesCopy[2] = (float) UnitConverter.getInstance(context).toGForce(valuesCopy[2]);
                    break;
            }
        }

        // The parent receives the converted values, so it works in the same units as the text and
        // graph built here.
        super.setValues(valuesCopy);

        // Only strictly positive readings get "+"; zero gets "-", and the magnitude below is
        // formatted without its sign.
        String xAxisSign = Math.signum(valuesCopy[0]) > 0 ? "+" : "-";
        String yAxisSign = Math.signum(valuesCopy[1]) > 0 ? "+" : "-";
        String zAxisSign = Math.signum(valuesCopy[2]) > 0 ? "+" : "-";

        this.xValue = formatter.format(Math.abs(valuesCopy[0]));
        this.yValue = formatter.format(Math.abs(valuesCopy[1]));
        this.zValue = formatter.format(Math.abs(valuesCopy[2]));

        axisSigns = new String[]{xAxisSign, yAxisSign, zAxisSign};
        // Graph points keep their sign, unlike the formatted text.
        this.addSamples(valuesCopy[0], valuesCopy[1], valuesCopy[2]);
    }

    /**
     * Returns a new array on each call, newest point first.
     */
    public GraphPoint[] getXSamples()
    {
        GraphPoint[] points = new GraphPoint[this.xSamples.size()];
        this.xSamples.toArray(points);
        return points;
    }

    public GraphPoint[] getYSamples()
    {
        GraphPoint[] points = new GraphPoint[this.ySamples.size()];
        this.ySamples.toArray(points);
        return points;
    }

    public GraphPoint[] getZSamples()
    {
        GraphPoint[] points = new GraphPoint[this.zSamples.size()];
        this.zSamples.toArray(points);
        return points;
    }

    public String getXSign()
    {
        return axisSigns[0];
    }

    public String getYSign()
    {
        return axisSigns[1];
    }

    public String getZSign()
    {
        return axisSigns[2];
    }

    public String getXValue()
    {
        return xValue;
    }

    public String getYValue()
    {
        return yValue;
    }

    public String getZValue()
    {
        return zValue;
    }

    public String getXPrefix()
    {
        return axisPrefixes[0];
    }

    public String getYPrefix()
    {
        return axisPrefixes[1];
    }

    public String getZPrefix()
    {
        return axisPrefixes[2];
    }

    @Override
    public int getOrder()
    {
        return 1;
    }

    @Override
    public String getHeader()
    {
        // Empty until setValues has run; afterwards three newline-separated lines, e.g. prefix "",
        // sign "-" and value "9.81" give "-9.81".
        if (getXValue() != "" && getYValue() != "" && getZValue() != "")
        {
            return getXPrefix() + getXSign() + getXValue() + "\n" + getYPrefix() + getYSign() + getYValue() + "\n" + getZPrefix() + getZSign() + getZValue();
        }
        else
        {
            return "";
        }
    }
}
