/*
 * Value and weight pair for one chart sample; BatteryInfo creates its temperature points with
 * weight 1.0.
 */
package app.sensors;

public class GraphPoint {
    private float value;
    private float weight;

    public GraphPoint(float value, float weight) {
        this.value = value;
        this.weight = weight;
    }

    public float getWeight() {
        return weight;
    }

    public float getValue() {
        return value;
    }
}
