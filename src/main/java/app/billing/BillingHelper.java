package app.billing;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.f_2;

import java.util.Arrays;
import java.util.List;

import app.ads.SkuDetailsInfo;
import app.config.PurchaseIds;

/**
 * Play Billing for BaseActivity: connects, reports the setup result, the details of the three
 * products and the purchases already owned, and runs purchase flows. Every answer goes to the
 * Listener.
 */
public class BillingHelper implements BillingClient.PurchasesUpdatedListener {

    public interface Listener {
        void onSetupFinished(boolean result);

        void onPurchaseFinished(String sku, boolean status);

        void onPurchaseInfo(SkuDetailsInfo info);

        void onLoadingStarted();
    }

    public static class Builder {
        private final Activity activity;
        private final PurchaseIds purchaseIds;
        private Listener listener;

        public Builder(Activity activity, PurchaseIds purchaseIds) {
            this.activity = activity;
            this.purchaseIds = purchaseIds;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /** The helper connects at once. */
        public BillingHelper build() {
            BillingHelper helper = new BillingHelper(activity, purchaseIds, listener);
            helper.connect();
            return helper;
        }
    }

    private final Activity activity;
    private final PurchaseIds purchaseIds;
    private final Listener listener;
    // null while not connected
    private BillingClient client;
    // the product a started flow buys once the connection is set up
    private String pendingSku;
    private Activity flowActivity;
    private String flowSku;

    private BillingHelper(Activity activity, PurchaseIds purchaseIds, Listener listener) {
        this.activity = activity;
        this.purchaseIds = purchaseIds;
        this.listener = listener;
    }

    /**
     * BaseActivity calls this from onStart and, online, when a flow starts loading: connects
     * unless already connected.
     */
    public void ensureConnected() {
        if (client == null)
            connect();
    }

    /** BaseActivity calls this from onStop: ends the connection until the next ensureConnected(). */
    public void endConnection() {
        disconnect();
    }

    /** Drops the connection and any flow still waiting, so the next flow sets up afresh. */
    public void reset() {
        pendingSku = null;
        disconnect();
    }

    /** Buys premium (the paid product) once connected; see ensureConnected(). */
    public void startFlow(Activity activity) {
        start(activity, purchaseIds.getPaidId());
    }

    public void startAdblockFlow(Activity activity) {
        start(activity, purchaseIds.getAdblockId());
    }

    /**
     * Play delivers purchases to the listener; a screen opened from a purchase (a payment method
     * page) that comes back OK may have finished one there, so the purchases are queried again.
     */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && client != null)
            queryPurchases(client);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<String> productIds) {
        if (responseCode == BillingClient.OK) {
            for (String sku : productIds)
                listener.onPurchaseFinished(sku, true);
        } else {
            listener.onPurchaseFinished(flowSku, false);
        }
        flowSku = null;
    }

    private void start(Activity activity, String sku) {
        flowActivity = activity;
        pendingSku = sku;
        listener.onLoadingStarted();
    }

    /**
     * After setup the product details are asked for; then a waiting flow is launched, or else the
     * owned purchases are reported.
     */
    private void connect() {
        final BillingClient connection = new BillingClient(activity, this);
        client = connection;
        connection.startConnection(new BillingClient.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                listener.onSetupFinished(responseCode == BillingClient.OK);
                if (responseCode != BillingClient.OK)
                    return;

                queryDetails(connection);
                if (pendingSku != null) {
                    flowSku = pendingSku;
                    pendingSku = null;
                    connection.launchBillingFlow(flowActivity, flowSku);
                } else {
                    queryPurchases(connection);
                }
            }
        });
    }

    private void disconnect() {
        if (client != null) {
            client.endConnection();
            client = null;
        }
    }

    private void queryDetails(BillingClient connection) {
        List<String> ids = Arrays.asList(purchaseIds.getAdblockId(), purchaseIds.getPaidId(), purchaseIds.getPromoId());
        connection.queryProductDetailsAsync(ids, new BillingClient.ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(int responseCode, List<f_2> productDetails) {
                for (f_2 details : productDetails)
                    listener.onPurchaseInfo(new SkuDetailsInfo(details));
            }
        });
    }

    private void queryPurchases(BillingClient connection) {
        connection.queryPurchasesAsync(new BillingClient.PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(int responseCode, List<String> productIds) {
                for (String sku : productIds)
                    listener.onPurchaseFinished(sku, true);
            }
        });
    }
}
