// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served here.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * SDK entry point: initialisation and the version.
 */
public class MobileAds {
    private MobileAds() {
    }

    /**
     * There is nothing to start; the listener hears of completion later on the main thread, as the
     * SDK reports it.
     */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus());
            }
        });
    }

    /**
     * The SDK version whose API this stand-in follows.
     */
    public static VersionInfo getVersion() {
        return new VersionInfo(23, 0, 0);
    }
}
