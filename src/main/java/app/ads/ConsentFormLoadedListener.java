/*
 * Load-success listener that passes the loaded x1.b_2 object to ConsentManager.onConsentFormLoaded
 * for the stored manager.
 */
package app.ads;

public final class ConsentFormLoadedListener implements x1.f_2.b_2 {
    public final ConsentManager manager;

    public ConsentFormLoadedListener(ConsentManager consentManager) {
        this.manager = consentManager;
    }

    @Override
    public final void onConsentFormLoadSuccess(x1.b_2 consentForm) {
        ConsentManager.onConsentFormLoaded(this.manager, consentForm);
    }
}
