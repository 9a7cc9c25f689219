/*
 * Binds a single-series chart row. The constructor finds the secondary title, chart, grid and
 * permission labels, then colours them for the saved theme. bind fills the title and wires the
 * permission labels through the base bindButtons, and bindChart pushes the item's scale and
 * history into the chart and grid. The base bind runs first and calls bindChart from inside it
 * before item2 is set, so bindChart works only from its parameter.
 */
package app.sensors.ui;

import app.sensors.InfoItem;
import app.sensors.SensorHistoryItem;
import app.utils.AdUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.rennenia.sensors.R;
import com.rennenia.sensors.view.ChartView;
import com.rennenia.sensors.view.GridBackgroundView;

@SuppressLint("ClickableViewAccessibility")
class ChartViewHolder extends SensorViewHolder {
    TextView titleText2;
    ChartView chartView;
    GridBackgroundView gridView;
    private View dividerView;
    private TextView leftLabel;
    private TextView rightLabel;
    private Activity activity;
    private InfoItem item2;

    /**
     * Runs after the base constructor, whose private theming cannot reach these fields, so this
     * class's own applyTheme colours the extra views once they are found.
     */
    ChartViewHolder(View itemView, ItemClickListener listener, Activity activity) {
        super(itemView, listener);
        this.titleText2 = (TextView)itemView.findViewById(R.id.text_title_2);
        this.chartView = (ChartView)itemView.findViewById(R.id.chart);
        this.gridView = (GridBackgroundView)itemView.findViewById(R.id.grid);
        this.dividerView = itemView.findViewById(R.id.left_divider);
        this.leftLabel = (TextView)itemView.findViewById(R.id.button_left);
        this.rightLabel = (TextView)itemView.findViewById(R.id.button_right);
        this.activity = activity;
        applyTheme();
    }

    @SuppressLint("ResourceType")
    private void applyTheme() {
        SharedPreferences preferences = AdUtils.getPreferences(context);

        // A missing theme preference reads as "0"; only the exact value "1" takes the capsule
        // branch, and every other value gets the light styling.
        String theme = preferences.getString(context.getString(R.string.theme), "0");

        if (theme.equals("1")) {
            leftLabel.setTextColor(context.getResources().getColor(R.color.button_capsule));
            rightLabel.setTextColor(context.getResources().getColor(R.color.button_capsule));
            titleText2.setTextColor(context.getResources().getColor(R.color.header_text));
            gridView.setChartLinesColor(context.getResources().getColor(R.color.chart_grid_capsule));
            dividerView.setBackground(context.getDrawable(R.drawable.capsule_neutral));
        } else {
            // In the light branch the two permission labels keep the colours the layout gives
            // them.
            titleText2.setTextColor(context.getResources().getColor(R.color.title_text));
            gridView.setChartLinesColor(context.getResources().getColor(R.color.chart_grid));
            dividerView.setBackground(context.getDrawable(R.drawable.capsule_neutral_no_margins));
        }
    }

    @Override
    public void bind(InfoItem item) {
        super.bind(item);
        this.item2 = item;
        // The item's type is the request code for the left label's permission request; the right
        // label always uses 10001.
        bindButtons(this.activity, item, this.dividerView, this.leftLabel, this.rightLabel, item.getType());
        this.titleText2.setText(item.getHeader());
    }

    @Override
    protected void bindChart(InfoItem item) {
        // Rows of this view type may hold items without history; those get no chart data and only
        // reach the base hook.
        if (item instanceof SensorHistoryItem) {
            SensorHistoryItem history = (SensorHistoryItem) item;
            // The scale goes to both chart and grid so the grid lines match the plotted range, and
            // refresh comes after both config and data are set.
            this.chartView.setChartConfig(history.getGraphScale());
            this.chartView.setData(history.getHistory());
            this.gridView.setChartConfig(history.getGraphScale());
            this.chartView.refresh();
        }
        super.bindChart(item);
    }
}
