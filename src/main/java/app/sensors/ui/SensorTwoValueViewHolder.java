/*
 * Builds and themes the external storage row. The constructor finds the two value texts, the
 * separator and the button labels, keeps the activity, and applies the "theme" setting once. bind
 * runs the shared binding and casts the item to StorageInfo. It then writes the free text into the
 * first column and the total text into the second, and finally passes the separator and labels to
 * bindButtons. Because the values are set before bindButtons runs, both texts are filled whatever
 * the buttons show.
 */
package app.sensors.ui;

import app.sensors.InfoItem;
import app.sensors.StorageInfo;
import app.utils.AdUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.rennenia.sensors.R;

/**
 * Holder for type 12 rows (StorageInfo, external storage) in the same three-column layout as
 * ValueListViewHolder: free space first, total space second.
 */
public class SensorTwoValueViewHolder extends SensorViewHolder {
    private TextView firstText;
    private TextView secondText;
    private Activity activity;
    private TextView leftLabel;
    private TextView rightLabel;
    private View separatorView;

    SensorTwoValueViewHolder(View itemView, ItemClickListener listener, Activity activity) {
        super(itemView, listener);
        this.firstText = (TextView) itemView.findViewById(R.id.first_item_text);
        this.secondText = (TextView) itemView.findViewById(R.id.second_item_text);
        this.separatorView = itemView.findViewById(R.id.left_divider);
        this.leftLabel = (TextView) itemView.findViewById(R.id.button_left);
        this.rightLabel = (TextView) itemView.findViewById(R.id.button_right);
        this.activity = activity;
        applyTheme();
    }

    @SuppressLint("ResourceType")
    private void applyTheme() {
        SharedPreferences preferences = AdUtils.getPreferences(context);

        String theme = preferences.getString(context.getString(R.string.theme), "0");

        // "1" colours both value texts and both labels and uses the capsule separator. Any other
        // value, including the default "0", takes the else branch.
        if (theme.equals("1")) {
            leftLabel.setTextColor(context.getResources().getColor(R.color.button_capsule));
            rightLabel.setTextColor(context.getResources().getColor(R.color.button_capsule));
            firstText.setTextColor(context.getResources().getColor(R.color.header_text));
            secondText.setTextColor(context.getResources().getColor(R.color.header_text));
            separatorView.setBackground(context.getDrawable(R.drawable.capsule_neutral));
        } else {
            firstText.setTextColor(context.getResources().getColor(R.color.title_text));
            secondText.setTextColor(context.getResources().getColor(R.color.title_text));
            separatorView.setBackground(context.getDrawable(R.drawable.capsule_neutral_no_margins));
        }
    }

    @Override
    void bind(InfoItem item) {
        super.bind(item);
        // The cast throws ClassCastException when the item is not a StorageInfo, so only
        // StorageInfo rows may be bound here.
        StorageInfo storageInfo = (StorageInfo) item;
        // The texts are set on every bind, so a recycled row never keeps the last item's values.
        this.firstText.setText(storageInfo.getFreeText());
        this.secondText.setText(storageInfo.getTotalText());
        // Request code 9998 refreshes the list once storage access is granted.
        bindButtons(this.activity, storageInfo, this.separatorView, this.leftLabel, this.rightLabel, 9998);
    }
}
