/*
 * Runnable wrapper that calls ConsentManager.showConsent on the captured manager, usable wherever
 * a Runnable is expected.
 */
package app.ads;

public final class ConsentShowRunnable implements Runnable {
    public final ConsentManager manager;

    public ConsentShowRunnable(ConsentManager consentManager) {
        this.manager = consentManager;
    }

    @Override
    public final void run() {
        ConsentManager.showConsent(this.manager);
    }
}
