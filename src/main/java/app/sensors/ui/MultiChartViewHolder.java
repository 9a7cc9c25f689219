/*
 * Binds the audio-level row, whose items must be NoiseLevelInfo because every bind path casts to
 * it. The constructor finds the title, six value texts, chart, grid and permission labels, then
 * themes them. bind lets the base class decide whether the detail and chart sections show, which
 * calls bindDetail and bindChart, and then sets the title and the permission labels. bindChart
 * gives the graph settings to both chart and grid before the samples, and bindDetail fills the
 * format fields.
 */
package app.sensors.ui;

import app.sensors.InfoItem;
import app.sensors.NoiseLevelInfo;
import app.utils.AdUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.rennenia.sensors.R;
import com.rennenia.sensors.view.ChartView;
import com.rennenia.sensors.view.GridBackgroundView;

public class MultiChartViewHolder extends SensorViewHolder {
    private ChartView chartView;
    private GridBackgroundView gridView;
    private TextView titleText2;
    private View dividerView;
    private TextView firstValueText;
    private TextView fourthValueText;
    private TextView leftLabel;
    private TextView rightLabel;
    private TextView secondValueText;
    private TextView thirdValueText;
    private TextView fifthValueText;
    private TextView sixthValueText;
    private Activity activity;
    private InfoItem item3;

    /**
     * The adapter builds this holder for view type 11; any item that is not NoiseLevelInfo makes
     * the casts in bind, bindChart and bindDetail throw ClassCastException.
     */
    MultiChartViewHolder(View itemView, ItemClickListener listener, Activity activity) {
        super(itemView, listener);
        this.titleText2 = (TextView)itemView.findViewById(R.id.text_title_2);
        this.firstValueText = (TextView)itemView.findViewById(R.id.first_value_text);
        this.secondValueText = (TextView)itemView.findViewById(R.id.second_value_text);
        this.thirdValueText = (TextView)itemView.findViewById(R.id.third_value_text);
        this.fourthValueText = (TextView)itemView.findViewById(R.id.fourth_value_text);
        this.fifthValueText = (TextView)itemView.findViewById(R.id.fifth_value_text);
        this.sixthValueText = (TextView)itemView.findViewById(R.id.sixth_value_text);
        this.chartView = (ChartView)itemView.findViewById(R.id.chart);
        this.gridView = (GridBackgroundView)itemView.findViewById(R.id.grid);
        this.dividerView = itemView.findViewById(R.id.left_divider);
        this.leftLabel = (TextView)itemView.findViewById(R.id.button_left);
        this.rightLabel = (TextView)itemView.findViewById(R.id.button_right);
        this.activity = activity;
        applyTheme();
    }

    @SuppressLint("ResourceType")
    private void applyTheme()
    {
        SharedPreferences preferences = AdUtils.getPreferences(context);

        String theme = preferences.getString(context.getString(R.string.theme), "0");

        // Only the capsule theme recolours the value texts and grid; in the light branch they keep
        // the layout's colours.
        if (theme.equals("1")) {
            leftLabel.setTextColor(context.getResources().getColor(R.color.button_capsule));
            rightLabel.setTextColor(context.getResources().getColor(R.color.button_capsule));
            titleText2.setTextColor(context.getResources().getColor(R.color.header_text));
            firstValueText.setTextColor(context.getResources().getColor(R.color.detail_text));
            secondValueText.setTextColor(context.getResources().getColor(R.color.detail_text));
            thirdValueText.setTextColor(context.getResources().getColor(R.color.detail_text));
            fourthValueText.setTextColor(context.getResources().getColor(R.color.detail_text));
            fifthValueText.setTextColor(context.getResources().getColor(R.color.detail_text));
            sixthValueText.setTextColor(context.getResources().getColor(R.color.detail_text));
            gridView.setChartLinesColor(context.getResources().getColor(R.color.chart_grid_capsule));
            dividerView.setBackground(context.getDrawable(R.drawable.capsule_neutral));
        } else {
            titleText2.setTextColor(context.getResources().getColor(R.color.title_text));
            dividerView.setBackground(context.getDrawable(R.drawable.capsule_neutral_no_margins));
        }
    }

    @Override
    void bind(InfoItem item) {
        super.bind(item);
        this.item3 = item;
        // The title is set here as well as in bindDetail, which runs only when the item is
        // available and logging, so the title shows in both cases.
        this.titleText2.setText(((NoiseLevelInfo)item).getHeader());
        // 999 is the request code the left label passes when it asks for permissions; the right
        // label always uses 10001.
        bindButtons(this.activity, this.item3, this.dividerView, this.leftLabel, this.rightLabel, 999);
    }

    @Override
    protected void bindChart(InfoItem item) {
        // Reached only when the base bind found the item graphable and plottable.
        NoiseLevelInfo noiseItem = (NoiseLevelInfo)item;
        this.chartView.setChartConfig(noiseItem.getGraph());
        this.gridView.setChartConfig(noiseItem.getGraph());
        this.chartView.setData(noiseItem.getSamples());
        // Redraw only after the config and the samples are both in place.
        this.chartView.refresh();
    }

    @Override
    protected void bindDetail(InfoItem item) {
        // The base call puts the body text into the shared detail text, then the lines below fill
        // three format slots; the fourth to sixth value texts are themed but not filled here.
        super.bindDetail(item);
        NoiseLevelInfo noiseItem = (NoiseLevelInfo)item;
        this.titleText2.setText(noiseItem.getHeader());
        this.firstValueText.setText(noiseItem.getSampleRateText());
        this.secondValueText.setText(noiseItem.getEncodingText());
        this.thirdValueText.setText(noiseItem.getChannelText());
    }
}
