package com.android.client;

import android.app.Activity;
import android.content.Intent;

import com.support.google.a.PaymentListener;
import com.support.google.a.PaymentManager;
import com.support.google.a.PaymentProvider;

/**
 * The payment module of the SDK: drives the payment back end that the config names, for the
 * game's activity and for the purchase activity.
 */
public class ModulePay {
    /**
     * Made at once, so calls before onCreate meet no back end and answer failure or defaults.
     */
    private static final PaymentManager paymentManager = new PaymentManager();

    /**
     * Releasing the old back end first keeps only one store connection alive when the game
     * activity is recreated.
     */
    static void onCreate(Activity activity, PaymentSystemListener listener) {
        // A new game activity starts a new back end: the one before lets its store connection go.
        paymentManager.destroy();
        paymentManager.create(activity, listener);
    }

    /**
     * The back end keeps its store connection from onCreate on, so start, stop and pause leave
     * it as it is.
     */
    static void onStart() {
    }

    static void onStop() {
    }

    static void onPause() {
    }

    /**
     * Tells the back end which activity is now in front, so later store flows start from it.
     */
    static void onResume(Activity activity) {
        paymentManager.onResume(activity);
    }

    /**
     * The purchase activity forwards the store's buy-screen result through here to the back end.
     */
    static void onActivityResult(int requestCode, int resultCode, Intent data) {
        paymentManager.onActivityResult(requestCode, resultCode, data);
    }

    static boolean isValid() {
        return paymentManager.isReady();
    }

    static PaymentProvider.ProductInfo getDetail(int id) {
        return paymentManager.getProduct(id);
    }

    /**
     * Runs the purchase of an id in the given activity, which then takes the store's result in
     * its onActivityResult.
     */
    static void pay(Activity activity, int id, PaymentListener listener) {
        // Pointing the back end at the purchase activity first makes the buy screen answer to it,
        // not to the game's activity.
        paymentManager.onResume(activity);
        paymentManager.pay(id, listener);
    }

    /**
     * Consumes the purchase of the id through the back end; the listener hears the outcome.
     */
    static void query(int id, PaymentSystemListener listener) {
        paymentManager.consume(id, listener);
    }

    static String getPrices() {
        return paymentManager.getConfig();
    }
}
