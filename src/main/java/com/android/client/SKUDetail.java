package com.android.client;

import com.support.google.a.PaymentProvider;

/**
 * A product as the store lists it, for the game: its sku, title, description, and the price
 * text with its currency code.
 */
public class SKUDetail {
    private final String sku;
    private final String title;
    private final String description;
    private final String price;
    private final String currency;

    /**
     * Each field is read once from info into a final field. The price is the store's text, not a
     * number to compute with.
     */
    public SKUDetail(PaymentProvider.ProductInfo info) {
        sku = info.getId();
        title = info.getTitle();
        description = info.getDescription();
        price = info.getPrice();
        currency = info.getCurrency();
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * For logs: sku, price and currency joined by single spaces.
     */
    @Override
    public String toString() {
        return sku + " " + price + " " + currency;
    }
}
