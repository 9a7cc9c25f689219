/*
 * Adapter that receives callback a of x1.b_2.a_2 and forwards its argument, with the stored
 * manager and callback, to ConsentManager.onConsentFormError.
 */
package app.ads;

public final class ConsentFormErrorListener implements x1.b_2.a_2
{
    public final ConsentManager manager;
    public final ConsentManager.ConsentCallback callback;

    public ConsentFormErrorListener(ConsentManager consentManager, ConsentManager.ConsentCallback consentCallback) {
        this.manager = consentManager;
        this.callback = consentCallback;
    }

    @Override
    public final void a(x1.e_2 formError) {
        ConsentManager.onConsentFormError(this.manager, this.callback, formError);
    }
}
