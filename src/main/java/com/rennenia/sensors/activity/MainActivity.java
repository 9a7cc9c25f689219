/*
 * Runs the main screen of a sensor viewer: a RecyclerView of sensor cards fed by the SensorHub
 * singleton, with a navigation drawer, banner and app-open ads, consent handling and theme
 * switching. onCreate builds the views, updates launch counters in preferences, registers
 * broadcast receivers and creates the billing hook and AppOpenAdManager. The first onResume calls
 * refreshSensors, which posts refreshRunnable to rebuild the hub and adapter. onPause stops the
 * hub and onResume restarts it, or restarts the whole activity when the stored setting or theme
 * has changed. The skipAdOnResume flag is shared across handlers and lets one coming resume pass
 * without an app-open ad.
 */
package com.rennenia.sensors.activity;

import app.sensors.ui.SensorListAdapter;
import app.base.BaseActivity;
import config.FormError;
import app.consent.ToolbarConfig;
import app.consent.ToolbarConfigFactory;
import androidx.appcompat.app.ActionBarDrawerToggle;
import app.ads2.AdBannerHandler;
import app.ads2.AdProvider;
import app.ads2.AdProviderSelector;
import app.ads2.AdStarter;
import app.ads2.AppOpenAdManager;
import app.ads2.DefaultAdProviderSelector;
import app.ads2.NoOpAdBannerHandler;
import app.ads2.NoOpAdStarter;
import app.ads2.SensorHub;
import app.ads2.StatusBarHelper;
import listeners.PrivacyOptionsDismissedListener;
import listeners.DismissListener;
import listeners.PrivacyLinkListener;
import app.premium.Event;
import app.premium.ActivityHook;
import app.premium.Payload;
import app.premium.PremiumActivityHook;
import app.premium.ResultCallback;
import app.sidemenu.SideMenuHeaderItem;
import app.sidemenu.SideMenuItem;
import app.receiver.RateUsReceiver;
import app.sensors.InfoItem;
import app.utils.AdUtils;
import app.config.Analytics;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rennenia.sensors.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VersionInfo;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity implements AppOpenAdManager.Listener {

    /**
     * Preference key holding the epoch time in milliseconds of the last ad; defaultTime (-1) is
     * the value read back when the key has never been written.
     */
    public static String lastTimeAdShown = "LAST_TIME_AD_SHOWN";
    public static long defaultTime = -1;
    /**
     * Passed unchanged to createWithFeaturesModeAndDefaults in onCreate.
     */
    private static final int FEATURES = 18293;
    private RecyclerView recyclerView;
    /**
     * The hub is only assigned inside refreshRunnable, so it stays null until the first refresh
     * has run; onPause, onResume and onDestroy check for null for that reason.
     */
    private SensorHub sensorManager;
    private boolean permissionDenied = false;
    private SensorListAdapter sensorAdapter;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Starts true in onCreate, so the first normal onResume calls refreshSensors. It is also set
     * after the user is sent to app settings, so that the return rebuilds the hub.
     */
    private boolean needsThemeRefresh;
    /**
     * Cached result of "theme preference equals 1" (the dark theme in applyTheme). onResume
     * compares it with the live preference to detect a theme change.
     */
    private boolean darkTheme;
    private RateUsReceiver rateUsReceiver;
    private BroadcastReceiver reorderReceiver;
    private AdStarter consentHelper;
    /**
     * Snapshot of AdUtils.getCurrentSetting; when onResume reads a different value, it
     * re-initialises and restarts the activity.
     */
    private String savedSetting = "";
    private boolean stopped = false;
    private Handler handler;
    /**
     * Full rebuild, posted 500 ms after refreshSensors. It swaps in a fresh hub and adapter, and
     * starts the hub only after the adapter is in place.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing while the stopped flag is true, so no new hub or adapter is created.
            if (!MainActivity.this.stopped) {
                loadingView.setVisibility(View.GONE);
                // Releases the old hub's battery registration before the singleton is reset and a
                // new instance is fetched, so only one instance holds it.
                if (sensorManager != null) {
                    sensorManager.unregisterBattery();
                }
                SensorHub.reset();
                sensorManager = SensorHub.getInstance(MainActivity.this);
                sensorManager.setActivity(MainActivity.this);
                // Each rebuild installs a new adapter; the anonymous subclass only delegates
                // onItemChanged to the base adapter.
                recyclerView.setAdapter(sensorAdapter = new SensorListAdapter(MainActivity.this) {
                    @Override
                    public void onItemChanged(InfoItem item) {
                        super.onItemChanged(item);
                    }
                });
                // With no item animator, frequent sensor value changes redraw cards directly,
                // without change animations.
                recyclerView.setItemAnimator(null);
                sensorManager.startWithActivity(MainActivity.this);
            }
        }
    };
    private View loadingView;
    private AdBannerHandler bannerAd;
    private RelativeLayout adContainer;
    private View adPlaceholder2;
    private ActivityHook billingClient;
    private AdProviderSelector hmsChecker;
    private AppOpenAdManager adManager;
    private boolean hasPendingUpdate = false;
    private boolean adapterDirty = false;
    /**
     * When true, the next onResume does not ask adManager to show an app-open ad. Every onResume
     * resets it to false, so each setting skips at most one resume.
     */
    public boolean skipAdOnResume = false;
    /**
     * Set only when onPause actually stopped a hub, so onResume restarts that hub exactly once.
     */
    private boolean resumePending = false;
    Dialog privacyDialog;
    Dialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Base-class setup runs before setContentView, so the layout is inflated into the already
        // configured window.
        super.createWithFeaturesModeAndDefaults(savedInstanceState, FEATURES, 0, 0);
        StatusBarHelper.enableEdgeToEdge(this);
        setContentView(R.layout.activity_main);
        adPlaceholder2 = findViewById(R.id.ad_placeholder);
        View adLayout = findViewById(R.id.ad_layout);
        if (adPlaceholder2 != null && adLayout != null) {
            // Premium users never see the ad placeholder or the ad layout.
            if (AdUtils.isPremium(this)) {
                adPlaceholder2.setVisibility(View.GONE);
                adLayout.setVisibility(View.GONE);
            }
        }
        recyclerView = (RecyclerView) findViewById(R.id.cardList);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getApplicationContext().getString(R.string.app_name));
        setSupportActionBar(toolbar);
        darkTheme = AdUtils.getPreferences(MainActivity.this).getString(getString(R.string.settings_theme_global_key), "0").equals("1");
        needsThemeRefresh = true;
        // The toggle ties the toolbar's drawer icon to the drawer; syncState aligns the icon with
        // the drawer's current open or closed state.
        drawerToggle = new ActionBarDrawerToggle(this, getDrawerLayout(), toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        getDrawerLayout().addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // Created on the main thread, so refreshRunnable and the delayed loader dismissal run on
        // the UI thread.
        handler = new Handler();
        loadingView = findViewById(R.id.loadingIndicator);
        // on first launch, record the last ad time as three minutes ago
        if (getPrefs().getLong(lastTimeAdShown, defaultTime) == defaultTime) {
            getPrefs().edit().putLong(lastTimeAdShown, System.currentTimeMillis() - 3 * 60 * 1000).apply();
        }
        // Counts every creation of this activity; maybeShowRateUs requires the count to be above
        // zero.
        AdUtils.getPreferences(MainActivity.this).edit().putInt("APP_OPEN_TIME", AdUtils.getPreferences(MainActivity.this).getInt("APP_OPEN_TIME", 0) + 1).apply();
        // A stored value of 0 means "never recorded", so the first-entry time is written only once
        // and later creations keep it.
        if (AdUtils.getPreferences(MainActivity.this).getLong("APP_FIRST_ENTER_TIME", 0) == 0) {
            AdUtils.getPreferences(MainActivity.this).edit().putLong("APP_FIRST_ENTER_TIME", System.currentTimeMillis()).apply();
        }
        // RATE_US_CANCELED defaults to true when unset, so the menu items appear as soon as
        // RATE_US_SHOWN has been recorded, unless a cancel flag of false was stored.
        if (AdUtils.getPreferences(MainActivity.this).getBoolean("RATE_US_SHOWN", false) && AdUtils.getPreferences(this).getBoolean("RATE_US_CANCELED", true)) {
            addRateUsMenuItems();
        }
        // Four rate-us broadcast actions are routed to one RateUsReceiver bound to this activity;
        // it is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_rate_us_rated_clicked");
        filter.addAction("broadcast_rate_us_cancel_clicked");
        filter.addAction("broadcast_rate_us_low_rate_clicked");
        filter.addAction("broadcast_rate_dismissed");
        rateUsReceiver = new RateUsReceiver(this);
        ContextCompat.registerReceiver(this, rateUsReceiver, filter, Context.RECEIVER_EXPORTED);
        registerReorderReceiver();
        savedSetting = AdUtils.getCurrentSetting(MainActivity.this);
        // The billing hook is attached before the ad starter runs and the app-open ad manager is
        // created.
        initHmsBilling();
        consentHelper = new NoOpAdStarter();
        consentHelper.start(MainActivity.this);
        // Created last. It sets skipAdOnResume, so the onResume that follows creation shows no
        // app-open ad.
        createAppOpenAdManager();
    }

    private void createAppOpenAdManager() {
        adManager = new AppOpenAdManager(this);
        adManager.onCreate(this);
        skipAdOnResume = true;
    }

    @Override
    protected boolean shouldHideBanner() {
        return true;
    }

    @Override
    public void onLoadingStarted() {
        // Starts the base class consent flow when the app-open ad manager reports that loading has
        // begun.
        super.initConsent();
    }

    @Override
    public void onTimeout() {
        // Order matters: the loader is dismissed first, then the banner is set up, then the
        // rate-us conditions are checked.
        dismissLoader();
        loadBannerAd();
        maybeShowRateUs();
    }

    private void loadBannerAd() {
        hmsChecker = new DefaultAdProviderSelector();
        // Picks the banner path. AdProvider.HMS uses a NoOpAdBannerHandler in the ad_banner_fl
        // container; any other provider uses the base initAdBanner, unless ads are removed.
        if (hmsChecker.selectProvider(this) == AdProvider.HMS) {
            bannerAd = new NoOpAdBannerHandler();
            bannerAd.prepare(MainActivity.this);
            if (bannerAd.isEnabled()) {
                if (adPlaceholder2 != null) {
                    adPlaceholder2.setVisibility(View.GONE);
                }
                adContainer = findViewById(R.id.ad_banner_fl);
                if (adContainer != null) {
                    // Forces the container to the fixed banner height from getAdHeightPx before
                    // the banner is attached.
                    adContainer.getLayoutParams().height = getAdHeightPx();
                    adContainer.setVisibility(View.VISIBLE);
                    bannerAd.attachBanner(this, adContainer);
                }
            } else if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
            // Removed ads win over an enabled handler: the container is hidden even after a banner
            // was attached.
            if (AdUtils.isAdsRemoved(this) && adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
        } else {
            if (!AdUtils.isAdsRemoved(this)) {
                initAdBanner();
            }
        }
    }

    private void initHmsBilling() {
        billingClient = new PremiumActivityHook();
        billingClient.attach(this);
        // Registers an empty result callback and an empty event for the same product id payload,
        // so results reported through either are ignored here.
        billingClient.handleCallback(new Payload("com.sensors.hms.huawei.premium"), new ResultCallback() {
            @Override
            public void onResult(Payload payload) {
            }
        });
        billingClient.handleEvent(new Payload("com.sensors.hms.huawei.premium"), new Event() {
        });
    }

    /**
     * Static callback for the privacy options form; it opens the about dialog whatever FormError
     * it receives.
     */
    public static void onPrivacyOptionsDismissed(MainActivity activity, FormError payload) {
        activity.showAboutDialog();
    }

    private int getAdHeightPx() {
        // Converts 90 dp to pixels and rounds, e.g. density 2.0 gives 180 px and density 2.625
        // gives 236.25, rounded to 236.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90f, getResources().getDisplayMetrics()));
    }

    private void registerReorderReceiver() {
        IntentFilter filter = new IntentFilter();
        // Any broadcast with this action calls refreshSensors, which reloads the list now and
        // rebuilds the hub 500 ms later.
        filter.addAction("com.exatools.sensors.BROADCAST_REORDER_SENSORS");
        reorderReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshSensors();
            }
        };
        ContextCompat.registerReceiver(this, reorderReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A null result array ends handling early, which also skips the denial dialog below.
        if (grantResults == null) {
            return;
        }
        // Request 10001 refreshes audio, location and camera and redraws the list whenever any
        // result arrives, whether granted or not.
        if (grantResults.length > 0
                && requestCode == 10001) {
            sensorManager.updateAudioRate();
            sensorManager.resumeLocation();
            sensorManager.checkCamera(sensorAdapter);
            sensorAdapter.notifyDataSetChanged();
        } else if (grantResults.length > 0 && requestCode == 999 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sensorManager.updateAudioRate();
        } else if (requestCode == 9999) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sensorManager.resumeLocation();
                sensorAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 9998 || requestCode == 1006) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sensorAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 1007
                || requestCode == 1008
                || (requestCode >= 1050
                && requestCode <= 1149)
                || (requestCode >= 1100 && requestCode <= 1199)) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sensorManager.checkCamera(sensorAdapter);
            }
        }

        // Runs separately from the chain above, so any request whose first result was denied also
        // gets the dialog. For example, a denied 10001 still refreshes the sensors first and then
        // shows it.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // Stays true while the dialog is open; both buttons clear it.
                permissionDenied = true;
                String message = getString(R.string.not_enough_permissions);
                AlertDialog alert = new AlertDialog.Builder(MainActivity.this)
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.settings),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                        permissionDenied = false;
                                        // Opens this package's app details screen in system
                                        // settings, where the user can grant permissions by hand.
                                        Intent dialogIntent = new Intent();
                                        dialogIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        dialogIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                        dialogIntent.setData(Uri.parse("package:" + getPackageName()));
                                        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                        startActivity(dialogIntent);
                                        // Makes the next onResume call refreshSensors, so
                                        // permissions granted in settings are picked up by a
                                        // rebuilt hub.
                                        needsThemeRefresh = true;
                                    }
                                }).setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                        permissionDenied = false;
                                    }
                                }).create();

                alert.show();
                // Dialog buttons are only available once the dialog is shown, so they are
                // recoloured after show().
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                        ContextCompat.getColor(this, R.color.exa_primary_color));
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                        ContextCompat.getColor(this, R.color.exa_primary_color));
            }
        }
    }

    @Override
    protected void onPause() {
        if (sensorManager != null) {
            // Stops sensor updates while the activity is hidden; resumePending makes onResume
            // start the same hub again.
            sensorManager.stop();
            resumePending = true;
        }
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only tag-discovered NFC intents reach the hub. If reading the extra throws, the tag
        // stays null and null is passed on.
        if (intent != null
                && NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            Tag tag = null;
            try {
                tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            } catch (Exception e) {
            }
            sensorManager.onTagDiscovered(tag);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only premium users get the options menu, which holds the share-report item;
        // onPremiumUnlocked and onResume invalidate the menu so it appears after unlocking.
        if (AdUtils.isPremium(MainActivity.this)) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.shareReport) {
            shareSensorList();
        }
        return super.onOptionsItemSelected(item);
    }

    private void shareSensorList() {
        // Starts ShareReportTask: the loader is shown, the report is built off the UI thread, then
        // the share chooser opens.
        new ShareReportTask().execute();
    }

    private void showAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so only the OK button, handled by DismissListener, closes it.
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.about_message));
        builder.setPositiveButton(getString(R.string.premium_ok), new DismissListener());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void maybeShowRateUs() {
        // Non-premium users only. The first-entry time must exist and be more than 20 hours
        // (72,000,000 ms) old, the open count above zero, feature 16 enabled and RATE_US_SHOWN
        // still false. For example, a first entry 21 hours ago passes and one 19 hours ago does
        // not.
        if (!AdUtils.isPremium(MainActivity.this)) {
            if (AdUtils.getPreferences(MainActivity.this).getLong("APP_FIRST_ENTER_TIME", 0) != 0
                    && (System.currentTimeMillis() - AdUtils.getPreferences(MainActivity.this).getLong("APP_FIRST_ENTER_TIME", 0))
                    > TimeUnit.HOURS.toMillis(20)
                    && AdUtils.getPreferences(MainActivity.this).getInt("APP_OPEN_TIME", 0) > 0
                    && isFeature16Enabled()
                    && !AdUtils.getPreferences(MainActivity.this).getBoolean("RATE_US_SHOWN", false)) {
                // Calls shareApp("SIDEMENU") after 2000 ms, skipping the call if the activity is
                // finishing by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!MainActivity.this.isFinishing()) {
                            MainActivity.this.shareApp("SIDEMENU");
                        }
                    }
                }, 2000);
                // Written right away rather than inside the delayed run, so the check never passes
                // again even if the activity finished before the 2 s delay.
                AdUtils.getPreferences(MainActivity.this).edit().putBoolean("RATE_US_SHOWN", true).apply();
            }
        }
    }

    /**
     * AsyncTask whose pre and post steps run on the UI thread: onPreExecute shows the loader,
     * doInBackground builds the text, onPostExecute opens the share chooser.
     */
    private class ShareReportTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoader();
        }

        @Override
        protected String doInBackground(Void... params) {
            return buildReport(params);
        }

        /**
         * The report is the title line followed by one line per enabled sensor; with no enabled
         * sensors it is just the title and a newline.
         */
        protected String buildReport(Void... params) {
            ArrayList<InfoItem> sensors = SensorHub.getInstance(MainActivity.this)
                    .getEnabledSensors(MainActivity.this);
            StringBuilder sb = new StringBuilder();
            sb.append(MainActivity.this.getString(R.string.test_report_title));
            sb.append("\n");
            for (InfoItem item : sensors) {
                sb.append(item.describe(MainActivity.this));
                sb.append("\n");
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(String text) {
            shareReport(text);
        }

        protected void shareReport(String text) {
            String subject = getString(R.string.test_report_subject);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // setFlags replaces any flags set before it.
            sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(sendIntent,
                    getString(R.string.share_title)));
            // The loader is dismissed 1300 ms after the chooser is launched, on the main-thread
            // handler.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoader();
                }
            }, 1300);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 895 is the request code used when settings is opened from side menu item 1000. The
        // activity restarts only if the "Result" preference reads RESULT_OK by then; it was reset
        // to 0 when settings was opened.
        if (requestCode == 895
                && AdUtils.getPreferences(MainActivity.this).getInt("Result", 0) == Activity.RESULT_OK) {
            restartActivity();
        }
        // Every result is also forwarded to the billing hook, whatever the request code.
        if (billingClient != null) {
            billingClient.onActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Errors in the view and hub refresh are printed and swallowed, so the app-open ad logic
        // below still runs.
        try {
            View adPlaceholder = findViewById(R.id.ad_placeholder);
            View adLayout = findViewById(R.id.ad_layout);
            if (adPlaceholder != null && adLayout != null) {
                // For premium users this hides the ad views, rebuilds the side menu items, drops
                // item 994 and refreshes the options menu.
                if (AdUtils.isPremium(MainActivity.this)) {
                    adPlaceholder.setVisibility(View.GONE);
                    createSideMenuItems();
                    removeSideMenuItem(994);
                    MainActivity.this.invalidateOptionsMenu();
                    adLayout.setVisibility(View.GONE);
                }
            }
            // Re-binds the singleton hub to this activity, because the hub may be the same
            // instance an earlier activity used.
            SensorHub.getInstance(this).setActivity(this);
            // Three exclusive cases: a changed setting re-initialises and restarts; a changed
            // theme refreshes and restarts; otherwise the normal resume path restarts sensors and
            // reloads the adapter.
            if (!savedSetting.equals(AdUtils.getCurrentSetting(this))) {
                savedSetting = AdUtils.getCurrentSetting(this);
                MainActivity.this.initAppCompat();
                restartActivity();
            } else if (darkTheme != AdUtils.getPreferences(MainActivity.this).getString(getString(R.string.settings_theme_global_key), "0").equals("1")) {
                refreshSensors();
                restartActivity();
                // The cached flag is updated after the restart call, so it matches the preference
                // that triggered the restart.
                darkTheme = AdUtils.getPreferences(MainActivity.this).getString(getString(R.string.settings_theme_global_key), "0").equals("1");
            } else {
                if (needsThemeRefresh) {
                    refreshSensors();
                    needsThemeRefresh = false;
                }
                if (resumePending && sensorManager != null) {
                    sensorManager.start();
                    resumePending = false;
                }
                if (sensorAdapter != null) {
                    sensorAdapter.reload(MainActivity.this);
                }
                if (adapterDirty && sensorAdapter != null) {
                    sensorAdapter.notifyDataSetChanged();
                }
            }
            // The window keeps the screen on only while the KeepScreenOn preference is true;
            // otherwise the flag is cleared on every resume.
            if (AdUtils.getPreferences(MainActivity.this).getBoolean("KeepScreenOn", false)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An app-open ad is attempted only when the manager exists and this resume is not skipped.
        // If adManager.onResume returns true, the ad_container views are cleared.
        if (adManager != null && !skipAdOnResume && adManager.onResume(this)) {
            RelativeLayout adContainerFrameLayout = findViewById(R.id.ad_container);
            if (adContainerFrameLayout != null) {
                adContainerFrameLayout.removeAllViews();
            }
        }
        // Cleared on every resume, so a skip requested by a menu action or dialog covers only one
        // return.
        skipAdOnResume = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A rebuild still pending from refreshSensors must not reset the hub for a dead activity.
        handler.removeCallbacks(refreshRunnable);
        // Stopping the hub and unregistering the receivers is wrapped, so a failure is printed
        // instead of crashing teardown.
        try {
            if (sensorManager != null) {
                sensorManager.stopWithContext(MainActivity.this);
                sensorManager.unregisterBattery();
            }
            if (rateUsReceiver != null) {
                // Both receivers were registered in onCreate, so each is unregistered once here.
                unregisterReceiver(rateUsReceiver);
            }
            if (reorderReceiver != null) {
                unregisterReceiver(reorderReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyTheme() {
        // Both themes use white header text; they differ only in the toolbar, header and status
        // bar colour and in the list background.
        if (AdUtils.getPreferences(MainActivity.this).getString(getString(R.string.settings_theme_global_key), "0").equals("1")) {
            int themeColor = ContextCompat.getColor(this,
                    R.color.exa_dark_theme_primary_color);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(themeColor));
            recyclerView.setBackgroundColor(ContextCompat.getColor(this,
                    R.color.exa_dark_theme_dark_color));
            setSideMenuHeader(new SideMenuHeaderItem.Builder(this, R.drawable.ic_header_image, R.string.side_menu_header_text)
                    .setBackgroundColor(themeColor).setTextColor(Color.WHITE).build());
            applyStatusBarColor(themeColor);
        } else {
            int themeColor = ContextCompat.getColor(this, R.color.exa_primary_color);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(themeColor));
            recyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.exa_light_theme_light_color));
            setSideMenuHeader(new SideMenuHeaderItem.Builder(this,
                    R.drawable.ic_header_image, R.string.side_menu_header_text)
                    .setBackgroundColor(themeColor)
                    .setTextColor(Color.WHITE).build());
            applyStatusBarColor(themeColor);
        }
    }

    private void applyStatusBarColor(int color) {
        Window window = getWindow();
        // Translucent status must be cleared and system bar backgrounds enabled, otherwise
        // setStatusBarColor has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * The adapter reloads and the theme applies right away. The full hub and adapter rebuild
     * happens 500 ms later on handler.
     */
    private void refreshSensors() {
        try {
            if (sensorAdapter != null) {
                sensorAdapter.reload(MainActivity.this);
            }
            // The rebuild is delayed rather than run inline; onDestroy removes it, so a pending
            // rebuild never touches a destroyed activity.
            handler.postDelayed(refreshRunnable, 500);
            applyTheme();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void showLoader() {
        // No dialog is created while finishing, and while one exists another call does nothing.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            // A fullscreen dialog with a transparent background and the custom progress layout
            // that the user cannot cancel; it is released by dismissLoader.
            loadingDialog = new Dialog(this,
                    android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            loadingDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(R.layout.custom_progress_dialog);
            loadingDialog.show();
        }
    }

    @Override
    protected boolean shouldConfirmExit() {
        return true;
    }

    @Override
    protected void openPremium() {
        startActivity(new Intent(this, PremiumActivity.class));
    }

    protected void openPremiumFromMenu() {
        Intent intent = new Intent(MainActivity.this, PremiumActivity.class);
        startActivity(intent);
    }

    @Override
    protected void setupAdUi() {
        View adPlaceholder = findViewById(R.id.ad_placeholder);
        // The placeholder reserves the same 90 dp as the banner unless ads were removed; the base
        // setup runs after the height is fixed.
        if (adPlaceholder != null && !AdUtils.isAdsRemoved(this)) {
            adPlaceholder.getLayoutParams().height = getAdHeightPx();
        }
        super.setupAdUi();
    }

    @Override
    protected AdRequest createAdRequest() {
        return super.createAdRequest();
    }

    @Override
    public void onAdsSkipped() {
        showLoader();
    }

    @Override
    public void onInitComplete() {
        super.onInitComplete();
        // Both consent completion paths, onInitComplete and onCreateAds, notify the app-open ad
        // manager that the consent refresh finished.
        adManager.onConsentRefreshFinish(this);
    }

    @Override
    protected void onPremiumUnlocked() {
        super.onPremiumUnlocked();
        // The view changes and menu rebuild are posted to the UI thread before the views are
        // touched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View adPlaceholder = findViewById(R.id.ad_placeholder);
                View adLayout = findViewById(R.id.ad_layout);
                if (adPlaceholder != null && adLayout != null) {
                    if (AdUtils.isPremium(MainActivity.this)) {
                        adPlaceholder.setVisibility(View.GONE);
                        adLayout.setVisibility(View.GONE);
                    }
                }
                initSideMenu();
                MainActivity.this.invalidateOptionsMenu();
            }
        });
    }

    @Override
    protected String getStoreUrl() {
        return "market://search?q=pub:\"ExampleDev\"";
    }

    @Override
    public void onCreateAds() {
        super.onCreateAds();
        adManager.onConsentRefreshFinish(this);
    }

    @Override
    protected void onSideMenuItemClicked(int id) {
        super.onSideMenuItemClicked(id);
        // Items that open another screen set skipAdOnResume first, so coming back to this activity
        // does not show an app-open ad.
        switch (id) {
            case 994:
                skipAdOnResume = true;
                if (AdUtils.isAnalyticsEnabled(this, true)) {
                    Analytics.getInstance(MainActivity.this).sendEvent("Premium",
                            "MENU", "OPEN", 1L);
                }
                openPremiumFromMenu();
                break;
            case 995:
            case 1500:
                shareApp("SIDEMENU");
                break;
            case 1000:
                skipAdOnResume = true;
                Intent intent = new Intent(MainActivity.this,
                        SettingsActivity.class);
                intent.setPackage(MainActivity.this.getPackageName());
                // Launched for result with code 895. The "Result" preference is then reset to 0
                // with commit, which writes it at once, so onActivityResult restarts only when
                // RESULT_OK is stored again by the time the result arrives.
                startActivityForResult(intent, 895);
                AdUtils.getPreferences(MainActivity.this).edit().putInt("Result", 0).commit();
                break;
            case 1200:
                skipAdOnResume = true;
                break;
            case 1400:
                showPrivacyDialog();
                break;
        }
    }

    public void addRateUsMenuItems() {
        if (!AdUtils.isPremium(MainActivity.this)) {
            // Removing item 1400 first means repeated calls replace it rather than leave a stale
            // entry; the share item is put at 995.
            removeSideMenuItem(1400);
            SideMenuItem item = createPromoItemWithFlag(R.drawable.ic_star, R.string.side_menu_rate_us, true);
            addSideMenuItem(1400, item);
            SideMenuItem.Builder builder = SideMenuItem.Builder.forShare(MainActivity.this);
            builder.setPromo(false);
            item = builder.build();
            addSideMenuItem(995, item);
        }
    }

    @Override
    protected SideMenuHeaderItem createSideMenuHeaderItem() {
        // Uses the same dark-theme test and colours as applyTheme, so a header built here matches
        // one set there.
        String darkThemePref = AdUtils.getPreferences(this)
                .getString(getString(R.string.settings_theme_global_key), "0");
        boolean dark = darkThemePref.equals("1");
        int bg = dark
                ? ContextCompat.getColor(this, R.color.exa_dark_theme_primary_color)
                : ContextCompat.getColor(this, R.color.exa_primary_color);

        return new SideMenuHeaderItem.Builder(this, R.drawable.ic_header_image, R.string.side_menu_header_text)
                .setBackgroundColor(bg)
                .setTextColor(Color.WHITE)
                .build();
    }

    public void hideRateUsPrompt() {
        // Removes the share item that addRateUsMenuItems or createSideMenuItems placed at 995.
        removeSideMenuItem(995);
    }

    @Override
    protected SparseArray createSideMenuItems() {
        SparseArray views = super.createSideMenuItems();
        // Drops the base menu's item 1100, if present.
        if (views.indexOfKey(1100) >= 0) {
            views.remove(1100);
        }
        // Non-premium users get the promo item at 994; premium users get the share item at 995
        // only when feature 16 is enabled and RATE_US_CANCELED is true or unset.
        if (!AdUtils.isPremium(MainActivity.this)) {
            SideMenuItem.Builder builder = new SideMenuItem.Builder(this,
                    R.drawable.ic_promo, R.string.side_menu_promo);
            builder.setPromo(true);
            views.put(994, builder.build());
        } else {
            if (AdUtils.isPremium(MainActivity.this) && isFeature16Enabled()) {
                if (AdUtils.getPreferences(MainActivity.this).getBoolean("RATE_US_CANCELED", true)) {
                    SideMenuItem.Builder builder = SideMenuItem.Builder.forShare(this);
                    views.append(995, builder.build());
                }
            }
        }
        // Replaces the base entries at 1000, 1200 and 1300 with local settings, info and about
        // items. SparseArray keeps keys sorted, so their order follows the keys.
        views.remove(1000);
        views.remove(1200);
        views.remove(1300);
        SideMenuItem settings = new SideMenuItem.Builder(this, R.drawable.ic_settings, R.string.side_menu_settings).setPromo(true).build();
        views.append(1000, settings);
        SideMenuItem info = new SideMenuItem.Builder(this, R.drawable.ic_info, R.string.side_menu_info).build();
        views.append(1200, info);
        SideMenuItem about = new SideMenuItem.Builder(this, R.drawable.ic_about, R.string.side_menu_about).build();
        views.append(1300, about);
        return views;
    }

    @Override
    protected ToolbarConfig getConsentDelegate() {
        return ToolbarConfigFactory.create(this);
    }

    public void showPrivacyDialog() {
        // Set while the privacy dialog is open; the close button clears it after dismissing.
        skipAdOnResume = true;
        privacyDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        privacyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        privacyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        privacyDialog.setContentView(R.layout.privacy_dialog);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            VersionInfo info = MobileAds.getVersion();
            // The version text joins the package version name, an integer resource, the ads SDK
            // major.minor and a fixed suffix. For example, name 2.1, integer 5 and SDK 23.0 give
            // "2.1.5_23.0_8.3.0" after the version label.
            String version = info.getMajorVersion() + "."
                    + info.getMinorVersion();
            String data = getString(R.string.version)
                    + " "
                    + pInfo.versionName+"."+getResources().getInteger(R.integer.version)+"_"+version+"_8.3.0";
            TextView textViewVersion = (TextView) privacyDialog.findViewById(R.id.text_version);
            textViewVersion.setText(data);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        privacyDialog.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(privacyDialog != null) {
                    if(privacyDialog.isShowing()) {
                        privacyDialog.dismiss();
                        skipAdOnResume = false;
                    }
                }
            }
        });
        TextView long_privacy_policy_link = (TextView) privacyDialog.findViewById(R.id.long_privacy_policy_link);
        long_privacy_policy_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If no app handles the link, a toast shows the policy address instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/privacypolicy/?app=Sensors&dev=ExampleDev")));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(MainActivity.this, "There is a problem with your browser. Please visit https://privacy.example/privacypolicy to read privacy policy.", Toast.LENGTH_LONG).show();
                }
            }
        });
        long_privacy_policy_link.setPaintFlags(long_privacy_policy_link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        TextView short_privacy_policy_link = (TextView) privacyDialog.findViewById(R.id.short_privacy_policy_link);
        short_privacy_policy_link.setOnClickListener(new PrivacyLinkListener(this));
        short_privacy_policy_link.setPaintFlags(long_privacy_policy_link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        TextView contact = (TextView) privacyDialog.findViewById(R.id.contact_text);
        // The same string is shown underlined as the contact text and used as the email recipient.
        final String address = getResources().getString(R.string.send_logs);
        SpannableString content = new SpannableString(address);
        content.setSpan(new UnderlineSpan(), 0, address.length(), 0);
        contact.setText(content);
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body starts with a separator line, then the app name with version, the OS
                // release and the device model. If the package lookup fails, the version is left
                // out.
                String appInfo = "App: " + getString(R.string.app_name);
                String sysInfo = "Version: " + Build.VERSION.RELEASE;
                String modelInfo = "Model" + ": " + Build.MODEL;
                try {
                    PackageInfo pInfo = MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0);
                    appInfo += " v." + pInfo.versionName;
                } catch (Exception e) {
                }
                final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                String logsInfo = "\n\n--------------------------------------------------\n" + appInfo + "\n" + sysInfo + "\n" + modelInfo;
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.this.getString(R.string.app_name));
                emailIntent.putExtra(Intent.EXTRA_TEXT, logsInfo);
                // Sends through a chooser with an empty title, so the user picks the mail app.
                MainActivity.this.startActivity(Intent.createChooser(emailIntent, ""));
            }
        });

        privacyDialog.setCancelable(true);
        privacyDialog.show();
    }

    /**
     * Static helper that only dismisses the dialog it is given; which is not used.
     */
    public static void onDialogDismiss(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    protected void dismissLoader() {
        // The field is nulled even when the dialog was not showing, so the next showLoader builds
        // a fresh dialog.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            loadingDialog = null;
        }
    }

    public static void onPrivacyLinkClick(MainActivity activity, View view) {
        // When privacy options are required, the consent form is shown if a consent manager
        // exists, and nothing is shown without one. Otherwise the privacy policy opens through
        // AdUtils.
        if (AdUtils.isPrivacyOptionsRequired(activity)) {
            if (activity.getConsentManager() != null) {
                activity.getConsentManager().showPrivacyOptionsForm(new PrivacyOptionsDismissedListener(activity));
            }
            return;
        }
        AdUtils.showPrivacyPolicy(activity);
    }
}
