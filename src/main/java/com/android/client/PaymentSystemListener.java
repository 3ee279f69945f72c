/*
 * Default payment listener that the game subclasses: each callback only writes one line to the SDK
 * log, so any callback left without an override does nothing beyond logging.
 */
package com.android.client;

import com.android.common.SdkLog;
import com.support.google.a.PaymentListener;

/**
 * The game's payment listener: override the callbacks of interest. The plain bodies only log.
 */
public class PaymentSystemListener implements PaymentListener {
    @Override
    public void onPaymentSuccess(int id) {
        SdkLog.log("Pay#success " + id);
    }

    @Override
    public void onPaymentFail(int id) {
        SdkLog.log("Pay#fail " + id);
    }

    @Override
    public void onPaymentCanceled(int id) {
        SdkLog.log("Pay#canceled " + id);
    }

    @Override
    public void onPaymentSystemValid() {
        SdkLog.log("Pay#system valid");
    }

    /**
     * The numeric code and the message both go into the log line unchanged.
     */
    @Override
    public void onPaymentSystemError(int code, String message) {
        SdkLog.log("Pay#system error " + code + ": " + message);
    }

    @Override
    public void onReceiveBillPrices(String prices) {
        SdkLog.log("Pay#prices " + prices);
    }
}
