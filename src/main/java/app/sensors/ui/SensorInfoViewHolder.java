/*
 * Builds and themes the memory row. The constructor finds the second title, the chart and the
 * grid, then styles the title and the grid lines once from the "theme" setting. bind adds the
 * description to the shared binding. bindChart gives both views the item's chart settings before
 * it loads the history and redraws. The fields are protected so SensorTextViewHolder can fill the
 * same views from battery data.
 */
package app.sensors.ui;

import app.sensors.InfoItem;
import app.sensors.MemoryItem;
import app.utils.AdUtils;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.rennenia.sensors.R;
import com.rennenia.sensors.view.ChartView;
import com.rennenia.sensors.view.GridBackgroundView;

/**
 * Holder for type 5 rows (MemoryItem): available and total memory and the chart of used memory.
 */
public class SensorInfoViewHolder extends SensorViewHolder {
    protected TextView titleText2;
    protected ChartView chartView;
    protected GridBackgroundView gridView;

    SensorInfoViewHolder(View itemView, ItemClickListener listener) {
        super(itemView, listener);
        this.titleText2 = (TextView) itemView.findViewById(R.id.text_title_2);
        this.chartView = (ChartView) itemView.findViewById(R.id.chart);
        this.gridView = (GridBackgroundView) itemView.findViewById(R.id.grid);
        applyTheme();
    }

    @SuppressLint("ResourceType")
    private void applyTheme() {
        SharedPreferences preferences = AdUtils.getPreferences(context);

        String theme = preferences.getString(context.getString(R.string.theme), "0");

        // Only "1" selects the capsule colours. Every other value uses the plain title and grid
        // colours.
        if (theme.equals("1")) {
            titleText2.setTextColor(context.getResources().getColor(R.color.header_text));
            gridView.setChartLinesColor(context.getResources().getColor(R.color.chart_grid_capsule));
        } else {
            titleText2.setTextColor(context.getResources().getColor(R.color.title_text));
            gridView.setChartLinesColor(context.getResources().getColor(R.color.chart_grid));
        }
    }

    @Override
    void bind(InfoItem item) {
        super.bind(item);
        this.titleText2.setText(item.getDescription(context));
    }

    @Override
    protected void bindChart(InfoItem item) {
        // The cast throws ClassCastException for any other item type, so this holder must only
        // receive MemoryItem rows.
        MemoryItem memory = (MemoryItem) item;
        this.chartView.setChartConfig(memory.getChart());
        // Both views get the same getChart() settings.
        this.gridView.setChartConfig(memory.getChart());
        this.chartView.setData(memory.getHistoryArray());
        // refresh comes last, after both the settings and the data are set.
        this.chartView.refresh();
    }
}
