// Stand-in for Google Play Billing's BillingClient, which is not served here. It answers unpaid:
// there is no store behind it, so it lists no product, finds no purchase and no purchase flow
// completes, except what a test's own call (setTestProduct, setTestPurchase) sets for its
// application. Callbacks arrive on the main thread, as the library delivers them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class BillingClient {
    public static final int OK = 0;
    public static final int ITEM_UNAVAILABLE = 4;

    public interface BillingClientStateListener {
        void onBillingSetupFinished(int responseCode);
    }

    public interface ProductDetailsResponseListener {
        void onProductDetailsResponse(int responseCode, List<f_2> productDetails);
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(int responseCode, List<String> productIds);
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<String> productIds);
    }

    // what tests set, per application (a test run gets a fresh application)
    private static final Map<Context, Map<String, f_2>> testProducts = new WeakHashMap<>();
    private static final Map<Context, Set<String>> testPurchases = new WeakHashMap<>();

    private final Context app;
    private final PurchasesUpdatedListener purchasesListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ended;

    public BillingClient(Context context, PurchasesUpdatedListener purchasesListener) {
        this.app = context.getApplicationContext();
        this.purchasesListener = purchasesListener;
    }

    /** Tests only: the store lists these product details. */
    public static void setTestProduct(Context context, f_2 details) {
        Map<String, f_2> products = testProducts.get(context.getApplicationContext());
        if (products == null) {
            products = new HashMap<>();
            testProducts.put(context.getApplicationContext(), products);
        }
        products.put(details.a(), details);
    }

    /** Tests only: the account owns productId, and a purchase flow for it completes. */
    public static void setTestPurchase(Context context, String productId) {
        Set<String> purchases = testPurchases.get(context.getApplicationContext());
        if (purchases == null) {
            purchases = new HashSet<>();
            testPurchases.put(context.getApplicationContext(), purchases);
        }
        purchases.add(productId);
    }

    public void startConnection(final BillingClientStateListener listener) {
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(OK);
            }
        });
    }

    /** No callback of this client arrives after this. */
    public void endConnection() {
        ended = true;
    }

    public void queryProductDetailsAsync(List<String> productIds, final ProductDetailsResponseListener listener) {
        final List<f_2> details = new ArrayList<>();
        Map<String, f_2> products = testProducts.get(app);
        for (String id : productIds) {
            if (products != null && products.containsKey(id))
                details.add(products.get(id));
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(OK, details);
            }
        });
    }

    public void queryPurchasesAsync(final PurchasesResponseListener listener) {
        final List<String> owned = new ArrayList<>();
        if (testPurchases.get(app) != null)
            owned.addAll(testPurchases.get(app));
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(OK, owned);
            }
        });
    }

    /**
     * Opens the purchase flow for productId; its outcome goes to the PurchasesUpdatedListener.
     * Without a store it completes only for a purchase that a test set.
     */
    public void launchBillingFlow(Activity activity, final String productId) {
        final List<String> bought = new ArrayList<>();
        if (testPurchases.get(app) != null && testPurchases.get(app).contains(productId))
            bought.add(productId);
        deliver(new Runnable() {
            @Override
            public void run() {
                purchasesListener.onPurchasesUpdated(bought.isEmpty() ? ITEM_UNAVAILABLE : OK, bought);
            }
        });
    }

    private void deliver(final Runnable callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ended)
                    callback.run();
            }
        });
    }
}
