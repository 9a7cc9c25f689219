/*
 * Offers the promo product and records its purchase. initialize connects a BillingClient, then
 * chains three callbacks: setup, the promo product query, and the owned-purchases query. Only the
 * last one sets promoAvailable and tells the listener. launchPromo depends on that state and on
 * the client and promoId that initialize stored, and it keeps the callback that onPurchasesUpdated
 * later reports to. The shared instance holds all of this state.
 */
package com.rennenia.applib.utils;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.f_2;

import java.util.Collections;
import java.util.List;

import app.config.AppConfig;
import app.utils.AdUtils;

/**
 * The premium promo: the promo product (PurchaseIds.getPromoId) is offered while the store lists
 * it and the account does not own it yet. Buying it stores the promo purchase.
 */
public class PurchaseHelper implements BillingClient.PurchasesUpdatedListener {

    public interface InitListener {
        void onInitialized(boolean success, int status);
    }

    public interface PurchaseActivityCallback {
        void onPromoClosed();

        void onPromoFailed(String msg);
    }

    /**
     * Created on the first getInstance call, so every caller shares one client and one promo
     * state.
     */
    private static PurchaseHelper instance;

    private Context context;
    private BillingClient client;
    private String promoId;
    private boolean promoAvailable;
    private PurchaseActivityCallback promoCallback;

    public static PurchaseHelper getInstance() {
        if (instance == null)
            instance = new PurchaseHelper();
        return instance;
    }

    /** Connects and looks the promo up; the listener hears once that is known. */
    public void initialize(Activity activity, final InitListener listener) {
        // The application context outlives the activity, and onPurchasesUpdated still needs it for
        // AdUtils.setPromoBought.
        context = activity.getApplicationContext();
        promoId = AppConfig.getInstance(context).getProductIds().getPromoId();
        client = new BillingClient(context, this);
        client.startConnection(new BillingClient.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // A failed setup reports false with its code and leaves promoAvailable at its
                // previous value.
                if (responseCode != BillingClient.OK) {
                    listener.onInitialized(false, responseCode);
                    return;
                }
                client.queryProductDetailsAsync(Collections.singletonList(promoId), new BillingClient.ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(int responseCode, final List<f_2> productDetails) {
                        // Purchases are queried inside the product callback, so both lists are at
                        // hand when availability is decided.
                        client.queryPurchasesAsync(new BillingClient.PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(int responseCode, List<String> productIds) {
                                // If the store returned the product and the account does not own
                                // it, the promo is available; an empty product list gives false
                                // even when the promo is not owned.
                                promoAvailable = !productDetails.isEmpty() && !productIds.contains(promoId);
                                listener.onInitialized(true, responseCode);
                            }
                        });
                    }
                });
            }
        });
    }

    public boolean isPromoAvailable() {
        return promoAvailable;
    }

    public void launchPromo(Activity activity, PurchaseActivityCallback callback) {
        // Until initialize has finished, promoAvailable is false, so the callback fails at once
        // and the client is not used.
        if (!promoAvailable) {
            callback.onPromoFailed("promo not available");
            return;
        }
        promoCallback = callback;
        client.launchBillingFlow(activity, promoId);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<String> productIds) {
        // Only an OK update that includes promoId counts as a promo purchase; any other code or
        // product list goes to onPromoFailed, with the code in the message.
        if (responseCode == BillingClient.OK && productIds.contains(promoId)) {
            AdUtils.setPromoBought(context, true);
            // Clearing the flag makes a later launchPromo fail fast instead of starting a second
            // purchase.
            promoAvailable = false;
            promoCallback.onPromoClosed();
        } else {
            promoCallback.onPromoFailed("purchase failed: " + responseCode);
        }
    }
}
