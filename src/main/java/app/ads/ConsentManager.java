package app.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.R;
import app.config.Analytics;
import app.consent.ConsentConfig;
import app.consent.InitCallback;
import app.consent.ToolbarConfig;
import app.utils.AdUtils;
import config.FormError;
import res.ViewIds;

/**
 * Consent and the app's own house banners ("exa ads").
 * No consent SDK is served, so the consent state is known at once: init reports it on the next
 * turn of the main loop. The consent dialog (feature 4096), the consent form (feature 8192) and
 * the privacy options all show the app's own choice dialog. When the network banner fails,
 * setupExaAds rotates the house banners in res.ViewIds.bannerContainer, each for 27 s.
 */
public class ConsentManager {
    private static final String PREF_DIALOG_SHOWED = "ConsentDialogShowed";
    static final long BANNER_TIME = 27000L;
    // how often the rotation task checks whether the banner is due to change
    private static final long ROTATION_CHECK = 1000L;

    // kept across screens, so the next screen goes on with the next banner
    static int bannerIndex = -1;

    final List<Banner> banners = new ArrayList<>();
    final Analytics analytics;
    Activity activity;
    ImageView bannerView;
    Timer bannerTimer;
    long lastBannerSwitchTime = -1;
    long bannerTimeOffset;
    /**
     * Set once the user has answered the consent dialog; stored, so later starts skip it.
     */
    public boolean dialogShowed;

    private final Listener listener;
    private final ToolbarConfig toolbarConfig;
    private final ConsentConfig consentConfig;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InitCallback formCallback;
    private InitCallback dismissCallback;
    private RotationTask rotationTask;
    private Dialog consentDialog;
    // what runs once the consent dialog has closed
    private ConsentTask closeTask;
    private boolean consentDone;
    private boolean adFree;
    private boolean exaAds;
    private boolean refreshNeeded;

    public ConsentManager(Activity activity, Analytics analytics, Listener listener, ToolbarConfig toolbarConfig, ConsentConfig consentConfig) {
        this.activity = activity;
        // The activity makes this in onCreate, before its onStart has fetched analytics.
        this.analytics = analytics != null ? analytics : Analytics.getInstance(activity);
        this.listener = listener;
        this.toolbarConfig = toolbarConfig;
        this.consentConfig = consentConfig;
        this.dialogShowed = AdUtils.getPrefs(activity).getBoolean(PREF_DIALOG_SHOWED, false);
    }

    /**
     * formCallback hears that the consent state is known, dismissCallback that the consent dialog
     * or form has closed.
     */
    public void init(Activity activity, InitCallback formCallback, InitCallback dismissCallback) {
        this.activity = activity;
        this.formCallback = formCallback;
        this.dismissCallback = dismissCallback;
        handler.post(new ConsentLoadRunnable(this));
    }

    public static void loadConsent(ConsentManager manager) {
        manager.formCallback.onComplete();
        // Consent answered on an earlier start: the banner can be loaded now.
        if (manager.dialogShowed && !manager.adFree) {
            manager.listener.onBannerReady();
        }
    }

    public void showConsentDialog() {
        closeTask = new ConsentTaskRunnable(this);
        listener.onShowLoader();
        handler.post(new ConsentShowRunnable(this));
    }

    public void showConsentForm() {
        closeTask = new ConsentTaskRunnable(this);
        handler.post(new ShowConsentFormRunnable(this, activity, ConsentOption.BANNER_ROTATING));
    }

    /**
     * Lets the user change the consent answer; listener hears when the dialog has closed.
     */
    public void showPrivacyOptionsForm(final OnConsentFormDismissedListener listener) {
        closeTask = new ConsentTask() {
            @Override
            public void run() {
                listener.onConsentFormDismissed(null);
            }
        };
        handler.post(new ConsentShowRunnable(this));
    }

    /**
     * The dialog offers every option: ads, or buying the ad-free version.
     */
    public static void showConsent(ConsentManager manager) {
        manager.listener.onHideLoader();
        manager.show(manager.activity, ConsentOption.values());
    }

    /**
     * The form asks only for consent to the given option.
     */
    public static void showConsentForm(ConsentManager manager, Activity activity, ConsentOption option) {
        manager.show(activity, option);
    }

