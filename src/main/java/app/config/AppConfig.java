package app.config;

import android.content.Context;
import android.content.res.Resources;

import app.R;
import app.recommend.AdEntry;
import app.recommend.AppDatabase;

/**
 * The app's own settings: names, links and ad setup from resources, and the banner ad config from
 * the synced Advertisments table once a sync has stored one.
 */
public class AppConfig {
    private static AppConfig instance;
    private final Context context;
    private final PurchaseIds productIds;

    private AppConfig(Context context) {
        this.context = context;
        this.productIds = new PurchaseIds(context);
    }

    /**
     * One config per application.
     */
    public static synchronized AppConfig getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app)
            instance = new AppConfig(app);
        return instance;
    }

    public String getName() {
        return context.getString(R.string.app_name);
    }

    public String getContactUrl() {
        return context.getString(R.string.config_contact_url);
    }

    public String getTermsUrl() {
        return context.getString(R.string.config_terms_url);
    }

    public String getCookiesUrl() {
        return context.getString(R.string.config_cookies_url);
    }

    public String getPrivacyUrl() {
        return context.getString(R.string.config_privacy_url);
    }

    public String getSupportEmail() {
        return context.getString(R.string.config_support_email);
    }

    /**
     * What sharing sends: the store link, as BaseActivity does without a config.
     */
    public String getShareText() {
        return context.getString(R.string.store_url);
    }

    public String getStoreUrl() {
        return context.getString(R.string.store_url);
    }

    public int getSplashRes() {
        return R.drawable.splash_center;
    }

    public int getPlaceholderRes() {
        return R.drawable.admobter;
    }

    /**
     * The store the build is for, which is also the sync's source: 0 Google Play (billing), 1
     * Samsung, 2 Amazon (no syncs).
     */
    public byte getAdState() {
        return (byte) context.getResources().getInteger(R.integer.config_ad_state);
    }

    /**
     * The synced banner entry (type BN) when there is one, otherwise the one from resources.
     */
    public AdEntry getAdConfig() {
        AdEntry entry = AppDatabase.getAdEntry(context, "BN");
        if (entry != null)
            return entry;
        Resources res = context.getResources();
        return new AdEntry(res.getString(R.string.config_ad_provider), "BN", res.getString(R.string.config_banner_id), res.getInteger(R.integer.config_ad_timeout));
    }

    public PurchaseIds getProductIds() {
        return productIds;
    }
}
