/*
 * Implements x1.b_2.a_2 by forwarding the error object passed to a into
 * ConsentManager.onConsentFormShowError for the stored manager.
 */
package app.ads;

public final class ConsentFormShowErrorListener implements x1.b_2.a_2 {
    public final ConsentManager manager;

    public ConsentFormShowErrorListener(ConsentManager consentManager) {
        this.manager = consentManager;
    }

    @Override
    public final void a(x1.e_2 formError) {
        ConsentManager.onConsentFormShowError(this.manager, formError);
    }
}
