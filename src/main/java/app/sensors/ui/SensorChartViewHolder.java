/*
 * Builds and themes the location row. The constructor finds the second title, the divider and the
 * two button labels, keeps the activity, then styles them once from the stored "theme" setting. A
 * theme change therefore reaches only holders created after it. bind runs the shared binding,
 * hands the divider and labels to bindButtons, and then shows the item's description.
 */
package app.sensors.ui;

import app.sensors.InfoItem;
import app.utils.AdUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.rennenia.sensors.R;

/**
 * Holder for type 2 rows (LocationItem): the item's description, which is the waiting text, the
 * coordinate block or the disabled-provider text, with permission labels while location is not
 * granted.
 */
public class SensorChartViewHolder extends SensorViewHolder {
    private TextView titleText2;
    private View dividerView;
    private TextView leftLabel;
    private TextView rightLabel;
    private Activity activity;

    SensorChartViewHolder(View itemView, ItemClickListener listener, Activity activity) {
        super(itemView, listener);
        this.titleText2 = (TextView) itemView.findViewById(R.id.text_title_2);
        this.dividerView = itemView.findViewById(R.id.left_divider);
        this.leftLabel = (TextView) itemView.findViewById(R.id.button_left);
        this.rightLabel = (TextView) itemView.findViewById(R.id.button_right);
        this.activity = activity;
        applyTheme();
    }

    @SuppressLint("ResourceType")
    private void applyTheme() {
        SharedPreferences preferences = AdUtils.getPreferences(context);

        String theme = preferences.getString(context.getString(R.string.theme), "0");

        // Only the exact value "1" picks the capsule styling. Any other value, including the
        // default "0", takes the else branch.
        if (theme.equals("1")) {
            leftLabel.setTextColor(context.getResources().getColor(R.color.button_capsule));
            rightLabel.setTextColor(context.getResources().getColor(R.color.button_capsule));
            titleText2.setTextColor(context.getResources().getColor(R.color.header_text));
            dividerView.setBackground(context.getDrawable(R.drawable.capsule_neutral));
        } else {
            titleText2.setTextColor(context.getResources().getColor(R.color.title_text));
            dividerView.setBackground(context.getDrawable(R.drawable.capsule_neutral_no_margins));
        }
    }

    @Override
    void bind(InfoItem item) {
        super.bind(item);
        // Request code 9999 makes MainActivity resume location updates once it is granted.
        bindButtons(this.activity, item, this.dividerView, this.leftLabel, this.rightLabel, 9999);
        // The description is read fresh on every bind, so a rebind shows the item's current text.
        this.titleText2.setText(item.getDescription(context));
    }
}
