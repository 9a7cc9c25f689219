/*
 * Info-update failure listener for x1.c_2.a_2 that forwards the error object, together with the
 * stored manager and ConsentCallback, to ConsentManager.onConsentInfoUpdateFailure.
 */
package app.ads;

public final class ConsentInfoFailureListener implements x1.c_2.a_2
{
    public final ConsentManager manager;
    public final ConsentManager.ConsentCallback callback;

    public ConsentInfoFailureListener(ConsentManager consentManager, ConsentManager.ConsentCallback consentCallback) {
        this.manager = consentManager;
        this.callback = consentCallback;
    }

    @Override
    public final void onConsentInfoUpdateFailure(x1.e_2 formError) {
        ConsentManager.onConsentInfoUpdateFailure(this.manager, this.callback, formError);
    }
}
