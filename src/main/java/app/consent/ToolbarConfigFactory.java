package app.consent;

import android.app.Activity;
import android.util.TypedValue;

import app.R;

public class ToolbarConfigFactory {

    /**
     * The app name on the theme's primary colour, as the screens' toolbars show it.
     */
    public static ToolbarConfig create(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true);
        return new ToolbarConfig(activity.getString(R.string.app_name), value.data);
    }
}
