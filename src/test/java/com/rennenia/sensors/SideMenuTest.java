/*
 * Drives MainActivity under Robolectric through its side drawer, menu rows, dialogs, share
 * intents, back handling and the premium share report. Each test calls start() to build the
 * activity and idle the main looper, and finish() tears it down after the test. The helpers find
 * the adapter behind the list's header wrapper and locate a row by item id. They then build and
 * click that row's view and read the next intent the activity started. started() consumes one
 * queued intent per call, so a test that checks several entries reads exactly one intent after
 * each click, in order.
 */
package com.rennenia.sensors;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.BillingClient;
import com.rennenia.sensors.activity.MainActivity;
import com.rennenia.sensors.activity.PremiumActivity;
import com.rennenia.sensors.activity.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import app.ads2.SensorHub;
import app.config.AppConfig;
import app.dialog.ExitDialog;
import app.sensors.InfoItem;
import app.sidemenu.SideMenuAdapter;
import app.utils.AdUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The side menu, its dialogs, share, rate-us, back and the premium share report. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {
    /**
     * Application context used for string, colour and integer lookups, preferences and
     * system-service shadows.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept so finish() can drive the lifecycle to destroy; null means no activity is running.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * setup() runs the activity through create, start and resume, and the one-second idle lets
     * callbacks posted during startup run before any assertion.
     */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(1000);
    }

    /**
     * Runs after every test, and the premium test also calls it itself to restart the activity.
     */
    @After
    public void finish() {
        // The null check covers a test whose start() never ran, and clearing the field keeps a
        // later call from destroying the same controller twice.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task due within that window.
     */
    private void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the drawer's slide to its end, as drawing frames would. */
    private DrawerLayout settledDrawer() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        idle(1000);
        // The idle before gives the open or close time to begin; computeScroll then moves the
        // slide forward without drawn frames, and the short idle after lets the drawer's state
        // settle before isDrawerOpen is read.
        drawer.computeScroll();
        idle(10);
        return drawer;
    }

    private SideMenuAdapter menu() {
        ListView list = activity.findViewById(R.id.side_menu);
        // The list carries one header view, so getAdapter returns a HeaderViewListAdapter;
        // unwrapping it gives positions that start at the first entry rather than at the header.
        return (SideMenuAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Linear search over the adapter's item ids, returning -1 when the id is absent. With ids 994,
     * 1000, 1200, 1300, 1400, position(1200) is 2, and the rate-us test relies on the -1 to prove
     * an entry was removed.
     */
    private int position(int id) {
        for (int i = 0; i < menu().getCount(); i++) {
            if (menu().getItemId(i) == id) return i;
        }
        return -1;
    }

    /**
     * Builds a fresh row view for the given id from the adapter, parented to the side menu list.
     */
    private View row(int id) {
        return menu().getView(position(id), null, (ViewGroup) activity.findViewById(R.id.side_menu));
    }

    private void click(int id) {
        // Clicking the built row fires its own click listener, and the 10 ms idle lets any posted
        // dialog or intent work run.
        row(id).performClick();
        idle(10);
    }

    private Intent started() {
        // Pops the next started intent, or returns null when none is queued; the premium test
        // polls on that null.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertChooserSends(String text) {
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The actual text is passed as the failure message, so a mismatch shows what was sent.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains(text));
    }

    @Test
    public void toggleOpensDrawerWithEntriesUnderHeader() {
        start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Clicks every ImageButton child of the toolbar, which includes the navigation button
            // that toggles the drawer.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(settledDrawer().isDrawerOpen(Gravity.START));

        ListView list = activity.findViewById(R.id.side_menu);
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(app.getString(R.string.side_menu_header_text),
                ((TextView) activity.findViewById(R.id.header_title)).getText().toString());
        long[] ids = new long[menu().getCount()];
        for (int i = 0; i < ids.length; i++) ids[i] = menu().getItemId(i);
        // Comparing the Arrays.toString forms gives a readable failure; the default menu has no
        // 995 share entry.
        assertEquals(Arrays.toString(new long[]{994, 1000, 1200, 1300, 1400}), Arrays.toString(ids));

        View settings = row(1000);
        assertEquals(app.getString(R.string.side_menu_settings),
                ((TextView) settings.findViewById(R.id.side_menu_item_title)).getText().toString());
        // getCreatedFromResId checks that the row icon came from the settings drawable.
        assertEquals(R.drawable.ic_settings, shadowOf(((android.widget.ImageView)
                settings.findViewById(R.id.side_menu_item_icon)).getDrawable()).getCreatedFromResId());
        // highlighted rows (994 premium, 1000 settings) stand out from the plain ones
        int promo = ContextCompat.getColor(app, R.color.side_menu_promo_background);
        assertEquals(promo, ((ColorDrawable) row(994).getBackground()).getColor());
        assertNotEquals(promo, ((ColorDrawable) row(1200).getBackground()).getColor());
    }

    @Test
    public void premiumEntryOpensPremiumScreen() {
        start();
        click(994);
        assertEquals(PremiumActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void shareEntrySharesStoreLink() {
        start();
        // The 995 share entry is absent from the default menu, so the rate-us items are inserted
        // first to make it clickable.
        activity.addRateUsMenuItems();
        click(995);
        assertChooserSends(app.getString(R.string.store_url));
    }

    @Test
    public void settingsEntryOpensSettingsForResult() {
        start();
        click(1000);
        ShadowActivity.IntentForResult result = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), result.intent.getComponent().getClassName());
        // The settings screen must be started for a result with request code 895.
        assertEquals(895, result.requestCode);
    }

    @Test
    public void infoEntryOpensStoreOrNetworkSettingsOrStoreError() {
        start();
        click(1200);
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // First click, with default shadows: the intent resolves, so a store search intent starts.
        assertEquals("market://search?q=pub:\"ExampleDev\"", store.getDataString());

        // With checkActivities(true), an intent with no resolving activity fails, so the second
        // click shows the store-missing error dialog instead.
        shadowOf((Application) app).checkActivities(true);
        click(1200);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.store_missing), shadowOf(error).getMessage().toString());

        // Third click: with no active network and activity checks off, the entry opens wireless
        // settings.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf((Application) app).checkActivities(false);
        click(1200);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, started().getAction());
    }

    @Test
    public void aboutEntryShowsAppNameAndLinks() {
        start();
        click(1300);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.app_name), shadowOf(about).getTitle().toString());
        assertTrue(shadowOf(about).getItems().length > 0);
        // Clicking the first link item must start a view intent.
        shadowOf(about).clickOnItem(0);
        assertEquals(Intent.ACTION_VIEW, started().getAction());
    }

    @Test
    public void privacyEntryShowsVersionCloseAndLinks() {
        start();
        click(1400);
        Dialog privacy = ShadowDialog.getLatestDialog();
        String version = ((TextView) privacy.findViewById(R.id.text_version)).getText().toString();
        // The version text is the version label, then "1.0." and the version integer resource,
        // then "_", and it ends in "_8.3.0"; with an integer of 7 it would start "<label> 1.0.7_".
        assertTrue(version, version.startsWith(app.getString(R.string.version) + " 1.0."
                + app.getResources().getInteger(R.integer.version) + "_"));
        assertTrue(version, version.endsWith("_8.3.0"));

        privacy.findViewById(R.id.long_privacy_policy_link).performClick();
        assertTrue(started().getDataString().startsWith("https://privacy.example/privacypolicy/"));
        // no privacy options required here: the short link opens the policy
        privacy.findViewById(R.id.short_privacy_policy_link).performClick();
        assertEquals(AppConfig.getInstance(app).getPrivacyUrl(), started().getDataString());
        privacy.findViewById(R.id.contact_text).performClick();
        // The contact click starts a chooser wrapping the mail intent, whose first recipient is
        // the send_logs string.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.send_logs), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("App: " + app.getString(R.string.app_name) + " v.1.0")
                && body.contains("Version: " + Build.VERSION.RELEASE) && body.contains("Model: " + Build.MODEL));

        privacy.findViewById(R.id.dialog_close).performClick();
        assertFalse(privacy.isShowing());
    }

    @Test
    public void rateUsBroadcastsAddAndDropRateEntries() {
        start();
        // The cancel broadcast re-adds the rate entries: the 1400 row now shows the rate-us title
        // and the 995 share entry appears.
        activity.sendBroadcast(new Intent("broadcast_rate_us_cancel_clicked"));
        idle(10);
        assertEquals(app.getString(R.string.side_menu_rate_us),
                ((TextView) row(1400).findViewById(R.id.side_menu_item_title)).getText().toString());
        assertTrue(position(995) >= 0);

        activity.sendBroadcast(new Intent("broadcast_rate_us_rated_clicked"));
        idle(10);
        // The rated broadcast stores RATE_US_CANCELED as false; the default of true makes a
        // missing key fail. It also removes the 995 entry.
        assertFalse(AdUtils.getPreferences(app).getBoolean("RATE_US_CANCELED", true));
        assertEquals(-1, position(995));
    }

    @Test
    public void backClosesDrawerThenAsksForSecondPress() {
        start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation so the first back press meets an open drawer.
        drawer.openDrawer(Gravity.START, false);
        // Back sequence: the first press only closes the drawer, the second shows a toast, and the
        // third finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(settledDrawer().isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());

        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(app.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksExitDialogWhenRemoteFlagIsOn() {
        // Feat is written to default preferences before start so the activity reads it at launch,
        // and commit makes the write land before that.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("Feat", 2).commit();
        start();
        activity.getOnBackPressedDispatcher().onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog);
        assertFalse(activity.isFinishing());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void premiumShareReportSendsEachCardThenClosesLoader() throws Exception {
        // Records a purchase of the paid product; the first start and finish cycle lets the app
        // pick it up, and isPremium confirms that before the activity restarts.
        BillingClient.setTestPurchase(app, AppConfig.getInstance(app).getProductIds().getPaidId());
        start();
        finish();
        assertTrue(AdUtils.isPremium(app));
        start();

        shadowOf(activity).clickMenuItem(R.id.shareReport);
        Intent chooser = null;
        // Polls up to 50 times, sleeping 50 ms of real time and idling the looper each pass, about
        // 2.5 s at most, for work that runs off the main looper.
        for (int i = 0; i < 50 && chooser == null; i++) {
            Thread.sleep(50);
            idle(10);
            chooser = started();
        }
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String report = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(report, report.startsWith(app.getString(R.string.test_report_title) + "\n"));
        // The report must include the description of the first enabled sensor.
        assertTrue(report, report.contains(((InfoItem) SensorHub.getInstance(activity).getEnabledSensors(activity).get(0)).describe(activity)));
        Dialog loader = ShadowDialog.getLatestDialog();
        // The loader is still showing when the chooser starts, and it closes within 1.3 s of
        // looper time.
        assertTrue(loader.isShowing());
        idle(1300);
        assertFalse(loader.isShowing());
    }
}
