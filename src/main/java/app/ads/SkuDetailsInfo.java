/*
 * Holds string fields copied once, at construction, from a billing-library details object; the
 * getters expose the currency code, type and price.
 */
package app.ads;

public class SkuDetailsInfo {
    String title;
    String type;
    String description;
    String priceCurrencyCode;
    String price;
    String sku;
    String label;

    public SkuDetailsInfo(com.android.billingclient.api.f_2 details) {
        this.title = details.e();
        this.type = details.d();
        this.description = details.e();
        this.priceCurrencyCode = details.b().a();
        this.price = details.g();
        this.sku = details.a();
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        // The constructor leaves label unset, so this prints "SkuDetails:null" until code in the
        // package assigns it.
        return "SkuDetails:" + label;
    }

}
