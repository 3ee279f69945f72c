package com.support.checkout;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;

import com.android.client.AndroidSdk;
import com.android.client.PaymentSystemListener;
import com.android.client.SKUDetail;
import com.android.client.SdkTestSupport;
import com.android.client.Unity3dPlayerActivity;
import com.android.vending.billing.LocalBillingService;
import com.support.google.AppConfig;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJSSDK;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NAME_ASCENDING runs a_ before b_, so a_ gets the first SDK start of the process, which its own
 * comment relies on.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaymentTest {
    /**
     * Each callback appends "<outcome> <id>", and a_ compares the whole list at once, so both the
     * count and the order of callbacks matter.
     */
    private final List<String> results = new ArrayList<>();
    private final PaymentSystemListener recorder = new PaymentSystemListener() {
        public void onPaymentSuccess(int id) { results.add("success " + id); }
        public void onPaymentFail(int id) { results.add("fail " + id); }
        public void onPaymentCanceled(int id) { results.add("canceled " + id); }
        // The list a_ expects holds no "ready", so handing this listener to pay and query does not
        // bring it the system-valid callback.
        public void onPaymentSystemValid() { results.add("ready"); }
    };
    private Application app;
    private LocalBillingService store;
    /**
     * A new pair for every test; only its public half is put in the config.
     */
    private KeyPair keys;

    /**
     * The config takes this test's public key before the SDK starts its payments.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = new LocalBillingService(app);
        // The prices a_ checks put coins_100 at id 1 and vip_month at id 2.
        store.addProduct("inapp", "coins_100", "0.99", "USD");
        store.addProduct("subs", "vip_month", "4.99", "USD");
        keys = newKeys();
        AndroidSdk.makeValid(app);
        // The key goes in as Base64 of its X.509 encoding after makeValid, and before any SDK
        // start reads the billing config.
        AppConfig.getInstance().billConfig.publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    /**
     * The store stand-in becomes the billing service that the SDK binds.
     */
    private void handInStore() {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), store);
    }

    /**
     * Each call makes an unrelated pair; a_ uses one to sign a purchase that the configured public
     * key cannot verify.
     */
    private static KeyPair newKeys() throws Exception {
        return KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    private void setPurchase(String type, String sku, String token, PrivateKey key) throws Exception {
        // The token also makes the order id, so t1 and t2 become two distinct purchases of the
        // same product.
        String json = new JSONObject().put("orderId", "order." + token).put("productId", sku)
                .put("purchaseToken", token).toString();
        // The signature covers the exact UTF-8 bytes of the JSON string stored below, so any
        // change to that string after signing would break verification.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        store.setPurchase(type, json, Base64.getEncoder().encodeToString(signer.sign()));
    }

    /**
     * Creates the purchase activity that pay started, as Android would.
     */
    private Activity purchaseActivity() {
        // Started activities are drained until one targets Unity3dPlayerActivity. If none is
        // queued, getNextStartedActivity returns null and the loop throws.
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (!intent.getComponent().getClassName().equals(Unity3dPlayerActivity.class.getName()))
            intent = shadowOf(app).getNextStartedActivity();
        // Building it with the started intent keeps the extras that pay put in; setup runs the
        // activity through create and resume.
        return Robolectric.buildActivity(Unity3dPlayerActivity.class, intent).setup().get();
    }

    /**
     * The store's buy screen answers the activity with what the stand-in gives for it.
     */
    private Activity pay(Activity activity) {
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(LocalBillingService.ACTION_PURCHASE, screen.getAction());
        Instrumentation.ActivityResult answer = store.answer(screen);
        // The request code is taken from the activity's last intent-sender request, so the result
        // reaches the flow that asked for it.
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
                answer.getResultCode(), answer.getResultData());
        // Verification and consumption go on after the result arrives; settling lets them finish
        // before callers check ownership or the listener.
        SdkTestSupport.settle();
        return activity;
    }

    private static List<String> script() {
        List<String> lines = new ArrayList<>();
        // Re-read from ShadowLog on every call, so it also holds lines logged since the last call.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJS")) lines.add(item.msg);
        return lines;
    }

    /**
     * One start of the SDK for every pay: the SDK keeps the first application context of the
     * process, which is where the purchase activity is started.
     */
    @Test
    public void a_pricesPayAndQueryThroughScriptAndGame() throws Exception {
        handInStore();
        // The t1 purchase is set before the start; the first pay of id 2 finds nothing set for it,
        // while the pay of id 1 is answered with t1.
        setPurchase("inapp", "coins_100", "t1", keys.getPrivate());
        // Started through Cocos2dxJSSDK so that payment events are logged as script calls.
        Cocos2dxActivity game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        SdkTestSupport.server();
        Cocos2dxJSSDK.onCreate(game);
        Cocos2dxJSSDK.onResume(game);
        SdkTestSupport.settle();
        // The log is the failure message, so a missing line shows everything the script got.
        assertTrue(script().toString(), script().contains("ivy.sdk.onPaymentReady()"));
        assertTrue(AndroidSdk.isPaymentValid());
        // Prices are keyed by id as a string, plus one shared "currency" entry.
        JSONObject prices = new JSONObject(AndroidSdk.getPrices());
        assertEquals("0.99", prices.getString("1"));
        assertEquals("4.99", prices.getString("2"));
        assertEquals("USD", prices.getString("currency"));
        SKUDetail detail = AndroidSdk.getSKUDetail(2);
        assertEquals(Arrays.asList("vip_month", "4.99", "USD"),
                Arrays.asList(detail.getSku(), detail.getPrice(), detail.getCurrency()));
        // Only ids 1 and 2 are set up, so id 3 has no detail.
        assertNull(AndroidSdk.getSKUDetail(3));

        // Nothing set for 2: the stand-in's own answer.
        Cocos2dxJSSDK.pay(2);
        assertTrue(pay(purchaseActivity()).isFinishing());
        // Pay went through the script bridge, so the cancel shows up as a script line and not in
        // results.
        assertTrue(script().contains("ivy.sdk.onPaymentCanceled(2)"));

        // The purchase this test signed pays, is consumed, and query finds it.
        AndroidSdk.pay(1, recorder);
        assertTrue(pay(purchaseActivity()).isFinishing());
        // No longer owned, so the purchase was consumed after it verified.
        assertFalse(store.owns("coins_100"));
        AndroidSdk.query(1, recorder);

        // Signed with another key: no payment, nothing consumed.
        setPurchase("inapp", "coins_100", "t2", newKeys().getPrivate());
        AndroidSdk.pay(1, recorder);
        pay(purchaseActivity());
        // Still owned: a purchase that fails verification is not consumed.
        assertTrue(store.owns("coins_100"));

        // A flow left without an answer: query(-1) checks the id it paid last, once.
        AndroidSdk.pay(1, recorder);
        // The purchase activity is created, but no result is ever fed back to it.
        purchaseActivity();
        AndroidSdk.query(-1, recorder);
        AndroidSdk.query(-1, recorder);
        SdkTestSupport.settle();
        // Five entries in call order: the t1 pay, query(1), the foreign-key pay as fail, then one
        // report for id 1 from the first query(-1). The second query(-1) finds no paid id left to
        // check and reports fail -1.
        assertEquals(Arrays.asList("success 1", "success 1", "fail 1", "success 1", "fail -1"), results);
    }

    @Test
    public void b_withoutBillingServiceThePaymentSystemFails() {
        final List<String> errors = new ArrayList<>();
        // No store is handed in here, so the bind fails; the listener records only system errors.
        SdkTestSupport.startGame(new AndroidSdk.Builder().setPaymentListener(new PaymentSystemListener() {
            public void onPaymentSystemError(int code, String message) { errors.add(code + " " + message); }
        }));
        assertEquals(1, errors.size());
        // Exactly one error, with code 3 before the space and the message after it.
        assertTrue(errors.get(0), errors.get(0).startsWith("3 "));
        assertFalse(AndroidSdk.isPaymentValid());
        // With no valid payment system, prices come back as an empty JSON object and SKU details
        // as null.
        assertEquals("{}", AndroidSdk.getPrices());
        assertNull(AndroidSdk.getSKUDetail(1));
    }
}
