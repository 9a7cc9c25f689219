/*
 * Load-success listener that forwards the loaded x1.b_2 object, plus the stored manager and
 * ConsentCallback, to ConsentManager.onConsentFormLoadSuccess; both references are fixed at
 * construction.
 */
package app.ads;

public final class ConsentFormSuccessListener implements x1.f_2.b_2
{
    public final ConsentManager manager;
    public final ConsentManager.ConsentCallback callback;

    public ConsentFormSuccessListener(ConsentManager consentManager, ConsentManager.ConsentCallback consentCallback) {
        this.manager = consentManager;
        this.callback = consentCallback;
    }

    @Override
    public final void onConsentFormLoadSuccess(x1.b_2 consentForm) {
        ConsentManager.onConsentFormLoadSuccess(this.manager, this.callback, consentForm);
    }
}
