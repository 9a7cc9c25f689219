/*
 * Info-update success listener that carries no callback and calls
 * ConsentManager.onConsentInfoReady for the stored manager.
 */
package app.ads;

public final class ConsentInfoReadyListener implements x1.c_2.b_2 {
    public final ConsentManager manager;

    public ConsentInfoReadyListener(ConsentManager consentManager) {
        this.manager = consentManager;
    }

    @Override
    public final void onConsentInfoUpdateSuccess() {
        ConsentManager.onConsentInfoReady(this.manager);
    }
}
