/*
 * Base holder for every list row. It looks up the common views, any of which except the container
 * and title may be missing from a given layout, wires the plot, log and expand buttons, and themes
 * the row. bind sets the title and icon, shows the detail section only for available, logging
 * items and the chart only for graphable, plottable items, calls the bindDetail and bindChart
 * hooks that subclasses override, and ends with updateIcons. Subclasses call bindButtons after
 * bind to switch between the permission prompt and the normal controls, and the click handlers act
 * on the item field that bind sets.
 */
package app.sensors.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sensors.InfoItem;
import app.utils.AdUtils;
import com.rennenia.sensors.R;
import com.rennenia.sensors.activity.SensorFullScreenActivity;

@SuppressLint("ClickableViewAccessibility")
class SensorViewHolder extends RecyclerView.ViewHolder {
    Context context;
    View detailLayout;
    TextView titleText;
    TextView detailText;
    TextView valueText;
    ViewGroup container;
    private View secondaryLayout;
    View chartLayout;
    ImageView iconView;
    View divider;
    private final ImageView expandButton;
    boolean expanded = false;
    ImageView leftButton;
    ImageView rightButton;
    View separator;
    TextView headerText;
    /**
     * Null until the first bind; each click handler checks it, so taps before binding do nothing.
     */
    InfoItem item;
    private ItemClickListener listener;

