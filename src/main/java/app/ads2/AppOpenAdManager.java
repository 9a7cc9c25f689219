/*
 * Runs an app open ad flow with a watchdog timer. onCreate or onResume calls startTimeout, which
 * stores a timestamp in preferences, sets lastAdShownTime and posts a 12 s timeout message to the
 * Handler. onConsentRefreshFinish initializes MobileAds once and then loads an ad, while onResume
 * loads directly once consent is set. A loaded ad is shown only if it arrives within 10 s of
 * startTimeout. Skip, load failure, dismissal, show failure and the timeout message all go through
 * resetState, and a 3 minute preference window blocks new attempts.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;

import app.utils.AdUtils;

public class AppOpenAdManager {

    /**
     * The only message id this class posts or removes on its Handler.
     */
    private final int timeoutMessageId = 101;

    /**
     * Field initializers run in order before the constructor body, so this callback already exists
     * when the constructor passes it to the Handler.
     */
    private final Handler.Callback callback = new AppOpenTimeoutCallback(this);


    private final Listener listener;

    private final Handler handler;

    /**
     * -1 means startTimeout has not run; with isTimedOut this makes any load attempt before
     * startTimeout count as timed out.
     */
    private long lastAdShownTime = -1;

    /**
     * Stops a second AppOpenAd.load while one is in flight; both load callbacks clear it.
     */
    private boolean appOpenLoading;

    /**
     * Returns false, so after this the Handler also runs its own handleMessage.
     */
    public static boolean onTimeoutMessage(AppOpenAdManager manager, Message msg) {
        manager.resetState();

        manager.log("FUSE_TIMEOUT");

        return false;
    }

    /**
     * Shared end-of-flow step: the listener hears onTimeout for skips, failures and dismissal too,
     * and removing the message stops a later 12 s timeout from signalling again.
     */
    private void resetState() {
        if (listener != null) listener.onTimeout();
        handler.removeMessages(timeoutMessageId);
    }


    /**
     * Initialising AdMob for the first time
     */
    private void initAds(Activity activity) {
        // All four checks must pass; isTimedOut is true unless startTimeout ran within the last 10
        // s.
        boolean cont = !isTimedOut() && !AdUtils.isAdBlocked(activity) && AdUtils.hasNetwork(activity) && !AdUtils.isRegionBlocked(activity);

        if (!cont) {
            log("initAds: notLoading " + (isTimedOut() ? "- Timeout" : "") + (AdUtils.isAdBlocked(activity) ? " - AdBlocked" : "") + (AdUtils.hasNetwork(activity) ? " - Offline" : ""));
            resetState();
            return;
        }

        log("initAds: initializing AdMob ");

        // Loading waits for the SDK's initialization callback rather than starting at once.
        MobileAds.initialize(activity, initializationStatus -> {
            log("initAds: AdMob initialised");
            loadAppOpenAd(activity);
        });
    }

    private boolean loadAppOpenAd(Activity activity) {
        if (isTimedOut()) {
            resetState();
            log("initAppOpen: - Timeout ");
            return false;
        }

        // Returns true only when this call starts a new load; a timeout or an in-flight load gives
        // false.
        if (!appOpenLoading) {
            appOpenLoading = true;

            log("initAppOpen: Loading App Open ");

            AppOpenAd.AppOpenAdLoadCallback cb = new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(AppOpenAd appOpenAd) {
                    super.onAdLoaded(appOpenAd);
                    appOpenLoading = false;
                    // Example: startTimeout at t=0 and an ad loaded at t=11000 gives 11000 >
                    // 10000, so the ad is dropped unshown and the 12000 ms message still ends the
                    // flow.
                    if (isTimedOut()) {
                        log("AppOpenAd: Loaded - timeout ");
                        return;
                    }

                    //show if not another timeout
                    log("AppOpenAd: Loaded - setting to display ");
                    // Cancels the pending timeout so it cannot fire while the ad is on screen; the
                    // dismiss or show-failure callback ends the flow instead.
                    handler.removeMessages(timeoutMessageId);
                    appOpenAd.setImmersiveMode(true);
                    appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            resetState();
                            log("AppOpenAd: Ad Dismissed ");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            resetState();
                            log("AppOpenAd: Failed To Display ");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            log("AppOpenAd: AdShowedFullScreenContent ");

                        }
                    });

                    appOpenAd.show(activity);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    log("AppOpenAd: Failed to load ");
                    resetState();
                    appOpenLoading = false;
                }
            };
            // string resource holding the app open ad unit id
            AppOpenAd.load(activity, activity.getString(R.string.app_open_ad_unit_id), new AdRequest.Builder().build(), cb);
            return true;
        }

        log("initAppOpen: skip, already loading ");
        return false;
    }


    /**
     * Reads the timestamp startTimeout writes, i.e. the last load attempt; a missing key reads as
     * 0 and never counts as recent.
     */
    private boolean wasRecentlyShown(Context context) {
        long time = AdUtils.getPrefs(context).getLong("ADS_APP_OPEN_TIME", 0);

        //3 mins timeout
        return (System.currentTimeMillis() - time) < 3 * 60 * 1000;
    }

    /**
     * A 10 s window, shorter than the 12 s timeout message, so late loads are rejected before the
     * message arrives.
     */
    private boolean isTimedOut() {
        long interval = 10 * 1000;
        return (System.currentTimeMillis() - lastAdShownTime) > interval;
    }


    private void log(String lg) {
    }

    /**
     * Set by the first onConsentRefreshFinish and never cleared; onResume refuses to load until it
     * is true.
     */
    private boolean consentGiven;

    /**
     * upon consent refresh being finished, take any action that depends on it
     */
    public void onConsentRefreshFinish(Activity context) {
        log("onConsentRefreshFinish: initialising Ads");

        if (!consentGiven) {
            log("onConsentRefreshFinish: initialising Ads");
            consentGiven = true;
            initAds(context);
        } else {
            log("onConsentRefreshFinish: not initialising ads");
        }
    }


    /**
     * Starts the timer and notifies the listener but does not load; loading waits for
     * onConsentRefreshFinish, whose initAds needs this timer to be under 10 s old.
     */
    public void onCreate(Context context) {
        if (AdUtils.isAdBlocked(context) || wasRecentlyShown(context) || AdUtils.isRegionBlocked(context)) {
            resetState();
            log("onCreate:" + "" + (wasRecentlyShown(context) ? "Commercial Break" : "AdBlocked"));
            return;
        }

        log("onCreate: startLoading GDPR");
        startTimeout(context);
        listener.onLoadingStarted();
        listener.onAdsSkipped();
    }

    private void startTimeout(Context context) {

        // commit writes synchronously, so wasRecentlyShown sees the new time at once; because
        // onCreate writes it too, an onResume within 3 minutes of it returns false.
        AdUtils.getPrefs(context).edit().putLong("ADS_APP_OPEN_TIME", System.currentTimeMillis()).commit();
        lastAdShownTime = System.currentTimeMillis();

        // 3 * 4 * 1000 = 12000 ms until onTimeoutMessage runs.
        handler.sendEmptyMessageDelayed(timeoutMessageId, 3 * 4 * 1000L);
    }

    public boolean onResume(Activity activity) {

        if (!consentGiven || AdUtils.isAdBlocked(activity) || wasRecentlyShown(activity) || AdUtils.isRegionBlocked(activity)) {
            log("onResume:CONSENT " + (consentGiven ? "" : "NOT ") + "LOADED" + (AdUtils.isAdBlocked(activity) ? " Ad Blocked" : "Ads NOT Blocked") + (wasRecentlyShown(activity) ? " Commercial Break" : ""));
            return false;
        }

        log("onResume: startLoading AppOpen");
        startTimeout(activity);
        listener.onAdsSkipped();
        return loadAppOpenAd(activity);
    }


    /**
     * Handler(Callback) binds to the constructing thread's Looper, so the manager must be created
     * on a thread that has one.
     */
    public AppOpenAdManager(Listener listener) {
        this.listener = listener;
        this.handler = new Handler(callback);
    }

    public interface Listener {
        public void onLoadingStarted();

        public void onAdsSkipped();

        public void onTimeout();
    }
}
