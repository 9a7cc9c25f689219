/*
 * Runnable that captures a manager, an activity and a ConsentOption at construction and, when run,
 * calls ConsentManager.showConsentForm with all three, so the call can be deferred to whatever
 * runs it.
 */
package app.ads;

import android.app.Activity;

public final class ShowConsentFormRunnable implements Runnable {
    public final ConsentManager manager;
    public final Activity activity;
    public final ConsentManager.ConsentOption option;

    public ShowConsentFormRunnable(ConsentManager consentManager, Activity activity, ConsentManager.ConsentOption consentOption) {
        this.manager = consentManager;
        this.activity = activity;
        this.option = consentOption;
    }

    @Override
    public final void run() {
        ConsentManager.showConsentForm(this.manager, this.activity, this.option);
    }
}
