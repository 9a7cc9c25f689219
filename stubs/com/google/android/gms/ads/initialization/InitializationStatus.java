// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served here.
package com.google.android.gms.ads.initialization;

/**
 * The outcome of MobileAds.initialize. The SDK lists its mediation adapters here; this stand-in
 * has none.
 */
public class InitializationStatus {
}
