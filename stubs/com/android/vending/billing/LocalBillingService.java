/*
 * Stand-in for the store's billing service (no store app here), handed in as the bound binder by
 * the host (the example's runner, a test). It answers unpaid: it owns no purchase and its buy
 * screen comes back cancelled, unless a test's own call sets a purchase, signed with that test's
 * own key. The products it lists are the ones it is given: sku, price text and currency.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalBillingService extends IInAppBillingService.Stub {
    /**
     * The action of the buy screen's intent, which carries the extras "sku" and "type".
     */
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    /** sku -> type and details JSON */
    private final Map<String, String[]> products = new LinkedHashMap<>();
    /** sku -> type, purchase JSON, signature, token */
    private final Map<String, String[]> purchases = new LinkedHashMap<>();
    private int buyRequests;

    public LocalBillingService(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Lists a product of a type ("inapp" or "subs").
     */
    public synchronized void addProduct(String type, String sku, String price, String currency) throws JSONException {
        JSONObject details = new JSONObject().put("productId", sku).put("type", type)
                .put("price", price).put("price_currency_code", currency);
        products.put(sku, new String[]{type, details.toString()});
    }

    /**
     * A purchase of the caller's making (JSON with "productId" and "purchaseToken", and its
     * signature): the store holds it as owned until it is consumed, and its buy screen for that
     * sku answers with it.
     */
    public synchronized void setPurchase(String type, String purchaseJson, String signature) throws JSONException {
        JSONObject purchase = new JSONObject(purchaseJson);
        purchases.put(purchase.getString("productId"),
                new String[]{type, purchaseJson, signature, purchase.optString("purchaseToken")});
    }

    public synchronized boolean owns(String sku) {
        return purchases.containsKey(sku);
    }

    /**
     * What the buy screen of this intent gives back to the activity that started it: the set
     * purchase of its sku, else "cancelled".
     */
    public synchronized Instrumentation.ActivityResult answer(Intent buyIntent) {
        String[] purchase = purchases.get(buyIntent.getStringExtra("sku"));
        if (purchase == null || !purchase[0].equals(buyIntent.getStringExtra("type")))
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", USER_CANCELED));
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", OK)
                .putExtra("INAPP_PURCHASE_DATA", purchase[1])
                .putExtra("INAPP_DATA_SIGNATURE", purchase[2]));
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String[] product = products.get(sku);
            if (product != null && product[0].equals(type))
                details.add(product[1]);
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        String[] product = products.get(sku);
        if (product == null || !product[0].equals(type)) {
            answer.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
            return answer;
        }
        Intent screen = new Intent(ACTION_PURCHASE).setPackage("com.android.vending")
                .putExtra("sku", sku).putExtra("type", type);
        answer.putInt("RESPONSE_CODE", OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, ++buyRequests, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();
        for (String[] purchase : purchases.values()) {
            if (purchase[0].equals(type)) {
                data.add(purchase[1]);
                signatures.add(purchase[2]);
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> entry : purchases.entrySet()) {
            if ("inapp".equals(entry.getValue()[0]) && entry.getValue()[3].equals(purchaseToken)) {
                purchases.remove(entry.getKey());
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }
}
