/*
 * Binds the three-axis row for items that must be AccelerometerInfo. The constructor finds ten
 * texts, two alternative containers, the chart and its grid, then themes the texts and grid lines.
 * After the base bind, bind either fills the per-axis readout or, when the header is empty, falls
 * back to the other container. bindChart sets the scale on chart and grid and hands the chart the
 * x, y and z samples before redrawing. This holder takes no activity and never calls bindButtons,
 * so it has no permission prompt.
 */
package app.sensors.ui;

import app.sensors.AccelerometerInfo;
import app.sensors.InfoItem;
import app.utils.AdUtils;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.rennenia.sensors.R;
import com.rennenia.sensors.view.GridBackgroundView;
import com.rennenia.sensors.view.XYZChartView;

public class XYZChartViewHolder extends SensorViewHolder {
    /**
     * Texts one to three take the axis prefixes, four to six the signs and seven to nine the
     * values; the tenth is themed but never set here.
     */
    TextView firstText;
    TextView secondText;
    TextView thirdText;
    TextView fourthText;
    TextView fifthText;
    TextView sixthText;
    TextView seventhText;
    TextView eighthText;
    TextView ninthText;
    TextView tenthText;
    /**
     * firstView and secondView are alternatives, and bind shows exactly one of them.
     */
    View firstView;
    View secondView;
    XYZChartView chartView;
    GridBackgroundView gridView;

    /**
     * Every view found here is used later without a null check, so the layout must supply all of
     * these ids.
     */
    XYZChartViewHolder(View itemView, ItemClickListener listener) {
        super(itemView, listener);
        this.firstText = (TextView) itemView.findViewById(R.id.first_text);
        this.secondText = (TextView) itemView.findViewById(R.id.second_text);
        this.thirdText = (TextView) itemView.findViewById(R.id.third_text);
        this.fourthText = (TextView) itemView.findViewById(R.id.fourth_text);
        this.fifthText = (TextView) itemView.findViewById(R.id.fifth_text);
        this.sixthText = (TextView) itemView.findViewById(R.id.sixth_text);
        this.seventhText = (TextView) itemView.findViewById(R.id.seventh_text);
        this.eighthText = (TextView) itemView.findViewById(R.id.eighth_text);
        this.ninthText = (TextView) itemView.findViewById(R.id.ninth_text);
        this.tenthText = (TextView) itemView.findViewById(R.id.tenth_text);
        this.firstView = itemView.findViewById(R.id.linear_layout_detail_container);
        this.secondView = itemView.findViewById(R.id.linear_layout_detail);
        this.chartView = (XYZChartView) itemView.findViewById(R.id.chart);
        this.gridView = (GridBackgroundView) itemView.findViewById(R.id.grid);
        applyTheme();
    }

    @SuppressLint("ResourceType")
    private void applyTheme() {
        SharedPreferences preferences = AdUtils.getPreferences(context);

        String theme = preferences.getString(context.getString(R.string.theme), "0");

        // Both branches colour the same ten texts and the grid and differ only in the colours
        // chosen.
        if (theme.equals("1")) {
            firstText.setTextColor(context.getResources().getColor(R.color.header_text));
            secondText.setTextColor(context.getResources().getColor(R.color.header_text));
            thirdText.setTextColor(context.getResources().getColor(R.color.header_text));
            fourthText.setTextColor(context.getResources().getColor(R.color.header_text));
            fifthText.setTextColor(context.getResources().getColor(R.color.header_text));
            sixthText.setTextColor(context.getResources().getColor(R.color.header_text));
            seventhText.setTextColor(context.getResources().getColor(R.color.header_text));
            eighthText.setTextColor(context.getResources().getColor(R.color.header_text));
            ninthText.setTextColor(context.getResources().getColor(R.color.header_text));
            tenthText.setTextColor(context.getResources().getColor(R.color.header_text));
            gridView.setChartLinesColor(context.getResources().getColor(R.color.chart_grid_capsule));
        } else {
            firstText.setTextColor(context.getResources().getColor(R.color.title_text));
            secondText.setTextColor(context.getResources().getColor(R.color.title_text));
            thirdText.setTextColor(context.getResources().getColor(R.color.title_text));
            fourthText.setTextColor(context.getResources().getColor(R.color.title_text));
            fifthText.setTextColor(context.getResources().getColor(R.color.title_text));
            sixthText.setTextColor(context.getResources().getColor(R.color.title_text));
            seventhText.setTextColor(context.getResources().getColor(R.color.title_text));
            eighthText.setTextColor(context.getResources().getColor(R.color.title_text));
            ninthText.setTextColor(context.getResources().getColor(R.color.title_text));
            tenthText.setTextColor(context.getResources().getColor(R.color.title_text));
            gridView.setChartLinesColor(context.getResources().getColor(R.color.chart_grid));
        }
    }

    @Override
    void bind(InfoItem item) {
        super.bind(item);
        // Any other item class throws ClassCastException; the adapter sends only order 1 items
        // here.
        AccelerometerInfo accItem = (AccelerometerInfo) item;
        // With the comparison written this way round, a null header counts as non-empty and takes
        // the readout branch; only an exactly empty header shows the first container.
        if (!"".equals(accItem.getHeader())) {
            this.firstView.setVisibility(View.GONE);
            this.secondView.setVisibility(View.VISIBLE);
            this.firstText.setText(accItem.getXPrefix());
            this.secondText.setText(accItem.getYPrefix());
            this.thirdText.setText(accItem.getZPrefix());
            // The signs sit between prefixes and values in the same x, y, z order, filling columns
            // four to six.
            this.fourthText.setText(accItem.getXSign());
            this.fifthText.setText(accItem.getYSign());
            this.sixthText.setText(accItem.getZSign());
            this.seventhText.setText(accItem.getXValue());
            this.eighthText.setText(accItem.getYValue());
            this.ninthText.setText(accItem.getZValue());
        } else {
            // With an empty header the readout texts keep whatever they showed for an earlier
            // item, hidden inside secondView.
            this.firstView.setVisibility(View.VISIBLE);
            this.secondView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void bindChart(InfoItem item) {
        // The base hook is empty, so its position here has no effect.
        super.bindChart(item);
        AccelerometerInfo chartItem = (AccelerometerInfo) item;
        // The scale goes to both views so the grid lines match the plotted range.
        this.chartView.setChartConfig(chartItem.getGraphScale());
        // All three sample sets are passed in one call so the axes stay in step, and the refresh
        // below redraws only after config and samples are set.
        this.chartView.addSamples(chartItem.getXSamples(), chartItem.getYSamples(), chartItem.getZSamples());
        this.gridView.setChartConfig(chartItem.getGraphScale());
        this.chartView.refresh();
    }
}
