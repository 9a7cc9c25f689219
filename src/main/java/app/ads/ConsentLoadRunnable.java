/*
 * Runnable wrapper that calls ConsentManager.loadConsent on the captured manager, usable wherever
 * a Runnable is expected.
 */
package app.ads;

public final class ConsentLoadRunnable implements Runnable {
    public final ConsentManager manager;

    public ConsentLoadRunnable(ConsentManager consentManager) {
        this.manager = consentManager;
    }

    @Override
    public final void run() {
        ConsentManager.loadConsent(this.manager);
    }
}
