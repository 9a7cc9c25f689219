/*
 * Load-failure listener that forwards the error object to ConsentManager.onConsentFormLoadError
 * for the stored manager, with no caller callback involved.
 */
package app.ads;

public final class ConsentFormLoadErrorListener implements x1.f_2.a_2 {
    public final ConsentManager manager;

    public ConsentFormLoadErrorListener(ConsentManager consentManager) {
        this.manager = consentManager;
    }

    @Override
    public final void onConsentFormLoadFailure(x1.e_2 formError) {
        ConsentManager.onConsentFormLoadError(this.manager, formError);
    }
}
