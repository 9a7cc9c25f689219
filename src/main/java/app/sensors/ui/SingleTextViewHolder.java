/*
 * Adds a second title line to the base row, themes it from the saved preference and fills it with
 * the device's model text; items in these rows must be DeviceInfo, or bind throws
 * ClassCastException.
 */
package app.sensors.ui;

import app.sensors.DeviceInfo;
import app.sensors.InfoItem;
import app.utils.AdUtils;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.rennenia.sensors.R;

public class SingleTextViewHolder extends SensorViewHolder {
    private TextView titleText2;
    SingleTextViewHolder(View itemView, ItemClickListener listener) {
        super(itemView, listener);
        this.titleText2 = (TextView)itemView.findViewById(R.id.text_title_2);
        // Runs after the base constructor's theming, so this extra view gets the same colour
        // choice.
        applyTheme();
    }

    @SuppressLint("ResourceType")
    private void applyTheme()
    {
        SharedPreferences preferences = AdUtils.getPreferences(context);

        String theme = preferences.getString(context.getString(R.string.theme), "0");

        if (theme.equals("1")) {
            titleText2.setTextColor(context.getResources().getColor(R.color.header_text));
        } else {
            titleText2.setTextColor(context.getResources().getColor(R.color.title_text));
        }
    }

    @Override
    void bind(InfoItem item) {
        super.bind(item);
        // Set after super.bind, which handles the main title, the icon and the sections.
        this.titleText2.setText(((DeviceInfo)item).getModelInfo());
    }
}
