/*
 * Captures the display's resolution, diagonal size, pixel density and touch capability once, in
 * the constructor, as localized strings. The header is the size line and the body is the touch and
 * density line, so InfoItem's default getDescription joins them with a blank line. The card has no
 * graph, and its logging flag changes only through toggleLogging.
 */
package app.sensors;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.rennenia.sensors.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class ScreenInfo extends InfoItem {
    private String sizeText;
    private boolean toggled;
    private String touchText = "";
    private String densityText = "";
    private String summaryText;
    private final Context context;

    public ScreenInfo(Activity activity) {
        this.context = activity;

        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics fills the DisplayMetrics in place, including the physical dpi of each axis
        // used below.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        DecimalFormat formatter = (DecimalFormat) DecimalFormat.getInstance();
        formatter.applyPattern("0.0");
        // HALF_UP replaces DecimalFormat's default HALF_EVEN, so a value exactly halfway rounds
        // away from zero.
        formatter.setRoundingMode(RoundingMode.HALF_UP);
        String resolution = dm.widthPixels+"x"+dm.heightPixels;
        // Diagonal in inches from pixel counts and per-axis dpi. Example: 1080x1920 at 440 dpi on
        // both axes gives 2.45 and 4.36 inches, and sqrt(6.03 + 19.04) = 5.007 is shown as 5.0.
        String inches = formatter.format(Math.sqrt((dm.widthPixels/dm.xdpi)*(dm.widthPixels/dm.xdpi) +
        (dm.heightPixels/dm.ydpi)*(dm.heightPixels/dm.ydpi)));

        sizeText = activity.getApplicationContext().getResources().getString(R.string.screen_size_text, resolution, inches+"\"");
        touchText = getTouchDescription(activity);
        densityText = ""+dm.densityDpi;
        summaryText = activity.getApplicationContext().getResources().getString(R.string.screen_info_text, touchText, densityText);
    }

    private String getTouchDescription(Context context) {
        // Checked from most to least capable. All three multitouch features produce the same "5+"
        // text, and only a device with none of them gets the single-touch text.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_JAZZHAND)) {
            return context.getResources().getString(R.string.touch_description, "5+");
        }
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT)) {
            return context.getResources().getString(R.string.touch_description, "5+");
        }
        else if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {
            return context.getResources().getString(R.string.touch_description, "5+");
        } else {
            return context.getString(R.string.single_touch_description);
        }

    }

    @Override
    public boolean isPlottable() {
        return false;
    }

    @Override
    public boolean isLogging() {
        return toggled;
    }

    @Override
    public String getBody() {
        return context.getApplicationContext().getResources().getString(R.string.screen_info_text, touchText, densityText);
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public String getTitle() {
        // A trailing space is appended to the localized title.
        return context.getApplicationContext().getString(R.string.screen_title)+" ";
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_screen;
    }

    @Override
    public int getType() {
        return 1010;
    }

    @Override
    public String getHeader() {
        return sizeText;
    }

    @Override
    public boolean isGraphable() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        // True makes the card expandable even though isGraphable is false.
        return true;
    }

    @Override
    public boolean togglePlottable() {
        return false;
    }

    @Override
    public boolean toggleLogging() {
        // Flips the flag that isLogging returns and reports the toggle as handled.
        toggled = !toggled;
        return true;
    }
}
