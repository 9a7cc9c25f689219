package app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.rennenia.applib.preferences.LanguageStore;

import java.util.ArrayList;
import java.util.Locale;

import app.R;
import app.config.AppConfig;

/**
 * Static helpers shared by the app and its library code: preferences, the stored purchase state,
 * network state, the analytics and language settings, and the links the side menu opens.
 */
public class AdUtils {

    /** Setting written by the settings screen; see isAnalyticsEnabled. */
    public static final String ANALYTICS_KEY = "analytics_enabled";

    // Purchase state, written only by the billing flow (BaseActivity.onPurchaseFinished).
    private static final String ADBLOCK_BOUGHT_KEY = "adblock_bought";
    private static final String PAID_BOUGHT_KEY = "paid_bought";
    private static final String PROMO_BOUGHT_KEY = "promo_bought";

    private static MediaPlayer soundPlayer;

    /**
     * All three names read the app's default SharedPreferences, so "KeepScreenOn", the theme and
     * every other setting are the same values whichever name a caller uses.
     */
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getPrefs(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return getPreferences(context);
    }

    public static void setAdblockBought(Context context, boolean bought) {
        getPreferences(context).edit().putBoolean(ADBLOCK_BOUGHT_KEY, bought).commit();
    }

    public static void setPaidBought(Context context, boolean bought) {
        getPreferences(context).edit().putBoolean(PAID_BOUGHT_KEY, bought).commit();
    }

    public static void setPromoBought(Context context, boolean bought) {
        getPreferences(context).edit().putBoolean(PROMO_BOUGHT_KEY, bought).commit();
    }

    /**
     * Premium is the paid product or the promo product.
     */
    public static boolean isPremiumActive(Context context) {
        SharedPreferences prefs = getPreferences(context);
        return prefs.getBoolean(PAID_BOUGHT_KEY, false) || prefs.getBoolean(PROMO_BOUGHT_KEY, false);
    }

    public static boolean isPremium(Context context) {
        return isPremiumActive(context);
    }

    /**
     * Ad free is the ad-block product alone; BaseActivity checks premium beside it.
     */
    public static boolean isAdFree(Context context) {
        return getPreferences(context).getBoolean(ADBLOCK_BOUGHT_KEY, false);
    }

    /**
     * Ads are removed for ad-free and for premium users.
     */
    public static boolean isAdsRemoved(Context context) {
        return isAdFree(context) || isPremiumActive(context);
    }

    public static boolean isAdBlocked(Context context) {
        return isAdsRemoved(context);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
            return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasNetwork(Context context) {
        return isOnline(context);
    }

    /**
     * The device's country is the SIM country, or the locale's country without a SIM. It is
     * matched against R.array.adutils_blocked_regions (ISO 3166 codes).
     */
    public static boolean isRegionBlocked(Context context) {
        String country = "";
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null && telephony.getSimCountryIso() != null)
            country = telephony.getSimCountryIso();
        if (country.length() == 0)
            country = Locale.getDefault().getCountry();
        for (String region : context.getResources().getStringArray(R.array.adutils_blocked_regions)) {
            if (region.equalsIgnoreCase(country))
                return true;
        }
        return false;
    }

    /**
     * The analytics switch of the settings screen; defaultValue until the user has set it.
     */
    public static boolean isAnalyticsEnabled(Context context, boolean defaultValue) {
        return getPreferences(context).getBoolean(ANALYTICS_KEY, defaultValue);
    }

    /**
     * The chosen language. MainActivity keeps the value it started with and restarts on resume
     * when it differs.
     */
    public static String getCurrentSetting(Context context) {
        return LanguageStore.getLanguage(context);
    }

    /**
     * Recommendations of other apps are a kind of ad, so they are generated only while ads are
     * not removed.
     */
    public static boolean canGenerateRecom(Context context) {
        return !isAdsRemoved(context);
    }

    /**
     * Privacy options are required where the GDPR applies, as a consent platform records it in
     * the IAB TCF key of the default preferences.
     */
    public static boolean isPrivacyOptionsRequired(Activity activity) {
        return getPreferences(activity).getInt("IABTCF_gdprApplies", 0) == 1;
    }

    public static void showPrivacyPolicy(Activity activity) {
        String url = AppConfig.getInstance(activity.getApplicationContext()).getPrivacyUrl();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, url, Toast.LENGTH_LONG).show();
        }
    }

    public static void openNetworkSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    /**
     * Shares the share text through an ACTION_SEND chooser; the store link is added when the
     * text does not hold it already. message names the place the share started from.
     */
    public static void shareAppLink(Activity activity, String appLabel, String shareText, String termsLink, String supportEmail, String message) {
        String storeLink = activity.getString(R.string.store_url);
        String text = shareText.contains(storeLink) ? shareText : shareText + "\n" + storeLink;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appLabel);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, appLabel));
    }

    /**
     * The about screen: the app's name over its links; a tapped link opens in the browser (or the
     * mail app). Links the config lacks ("nolink") are left out.
     */
    public static void openFeedbackScreen(final Activity activity, String appName, String termsLink, String cookiesLink, String contactLink, String privacyLink) {
        String[] links = {termsLink, cookiesLink, contactLink, privacyLink};
        int[] labels = {R.string.adutils_terms, R.string.adutils_cookies, R.string.adutils_contact, R.string.adutils_privacy};
        final ArrayList<String> shownLinks = new ArrayList<>();
        ArrayList<String> shownLabels = new ArrayList<>();
        for (int i = 0; i < links.length; i++) {
            if (links[i] != null && !links[i].equals("nolink")) {
                shownLinks.add(links[i]);
                shownLabels.add(activity.getString(labels[i]));
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(appName)
                .setItems(shownLabels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shownLinks.get(which))));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(activity, shownLinks.get(which), Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Plays the app's background sound (raw resource "background_sound") while an activity has
     * focus; this app ships none, so nothing plays. stopSound pauses it when the activity leaves.
     */
    public static void startSound(Context context) {
        if (soundPlayer == null) {
            int id = context.getResources().getIdentifier("background_sound", "raw", context.getPackageName());
            if (id == 0)
                return;
            soundPlayer = MediaPlayer.create(context.getApplicationContext(), id);
            if (soundPlayer == null)
                return;
            soundPlayer.setLooping(true);
        }
        if (!soundPlayer.isPlaying())
            soundPlayer.start();
    }

    public static void stopSound() {
        if (soundPlayer != null && soundPlayer.isPlaying())
            soundPlayer.pause();
    }
}
