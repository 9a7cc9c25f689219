/*
 * Info-update success listener that calls ConsentManager.onConsentInfoUpdateSuccess with the
 * stored manager and ConsentCallback; unlike ConsentInfoReadyListener it carries the caller's
 * callback.
 */
package app.ads;

public final class ConsentInfoSuccessListener implements x1.c_2.b_2
{
    public final ConsentManager manager;
    public final ConsentManager.ConsentCallback callback;

    public ConsentInfoSuccessListener(ConsentManager consentManager, ConsentManager.ConsentCallback consentCallback) {
        this.manager = consentManager;
        this.callback = consentCallback;
    }

    @Override
    public final void onConsentInfoUpdateSuccess() {
        ConsentManager.onConsentInfoUpdateSuccess(this.manager, this.callback);
    }
}
