/*
 * A helper is made with the app's key, and startSetup must report OK before any other call,
 * because checkSetup throws BillingException while no binder is held or after dispose. Inventory
 * queries and consumptions run on an executor shared by all helpers and post their results through
 * a main-thread Handler. A purchase goes through the activity instead, which must pass its result
 * to handleActivityResult. The pending purchase's request code, item type and listener are kept in
 * fields between launch and result, so one purchase flow is pending at a time.
 */
package com.support.checkout.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.common.SdkLog;
import com.android.concurrent.TaskExecutor;
import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the store's billing service (version 3 of its interface): binds it, asks it for product
 * details, owned purchases and buy intents, and consumes purchases. Every purchase the store
 * reports is checked against the app's public key (SHA1withRSA over the purchase JSON); one that
 * fails the check is never handed on as a purchase.
 * Results come to the listeners on the main thread; the service calls of the async methods run on
 * one background thread, in the order they were asked for.
 */
public class BillingHelper {
    // The store's response codes
    static final int RESULT_OK = 0;
    /**
     * Only OK and billing-unavailable are named among the store's codes; other store codes pass
     * through as the numbers the service returns, while this helper's own codes are negative.
     */
    static final int RESULT_BILLING_UNAVAILABLE = 3;

    // This helper's own codes
    static final int ERROR_REMOTE_EXCEPTION = -1001;
    static final int ERROR_BAD_RESPONSE = -1002;
    static final int ERROR_VERIFICATION_FAILED = -1003;
    static final int ERROR_SEND_INTENT_FAILED = -1004;
    public static final int ERROR_USER_CANCELLED = -1005;
    static final int ERROR_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int ERROR_MISSING_TOKEN = -1007;
    static final int ERROR_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    static final int ERROR_INVALID_CONSUMPTION = -1010;

    /**
     * Every service call names version 3 of the interface.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String VENDING_PACKAGE = "com.android.vending";

    // Keys of the bundles the service answers
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    /**
     * Static, so all BillingHelper instances share one thread and their queued tasks run one after
     * another.
     */
    private static final TaskExecutor executor = new TaskExecutor(1);

    private final Context context;
    private final String publicKey;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;

    private ServiceConnection connection;
    /**
     * Volatile because connection callbacks and dispose write it while checkSetup reads it from
     * whatever thread calls it.
     */
    private volatile IInAppBillingService service;
    private volatile boolean disposed;
    /**
     * Set by checkSupport; while false, subscription queries are skipped and subscription
     * purchases fail at once.
     */
    private boolean subscriptionsSupported;

    // The purchase whose result the activity is waiting for
    private int purchaseRequestCode;
    /**
     * These three are set together just before the buy screen starts; a null purchaseListener
     * means no flow is pending.
     */
    private String purchaseItemType;
    private PurchaseListener purchaseListener;

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    /**
     * The end of a purchase flow, and of a consumption: purchase is null when there is none.
     */
    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    /**
     * Thrown by the synchronous checks; its result carries the same code and message as the
     * exception.
     */
    public static class BillingException extends Exception {
        private final BillingResult result;

        public BillingException(int response, String message) {
            super(message);
            result = new BillingResult(response, message);
        }

        public BillingResult getResult() {
            return result;
        }
    }

