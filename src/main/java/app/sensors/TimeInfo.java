/*
 * Shows the device's current time as the header and its default time zone as the body. The zone
 * text is built once in the constructor. The time text changes only through refresh, which
 * reformats at most once per 100 ms and reports whether it did. The logging flag changes only
 * through toggleLogging.
 */
package app.sensors;

import android.content.Context;

import com.rennenia.sensors.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeInfo extends InfoItem {
    private String zoneText;
    private long lastUpdate;
    private boolean toggled;
    private String timeText = "-";
    private final Context context;
    private DateFormat formatter;

    public TimeInfo(Context context) {
        this.context = context;
        TimeZone tz = TimeZone.getDefault();
        // false selects standard-time names rather than daylight names, for both the short and
        // long forms.
        String tmp = tz.getDisplayName(false, TimeZone.SHORT) + "\n"+
                tz.getID() + "\n"+
                tz.getDisplayName(false, TimeZone.LONG);
        zoneText = context.getResources().getString(R.string.time_item_text, tmp);
        // Fixed numeric pattern ending in milliseconds after a colon.
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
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
        return zoneText;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(R.string.time_title);
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_time;
    }

    @Override
    public int getType() {
        return 1002;
    }

    @Override
    public String getHeader() {
        // Shows "-" until the first successful refresh.
        return timeText;
    }

    @Override
    public boolean isGraphable() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean togglePlottable() {
        return false;
    }

    @Override
    public boolean toggleLogging() {
        toggled = !toggled;
        return true;
    }

    public boolean refresh() {
        // lastUpdate starts at 0, so the first call formats. A call 50 ms after an update returns
        // false and keeps the old text.
        if ((System.currentTimeMillis() - lastUpdate) > 100) {
            timeText = formatter.format(Calendar.getInstance().getTime());
            lastUpdate = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }
}
