/*
 * Binds the storage row, showing free and total space and the permission labels. The constructor
 * finds five texts, the divider and both labels, then themes them. bind lets the base class set up
 * the title, sections and icons, then fills the two space texts and calls bindButtons with request
 * code 9997. The third to fifth texts are only themed here and are not set by this class.
 */
package app.sensors.ui;

import app.sensors.InfoItem;
import app.sensors.InternalStorageInfo;
import app.utils.AdUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.rennenia.sensors.R;

/**
 * Holder for type 6 rows, whose items must be InternalStorageInfo. bindButtons returns early for this
 * order, so the toggle and expand buttons keep their state.
 */
public class ValueListViewHolder extends SensorViewHolder {
    TextView firstText;
    TextView secondText;
    TextView thirdText;
    TextView fourthText;
    TextView fifthText;

    private Activity activity;
    private TextView leftLabel;
    private TextView rightLabel;
    private View separatorView;

    /**
     * Takes the activity so the permission labels can start requests from it.
     */
    ValueListViewHolder(View itemView, ItemClickListener listener, Activity activity) {
        super(itemView, listener);
        this.firstText = (TextView)itemView.findViewById(R.id.first_item_text);
        this.secondText = (TextView)itemView.findViewById(R.id.second_item_text);
        this.thirdText = (TextView)itemView.findViewById(R.id.third_item_text);
        this.fourthText = (TextView)itemView.findViewById(R.id.fourth_item_text);
        this.fifthText = (TextView)itemView.findViewById(R.id.fifth_item_text);
        this.separatorView = itemView.findViewById(R.id.left_divider);
        this.leftLabel = (TextView)itemView.findViewById(R.id.button_left);
        this.rightLabel = (TextView)itemView.findViewById(R.id.button_right);
        this.activity = activity;
        applyTheme();
    }

    @SuppressLint("ResourceType")
    private void applyTheme() {
        SharedPreferences preferences = AdUtils.getPreferences(context);

        String theme = preferences.getString(context.getString(R.string.theme), "0");

        // The capsule branch also recolours both labels; in the light branch they keep the
        // layout's colours.
        if (theme.equals("1")) {
            leftLabel.setTextColor(context.getResources().getColor(R.color.button_capsule));
            rightLabel.setTextColor(context.getResources().getColor(R.color.button_capsule));
            firstText.setTextColor(context.getResources().getColor(R.color.header_text));
            secondText.setTextColor(context.getResources().getColor(R.color.header_text));
            thirdText.setTextColor(context.getResources().getColor(R.color.header_text));
            fourthText.setTextColor(context.getResources().getColor(R.color.header_text));
            fifthText.setTextColor(context.getResources().getColor(R.color.header_text));
            separatorView.setBackground(context.getDrawable(R.drawable.capsule_neutral));
        } else {
            firstText.setTextColor(context.getResources().getColor(R.color.title_text));
            secondText.setTextColor(context.getResources().getColor(R.color.title_text));
            thirdText.setTextColor(context.getResources().getColor(R.color.title_text));
            fourthText.setTextColor(context.getResources().getColor(R.color.title_text));
            fifthText.setTextColor(context.getResources().getColor(R.color.title_text));
            separatorView.setBackground(context.getDrawable(R.drawable.capsule_neutral_no_margins));
        }
    }

    @Override
    void bind(InfoItem item) {
        super.bind(item);
        // Any item that is not InternalStorageInfo throws ClassCastException here.
        InternalStorageInfo storageInfo = (InternalStorageInfo)item;
        // Total space goes in the second text and free space in the first.
        this.secondText.setText(storageInfo.getTotalSpace());
        this.firstText.setText(storageInfo.getFreeSpace());
        // Runs after the base bind, so its visibility changes apply on top; with permissions
        // granted the icons are refreshed and the expand button shown.
        bindButtons(this.activity, storageInfo, this.separatorView, this.leftLabel, this.rightLabel, 9997);
    }
}
