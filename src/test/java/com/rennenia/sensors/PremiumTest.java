/*
 * Tests the premium purchase screen and how MainActivity reacts to an owned purchase, using
 * BillingClient's static test hooks to register a product or a purchase for the paid id from
 * AppConfig. openPremium and buy each run the main looper until it is idle, so billing callbacks
 * posted there have finished before the asserts. A test purchase counts only if it is set before
 * the step that checks for it: before the buy click, or before MainActivity is built.
 */
package com.rennenia.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.f_2;
import com.rennenia.sensors.activity.MainActivity;
import com.rennenia.sensors.activity.PremiumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.config.AppConfig;
import app.sidemenu.SideMenuAdapter;
import app.utils.AdUtils;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The paid product id is read from AppConfig for this test's application and is the id the
     * billing hooks register under.
     */
    private final String paidId = AppConfig.getInstance(app).getProductIds().getPaidId();

    /**
     * Builds and resumes the activity, then drains the main looper so the billing setup and
     * product query callbacks have updated the views.
     */
    private PremiumActivity openPremium() {
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Clicks the buy button, then drains the looper so the purchase result has been handled.
     */
    private void buy(PremiumActivity activity) {
        activity.findViewById(R.id.premium_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With only a product registered, the price label must show "$1.99" through the premium_price
     * format. A buy with no purchase must leave the app unpaid, with the buy button still shown
     * and the active marker hidden.
     */
    @Test
    public void buyingWithoutAStorePurchaseStaysUnpaid() {
        BillingClient.setTestProduct(app, new f_2(paidId, "Premium", "$1.99", "USD"));
        PremiumActivity activity = openPremium();
        assertEquals(activity.getString(R.string.premium_price, "$1.99"),
                ((TextView) activity.findViewById(R.id.premium_price)).getText().toString());

        buy(activity);

        assertFalse(AdUtils.isPremium(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.premium_buy).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.premium_active).getVisibility());
    }

    /**
     * The purchase is registered after the screen opens and before the click, so the buy flow must
     * find it, mark the app premium, show the active marker and hide the whole buy group.
     */
    @Test
    public void aTestSetPurchaseCompletesTheBuyFlow() {
        PremiumActivity activity = openPremium();
        BillingClient.setTestPurchase(app, paidId);

        buy(activity);

        assertTrue(AdUtils.isPremium(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.premium_active).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.premium_buy_group).getVisibility());
    }

    /**
     * With no active network, the buy click must open the wireless settings screen and leave the
     * app unpaid, even though a purchase is registered.
     */
    @Test
    public void offlineBuyOpensNetworkSettings() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PremiumActivity activity = openPremium();
        BillingClient.setTestPurchase(app, paidId);

        buy(activity);

        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(AdUtils.isPremium(activity));
    }

    /**
     * A purchase registered before MainActivity starts must be picked up during billing setup. The
     * app must show no purchase_warning dialog, collapse the ad anchor to height 0, hide the ad
     * layout, list no side menu entry with id 994 and still offer shareReport in the toolbar.
     */
    @Test
    public void mainActivityUnlocksAPurchaseFoundAtBillingSetup() {
        BillingClient.setTestPurchase(app, paidId);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog == null || !activity.getString(R.string.purchase_warning)
                .equals(String.valueOf(shadowOf(dialog).getMessage())));
        assertTrue(AdUtils.isPremium(activity));
        assertEquals(0, activity.findViewById(R.id.ad_anchor).getLayoutParams().height);
        assertEquals(View.GONE, activity.findViewById(R.id.ad_layout).getVisibility());
        SideMenuAdapter menu = (SideMenuAdapter) ((HeaderViewListAdapter)
                ((ListView) activity.findViewById(R.id.side_menu)).getAdapter()).getWrappedAdapter();
        for (int i = 0; i < menu.getCount(); i++)
            assertTrue(menu.getItemId(i) != 994);
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.shareReport));
    }
}
