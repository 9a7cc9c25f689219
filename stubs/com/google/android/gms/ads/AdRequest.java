// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served here.
package com.google.android.gms.ads;

/**
 * An ad request, made through its Builder.
 */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
