package app.model;

import com.android.billingclient.api.SkuDetails;

/** A product the store sells: its SKU and its price as the store shows it. */
public class Product {
    public final String sku;
    public final String price;

    public Product(SkuDetails details) {
        this.sku = details.getSku();
        this.price = details.getPrice();
    }
}
