/*
 * Looks up the three product ids once, in the constructor, so the getters only return stored
 * strings and never read resources again.
 */
package app.config;

import android.content.Context;

import app.R;

/**
 * The store product ids of the three purchases, from resources.
 */
public class PurchaseIds {
    private final String adblockId;
    private final String paidId;
    private final String promoId;

    public PurchaseIds(Context context) {
        adblockId = context.getString(R.string.config_adblock_id);
        paidId = context.getString(R.string.config_paid_id);
        promoId = context.getString(R.string.config_promo_id);
    }

    public String getAdblockId() {
        return adblockId;
    }

    /**
     * BillingHelper buys this id in startFlow and also asks Play for its details.
     */
    public String getPaidId() {
        return paidId;
    }

    public String getPromoId() {
        return promoId;
    }
}
