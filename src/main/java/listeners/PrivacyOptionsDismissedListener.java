package listeners;

import com.rennenia.sensors.activity.MainActivity;

import app.ads.ConsentManager;
import config.FormError;

/** Hears the privacy options form close and hands its result to MainActivity.onPrivacyOptionsDismissed. */
public final class PrivacyOptionsDismissedListener implements ConsentManager.OnConsentFormDismissedListener {
    public final MainActivity activity;

    public PrivacyOptionsDismissedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConsentFormDismissed(FormError result) {
        MainActivity.onPrivacyOptionsDismissed(this.activity, result);
    }
}
