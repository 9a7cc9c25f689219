/*
 * Runnable wrapper that calls ConsentManager.hideConsent on the captured manager, usable wherever
 * a Runnable is expected.
 */
package app.ads;

public final class ConsentHideRunnable implements Runnable {
    public final ConsentManager manager;

    public ConsentHideRunnable(ConsentManager consentManager) {
        this.manager = consentManager;
    }

    @Override
    public final void run() {
        ConsentManager.hideConsent(this.manager);
    }
}
