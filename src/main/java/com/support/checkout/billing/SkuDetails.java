package com.support.checkout.billing;

import com.support.google.a.PaymentProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store lists it, read from the JSON the store answers: sku, price text,
 * currency code, title and description.
 */
public class SkuDetails implements PaymentProvider.ProductInfo {
    private final String sku;
    private final String price;
    private final String currency;
    private final String title;
    private final String description;

    SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.getString("productId");
        price = o.optString("price");
        currency = o.optString("price_currency_code");
        title = o.optString("title");
        description = o.optString("description");
    }

    @Override
    public String getId() {
        return sku;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * The price as the store's text gives it.
     */
    @Override
    public String getPrice() {
        return price;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    /**
     * A listed product has no order: null.
     */
    @Override
    public String getOrderId() {
        return null;
    }

    /**
     * A listed product has no purchase token: null.
     */
    @Override
    public String getToken() {
        return null;
    }

    /**
     * The store's listing does not name the package: null.
     */
    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + sku + " " + price + " " + currency;
    }
}
