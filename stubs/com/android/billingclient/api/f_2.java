// Stand-in for Google Play Billing's product details (the name the app's code knows them by):
// Play Billing is not served here, so nothing but BillingClient's test catalogue makes these.
package com.android.billingclient.api;

/** One product as the store lists it: id, title and its one-time price. */
public final class f_2 {
    private final String productId;
    private final String title;
    private final String price;
    private final Offer offer;

    public f_2(String productId, String title, String price, String priceCurrencyCode) {
        this.productId = productId;
        this.title = title;
        this.price = price;
        this.offer = new Offer(priceCurrencyCode);
    }

    /** The product id. */
    public String a() {
        return productId;
    }

    /** The one-time purchase offer. */
    public Offer b() {
        return offer;
    }

    /**
     * The id the app files these details under (SkuDetailsInfo keeps it as its type and
     * BaseActivity matches it against its product ids): the product id.
     */
    public String d() {
        return productId;
    }

    /** The title. */
    public String e() {
        return title;
    }

    /** The formatted price, for example "$1.99". */
    public String g() {
        return price;
    }

    public static final class Offer {
        private final String priceCurrencyCode;

        Offer(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
        }

        /** The ISO 4217 currency code of the price. */
        public String a() {
            return priceCurrencyCode;
        }
    }
}
