/*
 * Reacts to rate-prompt broadcasts for one MainActivity. The dismiss and cancel actions restore
 * the rate-us menu items; the rated and low-rating actions store RATE_US_CANCELED as false and
 * hide the prompt. Other actions are ignored.
 */
package app.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rennenia.sensors.activity.MainActivity;

import app.utils.AdUtils;

public class RateUsReceiver extends BroadcastReceiver {
    /**
     * Must be a MainActivity, because both handled branches cast it.
     */
    private final Activity mActivity;

    public RateUsReceiver(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            switch (intent.getAction()) {
                case "broadcast_rate_dismissed":
                case "broadcast_rate_us_cancel_clicked":
                    ((MainActivity) mActivity).addRateUsMenuItems();
                    break;
                case "broadcast_rate_us_rated_clicked":
                case "broadcast_rate_us_low_rate_clicked":
                    AdUtils.getPreferences(mActivity).edit().putBoolean("RATE_US_CANCELED", false).apply();
                    ((MainActivity) mActivity).hideRateUsPrompt();
                    break;
            }
        }
    }
}
