/*
 * Hosts each subclass page inside a shared base layout and runs the splash, banner and
 * interstitial ads, consent, in-app purchases, the side-menu drawer, back handling and sound
 * around it. A subclass calls a createWithFeatures variant from onCreate with a bit mask that
 * hasFeature tests. featureFlags is a second mask, read from preference key "Feat" at create, on
 * each start and on a config broadcast. Every setContentView overload fills the root frame and
 * then calls setupAdUi, which picks the consent or plain banner path. Billing results set purchase
 * flags, rebuild the banner and update consent.
 */
package app.base;

import app.R;
import app.ads.ConsentManager;
import app.ads.LocaleHelper;
import app.ads.SkuDetailsInfo;
import app.billing.BillingHelper;
import app.utils.AdUtils;
import app.config.Analytics;
import app.config.AppConfig;
import app.config.PurchaseIds;
import app.consent.ConsentConfig;
import app.consent.InitCallback;
import app.consent.ToolbarConfig;
import app.dialog.ExitDialog;
import app.interstitial.Interstitial;
import app.interstitial.InterstitialTask;
import app.recommend.AdEntry;
import app.recommend.AppUpdateTask;
import app.sidemenu.SideMenuAdapter;
import app.sidemenu.SideMenuHeaderItem;
import app.sidemenu.SideMenuHeaderViewHolder;
import app.sidemenu.SideMenuItem;
import app.update.UpdateChecker;
import com.rennenia.applib.utils.PurchaseHelper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.rennenia.applib.BaseApplication;

