/*
 * Launches MainActivity under Robolectric from a launcher intent, idles the main looper, then
 * inspects shown dialogs, the ad_anchor view and the banner_container to check the app-open
 * loader, the banner and the rotating house banners. The controller field holds the running
 * activity so finish can stop it after each test. It can also stop it midway, as the premium test
 * does between its two launches. House banners arrive from a timer, so houseBanner mixes real
 * sleeps with looper idles, while idleFor moves Robolectric's clock to trigger rotation.
 */
package com.rennenia.sensors;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.rennenia.sensors.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.config.AppConfig;
import app.utils.AdUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app-open ad, the banner and the house banners over the ads stand-in, which never fills. */
@RunWith(RobolectricTestRunner.class)
// so the house banners' System.currentTimeMillis reads Robolectric's clock, which idleFor moves on
@Config(instrumentedPackages = "app.ads.")
public class AdsTest {
    /**
     * Robolectric's application, whose shared preferences AdUtils reads and whose shadow controls
     * activity resolution.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    /**
     * setup() runs the activity from create through resume. The extra idle runs whatever the
     * activity posted to the main thread during that, such as the loader or ad requests.
     */
    private MainActivity start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Kept in the field so finish can tear this activity down, including when a test launches
        // twice.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    @After
    public void finish() {
        // stops the house banners' timer
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    /**
     * Returns the first shown dialog that holds a ProgressBar anywhere in its view tree, or null
     * if none does. ShadowDialog lists dialogs that were shown even after they close, which lets a
     * test find the loader and then check it is no longer showing.
     */
    private static Dialog loader() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (find(dialog.getWindow().getDecorView(), ProgressBar.class) != null) return dialog;
        }
        return null;
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match in child order, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The house banner's image, once the rotation timer has handed it to the main thread. */
    private static ImageView houseBanner(MainActivity activity, Integer notResId) throws InterruptedException {
        // Up to 100 rounds of a 50 ms real sleep, about 5 s in all. Each round idles the looper so
        // tasks posted from the timer's thread run. With notResId null any image is accepted,
        // because Integer.equals(null) is false. Otherwise it waits for an image from a different
        // resource.
        ViewGroup container = activity.findViewById(R.id.banner_container);
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idle();
            ImageView banner = find(container, ImageView.class);
            if (banner != null && !Integer.valueOf(resId(banner)).equals(notResId)) return banner;
            Thread.sleep(50);
        }
        // After the last round, returns whatever is there, possibly null or the old image, and
        // leaves the verdict to the caller's assertion.
        return find(container, ImageView.class);
    }

    private static int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void loaderShowsUntilTheAppOpenAdFailsToFill() {
        MainActivity activity = start();

        // A stored time above the default 0 shows that the first start recorded the app-open
        // attempt.
        assertTrue(AdUtils.getPrefs(app).getLong("ADS_APP_OPEN_TIME", 0) > 0);
        Dialog loader = loader();
        assertNotNull("loader shown", loader);
        // closed by the no-fill, well before the 12 s timeout
        assertFalse(loader.isShowing());
        ViewGroup anchor = activity.findViewById(R.id.ad_anchor);
        assertTrue("banner requested after the loader", anchor.getChildAt(0) instanceof AdView);
    }

    @Test
    public void houseBannersReplaceTheUnfilledBannerRotateAndOpenTheirLink() throws Exception {
        MainActivity activity = start();
        // Drops the startup logs so the later scan for the click event sees only what follows.
        ShadowLog.clear();

        ImageView first = houseBanner(activity, null);
        assertNotNull("house banner shown", first);
        assertEquals(View.VISIBLE, first.getVisibility());
        int firstImage = resId(first);

        // Advances the clock that the instrumented app.ads classes read, so the rotation interval
        // counts as elapsed. houseBanner then waits for an image other than firstImage.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(27));
        ImageView next = houseBanner(activity, firstImage);
        assertNotEquals("rotated after 27 s", firstImage, resId(next));

        next.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The expected link depends on which banner is up: ic_promo opens paid_app_url, and any
        // other image opens store_url.
        String link = resId(next) == R.drawable.ic_promo ? app.getString(R.string.paid_app_url) : app.getString(R.string.store_url);
        assertEquals(link, opened.getDataString());
        boolean sent = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            sent |= item.msg.startsWith("ExaAds / BannerClick / ");
        }
        assertTrue("click event sent", sent);
    }

    @Test
    public void placeholderOpensTheStoreOrSaysItIsMissing() {
        MainActivity activity = start();
        View placeholder = activity.findViewById(R.id.placeholder);
        placeholder.performClick();
        assertEquals("market://search?q=pub:\"ExampleDev\"", shadowOf(activity).getNextStartedActivity().getDataString());
        // From here startActivity fails for intents no activity resolves, so the second click
        // takes the branch that toasts google_play_missing.
        shadowOf((Application) app).checkActivities(true);
        placeholder.performClick();
        assertEquals(app.getString(R.string.google_play_missing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerHidesTheAdAnchorWhileOpen() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        View anchor = activity.findViewById(R.id.ad_anchor);

        // Opened without animation. The idle lets the drawer listener apply the visibility change.
        drawer.openDrawer(Gravity.START, false);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.INVISIBLE, anchor.getVisibility());

        drawer.closeDrawer(Gravity.START, false);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, anchor.getVisibility());
    }

    @Test
    public void premiumGetsNoLoaderBannerOrHouseBanners() throws Exception {
        // The billing flow restores the purchase on the first start and stores it.
        BillingClient.setTestPurchase(app, AppConfig.getInstance(app).getProductIds().getPaidId());
        start();
        finish();
        assertTrue(AdUtils.isPremium(app));
        // Clears the shown-dialog list so a loader from the first launch cannot satisfy the null
        // check below.
        ShadowDialog.reset();

        MainActivity activity = start();
        // Gives work from other threads 300 ms of real time to post to the main thread before the
        // idle, so that anything which would show up is there before the absence checks.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();

        assertNull("no loader", loader());
        ViewGroup container = activity.findViewById(R.id.banner_container);
        assertEquals("no house banners", 0, container.getChildCount());
        View anchor = activity.findViewById(R.id.ad_anchor);
        // For premium users the anchor is collapsed to zero height rather than removed.
        assertEquals(0, anchor.getLayoutParams().height);
    }
}
