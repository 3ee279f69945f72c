/*
 * Starts a fresh activity whose intent extras say what to do: the pay id extra chooses a purchase,
 * and otherwise the type extra chooses a share. An intent cannot carry the game's purchase
 * listener, so it travels through a static field that onCreate reads and clears. The store's
 * answer to the purchase returns through this activity's onActivityResult to ModulePay.
 */
package com.android.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The SDK's own activity for work that needs one in front: a purchase, whose store screen
 * answers to this activity, and the user-center shares. It finishes once its work is done.
 */
public class Unity3dPlayerActivity extends Activity {
    private static final String EXTRA_PAY_ID = "pay_id";
    private static final String EXTRA_TYPE = "user_center_type";
    private static final String EXTRA_TEXT = "user_center_text";

    /**
     * The listener of the purchase in progress: one purchase runs at a time.
     */
    private static PaymentSystemListener payListener;

    /**
     * The listener is stored before the activity starts, so a second launch before the first
     * onCreate replaces it.
     */
    public static void launch(Context context, int id, PaymentSystemListener listener) {
        payListener = listener;
        start(context, new Intent(context, Unity3dPlayerActivity.class).putExtra(EXTRA_PAY_ID, id));
    }

    public static void launchUserCenter(Context context, int type, String text) {
        start(context, new Intent(context, Unity3dPlayerActivity.class)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_TEXT, text));
    }

    private static void start(Context context, Intent intent) {
        // Android requires a new task when an activity is started from a context that is not
        // itself an activity.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity still waits for the store's result of the purchase it launched.
        if (savedInstanceState != null)
            return;

        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_PAY_ID)) {
            // Taken and cleared at once, so a later launch never reuses this purchase's listener.
            final PaymentSystemListener listener = payListener;
            payListener = null;
            // Wraps the game's listener: each end of the purchase forwards the id and then
            // finishes this activity, and a null listener only finishes it.
            ModulePay.pay(this, intent.getIntExtra(EXTRA_PAY_ID, -1), new PaymentSystemListener() {
                @Override
                public void onPaymentSuccess(int id) {
                    if (listener != null) listener.onPaymentSuccess(id);
                    finish();
                }

                @Override
                public void onPaymentFail(int id) {
                    if (listener != null) listener.onPaymentFail(id);
                    finish();
                }

                @Override
                public void onPaymentCanceled(int id) {
                    if (listener != null) listener.onPaymentCanceled(id);
                    finish();
                }
            });
            return;
        }

        String text = intent.getStringExtra(EXTRA_TEXT);
        // Type 5 shares the text through the system chooser, and type 6 hands it to
        // AndroidSdk.shareVideo_. Any other type, including the default 0 when the extra is
        // absent, does nothing before finish.
        switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
            case 5:
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(send, null));
                break;
            case 6:
                AndroidSdk.shareVideo_(text);
                break;
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ModulePay.onActivityResult(requestCode, resultCode, data);
    }
}
