// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served here.
package com.google.android.gms.ads;

/**
 * Banner events; each does nothing unless overridden, as in the SDK.
 */
public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
