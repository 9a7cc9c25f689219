package app.config;

import android.content.Context;
import android.util.Log;

import app.utils.AdUtils;

/**
 * The app's event tracker. No analytics SDK is served to this build, so each event is written
 * to the log (tag "Analytics") instead of being sent to a server, and only while the analytics
 * setting is on. The setting is read when an instance is obtained: an instance obtained while
 * analytics was on still writes, which is how BaseActivity.onStop reports it being turned off.
 */
public class Analytics {

    private static final String TAG = "Analytics";

    private static Analytics instance;

    private boolean enabled;

    private Analytics() {
    }

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null)
            instance = new Analytics();
        instance.enabled = AdUtils.isAnalyticsEnabled(context, true);
        return instance;
    }

    public void sendEvent(String category, String action, String label, long value) {
        if (enabled)
            Log.i(TAG, category + " / " + action + " / " + label + " / " + value);
    }
}