/**
 * rootView is assigned only in createWithFeaturesModeAndDefaults, and that method also calls
 * super.onCreate, sets both feature masks and installs the base layout. A subclass therefore calls
 * one of the create variants before it calls setContentView, because the overloads here put the
 * page into rootView.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static final String EVENT_CATEGORY = "Premium";
    private static final String EVENT_ACTION = "Enter";
    private static final String EVENT_LABEL = "Entered";
    private static final String EVENT_ACTION_BUY = "PAID";
    private static final String EVENT_ACTION_PROMO = "PAID_PROMO";
    private static final String EVENT_BUY_CLICKED = "clicked";
    private static final String EVENT_BUY_SUCCESS = "purchased";
    private static final String APP_ANALYTICS_SETTING = "ui_action";
    private static final String APP_ANALYTICS_LABEL = "TurnedOFF";
    private static final String APP_ANALYTICS_ACTION = "AnalyticsOFF";
    private static final int GA_GENERAL_VALUE = 1;
    private static final int GA_DISABLED_VALUE = 0;
    private static final String EXA_DFP_APP_TAG = "Applib 268";
    private static final String LOG_STRING = "Applib BaseActivity ";
    /**
     * Passed as the error domain of the offline LoadAdError that setupAdUi builds.
     */
    private static final String ARG_FAILED_TO_LOAD_ADS_TEXT = "com.rennenia.applib";

    /**
     * Set true by the banner listener on load and false on failure; the placeholder click handler
     * uses it to choose between the store link and the network check.
     */
    private boolean adLoaded;
    private ImageView adPlaceholder;
    private Analytics analytics;
    private boolean adsDisabled;
    /**
     * logDebug writes only while this is true.
     */
    protected boolean debugEnabled;
    /**
     * Created on the main thread in createWithFeaturesModeAndDefaults. It carries the splash
     * timeline and the delayed ad refresh, and onDestroy drops all of its pending posts.
     */
    private Handler handler;
    private AppConfig appConfig;
    // remote feature flags, stored under "Feat"
    private int featureFlags;
    /**
     * Fallback mask for when "Feat" is absent from preferences. The two shorter create variants
     * pass it on unchanged, so it stays 0 unless the four-argument variant sets it.
     */
    private int defaultFeatureFlags;
    /**
     * Content frame of the base layout that every setContentView overload fills. On the splash
     * path it is made visible only at the 3700 ms step.
     */
    protected View rootView;
    private AdListener adListener;
    ConsentManager consentManager;
    private ConsentManager.Listener consentListener;
    private DrawerLayout.DrawerListener drawerListener;
    /**
     * Registered only on API 33 and later. onBackPressed removes it before calling super, so the
     * dispatcher's default action runs instead of routing back into this callback and re-entering
     * onBackPressed.
     */
    OnBackPressedCallback backCallback;
    /**
     * Time of the last press that showed the press-again toast. It starts at 0, so with
     * confirmation on the first press always shows the toast.
     */
    private long lastBackPressTime;
    private DrawerLayout drawerLayout;
    private View footerView;
    private SideMenuAdapter sideMenuAdapter;
    private SideMenuHeaderViewHolder sideMenuHeader;
    private ImageView sideMenuLogo;
    /**
     * Built only by initBilling, which requires feature bit 4 and ad state 0. Every caller outside
     * the billing listener checks it for null.
     */
    private BillingHelper billingHelper;
    private ProgressDialog progressDialog;
    /**
     * Created and registered in initReceivers and unregistered in onDestroy. It stays null when
     * the activity is destroyed before a delayed splash step reaches initReceivers.
     */
    private ActionReceiver actionReceiver;
    private Dialog loaderDialog;
    private SharedPreferences prefs;
    /**
     * 10,000 ms, used only as the timeout of the fallback AdEntry when no AppConfig is loaded.
     */
    private long defaultTimeout = 10 * 1000L;
    private long lastUpdateTime = 0;
    /**
     * While false, the next onPause, onStop or onDestroy skips stopSound. It is cleared just
     * before network settings or feedback open, and set true again in onRestart, onStart and
     * onResume.
     */
    protected boolean soundEnabled = true;
    /**
     * False during the splash timeline; onBackPressed ignores every press until it turns true.
     */
    protected boolean ready = true;
    /**
     * Mirrors the last onWindowFocusChanged value, so onResume starts sound only while the window
     * has focus.
     */
    protected boolean hasWindowFocus = true;
    /**
     * Set when the interstitial path is skipped. onPostResume consumes it once and schedules the
     * ad refresh.
     */
    protected boolean needsAdRefresh = false;
    protected boolean adsPaused = false;
    // features enabled by the subclass
    private int enabledFeatures = 1;
    /**
     * Set by ConsentListener when the dialog finishes with isReady true. The first onStart then
     * completes consent if that finish came before it.
     */
    boolean consentDelayed = false;
    /**
     * Turned true by the first onStart when bit 4096 is set. ConsentListener reads it to decide
     * whether to call onAdsReady itself or leave that call to onStart.
     */
    boolean onCreateFinished = false;
    /**
     * True once a banner failure has switched to the consent manager's setupExaAds ads.
     * ConsentListener repeats that setup when the dialog finishes.
     */
    boolean exaAdsActive = false;
    /**
     * Set when consent was not granted. onResume then reopens the dialog once, provided it has not
     * been shown yet.
     */
    boolean consentPending = false;
    /**
     * The delayed check in ConsentListener calls onAdsReady only while this is still false.
     */
    public boolean consentDialogDone = false;
    private boolean pendingFlag = false;
    /**
     * Holds a loaded interstitial until showInterstitial shows it. It is cleared after showing, so
     * a dialog is shown only once.
     */
    private Interstitial interstitialDialog = null;
    protected boolean optionalFlag = false;
    protected int launchMode = 1;

    public BaseActivity() {
        LocaleHelper.applyLocaleOverride(this);
    }

    /**
     * Each create path calls this once, either directly or from a splash-timeline post. The
     * receiver is registered as not exported, so other apps cannot deliver these actions to it.
     * The side menu and the back handler are set up last.
     */
    private void initReceivers() {
        soundEnabled = true;

        // checkBilling additionally requires ad state 0 before it builds the helper.
        if (hasFeature(4)) {
            checkBilling();
        }

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST");
        filter.addAction("com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK");
        filter.addAction("com.rennenia.applib.activity.AlertActivity.A4UCLOSING");
        filter.addAction("SHARE_SELECTED");
        filter.addAction("RATE_US_CLICKED");
        filter.addAction("a4u_config_updated");
        ContextCompat.registerReceiver(this, actionReceiver = new ActionReceiver(), filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // initSideMenu runs again when PurchaseHelper finishes initialising, which is why it
        // replaces the drawer listener and reuses the header holder.
        initSideMenu();
        setupBackHandler();
    }

    /**
     * Tests remote featureFlags bit 4, not the subclass mask, and is false whenever an ad-free
     * purchase is recorded.
     */
    private boolean isBannerFeatureEnabled() {
        return ((featureFlags & 4) == 4) && !isAdFree();
    }

    /**
     * Needs subclass bit 512 and the remote banner bit. For example, enabledFeatures 768 (512 +
     * 256) with featureFlags 4 gives true unless the user is ad-free.
     */
    private boolean isSplashFeatureEnabled() {
        return hasFeature(512) && isBannerFeatureEnabled();
    }

    private void connectBilling() {
        if (billingHelper != null)
            billingHelper.ensureConnected();
    }


    private void disconnectBilling() {
        if (billingHelper != null)
            billingHelper.endConnection();
    }

    /**
     * Starts the PurchaseHelper promo for side-menu id 900. Both callback methods are empty, so
     * closing the promo or its failure changes nothing here.
     */
    private void showPromo() {

        PurchaseHelper.PurchaseActivityCallback callback = new PurchaseHelper.PurchaseActivityCallback() {
            @Override
            public void onPromoClosed() {

            }

            @Override
            public void onPromoFailed(String msg) {

            }
        };
        PurchaseHelper.getInstance().launchPromo(this, callback);

    }

    /**
     * Runs 500 ms later on the handler. The update request needs bit 64, ad state below 2, a
     * connection, and more than UpdateDelay ms since a4uUptime; the default of 8,640,000 ms is 2.4
     * hours. a4uUptime is written after requestUpdate is called, whatever it returns, while an
     * offline run leaves the stamp alone so the next run retries.
     */
    private void scheduleAdRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasFeature(64) && getAdState() < 2) {
                    SharedPreferences a4uPrefs = AdUtils.getPrefs(BaseActivity.this);
                    long timeUptime = a4uPrefs.getLong("a4uUptime", 0);
                    if ((System.currentTimeMillis() - timeUptime > getPrefs().getLong("UpdateDelay", 8640000L)) && isOnline()) {
                        requestUpdate();
                        SharedPreferences.Editor editor = AdUtils.getPrefs(BaseActivity.this).edit();
                        editor.putLong("a4uUptime", System.currentTimeMillis());
                        editor.apply();
                    }
                }

                // Recording the current time pushes isRecomDue back to false for another
                // AutoRecomTimeout period.
                if (isRecomEnabled() && isOnline() && isRecomDue())
                    saveRecomTimestamp();
            }
        }, 500);
    }

    /**
     * When offline or ad-free this clears interstitialDialog, so the next showInterstitial takes
     * the no-ad branch. Otherwise InterstitialTask loads the ad. With align true the result is
     * shown as soon as it arrives; with false it waits for the 3000 ms showInterstitial post of
     * the splash timeline.
     */
    private void loadInterstitial(boolean align) {
        if (!isOnline() || isAdFree()) {
            interstitialDialog = null;
            return;
        }

        new InterstitialTask(this, align) {
            @Override
            public void onLoaded(Interstitial interstitial, boolean isAlign) {
                interstitialDialog = interstitial;
                if (isAlign)
                    showInterstitial();
            }
        }.execute();
    }

    protected static void logWarning(String message) {
        Log.w(LOG_STRING, "AppLib Warning: " + message);
    }

    private void saveRecomTimestamp() {
        // commit writes the stamp synchronously before returning.
        getPrefs().edit().putLong("LAST_RECOM_GENERATION", System.currentTimeMillis()).commit();
    }

    private long getAutoRecomTimeout() {
        // default value is 24 hours
        return
                getPrefs().getLong("AutoRecomTimeout", 86400000L);
    }

    /**
     * Converts getBannerHeightDp to pixels: 90 dp at density 2.0 gives 180 px. It returns 0 for
     * ad-free or premium users, so the anchor has no height.
     */
    private int computeBannerHeight() {

        // ad free or premium - no need for ad space
        if ((AdUtils.isAdFree(this) || AdUtils.isPremiumActive(this))) {
            return 0;
        }

        DisplayMetrics display = getResources().getDisplayMetrics();

        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getBannerHeightDp(), display));
    }

    /**
     * The InitCallback argument is not used; only onInitComplete is called on the activity.
     */
    public static void handleCallback(final BaseActivity activity, final InitCallback initCallback) {
        activity.onInitComplete();
    }

    private void launchAdblockBuy() {
        if (billingHelper != null) {
            billingHelper.reset();
            billingHelper.startAdblockFlow(this);
        }
    }

    /**
     * On API 33 and later the callback routes dispatcher back events to onBackPressed. The null
     * check stops a repeat call from adding a second callback.
     */
    private void setupBackHandler() {
        if (backCallback == null && Build.VERSION.SDK_INT > 32) {
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    onBackPressed();
                }
            };
            getOnBackPressedDispatcher().addCallback(this, backCallback);
        }
    }

    /**
     * A text size of -1 keeps the layout's size; any other value is applied in raw pixels. The
     * container is invalidated so the new colours are drawn.
     */
    private void applySideMenuHeader(final SideMenuHeaderItem item) {
        sideMenuHeader.container.setBackgroundColor(item.getBackgroundColor());
        sideMenuHeader.title.setText(item.getTitle());
        sideMenuHeader.title.setTextColor(item.getTextColor());
        sideMenuHeader.icon.setImageDrawable(item.getIcon());
        if(item.getTextSize() != -1)
            sideMenuHeader.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.getTextSize());
        Log.d("AppLib230", "Set side menu header contentt");
        sideMenuHeader.container.invalidate();
    }

    /**
     * Every listener method posts its work through runOnUiThread, so dialogs and views are changed
     * on the UI thread whichever thread the helper calls from.
     */
    private void initBilling() {
        this.billingHelper = (new BillingHelper.Builder(this, getPurchaseIds())).setListener(new BillingHelper.Listener() {
            @Override
            public void onSetupFinished(final boolean result) {
                BaseActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        // A failed setup leaves billingHelper in place; the user only sees the
                        // warning dialog.
                        if (!result) {
                            (new AlertDialog.Builder(BaseActivity.this)).setMessage(R.string.purchase_warning).setPositiveButton("OK", null).create().show();
                        }
                    }
                });
            }

            @Override
            public void onPurchaseFinished(final String sku, final boolean status) {
                BaseActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // The sku picks which purchase flag is stored. A false status is stored as
                        // well, and each branch calls initAdBanner so the ad space follows the new
                        // flag at once. Unlock hooks and the purchase event fire only on success.
                        if (sku.equals(getPurchaseIds().getAdblockId())) {
                            AdUtils.setAdblockBought(BaseActivity.this.getApplicationContext(), status);
                            initAdBanner();
                            if (status) {
                                onAdblockUnlocked();
                            }
                        } else if (sku.equals(getPurchaseIds().getPaidId())) {
                            AdUtils.setPaidBought(BaseActivity.this.getApplicationContext(), status);
                            initAdBanner();
                            if (status) {
                                onPremiumUnlocked();
                                if (hasFeature(2048))
                                    Analytics.getInstance(BaseActivity.this).sendEvent(EVENT_CATEGORY, EVENT_ACTION_BUY, EVENT_BUY_SUCCESS, GA_GENERAL_VALUE);
                            }
                        }
                        else if (sku.equals(getPurchaseIds().getPromoId())) {
                            AdUtils.setPromoBought(BaseActivity.this.getApplicationContext(), status);
                            initAdBanner();
                            if (status) {
                                onPromoUnlocked();
                                if (hasFeature(2048))
                                    Analytics.getInstance(BaseActivity.this).sendEvent(EVENT_CATEGORY, EVENT_ACTION_PROMO, EVENT_BUY_SUCCESS, GA_GENERAL_VALUE);
                            }
                        }
                    }
                });
            }

            @Override
            public void onPurchaseInfo(final SkuDetailsInfo info) {
                BaseActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Matched by info.getType(): the promo id goes to onPremiumPurchased and
                        // the paid id to onPaidPurchased.
                        if (info.getType().equals(getPurchaseIds().getAdblockId())) {
                            onAdblockPurchased(info);
                        } else if (info.getType().equals(getPurchaseIds().getPaidId())) {
                            onPaidPurchased(info);
                        } else if (info.getType().equals(getPurchaseIds().getPromoId())) {
                            onPremiumPurchased(info);
                        }
                    }
                });
            }

            @Override
            public void onLoadingStarted() {
                BaseActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // A non-cancelable progress dialog is shown; onSetupFinished dismisses it,
                        // or the offline branch below cancels it at once before opening network
                        // settings.
                        progressDialog = new ProgressDialog(BaseActivity.this);
                        progressDialog.setMessage(getString(R.string.loading));
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        if (isOnline()) {
                            billingHelper.ensureConnected();
                        } else {
                            progressDialog.cancel();
                            openNetworkSettings();
                        }
                    }
                });
            }
        }).build();
    }

    /**
     * With no stored LAST_RECOM_GENERATION the default is 0, so the difference is the whole
     * current epoch time and the first check is due.
     */
    private boolean isRecomDue() {
        if (!isRecomEnabled())
            return false;

        // true once the recommendation timeout has passed since the last generation
        return(
                System.currentTimeMillis() - getPrefs().getLong("LAST_RECOM_GENERATION", 0) >
                        getAutoRecomTimeout());
    }

    private boolean shouldShowExitDialog() {
        // Needs subclass bit 32 and remote bit 2 while the user is not ad-free.
        return hasFeature(32) && isFeature2Enabled();
    }

    /**
     * Builds a new AdView for pubId on each call, removes AdView children already in the anchor,
     * adds the new view and requests an ad. Any exception from loadAd is caught and ignored, which
     * leaves the view without an ad. Every listener event is also forwarded to adListener when one
     * is set.
     */
    private void loadBannerAd(RelativeLayout adAnchorLayout, String pubId) {
        final AdView adView = new AdView(this);
        adView.setAdUnitId(pubId);
        adView.setAdSize(getBannerAdSize());

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                if (adListener != null)
                    adListener.onAdClicked();
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                if (adListener != null)
                    adListener.onAdClosed();
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {

                // The placeholder appears unless shouldHideBanner says otherwise, and the anchor
                // is hidden. Without bits 4096 and 8192, bit 16384 switches to the consent
                // manager's ads. With either bit, a no-fill error (code 3) that canFallback allows
                // makes the same switch and shows the anchor again; any other error reloads the
                // consent manager's ads and marks them inactive.
                BaseActivity.this.adLoaded = false;
                logWarning("FAILED TO LOAD ADS: " + error.getCode());
                if (adPlaceholder != null && !shouldHideBanner()) {
                    adPlaceholder.setVisibility(View.VISIBLE);
                }

                super.onAdFailedToLoad(error);
                if (adListener != null)
                    adListener.onAdFailedToLoad(error);

                RelativeLayout adAnchorLayout = findViewById(R.id.ad_anchor);

                if (adAnchorLayout != null) {
                    adAnchorLayout.setVisibility(View.GONE);
                }
                if (!hasFeature(4096) && !hasFeature(8192)) {
                    if (hasFeature(16384)) {
                        if (adAnchorLayout != null) {
                            adAnchorLayout.setVisibility(View.GONE);
                        }

                        consentManager.setupExaAds(BaseActivity.this, getConsentAdType());
                        exaAdsActive = true;
                        Log.d(EXA_DFP_APP_TAG, "setupExaAds");
                    }
                } else {
                    if (error.getCode() == 3 && BaseActivity.this.consentManager.canFallback()) {
                        consentManager.setupExaAds(BaseActivity.this, getConsentAdType());
                        exaAdsActive = true;
                        if (adAnchorLayout.getChildCount() > 0) {
                            adAnchorLayout.removeAllViewsInLayout();
                        }
                        adAnchorLayout.setVisibility(View.VISIBLE);

                        // While consent is not ready the switched-in banner stays hidden;
                        // ConsentListener makes it visible once the dialog finishes.
                        if (!consentManager.isReady()) {
                            consentManager.setBannerVisibility(View.GONE);
                        }

                        Log.d(EXA_DFP_APP_TAG, "setupExaAds");
                    } else {
                        consentManager.reloadAds(getConsentAdType());
                        exaAdsActive = false;
                        Log.d(EXA_DFP_APP_TAG, "disableExaAds");
                    }

                }
            }

            @Override
            public void onAdImpression() {
                if (adListener != null)
                    adListener.onAdImpression();
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {

                // Reverses the failure path: the placeholder is hidden and the anchor shown. With
                // any of the three consent bits, the consent manager's ads are reloaded as well.
                BaseActivity.this.adLoaded = true;

                if (adPlaceholder != null) {
                    adPlaceholder.setVisibility(View.GONE);
                }

                super.onAdLoaded();
                if (adListener != null)
                    adListener.onAdLoaded();

                RelativeLayout adAnchorLayout = findViewById(R.id.ad_anchor);

                if (adAnchorLayout != null) {
                    adAnchorLayout.setVisibility(View.VISIBLE);
                }

                if (hasFeature(4096) || hasFeature(8192) || hasFeature(16384)) {
                    consentManager.reloadAds(getConsentAdType());
                }
            }

            @Override
            public void onAdOpened() {
                if (adListener != null)
                    adListener.onAdOpened();
                super.onAdOpened();
            }
        });

        for (int i = 0; i < adAnchorLayout.getChildCount(); ++i) {
            if (adAnchorLayout.getChildAt(i) instanceof AdView) {
                adAnchorLayout.removeView((AdView) adAnchorLayout.getChildAt(i));
            }
        }

        adAnchorLayout.addView(adView);

        try {
            adView.loadAd(createAdRequest());
        } catch (Exception exception) {

        }

    }

    /**
     * With an interstitial and no ad-free flag, the splash layer is hidden only when the dialog is
     * dismissed, and that dismissal also schedules the ad refresh. Until then only the layer's
     * animation and image are cleared. Without an interstitial the page and splash are handled at
     * once.
     */
    private void showInterstitial() {
        if (interstitialDialog != null && !isAdFree()) {
            interstitialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    final View splashLayer = findViewById(R.id.ads_splash_layer);

                    if (splashLayer != null) {
                        splashLayer.clearAnimation();
                        splashLayer.setVisibility(View.GONE);
                        scheduleAdRefresh();
                    }
                }
            });
            // Show is skipped while the activity is finishing; the field is cleared only after a
            // show.
            if (!isFinishing()) {
                interstitialDialog.show();
                interstitialDialog = null;
            }

            View splashLayer = findViewById(R.id.ads_splash_layer);
            if (splashLayer != null) {
                splashLayer.clearAnimation();
                ((ImageView) splashLayer).setImageDrawable(null);
            }
        } else {
            // The page is revealed here because this branch can run before the 3700 ms reveal
            // step.
            rootView.setVisibility(View.VISIBLE);

            View splashLayer = findViewById(R.id.ads_splash_layer);
            if (splashLayer != null) {
                splashLayer.clearAnimation();
                splashLayer.setVisibility(View.GONE);
            }
            scheduleAdRefresh();
        }
    }

    /**
     * initConsent creates consentManager when it is null, so the check below passes. If the form
     * was never shown it opens now and its outcome comes back through ConsentListener; otherwise
     * consent is marked done and onAdsReady runs at once.
     */
    protected void showConsentIfNeeded() {

        initConsent();
        if (consentManager != null) {
            if (!getConsentManager().dialogShowed) {
                consentManager.showConsentForm();
                return;
            }
            consentManager.setConsentDone(true);
            onAdsReady();
            consentDialogDone = true;
            Log.d("Applib 274", "showConsentForm: getConsentManager().dialogShowed = " + getConsentManager().dialogShowed);
        }
    }

    protected String getAppName() {
        // The appConfig getters below all return a fixed fallback while AppConfig is not loaded,
        // which is the case until createWithFeaturesModeAndDefaults runs.
        if (appConfig == null)
            return "Acme Apps";
        return appConfig.getName();
    }

    /**
     * Returns early while a loader is already showing, so repeated onShowLoader events keep a
     * single dialog. The dialog is full-screen, transparent and non-cancelable, so it covers the
     * page until dismissLoader.
     */
    protected void showLoader() {
        Log.d(EXA_DFP_APP_TAG, "showLoader");

        if (loaderDialog != null && loaderDialog.isShowing())
            return;

        Log.d(EXA_DFP_APP_TAG, "showLoader pdialog");

        loaderDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        loaderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loaderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loaderDialog.setCancelable(false);
        loaderDialog.setContentView(R.layout.consent_loading_layout);
        loaderDialog.show();
    }

    protected void connectBillingIfOnline() {
        // Connects only when online and in ad state 0, the only state in which checkBilling builds
        // the helper.
        if (isOnline() && getAdState() == 0) {
            connectBilling();
        }
    }

    /**
     * Every bit of flag must be set. With enabledFeatures 1028 (1024 + 4), hasFeature(4) is true,
     * while hasFeature(1) and hasFeature(5) are both false.
     */
    protected boolean hasFeature(int flag) {
        return ((enabledFeatures & flag) == flag);
    }

    protected void disconnectBillingIfNeeded() {
        // Mirrors connectBillingIfOnline: only ad state 0 connects, so only that state
        // disconnects.
        if (getAdState() != 0)
            return;

        disconnectBilling();
    }

    protected boolean isOnline() {
        return AdUtils.isOnline(getApplicationContext());
    }

    /**
     * Checks run in order: offline opens network settings, an ad-free flag already recorded shows
     * a notice instead of buying, and a non-zero ad state returns without a purchase.
     */
    protected void handleBuyAdblock() {
        if (!isOnline()) {
            openNetworkSettings();
            return;
        }
        if ((AdUtils.isAdFree(getApplicationContext()))) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(R.string.title_adblock_buy);
            alertDialog.setMessage(this.getResources().getString(R.string.menu_offline));
            alertDialog.show();
            return;
        }

        if (getAdState() != 0) {
            return;
        }

        launchAdblockBuy();

    }

    protected final boolean isFeature16Enabled() {
        // Needs subclass bit 16 and remote bit 64.
        return hasFeature(16) &&
                ((featureFlags & 64) == 64);
    }

    /**
     * Returns false without starting a task when offline or while AppUpdateTask reports a sync, so
     * overlapping refresh runs do not start a second one.
     */
    protected boolean requestUpdate() {
        if (AdUtils.isOnline(this) && !AppUpdateTask.isSyncing()) {
            new AppUpdateTask(getAdState()).execute(this);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike handleBuyAdblock, this checks the premium flag and has no ad-state guard. launchBuy
     * skips the flow when billingHelper is null but still sends the click event.
     */
    protected void handleBuy() {

        if (!isOnline()) {
            openNetworkSettings();
            return;
        }
        if ((AdUtils.isPremiumActive(getApplicationContext()))) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(R.string.title_adblock_buy);
            alertDialog.setMessage(this.getResources().getString(R.string.menu_offline));
            alertDialog.show();
            return;
        }

        launchBuy();
    }

    protected boolean hasFooter() {
        return false;
    }

    protected final boolean isFeature256Enabled() {
        // Subclass bit 256 plus remote bit 8; on a launcher start it decides whether the splash
        // timeline runs.
        return hasFeature(256) &&
                ((featureFlags & 8) == 8);
    }

    /**
     * Valid only after initSideMenu has built the header holder, which happens only with bit 1024.
     * An earlier call throws IllegalStateException, and a null item throws
     * IllegalArgumentException.
     */
    protected void setSideMenuHeader(final SideMenuHeaderItem item) {
        if(sideMenuHeader == null) {
            Log.d("AppLib230", "headerViewHolder == null Set side menu header contentt");
            throw new IllegalStateException("updateSideMenuHeader(ApplibSideMenuHeader headerItem) called before side menu initialisation");
        }

        if (item == null) {
            Log.d("AppLib230", "headerItem == null Set side menu header contentt");
            throw new IllegalArgumentException("argument: ApplibSideMenuHeader headerItem can not be null");
        }

        applySideMenuHeader(item);
    }

    /**
     * Returning false keeps the PurchaseHelper initialisation and the 900 promo entry out.
     */
    protected boolean allowPremiumAds() {
        return true;
    }

    protected void closeDrawer() {

        if (drawerLayout != null)
            drawerLayout.closeDrawer(Gravity.START);
    }

    protected void logDebug(String message) {
        if (debugEnabled)
            Log.d(LOG_STRING, message);
    }

    /**
     * Every banner request in loadBannerAd comes from here; the default request adds no targeting.
     */
    protected AdRequest createAdRequest() {
        return buildDefaultAdRequest();
    }

    protected SideMenuItem createPromoItem(int itemIcon, int itemTitle) {
        return createPromoItemWithFlag(itemIcon, itemTitle, false);
    }

    protected void showToast(String message, int length) {
        Toast.makeText(this, message, length).show();
    }

    protected SideMenuItem createPromoItemWithFlag(int itemIcon, int itemTitle, boolean isPromo) {
        SideMenuItem item = new SideMenuItem.Builder(this, itemIcon, itemTitle)
                .setPromo(isPromo)
                .build();
        return item;
    }

    public void initAppCompat() {
        ((BaseApplication) getApplication()).applyLocale();
    }

    protected AdRequest buildDefaultAdRequest() {
        return new AdRequest.Builder().build();
    }

    protected void onPremiumPurchased(SkuDetailsInfo product) {

    }

    /**
     * The adapter's own click handling runs first; onSideMenuItemClicked then acts on the id and
     * closes the drawer.
     */
    protected SideMenuAdapter createSideMenuAdapter() {
        return new SideMenuAdapter(this, createSideMenuItems()) {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                onSideMenuItemClicked(id);
            }
        };
    }

    protected void onPaidPurchased(SkuDetailsInfo product) {

    }

    /**
     * onPremiumClicked is reported only after startActivity succeeds. Offline, soundEnabled is
     * cleared so the following onPause and onStop skip stopSound.
     */
    protected void openStoreLink() {
        if (isOnline()) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.paid_app_url))));
                onPremiumClicked();
            } catch (ActivityNotFoundException exception) {
                Toast.makeText(this, R.string.google_play_missing, Toast.LENGTH_LONG).show();
            }
        } else {
            soundEnabled = false;
            openNetworkSettings();
        }
    }

    protected void onAdblockPurchased(SkuDetailsInfo product) {

    }

    protected void onConsentDismissed() {
        // By default, cancelling the consent dialog leads into the adblock purchase flow.
        handleBuyAdblock();
    }

    /**
     * The width is the screen width in dp: 1080 px at density 2.625 gives 411 dp.
     * getBannerHeightDp is the maximum height for the inline adaptive banner.
     */
    protected AdSize getBannerAdSize() {
        DisplayMetrics display = getResources().getDisplayMetrics();
        int adWidth = (int) (display.widthPixels / display.density);
        return AdSize.getInlineAdaptiveBannerAdSize(adWidth, getBannerHeightDp());
    }

    protected void onAdsReady() {

    }

    public int getSplashResId() {

        if (appConfig == null)
            return R.drawable.splash_center;

        return appConfig.getSplashRes();
    }

    protected void onSplashShown() {

    }

    protected String getContactLink() {
        if (appConfig == null)
            return "nolink";
        return appConfig.getContactUrl();
    }

    protected void onConsentDone() {

    }

    /**
     * 0 when AppConfig is not loaded. Billing runs only in state 0, and the update check only
     * below 2.
     */
    protected byte getAdState() {
        if (appConfig == null)
            return 0;
        return appConfig.getAdState();
    }

    protected void onAdsLoaded() {

    }

    /**
     * labelRes 0 means the manifest label is a literal, so nonLocalizedLabel is used instead of a
     * resource lookup.
     */
    public String getAppLabel() {
        final ApplicationInfo applicationInfo = getApplicationInfo();
        final int stringId = applicationInfo.labelRes;

        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getString(stringId);
    }

    protected void onInitComplete() {

    }

    protected void onCreateAds() {

    }

    protected void onConsentRetry() {

    }

    protected int getBannerHeightDp() {
        return 90;
    }

    protected void createWithFeatures(Bundle bundle, int features) {
        // Uses launch mode 1. Both shorter variants pass on defaultFeatureFlags, which is 0 unless
        // it was set earlier.
        createWithFeaturesAndMode(bundle, features, 1);
    }

    /**
     * The fallback entry has provider "AM", so initAdBanner still takes the banner path, with "0"
     * as the ad unit id and the 10 s timeout.
     */
    protected AdEntry getAdConfig() {
        if (appConfig == null)
            return new AdEntry("AM", "BN", "0", defaultTimeout);
        return appConfig.getAdConfig();
    }

    protected void createWithFeaturesAndMode(Bundle bundle, int features, int mode) {
        createWithFeaturesModeAndDefaults(bundle, features, mode, defaultFeatureFlags);
    }

    protected int getPlaceholderRes() {
        if (appConfig == null)
            return R.drawable.admobter;

        return appConfig.getPlaceholderRes();
    }

    /**
     * Stands in for the subclass's super.onCreate call, since it calls super.onCreate itself. A
     * launcher start with isFeature256Enabled runs a splash timeline. Other launcher starts show
     * the page at once and may load an interstitial shown on arrival. Non-launcher starts show the
     * page and leave the ad refresh to onPostResume.
     */
    protected void createWithFeaturesModeAndDefaults(Bundle bundle, int features, int mode, int defaultFlags) {
        super.onCreate(bundle);
        ready = false;
        enabledFeatures = features;
        defaultFeatureFlags = defaultFlags;
        handler = new Handler();
        // Remote flags are read before any check below, so isFeature256Enabled and
        // isSplashFeatureEnabled see the stored values.
        featureFlags = getPrefs().getInt("Feat", defaultFeatureFlags);
        setLaunchMode(mode);
        appConfig = AppConfig.getInstance(getApplicationContext());
        // The superclass method is called because this class's setContentView overloads put
        // content into rootView, which is found only after this layout is set.
        super.setContentView(R.layout.base_layout);
        rootView = findViewById(R.id.content_frame);
        if (getIntent().hasCategory("android.intent.category.LAUNCHER")) {
            if (isFeature256Enabled()) {
                if (isSplashFeatureEnabled()) {
                    // Splash with interstitial: fade in over 300 ms, at 600 ms start the
                    // interstitial load, receivers and billing, at 3000 ms show whatever has
                    // loaded, and at 3700 ms reveal the page.
                    Animation animation = new AlphaAnimation(0.0F, 1.0F);
                    animation.setDuration(300L);
                    animation.setFillAfter(true);
                    findViewById(R.id.ads_splash_layer).startAnimation(animation);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadInterstitial(false);
                            initReceivers();
                            connectBillingIfOnline();
                        }
                    }, 600L);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showInterstitial();
                        }
                    }, 3000L);
                } else {
                    // Without the interstitial, receivers and billing start at 300 ms, and the end
                    // of the fade animation schedules the ad refresh.
                    Animation animation = (AnimationSet) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.splash_fade);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation anim) {
                            scheduleAdRefresh();
                        }

                        @Override
                        public void onAnimationRepeat(Animation anim) {}

                        @Override
                        public void onAnimationStart(Animation anim) {}
                    });
                    findViewById(R.id.ads_splash_layer).startAnimation(animation);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initReceivers();
                            connectBillingIfOnline();
                        }
                    }, 300L);
                }
                // Shared by both splash branches; back presses stay ignored until this step sets
                // ready.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rootView.setVisibility(View.VISIBLE);
                        ready = true;
                    }
                }, 3700L);
            } else {
                // A launcher start without the timeline: with the splash bits on, the interstitial
                // is shown as soon as it loads; otherwise onPostResume schedules the ad refresh.
                if (isSplashFeatureEnabled()) {
                    loadInterstitial(true);
                } else {
                    needsAdRefresh = true;
                }
                rootView.setVisibility(View.VISIBLE);
                initReceivers();
                ready = true;
            }
        } else {
            rootView.setVisibility(View.VISIBLE);
            initReceivers();
            ready = true;
            needsAdRefresh = true;
        }
        if (hasFeature(2048)) {
            Analytics.getInstance(this).sendEvent(EVENT_CATEGORY, EVENT_ACTION, EVENT_LABEL, GA_GENERAL_VALUE);
        }
        // When PurchaseHelper finishes initialising, the side menu is rebuilt, so createSideMenuItems
        // can add the premium promo entry (id 900) once a promo is available.
        if (hasFeature(32768) && allowPremiumAds()) {
            PurchaseHelper.getInstance().initialize(this, new PurchaseHelper.InitListener() {
                @Override
                public void onInitialized(boolean success, int status) {
                    initSideMenu();
                }
            });
        }
    }

    protected ConsentManager.ConsentOption getConsentAdType() {
        return ConsentManager.ConsentOption.BANNER_ROTATING;
    }

    /**
     * Placeholder clicks: before any ad has loaded, offline opens network settings and online
     * opens the store page. After a load, only the offline case does anything, and it also keeps
     * sound from being stopped.
     */
    protected View.OnClickListener createBannerClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!adLoaded) {
                    if (!AdUtils.isOnline(getApplicationContext())) {
                        AdUtils.openNetworkSettings(BaseActivity.this);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getStoreUrl()));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException exception) {
                            Toast.makeText(BaseActivity.this, R.string.google_play_missing, Toast.LENGTH_LONG).show();
                        }
                    }

                    return;
                }

                if (!AdUtils.isOnline(getApplicationContext())) {
                    soundEnabled = false;
                    AdUtils.openNetworkSettings(BaseActivity.this);
                }
            }
        };

    }

    /**
     * Has no fallback, unlike the other getters, so it needs appConfig from
     * createWithFeaturesModeAndDefaults.
     */
    public PurchaseIds getPurchaseIds() {

        return appConfig.getProductIds();
    }

    protected SideMenuHeaderItem createSideMenuHeaderItem() {
        SideMenuHeaderItem item = new SideMenuHeaderItem.Builder(this, R.drawable.splash_center, R.string.app_name)
                .build();
        return item;
    }

    protected ConsentConfig getConsentConfig() {
        return null;
    }

    /**
     * Keys are the ids later passed to onSideMenuItemClicked. Entries 1000, 1200, 1300 and 1400
     * are always present; 1100 appears only with bit 4 and no ad-free flag, and 900 only while
     * PurchaseHelper reports a promo.
     */
    protected SparseArray createSideMenuItems() {
        SparseArray sideMenuItems = new SparseArray();
        sideMenuItems.put(1000, this.createPromoItemWithFlag(R.drawable.ic_launcher, R.string.get_more_apps, true));
        if (hasFeature(4) && !AdUtils.isAdFree(this)) {
            sideMenuItems.put(1100, this.createPromoItem(R.drawable.ic_menu_adblock, R.string.remove_ads));
        }

        sideMenuItems.put(1200, this.createPromoItem(R.drawable.ic_menu_share, R.string.scoreoid_actions_share));
        sideMenuItems.put(1300, this.createPromoItem(R.drawable.ic_menu_more, R.string.scoreoid_actions_more));
        sideMenuItems.put(1400, this.createPromoItem(R.drawable.ic_menu_rate, R.string.scoreoid_actions_rate));

        if (hasFeature(32768)
                && this.allowPremiumAds() && PurchaseHelper.getInstance().isPromoAvailable()) {
            sideMenuItems.put(900, this.createPromoItemWithFlag(R.drawable.ic_menu_premium_lock_black_24dp, R.string.premium_promo, true));
        }
        return sideMenuItems;
    }

    protected ToolbarConfig getConsentDelegate() {
        return null;
    }

    protected void openPremium() {
    }

    protected void onPremiumClicked() {

    }

    protected ConsentManager getConsentManager() {
        return consentManager;
    }

    /**
     * Only the first anchor child is checked, which is where loadBannerAd's AdView sits once
     * earlier AdViews are removed. A missing anchor throws inside the try and is only printed.
     */
    protected void pauseBanner() {
        try {
            ViewGroup adsLayout = (RelativeLayout) findViewById(R.id.ad_anchor);
            if ((adsLayout.getChildCount() > 0)) {

                if (adsLayout.getChildAt(0) instanceof AdView)
                    ((AdView) adsLayout.getChildAt(0)).pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (hasFeature(4096) || hasFeature(8192) || hasFeature(16384)) {
            if (consentManager != null) {
                consentManager.pauseAds(getConsentAdType());
            }
        }

    }

    protected View getFallbackView() {
        return null;
    }

    /**
     * With bit 1 the ad path is chosen by priority: 4096 goes through the consent dialog, 8192
     * through the consent form, 16384 only initialises consent, and none of these builds the plain
     * banner. A user both premium and ad-free skips consent UI and gets onAdsReady directly.
     * Without bit 1 but with 4096, consent is marked done at once.
     */
    protected void setupAdUi() {
        if (hasFeature(1)) {
            if (hasFeature(4096)) {
                initConsent();

                if  ((AdUtils.isPremiumActive(getApplicationContext()) && AdUtils.isAdFree(getApplicationContext()))) {
                    consentManager.setConsentDone(true);
                    onAdsReady();
                }
                else {
                    showConsentDialog();
                }
            } else if (hasFeature(8192)) {
                if  ((AdUtils.isPremiumActive(getApplicationContext()) && AdUtils.isAdFree(getApplicationContext()))) {
                    initConsent();
                    consentManager.setConsentDone(true);
                    onAdsReady();
                }
                else {
                    showConsentIfNeeded();
                }
            } else if (hasFeature(16384)) {
                initConsent();
            } else {
                initAdBanner();
            }

            // Both branches set up the placeholder the same way; offline only adds an adListener
            // notice carrying a network error (code 2).
            if (!isOnline()) {
                if (adListener != null)
                    adListener.onAdFailedToLoad(new LoadAdError(2, "App is Offline", ARG_FAILED_TO_LOAD_ADS_TEXT, null, null));

                adPlaceholder = (ImageView) findViewById(R.id.placeholder);
                if (adPlaceholder != null) {
                    adPlaceholder.setImageResource(getPlaceholderRes());

                    if (isAdFree() || shouldHideBanner()) {
                        adPlaceholder.setVisibility(View.GONE);
                    }

                    adPlaceholder.setOnClickListener(createBannerClickListener());
                }
            } else {
                adPlaceholder = (ImageView) findViewById(R.id.placeholder);
                if (adPlaceholder != null) {
                    adPlaceholder.setImageResource(getPlaceholderRes());

                    if (isAdFree() || shouldHideBanner()) {
                        adPlaceholder.setVisibility(View.GONE);
                    }

                    adPlaceholder.setOnClickListener(createBannerClickListener());
                }
            }
        } else if (hasFeature(4096)) {
            if (consentManager != null) {
                consentManager.setConsentDone(true);
            }
            onAdsReady();
            consentDialogDone = true;
        }
    }

    protected String getSupportEmail() {
        if (appConfig == null)
            return "help@acme.example";

        return appConfig.getSupportEmail();
    }

    protected void onRateUsClicked() {
    }

    protected String getTermsLink() {
        if (appConfig == null)
            return "nolink";
        return appConfig.getTermsUrl();
    }

    /**
     * Mirrors pauseBanner, but the consent manager's ads resume only when the user is not ad-free.
     */
    protected void resumeBanner() {
        try {
            ViewGroup adsLayout = (RelativeLayout) findViewById(R.id.ad_anchor);
            if ((adsLayout.getChildCount() > 0)) {

                if (adsLayout.getChildAt(0) instanceof AdView)
                    ((AdView) adsLayout.getChildAt(0)).resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!AdUtils.isAdFree(this))
            if (hasFeature(4096) || hasFeature(8192) || hasFeature(16384)) {
                if (consentManager != null) {
                    consentManager.resumeAds(getConsentAdType());
                }
            }
    }

    protected String getShareText() {
        if (appConfig == null)
            return getString(R.string.store_url);
        return appConfig.getShareText();
    }

    protected void onShareSelected() {
    }

    protected String getStoreUrl() {

        if (appConfig == null)
            return getString(R.string.store_url);

        return appConfig.getStoreUrl();
    }

    /**
     * The IDs match the keys in createSideMenuItems. 1000 and 1400 have no case here, so only
     * super.onItemClick runs, then the drawer closes.
     */
    protected void onSideMenuItemClicked(int id) {
        switch (id) {
            case 900:
                showPromo();
                break;
            case 1100:
                handleBuyAdblock();
                break;
            case 1200:
                openStoreOrError();
                break;
            case 1300:
                openFeedback();
                break;
        }

        closeDrawer();
    }

    /**
     * Caches the preference store on first use; Feat, UpdateDelay, AutoRecomTimeout and
     * LAST_RECOM_GENERATION are all read from it.
     */
    protected SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = AdUtils.getPrefs(getApplicationContext());
        }
        return prefs;
    }

    protected void openStoreOrError() {
        if (AdUtils.isOnline(getApplicationContext())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getStoreUrl()));
            try {
                startActivity(intent);
            } catch (Exception e) {
                String message = "" + e.getMessage();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(message.contains("samsungapps") ? getString(R.string.samsung_store_missing)
                        : message.contains("amzn://") ? getString(R.string.amazon_store_missing) : getString(R.string.store_missing));
                builder.setTitle(R.string.store_error_title);
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
            return;
        }
        // Offline the store is not tried; network settings open instead.
        AdUtils.openNetworkSettings(this);
    }

    protected String getCookiesLink() {
        if (appConfig == null)
            return "nolink";
        return appConfig.getCookiesUrl();
    }

    protected void onPremiumUnlocked() {
        // Needs bits 1 and 4096. Consent is marked done and ad-free and the ads reload; onAdsReady
        // then runs whatever the banner state, unlike the promo and adblock hooks, which skip it
        // while a banner is shown.
        if (hasFeature(1) && hasFeature(4096)) {
            if (consentManager != null) {
                consentManager.setConsentDone(true);
                consentManager.setAdFree(true);
                consentManager.reloadAds(getConsentAdType());
                onAdsReady();
            }
        }
    }

    protected DrawerLayout getDrawerLayout() {
        return (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    protected void onPromoUnlocked() {

        if (hasFeature(1) && hasFeature(4096)) {
            if (consentManager != null) {
                consentManager.setConsentDone(true);
                consentManager.setAdFree(true);
                consentManager.reloadAds(getConsentAdType());
                if (!consentManager.isBannerShown())
                    onAdsReady();
            }
        }
    }

    protected String getPrivacyLink() {
        if (appConfig == null)
            return "nolink";
        return appConfig.getPrivacyUrl();
    }

    protected boolean shouldHideBanner() {
        return false;
    }

    /**
     * The purchase-click event is sent even when billingHelper is null and no flow starts.
     */
    protected void launchBuy() {
        if (billingHelper != null) {
            billingHelper.reset();
            billingHelper.startFlow(this);
        }

        if (hasFeature(2048)) {
            Analytics.getInstance(BaseActivity.this).sendEvent(EVENT_CATEGORY, EVENT_ACTION_BUY, EVENT_BUY_CLICKED, GA_GENERAL_VALUE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results reach billing only in ad state 0, with a built helper and non-null data.
        if (getAdState() != 0
                || (billingHelper == null) || data == null)
            return;

        billingHelper.handleResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A back press is swallowed while a consent delegate exists and consent is not ready, and
        // while ready is false. Otherwise, in order: an open drawer closes, the exit dialog opens,
        // or the press-again toast shows. Only when none of these apply does the activity leave.
        if (hasFeature(4096)) {
            if (consentManager != null && !consentManager.isReady() && getConsentDelegate() != null) {
                return;
            }
        }
        if (ready) {
            if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
                closeDrawer();
                return;
            }
            if (shouldShowExitDialog()) {
                new ExitDialog(this) {
                    @Override
                    public void onExitConfirmed() {
                        BaseActivity.this.finish();
                    }
                }.show();
                return;
            }
            // ask for a second press within two seconds before leaving
            if (shouldConfirmExit() && System.currentTimeMillis() - lastBackPressTime >= 2000L) {
                lastBackPressTime = System.currentTimeMillis();
                showToast(getString(R.string.press_back_again), Toast.LENGTH_SHORT);
                return;
            }
            // The callback is removed first, so super.onBackPressed performs the default action
            // instead of dispatching back into this method.
            if (backCallback != null) {
                backCallback.remove();
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LocaleHelper.applyLocale(this.getApplication(), newConfig);
    }

    @Override
    protected void onDestroy() {
        // The splash timeline's pending steps would otherwise run, and register receivers, after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        // Null when initReceivers never ran, since the receiver is created there.
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }

        if (soundEnabled) {
            AdUtils.stopSound();
        }

        if (hasFeature(4096) || hasFeature(8192) || hasFeature(16384)) {
            if (consentManager != null) {
                consentManager.destroy();
            }
        }


        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Bit 1 is the bit under which setupAdUi sets up the banner, so only then is there a
        // banner to pause.
        if (hasFeature(1)) {
            pauseBanner();
        }

        if (soundEnabled) {
            AdUtils.stopSound();
            logDebug("onStop - Sound");
        }

        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The flag is cleared before scheduling, so one request gives one refresh rather than one
        // on every resume.
        if (needsAdRefresh) {
            needsAdRefresh = false;
            scheduleAdRefresh();
        }

    }

    @Override
    protected void onRestart() {
        soundEnabled = true;
        super.onRestart();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Consent is retried only when an earlier result was a refusal and the dialog has not been
        // shown; clearing consentPending limits this to one retry.
        if (hasFeature(1)) {
            resumeBanner();
            if (hasFeature(4096) &&
                    (!(AdUtils.isPremiumActive(getApplicationContext()) &&
                            AdUtils.isAdFree(getApplicationContext())))) {
                if (consentPending && (!getConsentManager().dialogShowed)) {
                    showConsentDialog();
                    onConsentRetry();
                    consentPending = false;
                }
            }
        }

        // Sound starts only while the window has focus; soundEnabled is then set true for the next
        // pause.
        if (hasWindowFocus)
            AdUtils.startSound(this);
        soundEnabled = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {

        // Billing connects before super.onStart. featureFlags are read again on each start, so
        // stored flag changes apply without a new create.
        if (hasFeature(4)) {
            connectBillingIfOnline();
        }
        soundEnabled = true;

        // The instance is captured only while analytics is on. onStop uses it to send one event
        // when analytics has since been turned off.
        if (AdUtils.isAnalyticsEnabled(this, true)) {
            analytics = Analytics.getInstance(this);
        }

        super.onStart();

        featureFlags = getPrefs().getInt("Feat", defaultFeatureFlags);

        if (this.isRecomEnabled() && this.isOnline()) {
            new UpdateChecker(this).check();
        }

        // On the first start with bit 4096, a dialog that finished with isReady before this point
        // had its onAdsReady deferred; it is completed here.
        if (hasFeature(4096) && !onCreateFinished) {
            if (consentDelayed) {
                consentManager.setConsentDone(true);
                onAdsReady();
                consentDialogDone = true;
                Log.d(EXA_DFP_APP_TAG, "onStart: isConsentDialogFinishedDelayed= " + consentDelayed);
            }
            Log.d(EXA_DFP_APP_TAG, "onStart: isOnCreateFinished = " + onCreateFinished);
            onCreateFinished = true;
        }
    }

    @Override
    protected void onStop() {

        if (hasFeature(4)) {
            disconnectBillingIfNeeded();
        }

        if (soundEnabled) {
            AdUtils.stopSound();
            logDebug("onStop - Sound");
        }
        // Fires only when analytics was on at the last onStart and is off now; the value 0 marks
        // the disabled event.
        if (analytics != null && (!AdUtils.isAnalyticsEnabled(this, true))) {
            analytics.sendEvent(APP_ANALYTICS_SETTING, APP_ANALYTICS_ACTION, APP_ANALYTICS_LABEL, GA_DISABLED_VALUE);
        }

        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Gaining focus starts sound; losing focus only records the state, which onResume reads.
        hasWindowFocus = hasFocus;
        if (hasFocus)
            AdUtils.startSound(this);
        super.onWindowFocusChanged(hasFocus);
    }

    protected void dismissLoader() {
        if (loaderDialog != null) {
            if (loaderDialog.isShowing())
                try {
                    loaderDialog.dismiss();
                } catch (Exception e) {
                    // already dismissed
                }
            loaderDialog = null;
        }
    }

    public void shareApp(String message) {
        AdUtils.shareAppLink(this, getAppLabel(), getShareText(), getTermsLink(), getSupportEmail(), message);
    }

    /**
     * Called from setup, after purchases and when ConsentListener reports a banner ready. The
     * anchor height is first set from computeBannerHeight. Ad-free or disabled ads clear the
     * anchor and hide the placeholder; otherwise provider "AM" loads a Google Mobile Ads banner,
     * while other providers only wire the placeholder click. shouldHideBanner is checked last and
     * overrides both branches.
     */
    protected void initAdBanner() {
        Log.d(LOG_STRING, "initAdBanner: 1");
        if (!hasFeature(1)) {
            return;
        }

        RelativeLayout adAnchor = (RelativeLayout) findViewById(R.id.ad_anchor);
        adPlaceholder = (ImageView) findViewById(R.id.placeholder);
        if (adPlaceholder != null)
            adPlaceholder.setImageResource(getPlaceholderRes());

        if (adAnchor != null) {
            ViewGroup.LayoutParams param = adAnchor.getLayoutParams();
            param.height = computeBannerHeight();
        }

        if (isAdFree() || adsDisabled) {

            if ((adAnchor != null) && adAnchor.getChildCount() > 0)
                adAnchor.removeAllViews();

            if (adPlaceholder != null)
                adPlaceholder.setVisibility(View.GONE);
        } else {

            AdEntry adConfig = getAdConfig();

            if ((adAnchor != null) && adConfig.provider.equals("AM")) {
                loadBannerAd(adAnchor, adConfig.pubId);
            }

            if(adPlaceholder != null) {
                adPlaceholder.setOnClickListener(createBannerClickListener());
            }
        }

        if (shouldHideBanner()) {

            if (adPlaceholder != null)
                adPlaceholder.setVisibility(View.GONE);
        }
    }

    /**
     * Zero transitions around finish and start make the restart look instant. The original intent
     * is reused, so a launcher start runs the splash again.
     */
    public void restartActivity() {
        finish();
        overridePendingTransition(0, 0);
        startActivity(getIntent());
        overridePendingTransition(0, 0);
    }

    protected void removeSideMenuItem(int id) {
        if (sideMenuAdapter != null)
            sideMenuAdapter.removeItem(id);
    }

    protected void checkBilling() {

        if (getAdState() != 0)
            return;

        initBilling();
    }

    protected void setLaunchMode(int launchMode) {
        this.launchMode = launchMode;
    }

    // page content goes into the root frame of the base layout
    @Override
    public void setContentView(int layoutResId) {
        ViewGroup group = (ViewGroup) rootView;
        group.removeAllViewsInLayout();
        getLayoutInflater().inflate(layoutResId, group, true);
        // Each overload ends with setupAdUi, so ad and consent setup runs again whenever the page
        // is replaced.
        setupAdUi();
    }

    @Override
    public void setContentView(View view) {
        ViewGroup group = (ViewGroup) rootView;
        group.removeAllViews();
        group.addView(view);
        setupAdUi();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ViewGroup group = (ViewGroup) rootView;
        group.removeAllViews();
        group.addView(view, params);
        setupAdUi();
    }

    /**
     * The manager is created once and reused, but init gets new callbacks on every call. It
     * receives whatever analytics onStart stored, which is still null before the first onStart.
     */
    protected void initConsent() {
        if (consentManager == null) {
            consentListener = new ConsentListener(BaseActivity.this);
            consentManager = new ConsentManager(this, analytics, consentListener, getConsentDelegate(), getConsentConfig());
        }

        consentManager.init(this,
                new ConsentFormCallback(BaseActivity.this),
                new ConsentDismissCallback(BaseActivity.this));
    }

    protected void openFeedback() {
        soundEnabled = false;
        AdUtils.openFeedbackScreen(this, getAppName(), getTermsLink(), getCookiesLink(), getContactLink(), getPrivacyLink());
    }

    /**
     * Runs from initReceivers and again after PurchaseHelper initialises. With bit 1024 the drawer
     * unlocks and is rebuilt: the drawer listener is replaced rather than stacked, the header is
     * inflated once, and a new adapter picks up the current createSideMenuItems. Without that bit
     * the drawer is locked closed.
     */
    protected void initSideMenu() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if(hasFeature(1024)) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            sideMenuLogo = (ImageView) findViewById(R.id.side_menu_logo);
            if (hasFeature(1)) {

                if (drawerListener != null) {
                    drawerLayout.removeDrawerListener(drawerListener);
                }
                // hide the banner while the drawer is open
                drawerListener = new DrawerLayout.SimpleDrawerListener() {
                    @Override
                    public void onDrawerOpened(View view) {
                        // Premium or ad-free users have no banner, so the drawer leaves the ad
                        // area alone for them.
                        if (!AdUtils.isPremiumActive(getApplicationContext()))
                            if (!AdUtils.isAdFree(getApplicationContext())) {

                                RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_anchor);

                                if (adLayout != null)
                                    adLayout.setVisibility(View.INVISIBLE);
                                else if (getFallbackView() != null)
                                    getFallbackView().setVisibility(View.INVISIBLE);

                            }
                    }

                    @Override
                    public void onDrawerClosed(View view) {
                        if (!AdUtils.isPremiumActive(getApplicationContext()))
                            if (!AdUtils.isAdFree(getApplicationContext())) {

                                RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_anchor);

                                if (adLayout != null)
                                    adLayout.setVisibility(View.VISIBLE);
                                else if (getFallbackView() != null)
                                    getFallbackView().setVisibility(View.VISIBLE);
                            }
                    }
                };

                drawerLayout.addDrawerListener(drawerListener);
            }

            ListView listView = (ListView) findViewById(R.id.side_menu);

            if (hasFooter()) {

                footerView = findViewById(R.id.side_menu_footer);
                // The promo footer is inflated and added only when the layout has none and the
                // list has no footer yet, so repeat calls do not stack footers.
                if (footerView == null && listView.getFooterViewsCount() == 0) {
                    footerView = getLayoutInflater().inflate(R.layout.side_menu_promo_footer, listView, false);
                    listView.addFooterView(footerView);
                } else if (footerView == null) {
                    footerView = findViewById(R.id.footer_no_promo);
                }

                if (footerView != null) {
                    final View promoButton = findViewById(R.id.promoButton);
                    if (promoButton != null) {
                        promoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openStoreLink();
                            }
                        });
                    }
                }

                if (findViewById(R.id.separator) != null) {
                    findViewById(R.id.separator).setVisibility(View.VISIBLE);
                }
            } else {
                if (findViewById(R.id.separator) != null) {
                    findViewById(R.id.separator).setVisibility(View.GONE);
                }

                footerView = findViewById(R.id.side_menu_footer);
                if (footerView != null) {
                    footerView.setVisibility(View.GONE);
                }
            }

            if(sideMenuHeader == null) {
                View headerView = getLayoutInflater().inflate(R.layout.side_menu_header, listView, false);
                if (headerView != null) {
                    sideMenuHeader = new SideMenuHeaderViewHolder();
                    sideMenuHeader.container = headerView.findViewById(R.id.side_menu_header_container);
                    sideMenuHeader.title = (TextView)headerView.findViewById(R.id.header_title);
                    sideMenuHeader.icon = (ImageView)headerView.findViewById(R.id.header_image);
                }
                // Added only when the list has no header, so repeat calls do not stack headers.
                if(listView.getHeaderViewsCount() == 0)
                    listView.addHeaderView(headerView);
            }

            final SideMenuHeaderItem headerItem = createSideMenuHeaderItem();
            if(headerItem != null) {
                applySideMenuHeader(headerItem);
            }

            sideMenuAdapter = createSideMenuAdapter();
            listView.setAdapter(sideMenuAdapter);
        }
        else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Reads remote bit 2 alone; no subclass bit is required.
     */
    protected final boolean isFeature2Enabled() {
        return ((featureFlags & 2) == 2) && !isAdFree();
    }

    protected void openNetworkSettings() {
        soundEnabled = false;
        AdUtils.openNetworkSettings(BaseActivity.this);
    }

    /**
     * Removes the adblock side menu entry (1100) before updating consent for the ad-free state.
     */
    protected void onAdblockUnlocked() {

        removeSideMenuItem(1100);

        if (hasFeature(1) && hasFeature(4096)) {

            if (consentManager != null) {
                consentManager.setConsentDone(true);
                consentManager.setAdFree(true);
                consentManager.reloadAds(getConsentAdType());
                if (!consentManager.isBannerShown())
                    onAdsReady();
            }
        }
    }

    protected boolean shouldConfirmExit() {
        return false;
    }

    protected boolean isAdFree() {
        return AdUtils.isAdFree(getApplicationContext());

    }

    /**
     * Same flow as showConsentIfNeeded, but it opens the consent dialog rather than the form.
     */
    protected void showConsentDialog() {
        initConsent();
        if (consentManager != null) {
            if (!getConsentManager().dialogShowed) {
                consentManager.showConsentDialog();
                return;
            }
            consentManager.setConsentDone(true);
            onAdsReady();
            consentDialogDone = true;
            Log.d(EXA_DFP_APP_TAG, "showConsentForm: getConsentManager().dialogShowed = " + getConsentManager().dialogShowed);
        }
    }

    protected void addSideMenuItem(int id, SideMenuItem item) {
        if (sideMenuAdapter != null)
            sideMenuAdapter.addItem(id, item);
    }

    protected final boolean isRecomEnabled() {
        // Subclass bit 128 and remote bit 1; isRecomDue, scheduleAdRefresh and the onStart update
        // check all depend on it.
        return hasFeature(128) &&
                ((featureFlags & 1) == 1);
    }

    /**
     * Both close actions finish the activity. a4u_config_updated reloads featureFlags so a flag
     * change applies to the running screen. Unknown actions are ignored.
     */
    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.rennenia.applib.activity.AlertActivity.A4UCLOSING":
                    finish();
                    break;
                case "com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK":
                    handleBuyAdblock();
                    break;
                case "RATE_US_CLICKED":
                    onRateUsClicked();
                    break;
                case "a4u_config_updated":
                    featureFlags = getPrefs().getInt("Feat", defaultFeatureFlags);
                    break;
                case "com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST":
                    finish();
                    break;
                case "SHARE_SELECTED":
                    onShareSelected();
                    break;
                default:
                    break;
            }
        }
    }
}
