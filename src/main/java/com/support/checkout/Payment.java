/*
 * Connects a configured catalogue of billable items to an in-app billing helper and reports every
 * outcome through a PaymentListener. init must run first: it builds the helper, waits for its
 * asynchronous setup, queries prices and owned purchases, and only then sets the ready flag, the
 * price JSON and the per-id detail cache. pay, consume and getProduct depend on that cached
 * inventory and those details. A file-cache key holds the id of a checkout in flight, so
 * consume(-1) can settle it later if the purchase callback never arrived.
 */
package com.support.checkout;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.android.cache.FileCache;
import com.android.common.SdkLog;
import com.support.checkout.billing.BillingHelper;
import com.support.checkout.billing.BillingResult;
import com.support.checkout.billing.Inventory;
import com.support.checkout.billing.Purchase;
import com.support.checkout.billing.SkuDetails;
import com.support.google.analytics.AnalyticsManager;
import com.support.google.AppConfig.BillInfo;
import com.support.google.a.PaymentListener;
import com.support.google.a.PaymentProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class Payment implements PaymentProvider {
    /**
     * Held weakly so the provider never keeps a finished activity alive; onResume replaces it with
     * the current one.
     */
    private WeakReference<Activity> activityRef;
    private BillingHelper billingHelper;
    private BillInfo billInfo;
    private boolean ready;
    /**
     * Stays "{}" until a successful inventory query replaces it, so getConfig always returns valid
     * JSON.
     */
    private String billPrices = "{}";
    /**
     * Assigned from the query callback even when the query fails, so it may hold a partial result
     * or null; consume then fails through its catch.
     */
    private Inventory inventory;

    /**
     * Keyed by the numeric form of each billInfo item key; filled only for items whose details the
     * inventory returned.
     */
    private SparseArray<SkuDetails> skuDetailsById = new SparseArray<>();

    @Override
    public void init(final Activity activity, BillInfo billInfo, final PaymentListener listener) {
        if (listener == null) {
            throw new RuntimeException("pay listener is empty");
        }
        activityRef = new WeakReference<>(activity);
        this.billInfo = billInfo;

        // The application context is used because the helper can outlive the activity that started
        // it.
        billingHelper = new BillingHelper(activity.getApplicationContext(), billInfo.publicKey);
        billingHelper.enableDebugLogging(SdkLog.debug());

        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (result.isSuccess()) {
                    try {
                        // Consumable items are queried as one-time products; every other item is
                        // treated as a subscription.
                        ArrayList<String> inapps = new ArrayList<>(),
                                          subs = new ArrayList<>();

                        for (Map.Entry<String, BillInfo.BillItem> itemEntry : Payment.this.billInfo.items.entrySet()) {
                            BillInfo.BillItem item = itemEntry.getValue();
                            if (item.consumable) {
                                inapps.add(item.sku);
                            } else {
                                subs.add(item.sku);
                            }
                        }

                        billingHelper.queryInventoryAsync(true, inapps, subs, new BillingHelper.QueryInventoryListener() {
                            @Override
                            public void onQueryInventoryFinished(BillingResult queryResult, Inventory inv) {
                                inventory = inv;
                                if (queryResult.isSuccess()) {
                                    ready = true;
                                    JSONObject jsonObject = new JSONObject();
                                    for (Map.Entry<String, BillInfo.BillItem> itemEntry : Payment.this.billInfo.items.entrySet()) {
                                        BillInfo.BillItem item = itemEntry.getValue();
                                        try {
                                            SkuDetails skuDetails = inv.getSkuDetails(item.sku);
                                            if (skuDetails != null) {
                                                jsonObject.put("currency", skuDetails.getCurrency());
                                                jsonObject.put(itemEntry.getKey(), skuDetails.getPrice());
                                                // The currency and price are put before the key is
                                                // parsed, so a non-numeric key still appears in the
                                                // JSON but not in the cache. For keys "1" and "2"
                                                // priced "0.99" and "4.99", the result is
                                                // {"currency":…, "1":"0.99", "2":"4.99"}. The single
                                                // currency field is overwritten on each pass, so the
                                                // last found item's currency wins.
                                                skuDetailsById.put(Integer.parseInt(itemEntry.getKey()), skuDetails);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    billPrices = jsonObject.toString();
                                    // Validity is signalled before prices, so a listener sees the
                                    // system as ready before the price JSON arrives.
                                    listener.onPaymentSystemValid();
                                    listener.onReceiveBillPrices(billPrices);
                                } else {
                                    listener.onPaymentSystemError(queryResult.getResponse(), queryResult.getMessage());
                                }
                            }
                        });
                    } catch (Exception | Error ex) {
                        ex.printStackTrace();
                        // No billing response code exists here, so the throwable's hash code is
                        // passed as the error code.
                        listener.onPaymentSystemError(ex.hashCode(), ex.getMessage());
                    }
                } else {
                    listener.onPaymentSystemError(result.getResponse(), result.getMessage());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Exceptions are printed and dropped, including the one raised when init never ran and
            // the helper is null.
            billingHelper.handleActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        try {
            billingHelper.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pay(final int id, final PaymentListener listener) {
        try {
            // A missing id yields a null item. The analytics call then fails inside the inner
            // catch, launchCheckout fails on item.consumable, and the outer catch reports
            // onPaymentFail.
            final BillInfo.BillItem item = billInfo.items.get(String.valueOf(id));
            try {
                SkuDetails skuDetails = skuDetailsById.get(id);
                if (skuDetails != null) {
                    // With store details, the store currency and parsed price are logged with
                    // true. Otherwise the configured price is logged as USD with false. A parse
                    // failure is only printed and checkout still goes ahead.
                    AnalyticsManager.getInstance().logCheckout(skuDetails.getCurrency(), true, Float.parseFloat(skuDetails.getPrice()), item.sku);
                } else {
                    AnalyticsManager.getInstance().logCheckout("USD", false, item.price, item.sku);
                }
            } catch (Exception | Error ex) {
                ex.printStackTrace();
            }
            launchCheckout(activityRef.get(), id, item, listener);
            // Saved only after the flow has been launched without throwing. The purchase callback
            // removes it, so it remains only if that callback never runs.
            FileCache.getInstance().put("__LAST_PAID_ID__", id);
        } catch (Exception ex) {
            ex.printStackTrace();
            SdkLog.log("Payment#checkout error: " + ex.getMessage() + " \nbill: " + id);
            if (listener != null) {
                listener.onPaymentFail(id);
            }
        }
    }

    private void launchCheckout(Activity activity, final int id, final BillInfo.BillItem item, final PaymentListener listener) throws Exception {
        if (activity == null) {
            // Thrown to the caller so that pay's catch turns a gone activity into onPaymentFail.
            throw new RuntimeException("activity is null");
        }

        SdkLog.log("Payment#checkout launch... " + id);

        BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
            @Override
            public void onPurchaseFinished(BillingResult result, Purchase purchase) {
                if (result.isSuccess()) {
                    // Success is reported before consumption, which runs asynchronously with no
                    // listener, so a consume failure is never reported back.
                    listener.onPaymentSuccess(id);

                    if (item.consumable) {
                        try {
                            billingHelper.consumeAsync(purchase, null);
                        } catch (BillingHelper.BillingException ex) {
                            ex.printStackTrace();
                        }
                    }

                    try {
                        // Uses the inventory snapshot taken at init. A SKU missing from it makes
                        // skuDetails null, and the resulting exception only skips the analytics.
                        SkuDetails skuDetails = inventory.getSkuDetails(purchase.getSku());

                        AnalyticsManager.getInstance().logPurchase(item.sku,  Float.parseFloat(skuDetails.getPrice()), skuDetails.getCurrency());
                        if ("subs".equals(purchase.getItemType())) {
                            AnalyticsManager.getInstance().logSubscription(item.sku,
                                    purchase.getToken(), skuDetails.getCurrency(), Float.parseFloat(skuDetails.getPrice()));
                        }
                    } catch (Exception | Error ex) {
                        ex.printStackTrace();
                    }
                } else if (result.getResponse() == BillingHelper.ERROR_USER_CANCELLED) {
                    // user canceled the purchase flow
                    listener.onPaymentCanceled(id);
                } else if (result.getResponse() == 7) {
                    // item already owned
                    if (item.consumable) {
                        try {
                            billingHelper.consumeAsync(purchase, null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    listener.onPaymentSuccess(id);
                } else {
                    listener.onPaymentFail(id);
                }
                // Runs on every outcome, clearing the pending id saved by pay.
                FileCache.getInstance().remove("__LAST_PAID_ID__");
            }
        };
        if (item.consumable) {
            // Consumables use the one-time purchase flow and all other items use the subscription
            // flow, each with its own fixed number.
            billingHelper.launchPurchaseFlow(activity, item.sku,
                    44975, purchaseListener);
        } else {
            billingHelper.launchSubscriptionPurchaseFlow(activity, item.sku,
                    44976, purchaseListener);
        }
    }

    @Override
    public void consume(int pid, PaymentListener listener) {
        try {
            // -1 means: check the last bill id saved before checkout
            boolean useLastId = false;
            if (pid == -1) {
                useLastId = true;
            }
            if (useLastId) {
                // The cached id defaults to "-1", so a missing key leads to the early failure
                // below.
                pid = Integer.parseInt(FileCache.getInstance().getString("__LAST_PAID_ID__", String.valueOf(-1)));
                if (pid == -1) {
                    listener.onPaymentFail(-1);
                    return;
                }
            }
            BillInfo.BillItem item = billInfo.items.get(String.valueOf(pid));
            // Checks the inventory loaded at init, not a fresh query, so purchases made after
            // setup are not seen here.
            if (inventory.hasPurchase(item.sku)) {
                if (item.consumable) {
                    try {
                        // Only consumables are consumed. Owned subscriptions just report success.
                        billingHelper.consumeAsync(inventory.getPurchase(item.sku), null);
                    } catch (Exception | Error ex) {
                        ex.printStackTrace();
                    }
                }
                listener.onPaymentSuccess(pid);
            } else {
                listener.onPaymentFail(pid);
            }
            // The saved id is cleared and the lookup logged only when it was read from the cache,
            // not when the caller passed an explicit id.
            if (useLastId) {
                FileCache.getInstance().remove("__LAST_PAID_ID__");
                AnalyticsManager.getInstance().logEventWithCount("payment", "query last paid id", String.valueOf(pid), 1);
            }
        } catch (Exception ex) {
            // By this point pid may already hold the cached id instead of -1.
            listener.onPaymentFail(pid);
        }
    }

    @Override
    public void onResume(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public String getConfig() {
        return billPrices;
    }

    @Override
    public boolean isReady() {
        // True only after a successful inventory query. A failed setup or query leaves it false.
        return ready;
    }

    @Override
    public PaymentProvider.ProductInfo getProduct(int id) {
        try {
            // Returns the cached details as ProductInfo, or null for ids whose details were never
            // loaded.
            return skuDetailsById.get(id);
        } catch (Exception | Error ex) {}
        return null;
    }
}