    /**
     * Views guarded by null checks below are optional per layout; titleText and container are used
     * without a check, so every layout must provide text_title and linear_layout.
     */
    SensorViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        titleText = itemView.findViewById(R.id.text_title);
        divider = itemView.findViewById(R.id.left_divider);
        expandButton = itemView.findViewById(R.id.expandButton);
        this.listener = listener;
        context = itemView.getContext();
        detailLayout = itemView.findViewById(R.id.info_linear_layout);
        detailText = itemView.findViewById(R.id.text_info_linear_layout);
        valueText = itemView.findViewById(R.id.value);
        secondaryLayout = itemView.findViewById(R.id.linear_layout_additional);
        chartLayout = itemView.findViewById(R.id.chart_additional);
        headerText = itemView.findViewById(R.id.header_text);
        separator = itemView.findViewById(R.id.separator);
        container = itemView.findViewById(R.id.linear_layout);
        leftButton = itemView.findViewById(R.id.imageView);
        if (leftButton != null) {
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told only when the toggle reports a change, and the adapter
                    // then rebinds so the chart section and the icon follow the new state.
                    if (item != null && item.togglePlottable()) {
                        SensorViewHolder.this.listener.onItemChanged(item);
                    }
                }
            });
        }
        rightButton = itemView.findViewById(R.id.imageView2);
        if (rightButton != null) {
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same pattern for logging, which decides whether bind shows the detail
                    // section.
                    if (item != null && item.toggleLogging()) {
                        SensorViewHolder.this.listener.onItemChanged(item);
                    }
                }
            });
        }
        if (expandButton != null) {
            expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item != null ) {
                        Intent intent = new Intent(itemView.getContext(), SensorFullScreenActivity.class);
                        // Setting the package keeps the intent inside this app; the full-screen
                        // activity learns which sensor to show from the type extra.
                        intent.setPackage(itemView.getContext().getPackageName());
                        intent.putExtra(InfoItem.SENSOR_TYPE_KEY, item.getType());
                        itemView.getContext().startActivity(intent);
                    }
                }
            });
        }
        iconView = itemView.findViewById(R.id.imageViewIcon);
        // Private, so a subclass's applyTheme does not replace it; it runs before any subclass
        // field is assigned, and subclasses theme their extra views later in their own
        // constructors.
        applyTheme();
    }

    @SuppressLint("ResourceType")
    private void applyTheme()
    {
        SharedPreferences preferences = AdUtils.getPreferences(context);

        // A missing key reads as "0"; only "1" picks the capsule look.
        String theme = preferences.getString(context.getString(R.string.theme), "0");

        if (theme.equals("1")) {
            if (headerText != null)
                headerText.setTextColor(context.getResources().getColor(R.color.header_text));
            // The capsule look drops the separator; the light branch leaves it as the layout sets
            // it.
            if (separator != null)
                separator.setVisibility(View.GONE);
            container.setBackground(context.getDrawable(R.drawable.capsule32));
            if (divider != null)
                divider.setBackground(context.getDrawable(R.drawable.capsule_neutral));
            if (expandButton != null)
                expandButton.setImageDrawable(context.getResources().getDrawable(R.drawable.expand_button_capsule));
            titleText.setTextColor(context.getResources().getColor(R.color.header_text));
            if (detailText != null)
                detailText.setTextColor(context.getResources().getColor(R.color.detail_text));
            if (valueText != null)
                valueText.setTextColor(context.getResources().getColor(R.color.header_text));
            if (iconView != null)
                iconView.setColorFilter(context.getResources().getColor(R.color.header_text));
        } else {
            container.setBackground(context.getDrawable(R.drawable.capsule16));
            if (divider != null)
                divider.setBackground(context.getDrawable(R.drawable.capsule_neutral_no_margins));
            if (expandButton != null)
                expandButton.setImageDrawable(context.getResources().getDrawable(R.drawable.expand_button));
            titleText.setTextColor(context.getResources().getColor(R.color.title_text));
        }
    }



    /**
     * Returns true when the item already has permissions: the labels lose their click handlers,
     * the divider view is hidden, the icons are refreshed and the expand button shows. Without
     * permissions the divider shows and each label requests permissions when tapped.
     */
    public boolean bindButtons(Activity activity, final InfoItem item, View dividerView, TextView leftLabel, TextView rightLabel, final int requestCode) {
        boolean hasPermissions = item.hasPermissions();
        if (hasPermissions) {
            leftLabel.setOnClickListener(null);
            rightLabel.setOnClickListener(null);
            dividerView.setVisibility(View.GONE);
            updateIcons(item);
            if (expandButton != null)
                expandButton.setVisibility(View.VISIBLE);
            expanded = true;
            return true;
        }
        rightLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right label always uses request code 10001; the flag is true because
                // subclasses bind this listener to the view with id button_right.
                item.requestPermissions(activity, 10001, v.getId() == R.id.button_right);
            }
        });
        leftLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left label uses the caller's code, such as 999 or 9997, and its id is
                // button_left, so the flag is false.
                item.requestPermissions(activity, requestCode, v.getId() == R.id.button_right);
            }
        });
        dividerView.setVisibility(View.VISIBLE);
        expanded = false;
        // Order 6 rows return here with the divider shown and the label handlers already set.
        if (item.getOrder() == 6) {
            return false;
        }
        // After bind, updateIcons has already hidden the plot toggle for non-graphable items and
        // the log toggle for unavailable ones, so after these two checks both toggles are hidden
        // whenever permissions are missing.
        if (item.isGraphable()) {
            this.leftButton.setVisibility(View.GONE);
        }
        if (item.isAvailable()) {
            this.rightButton.setVisibility(View.GONE);
        }
        if (expandButton != null)
            expandButton.setVisibility(View.GONE);
        return false;
    }


    @SuppressLint("UseCompatLoadingForDrawables")
    void bind(InfoItem item) {
        titleText.setText(item.getTitle());
        if (iconView != null)
            iconView.setImageResource(item.getIconRes());
        this.item = item;
        // Detail and chart sections are both optional; a layout without one skips its branch.
        if (detailLayout != null) {
            if (item.isAvailable() && item.isLogging()) {
                this.detailLayout.setVisibility(View.VISIBLE);
                bindDetail(item);
            } else {
                this.detailLayout.setVisibility(View.GONE);
            }
        }
        if (this.chartLayout != null) {
            // The secondary layout is hidden whenever the row has a chart section, whatever the
            // item's state.
            if (this.secondaryLayout != null) {
                this.secondaryLayout.setVisibility(View.GONE);
            }
            if (item.isGraphable() && item.isPlottable()) {
                this.chartLayout.setVisibility(View.VISIBLE);
                bindChart(this.item);
            } else {
                this.chartLayout.setVisibility(View.GONE);
            }
        }
        // Icons are refreshed last so they match the toggle state the sections were just shown
        // for.
        updateIcons(item);
    }

    /**
     * Empty hook; chart subclasses override it, and it runs only from bind when the chart section
     * is visible.
     */
    protected void bindChart(InfoItem item) {
    }

    protected void bindDetail(InfoItem item) {
        // The default detail is the item's body; a layout with info_linear_layout must also have
        // text_info_linear_layout.
        this.detailText.setText(item.getBody());
    }

    @SuppressLint({"ResourceType", "UseCompatLoadingForDrawables"})
    protected void updateIcons(InfoItem item) {
        // The theme is read again on every call, so icons follow a theme change at the next bind,
        // while colours set in the constructor do not.
        SharedPreferences preferences = AdUtils.getPreferences(context);

        String theme = preferences.getString(context.getString(R.string.theme), "0");

        boolean isDarkTheme = theme.equals("1");
        if (this.leftButton != null) {
            // The plot toggle shows only for graphable items, and its image reflects whether
            // plotting is on, with a separate pair of images for each theme.
            if (item.isGraphable()) {
                this.leftButton.setVisibility(View.VISIBLE);
                if (isDarkTheme) {
                    this.leftButton.setImageResource(item.isPlottable() ? R.drawable.ic_show_plot_capsule : R.drawable.ic_hide_plot);
                } else {
                    this.leftButton.setImageResource(item.isPlottable() ? R.drawable.ic_show_chart_layer : R.drawable.ic_hide_chart_layer);
                }
            } else {
                this.leftButton.setVisibility(View.GONE);
            }
        }
        if (this.rightButton != null) {
            // The log toggle shows only for available items, and its image follows the logging
            // state.
            if (item.isAvailable()) {
                this.rightButton.setVisibility(View.VISIBLE);
                if (isDarkTheme) {
                    this.rightButton.setImageResource(item.isLogging() ? R.drawable.ic_show_info_capsule : R.drawable.ic_hide_info);
                } else {
                    this.rightButton.setImageResource(item.isLogging() ? R.drawable.ic_show_info : R.drawable.ic_hide_info_dark);
                }
            } else {
                this.rightButton.setVisibility(View.GONE);
            }
        }
    }
}
