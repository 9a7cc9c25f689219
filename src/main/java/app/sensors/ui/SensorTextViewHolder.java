package app.sensors.ui;

import app.sensors.BatteryInfo;
import app.sensors.InfoItem;

import android.view.View;

/**
 * Holder for type 3 rows (BatteryInfo): the six battery readings and the temperature chart, in the
 * same views as the memory row.
 */
public class SensorTextViewHolder extends SensorInfoViewHolder {

    SensorTextViewHolder(View itemView, ItemClickListener listener) {
        super(itemView, listener);
    }

    @Override
    protected void bindChart(InfoItem item) {
        BatteryInfo battery = (BatteryInfo) item;
        this.chartView.setChartConfig(battery.getGraph());
        this.gridView.setChartConfig(battery.getGraph());
        this.chartView.setData(battery.getHistory());
        this.chartView.refresh();
    }
}
