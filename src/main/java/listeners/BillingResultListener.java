package listeners;

import com.rennenia.sensors.activity.MainActivity;

import app.ads.ConsentManager;
import config.BillingResult;

/** Hears the privacy options form close and hands its result to MainActivity.onPrivacyOptionsDismissed. */
public final class BillingResultListener implements ConsentManager.OnConsentFormDismissedListener {
    public final MainActivity activity;

    public BillingResultListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConsentFormDismissed(BillingResult result) {
        MainActivity.onPrivacyOptionsDismissed(this.activity, result);
    }
}
