/*
 * Records the absolute first value of every setValues call into a newest-first GraphPoint list
 * bounded by the graph scale's sample count. Each point is weighted by the time since the previous
 * one relative to the scale's sample interval. getHeader formats the absolute current value, or
 * waiting text before any reading.
 */
package app.sensors;

import android.content.Context;
import android.hardware.Sensor;

import java.util.LinkedList;

public class SensorHistoryItem extends SensorInfo {
    private LinkedList history;
    private long lastEventTime = 0, intervalMs = 0;
    protected String summaryText = "waiting...";


    public SensorHistoryItem(Context context, String name, Sensor sensor,
                             String format, boolean graphable) {
        super(context, name, sensor, format, graphable);
        history = new LinkedList();
        summaryText = context.getResources().getString(R.string.Update_status_waiting);
    }

    /**
     * 将新值加入历史列表的开头，权重为距上一个值的时间间隔与采样间隔之比
     *
     * @param currentRead 新值
     */
    private void recordValue(float currentRead) {
        if (history == null) return;
        float weight = 1f;
        // On the first event intervalMs is still 0, so that point's weight is 0 unless the sample
        // interval is -1, which keeps every weight at 1.
        if (lastEventTime != 0) intervalMs = System.currentTimeMillis() - lastEventTime;
        if (graphScale.getSampleInterval() != -1) {
            weight = intervalMs / graphScale.getSampleInterval();
        }
        GraphPoint point = new GraphPoint(currentRead, weight);

        // Trims the oldest point only when the list already exceeds the sample count, so it holds
        // up to sampleCount + 1 points.
        if (history.size() > graphScale.getSampleCount()) {
            history.removeLast();
        }
        history.addFirst(point);
        lastEventTime = System.currentTimeMillis();
    }

    @Override
    public void setValues(float[] vals) {
        super.setValues(vals);
        recordValue(Math.abs(vals[0]));
    }

    public GraphPoint[] getHistory() {
        GraphPoint[] array = new GraphPoint[history.size()];
        history.toArray(array);
        return array;
    }

    public LinkedList getHistoryList() {
        return history;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public String getHeader() {
        if (values == null) return summaryText;
        float value = Math.abs(values[0]);
        return formatter.format(value);
    }
}