    private void show(Activity activity, ConsentOption... options) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (toolbarConfig != null) {
            TextView title = new TextView(activity);
            title.setText(toolbarConfig.title);
            title.setBackgroundColor(toolbarConfig.color);
            layout.addView(title);
        }
        if (consentConfig != null) {
            TextView message = new TextView(activity);
            message.setText(consentConfig.message);
            layout.addView(message);
        }
        for (ConsentOption option : options) {
            Button button = new Button(activity);
            button.setText(option.labelResId);
            button.setOnClickListener(new ConsentOptionClickListener(this, option));
            layout.addView(button);
        }
        consentDialog = new Dialog(activity);
        consentDialog.setContentView(layout);
        // Leaving without an answer counts as a refusal, so the dialog is asked again later.
        consentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onConsentResult(false);
                handler.post(new ConsentHideRunnable(ConsentManager.this));
            }
        });
        consentDialog.show();
        listener.onSplashShown();
    }

    public static void onConsentOptionClick(ConsentManager manager, ConsentOption option, View view) {
        hideConsent(manager);
        if (option == ConsentOption.AD_FREE) {
            manager.listener.onConsentCancelled();
            return;
        }
        manager.dialogShowed = true;
        AdUtils.getPrefs(view.getContext()).edit().putBoolean(PREF_DIALOG_SHOWED, true).apply();
        manager.refreshNeeded = true;
        manager.listener.onConsentResult(true);
        manager.listener.onConsentDialogFinish(true);
    }

    public static void hideConsent(ConsentManager manager) {
        if (manager.consentDialog != null) {
            manager.consentDialog.dismiss();
            manager.consentDialog = null;
        }
        if (manager.closeTask != null) {
            ConsentTask task = manager.closeTask;
            manager.closeTask = null;
            task.run();
        }
    }

    public static void runConsentTask(ConsentManager manager) {
        manager.dismissCallback.onComplete();
    }

    public void setConsentDone(boolean done) {
        consentDone = done;
    }

    public boolean isReady() {
        return consentDone;
    }

    /**
     * True after a consent answer until a banner has loaded through reloadAds again.
     */
    public boolean needsRefresh() {
        return refreshNeeded && !adFree;
    }

    public boolean canFallback() {
        return !adFree;
    }

    public void setAdFree(boolean adFree) {
        this.adFree = adFree;
        if (adFree) {
            removeExaAds();
        }
    }

    /**
     * Starts the house banners in place of the network banner. Premium and ad-free users get
     * none, and any still shown go away.
     */
    public void setupExaAds(Activity activity, ConsentOption option) {
        this.activity = activity;
        if (adFree || AdUtils.isAdsRemoved(activity)) {
            removeExaAds();
            return;
        }
        exaAds = true;
        if (banners.isEmpty()) {
            banners.add(new Banner(R.drawable.ic_promo, "Premium", activity.getString(R.string.paid_app_url)));
            banners.add(new Banner(R.drawable.admobter, "MoreApps", activity.getString(R.string.store_url)));
        }
        if (bannerTimer == null) {
            startRotation(0);
        }
    }

    /**
     * The network banner is loaded again (or ads were removed): the house banners go away.
     */
    public void reloadAds(ConsentOption option) {
        refreshNeeded = false;
        removeExaAds();
    }

    public void setBannerVisibility(int visibility) {
        View container = activity.findViewById(ViewIds.bannerContainer);
        if (container != null) {
            container.setVisibility(visibility);
        }
    }

    public boolean isBannerShown() {
        return bannerView != null && bannerView.isShown();
    }

    /**
     * Stops the rotation; the time the banner has been shown is kept for resumeAds.
     */
    public void pauseAds(ConsentOption option) {
        if (bannerTimer != null && lastBannerSwitchTime >= 0) {
            bannerTimeOffset = System.currentTimeMillis() - lastBannerSwitchTime;
        }
        stopRotation();
    }

    /**
     * Restarts the rotation so the banner stays only for the rest of its 27 s; the pause does
     * not count.
     */
    public void resumeAds(ConsentOption option) {
        if (exaAds && !adFree && bannerTimer == null) {
            if (lastBannerSwitchTime >= 0) {
                lastBannerSwitchTime = System.currentTimeMillis();
            }
            startRotation(Math.max(0, BANNER_TIME - bannerTimeOffset));
        }
    }

    public void destroy() {
        stopRotation();
        if (consentDialog != null) {
            consentDialog.dismiss();
            consentDialog = null;
        }
        activity = null;
    }

    private void startRotation(long delay) {
        bannerTimer = new Timer(true);
        rotationTask = new BannerRotationTask(this);
        bannerTimer.schedule(rotationTask, delay, ROTATION_CHECK);
    }

    private void stopRotation() {
        if (rotationTask != null) {
            rotationTask.stop();
            rotationTask = null;
        }
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }
    }

    private void removeExaAds() {
        exaAds = false;
        stopRotation();
        if (bannerView != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            bannerView = null;
        }
    }

    public interface Listener {
        void onSplashShown();

        void onShowLoader();

        void onBannerReady();

        void onHideLoader();

        void onConsentResult(boolean granted);

        void onConsentCancelled();

        void onConsentDialogFinish(boolean isReady);
    }

    /**
     * Told when the privacy options dialog has closed; error is null when it closed normally.
     */
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    public interface ConsentTask {
        void run();
    }

    /**
     * The choices of the consent dialog: ads shown as rotating banners, or the ad-free purchase.
     */
    public enum ConsentOption {
        BANNER_ROTATING(android.R.string.ok),
        AD_FREE(R.string.remove_ads);

        final int labelResId;

        ConsentOption(int labelResId) {
            this.labelResId = labelResId;
        }
    }

    /**
     * A timer task the manager can stop; a stopped task cancels its timer on the next run.
     */
    public abstract class RotationTask extends TimerTask {
        private volatile boolean stopped;

        public boolean isStopped() {
            return stopped;
        }

        void stop() {
            stopped = true;
            cancel();
        }
    }

    /**
     * A house banner: its image, its analytics label and what a click does.
     */
    final class Banner {
        final int imageResId;
        final String label;
        final Runnable action;

        Banner(int imageResId, String label, final String link) {
            this.imageResId = imageResId;
            this.label = label;
            this.action = new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                }
            };
        }
    }
}
