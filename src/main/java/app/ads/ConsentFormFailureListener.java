/*
 * Load-failure listener for x1.f_2.a_2 that hands the error object, with the stored ConsentManager
 * and ConsentCallback, to ConsentManager.onConsentFormLoadFailure; it holds no other state.
 */
package app.ads;

public final class ConsentFormFailureListener implements x1.f_2.a_2
{
    public final ConsentManager manager;
    public final ConsentManager.ConsentCallback callback;

    public ConsentFormFailureListener(ConsentManager consentManager, ConsentManager.ConsentCallback consentCallback) {
        this.manager = consentManager;
        this.callback = consentCallback;
    }

    @Override
    public final void onConsentFormLoadFailure(x1.e_2 formError) {
        ConsentManager.onConsentFormLoadFailure(this.manager, this.callback, formError);
    }
}
