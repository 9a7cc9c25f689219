package app.sensors;

/** Scale utility class for the graph view.
 *  Holds a maximum and minimum value and labels and drawing scale hints
 *  Being separate it is possible to pass references around to dynamically
 *  update all graphs using the same scale without tracking down and updating
 *  each and every copy in the hierarchy.
 */
public class GraphScale {

    //Reading range & labels
    protected float maxValue = 100.0f;
    //Held to avoid purposeless re-calculation
    protected float range = 100.0f;
    protected float minValue = 0.0f;
    protected String[] longLabels = {"100", "75", "50", "25", "0"};
    protected String[] shortLabels = {"30", "15", "0"};

    //basic display properties
    protected int lowerMode; //0-fixed-1-dynamic
    protected int upperMode; //0-fixed-1-dynamic
    protected float sampleCount; //Number of samples entire graph can show
    /**
     * Milliseconds between samples; the default constructor gives 30000 / 200 = 150.
     */
    protected float sampleInterval;

    protected String title = "none";
    protected String unit = "none";

    public GraphScale() {
        sampleCount = 200.0f; //Number of datapoints that fits into a graph
        //30 seconds diced into sampleCount pieces to fit graph width
        sampleInterval = 30000.0f/sampleCount;
    }


    public GraphScale(float sampleCount, float sampleInterval) {
        this.sampleCount = sampleCount;
        this.sampleInterval = sampleInterval;
    }

    public float percentOf(float val) {
        // range must be nonzero. Example: min 0, range 100, val 42 gives 42. The result is
        // clamped to 0..100, so a value below min gives 0.
        float ret = 100.0f*(val-minValue)/range;
        if (ret > 100) {
            ret = 100.0f;
        }
        if (ret < 0) {
            ret = 0.0f;
        }
        return ret;
    }

    public String[] getShortLabels() {
        return shortLabels;
    }

    public String getTitle() {
        return title;
    }

    public float getSampleCount() {
        return sampleCount;
    }


    public float getMax() {
        return maxValue;
    }

    public float getMin() {
        return minValue;
    }

    public float getSampleInterval() {
        return sampleInterval;
    }

    public String[] getLongLabels() {
        return longLabels;
    }

    public String getUnit() {
        return unit;
    }

    public void setRange(float mn, float mx) {
        maxValue = mx;
        minValue = mn;
        range = maxValue-minValue;
        // Only the first and last long labels follow the range, and the middle ones keep their
        // text. longLabels needs at least five entries.
        longLabels[0] = String.format("%.00f", maxValue);
        longLabels[4] = String.format("%.00f", minValue);
    }

    public void setShortLabels(String[] shortLabels) {
        this.shortLabels = shortLabels;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLongLabels(String[] labels) {
        longLabels = labels;
    }

    public void configure(float mn, int lowerMode, float mx, int upperMode) {
        this.lowerMode = lowerMode;
        this.upperMode = upperMode;
        // The modes are stored before setRange so that later expandRange calls see them.
        setRange(mn, mx);
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    //Expand the existing range if it does not suffice. Do not shrink if old range too large!
    public void expandRange(float newMinValue, float newMaxValue) {
        //Find the max
        float max = Math.abs(newMinValue) > newMaxValue ? Math.abs(newMinValue) : Math.abs(newMaxValue);

        // Keeps the span at least -1..1 when readings are tiny.
        if (max < 1.0f) {
            max = 1.0f;
        }
        // Example: min -3, max 2 gives max 3. A dynamic lower end becomes -3 and a dynamic upper
        // end becomes 3 unless already wider, while fixed ends keep their current values.
        setRange(lowerMode == 1 ? Math.min(-max, minValue) : minValue, upperMode == 1 ? Math.max(max, maxValue) : maxValue);
    }
}
