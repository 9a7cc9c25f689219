// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served here.
package com.google.android.gms.ads;

/**
 * Events of a full-screen ad on display; each does nothing unless overridden, as in the SDK.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
