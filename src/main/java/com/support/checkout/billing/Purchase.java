package com.support.checkout.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it, once its signature is verified: the signed JSON and the
 * fields read from it.
 */
public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String sku;
    private final String token;

    Purchase(String itemType, String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.itemType = itemType;
        this.originalJson = json;
        sku = o.getString("productId");
        token = o.optString("purchaseToken");
    }

    /**
     * "inapp" or "subs".
     */
    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Purchase(type " + itemType + "): " + originalJson;
    }
}
