// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served here.
package com.google.android.gms.ads;

/**
 * Details of the ad response behind a load; a no-fill has none, so nothing creates one here.
 */
public final class ResponseInfo {
    private ResponseInfo() {
    }
}
