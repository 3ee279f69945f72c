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

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaymentTest {
    private final List<String> results = new ArrayList<>();
    private final PaymentSystemListener recorder = new PaymentSystemListener() {
        public void onPaymentSuccess(int id) { results.add("success " + id); }
        public void onPaymentFail(int id) { results.add("fail " + id); }
        public void onPaymentCanceled(int id) { results.add("canceled " + id); }
        public void onPaymentSystemValid() { results.add("ready"); }
    };
    private Application app;
    private LocalBillingService store;
    private KeyPair keys;

    /**
     * The store stand-in is handed in as the bound billing service, and the config takes this
     * test's public key before the SDK starts its payments.
     */
    @Before
    public void handInStore() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = new LocalBillingService(app);
        store.addProduct("inapp", "coins_100", "0.99", "USD");
        store.addProduct("subs", "vip_month", "4.99", "USD");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), store);
        keys = newKeys();
        AndroidSdk.makeValid(app);
        AppConfig.getInstance().billConfig.publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    private static KeyPair newKeys() throws Exception {
        return KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    private void setPurchase(String type, String sku, String token, PrivateKey key) throws Exception {
        String json = new JSONObject().put("orderId", "order." + token).put("productId", sku)
                .put("purchaseToken", token).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        store.setPurchase(type, json, Base64.getEncoder().encodeToString(signer.sign()));
    }

    /**
     * Creates the purchase activity that pay started, as Android would.
     */
    private Activity purchaseActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (!intent.getComponent().getClassName().equals(Unity3dPlayerActivity.class.getName()))
            intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(Unity3dPlayerActivity.class, intent).setup().get();
    }

    /**
     * The store's buy screen answers the activity with what the stand-in gives for it.
     */
    private Activity pay(Activity activity) {
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(LocalBillingService.ACTION_PURCHASE, screen.getAction());
        Instrumentation.ActivityResult answer = store.answer(screen);
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
                answer.getResultCode(), answer.getResultData());
        SdkTestSupport.settle();
        return activity;
    }

    private static List<String> script() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJS")) lines.add(item.msg);
        return lines;
    }

    @Test
    public void a_scriptGetsReadyPricesAndTheUnpaidAnswer() throws Exception {
        Cocos2dxActivity game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        SdkTestSupport.server();
        Cocos2dxJSSDK.onCreate(game);
        Cocos2dxJSSDK.onResume(game);
        SdkTestSupport.settle();
        assertTrue(script().toString(), script().contains("ivy.sdk.onPaymentReady()"));
        assertTrue(AndroidSdk.isPaymentValid());
        JSONObject prices = new JSONObject(AndroidSdk.getPrices());
        assertEquals("0.99", prices.getString("1"));
        assertEquals("4.99", prices.getString("2"));
        assertEquals("USD", prices.getString("currency"));
        SKUDetail detail = AndroidSdk.getSKUDetail(2);
        assertEquals(Arrays.asList("vip_month", "4.99", "USD"),
                Arrays.asList(detail.getSku(), detail.getPrice(), detail.getCurrency()));
        assertNull(AndroidSdk.getSKUDetail(3));

        Cocos2dxJSSDK.pay(1);
        Activity activity = pay(purchaseActivity());
        assertTrue(script().contains("ivy.sdk.onPaymentCanceled(1)"));
        assertTrue(activity.isFinishing());
        Cocos2dxJSSDK.query(1);
        SdkTestSupport.settle();
        assertTrue(script().contains("ivy.sdk.onPaymentFailure(1)"));
    }

    @Test
    public void b_signedPurchasePaysIsConsumedAndQueried() throws Exception {
        setPurchase("inapp", "coins_100", "t1", keys.getPrivate());
        setPurchase("subs", "vip_month", "t2", keys.getPrivate());
        SdkTestSupport.startGame(new AndroidSdk.Builder().setPaymentListener(recorder));

        AndroidSdk.pay(1, recorder);
        assertTrue(pay(purchaseActivity()).isFinishing());
        assertFalse(store.owns("coins_100"));
        AndroidSdk.query(1, recorder);
        // The purchase flow of 2 is left without an answer: query(-1) finds the id it paid last.
        AndroidSdk.pay(2, recorder);
        purchaseActivity();
        AndroidSdk.query(-1, recorder);
        AndroidSdk.query(-1, recorder);
        SdkTestSupport.settle();
        assertEquals(Arrays.asList("ready", "success 1", "success 1", "success 2", "fail -1"), results);
        assertTrue(store.owns("vip_month"));
    }

    @Test
    public void c_purchaseSignedWithAnotherKeyFails() throws Exception {
        setPurchase("inapp", "coins_100", "t3", newKeys().getPrivate());
        SdkTestSupport.startGame(new AndroidSdk.Builder().setPaymentListener(recorder));

        AndroidSdk.query(1, recorder);
        AndroidSdk.pay(1, recorder);
        pay(purchaseActivity());
        assertEquals(Arrays.asList("ready", "fail 1", "fail 1"), results);
        assertTrue(store.owns("coins_100"));
    }
}
