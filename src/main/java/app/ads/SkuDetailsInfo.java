package app.ads;

public class SkuDetailsInfo {
    String title;
    String type;
    String description;
    String priceCurrencyCode;
    String price;
    String sku;
    String label;

    /**
     * Reads every value once here; the getters return these stored copies, not the billing
     * object's current values.
     */
    public SkuDetailsInfo(com.android.billingclient.api.f_2 d) {
        this.title = d.e();
        this.type = d.d();
        this.description = d.e();
        this.priceCurrencyCode = d.b().a();
        this.price = d.g();
        this.sku = d.a();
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
        return "SkuDetails:" + label;
    }

}