    /**
     * @param publicKey the app's key, base64 of the X.509 form, that the store signs purchases for
     */
    public BillingHelper(Context context, String publicKey) {
        // The application context is kept so the service binding does not hold the calling
        // activity.
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /**
     * Binds the billing service; the listener hears whether billing can be used.
     */
    public void startSetup(final SetupFinishedListener listener) {
        // Kept in a field so dispose can unbind it.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection arriving after dispose is ignored, so the listener never hears of
                // it.
                if (disposed) return;
                logDebug("Billing service connected");
                service = IInAppBillingService.Stub.asInterface(binder);
                // The support check runs here on the main thread and makes two blocking service
                // calls before the listener is told.
                listener.onSetupFinished(checkSupport());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected");
                // After a disconnect, checkSetup fails until the service connects again, and that
                // reconnection calls the setup listener once more.
                service = null;
            }
        };
        Intent intent = new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE);
        boolean bound;
        try {
            // A SecurityException from binding is treated like a refused bind.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            // Cleared so that dispose will not unbind a connection that was never made.
            connection = null;
            listener.onSetupFinished(new BillingResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device"));
        }
    }

    private BillingResult checkSupport() {
        if (service == null)
            return new BillingResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device");
        try {
            String packageName = context.getPackageName();
            // In-app support is required; subscription support is only recorded, and its absence
            // does not fail setup.
            int response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
            if (response != RESULT_OK)
                return new BillingResult(response, "Billing v" + API_VERSION + " not supported for " + packageName);
            subscriptionsSupported = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == RESULT_OK;
            logDebug("Billing set up, subscriptions supported: " + subscriptionsSupported);
            return new BillingResult(RESULT_OK, "Setup successful");
        } catch (RemoteException e) {
            return new BillingResult(ERROR_REMOTE_EXCEPTION, "Remote exception while setting up billing: " + e.getMessage());
        }
    }

    /**
     * Finds the owned purchases (only those whose signature checks out) and, when asked, the
     * details of the given in-app and subscription skus. A failed query still hands on what was
     * found before the failure.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> itemSkus,
                                    final List<String> subsSkus, final QueryInventoryListener listener) throws BillingException {
        // The binder is checked and captured on the caller's thread, so a missing setup throws
        // here rather than inside the task.
        final IInAppBillingService billing = checkSetup("query inventory");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                // Starts as success and is replaced by the first BillingException, after which the
                // remaining steps are skipped.
                BillingResult result = new BillingResult(RESULT_OK, "Inventory refresh successful");
                try {
                    // The steps run in order: in-app purchases, in-app details, then the same two
                    // for subscriptions when they are supported.
                    queryPurchases(billing, inventory, ITEM_TYPE_INAPP);
                    if (querySkuDetails)
                        querySkuDetails(billing, inventory, ITEM_TYPE_INAPP, itemSkus);
                    if (subscriptionsSupported) {
                        queryPurchases(billing, inventory, ITEM_TYPE_SUBS);
                        if (querySkuDetails)
                            querySkuDetails(billing, inventory, ITEM_TYPE_SUBS, subsSkus);
                    }
                } catch (BillingException e) {
                    result = e.getResult();
                }
                logDebug(result.toString());
                final BillingResult finalResult = result;
                final Inventory finalInventory = inventory;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread at delivery, so a dispose between the query
                        // and this post silences the result.
                        if (!disposed)
                            listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        });
    }

    private void queryPurchases(IInAppBillingService billing, Inventory inventory, String itemType) throws BillingException {
        // A null token asks for the first page. Each answer may carry a token for the next page,
        // and an empty or absent one ends the loop.
        String continuationToken = null;
        do {
            Bundle owned;
            try {
                owned = billing.getPurchases(API_VERSION, context.getPackageName(), itemType, continuationToken);
            } catch (RemoteException e) {
                throw new BillingException(ERROR_REMOTE_EXCEPTION, "Remote exception while querying " + itemType + " purchases: " + e.getMessage());
            }
            int response = getResponseCode(owned);
            if (response != RESULT_OK)
                throw new BillingException(response, "Error querying owned " + itemType + " items");
            ArrayList<String> purchaseData = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // The two lists pair up by index, so a missing list or a size mismatch rejects the
            // whole page.
            if (purchaseData == null || signatures == null || purchaseData.size() != signatures.size())
                throw new BillingException(ERROR_BAD_RESPONSE, "Owned " + itemType + " items answered without their purchase lists");
            for (int i = 0; i < purchaseData.size(); i++) {
                // A purchase that fails its signature or JSON is logged and left out, and the
                // query still succeeds.
                Purchase purchase = verifiedPurchase(itemType, purchaseData.get(i), signatures.get(i));
                if (purchase != null)
                    inventory.addPurchase(purchase);
            }
            continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continuationToken));
    }

    private void querySkuDetails(IInAppBillingService billing, Inventory inventory, String itemType, List<String> skus) throws BillingException {
        // A null or empty sku list skips the call, leaving the inventory without details of that
        // type.
        if (skus == null || skus.isEmpty())
            return;
        Bundle query = new Bundle();
        // Copied into an ArrayList because the Bundle stores a string list only as that type.
        query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<>(skus));
        Bundle details;
        try {
            details = billing.getSkuDetails(API_VERSION, context.getPackageName(), itemType, query);
        } catch (RemoteException e) {
            throw new BillingException(ERROR_REMOTE_EXCEPTION, "Remote exception while querying " + itemType + " details: " + e.getMessage());
        }
        ArrayList<String> list = details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
        if (list == null) {
            int response = getResponseCode(details);
            // With no list, a non-OK code is reported unchanged, while an OK or missing code
            // becomes ERROR_BAD_RESPONSE, since a success without a list is not a usable answer.
            throw new BillingException(response != RESULT_OK ? response : ERROR_BAD_RESPONSE, "No " + itemType + " details answered");
        }
        try {
            // The first unreadable entry fails the query; entries read before it remain in the
            // inventory.
            for (String json : list)
                inventory.addSkuDetails(new SkuDetails(json));
        } catch (JSONException e) {
            throw new BillingException(ERROR_BAD_RESPONSE, "Unreadable " + itemType + " details: " + e.getMessage());
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener) throws BillingException {
        launchPurchaseFlow(activity, sku, ITEM_TYPE_INAPP, requestCode, listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener) throws BillingException {
        launchPurchaseFlow(activity, sku, ITEM_TYPE_SUBS, requestCode, listener);
    }

    /**
     * Starts the store's buy screen for the activity's result; the activity hands that result to
     * handleActivityResult with the same request code.
     */
    private void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode, PurchaseListener listener) throws BillingException {
        // Throws BillingException before anything else if setup has not succeeded.
        IInAppBillingService billing = checkSetup("launch purchase flow");
        // Unsupported subscriptions end the flow at once through the listener rather than by
        // exception.
        if (ITEM_TYPE_SUBS.equals(itemType) && !subscriptionsSupported) {
            listener.onPurchaseFinished(new BillingResult(ERROR_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available"), null);
            return;
        }
        try {
            logDebug("Buying " + itemType + " " + sku + " for request " + requestCode);
            // A blocking binder call made on the caller's thread; the empty string is the
            // developer payload.
            Bundle buy = billing.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, "");
            int response = getResponseCode(buy);
            if (response != RESULT_OK) {
                listener.onPurchaseFinished(new BillingResult(response, "Unable to buy " + sku), null);
                return;
            }
            PendingIntent buyIntent = buy.getParcelable(RESPONSE_BUY_INTENT);
            // The flow state is stored before the screen starts, so a result for this request code
            // finds its listener.
            purchaseRequestCode = requestCode;
            purchaseItemType = itemType;
            purchaseListener = listener;
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Cleared because no result will come for a buy screen that never started.
            purchaseListener = null;
            listener.onPurchaseFinished(new BillingResult(ERROR_SEND_INTENT_FAILED, "Failed to send the buy intent"), null);
        } catch (RemoteException e) {
            listener.onPurchaseFinished(new BillingResult(ERROR_REMOTE_EXCEPTION, "Remote exception while starting the purchase of " + sku), null);
        }
    }

    /**
     * Takes the store's answer to a purchase flow: true when the request code was the flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no pending flow, or with another request code, is left for the caller to
        // handle.
        if (purchaseListener == null || requestCode != purchaseRequestCode)
            return false;
        PurchaseListener listener = purchaseListener;
        // Cleared first, so each flow's listener hears at most one result.
        purchaseListener = null;

        BillingResult result;
        Purchase purchase = null;
        // The checks run in this order: cancel first, so a cancel without data still reads as
        // ERROR_USER_CANCELLED; then missing data; then any result code other than OK.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new BillingResult(ERROR_USER_CANCELLED, "User cancelled the purchase");
        } else if (data == null) {
            result = new BillingResult(ERROR_BAD_RESPONSE, "No data in the purchase result");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new BillingResult(ERROR_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase result " + resultCode);
        } else {
            // Even inside a RESULT_OK intent, the store's own response code decides, and a
            // non-zero code in the extras is passed on unchanged.
            int response = getResponseCode(data.getExtras());
            if (response != RESULT_OK) {
                result = new BillingResult(response, "Problem purchasing the item");
            } else {
                // The item type recorded at launch is given to the Purchase, so a subscription
                // result is typed as a subscription.
                purchase = verifiedPurchase(purchaseItemType,
                        data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA), data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
                result = purchase != null ? new BillingResult(RESULT_OK, "Purchase successful")
                        : new BillingResult(ERROR_VERIFICATION_FAILED, "Purchase signature verification failed");
            }
        }
        logDebug(result.toString());
        listener.onPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Consumes an in-app purchase so that it can be bought again; listener may be null.
     */
    public void consumeAsync(final Purchase purchase, final PurchaseListener listener) throws BillingException {
        // Checked before queuing, like the other async calls; only in-app items may be consumed,
        // and any other type throws BillingException.
        final IInAppBillingService billing = checkSetup("consume");
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType()))
            throw new BillingException(ERROR_INVALID_CONSUMPTION, "Items of type " + purchase.getItemType() + " can't be consumed");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BillingResult result;
                // An empty token is reported without calling the service.
                if (TextUtils.isEmpty(purchase.getToken())) {
                    result = new BillingResult(ERROR_MISSING_TOKEN, "No purchase token for " + purchase.getSku());
                } else {
                    try {
                        int response = billing.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                        // The store's code becomes the result: 0 gives "Consumed " with the sku,
                        // and any other code gives "Error consuming " with the sku.
                        result = new BillingResult(response, (response == RESULT_OK ? "Consumed " : "Error consuming ") + purchase.getSku());
                    } catch (RemoteException e) {
                        result = new BillingResult(ERROR_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
                    }
                }
                logDebug(result.toString());
                // With no listener, the result is only logged.
                if (listener == null)
                    return;
                final BillingResult finalResult = result;
                // Posted to the main thread, carrying the same Purchase back to the listener.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchaseFinished(finalResult, purchase);
                    }
                });
            }
        });
    }

    /**
     * Lets the billing service go; the helper answers nothing after this.
     */
    public void dispose() {
        // Set first, so a connection arriving or an inventory result posted after this point is
        // dropped.
        disposed = true;
        purchaseListener = null;
        if (connection != null) {
            // Unbinding a connection the system no longer knows throws IllegalArgumentException,
            // which is only logged here.
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                logDebug("Billing service was not bound");
            }
            connection = null;
        }
        service = null;
    }

    private IInAppBillingService checkSetup(String operation) throws BillingException {
        // Read once into a local, since another thread can clear the volatile field between the
        // check and the return.
        IInAppBillingService billing = service;
        if (disposed || billing == null)
            throw new BillingException(RESULT_BILLING_UNAVAILABLE, "Billing is not set up, can't " + operation);
        return billing;
    }

    /**
     * The store leaves the code out when all went well; a code of another type is a bad answer.
     */
    private static int getResponseCode(Bundle bundle) {
        // For example: no code or a null bundle gives 0, an Integer 4 gives 4, a Long is narrowed
        // to int, and a String gives ERROR_BAD_RESPONSE.
        Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
        if (code == null)
            return RESULT_OK;
        if (code instanceof Number)
            return ((Number) code).intValue();
        return ERROR_BAD_RESPONSE;
    }

    /**
     * The purchase of the JSON when the signature is the public key's over it, else null.
     */
    private Purchase verifiedPurchase(String itemType, String purchaseData, String signature) {
        // The check comes before parsing, so unsigned data is never turned into a Purchase.
        if (!verify(purchaseData, signature)) {
            SdkLog.log("Purchase signature verification failed: " + purchaseData);
            return null;
        }
        try {
            return new Purchase(itemType, purchaseData);
        } catch (JSONException e) {
            SdkLog.log("Unreadable purchase: " + purchaseData);
            return null;
        }
    }

    private boolean verify(String signedData, String signature) {
        // An empty key, data or signature fails the check at once.
        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature))
            return false;
        try {
            // The key is decoded and parsed again on each call.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the purchase JSON's UTF-8 bytes exactly as the store sent them.
            verifier.update(signedData.getBytes(Charset.forName("UTF-8")));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    private void logDebug(String message) {
        // Lines print only after enableDebugLogging(true); verification failures use SdkLog
        // directly and always print.
        if (debugLogging)
            SdkLog.log(message);
    }
}
