/*
 * Registers two bindable services with the Robolectric application, so binds to the billing and
 * install-referrer actions in the com.android.vending package reach LocalBillingService and
 * GetInstallReferrerService. It also answers the purchase screens the SDK opens. handIn() must run
 * before the game starts, since it sets the shared store that answerPurchase() later uses.
 */
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.LocalBillingService;
import com.google.android.finsky.externalreferrer.GetInstallReferrerService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Play Store's services, handed in as Android binds them: billing (listing the config's items,
 * unpaid) and the install referrer.
 */
class PlayServices {
    /**
     * Set by handIn(); answerPurchase() needs it.
     */
    static LocalBillingService store;

    static void handIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        store = new LocalBillingService(app);
        // The item type comes first: inapp for a one-time product, subs for a subscription.
        store.addProduct("inapp", "coins_100", "0.99", "USD");
        store.addProduct("subs", "vip_month", "4.99", "USD");
        // Robolectric returns the given binder to any bindService whose intent matches this action
        // and package.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), store);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", GetInstallReferrerService.class.getName()),
                new GetInstallReferrerService("utm_source=example"));
    }

    /**
     * The store's buy screen, when an intent opens one: its answer goes back to the newest activity
     * that asked for one. False for any other intent.
     */
    static boolean answerPurchase(Intent intent, List<Activity> activities) {
        if (!LocalBillingService.ACTION_PURCHASE.equals(intent.getAction())) return false;
        // Searched newest first, so the latest activity that started an intent sender gets the
        // answer; an activity that never did is passed over.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
            if (request == null) continue;
            Instrumentation.ActivityResult result = store.answer(intent);
            System.out.println("store answers: " + (result.getResultCode() == Activity.RESULT_OK ? "paid" : "cancelled"));
            // The answer reaches the activity's onActivityResult, as it would once the buy screen
            // closes.
            shadowOf(activity).callOnActivityResult(request.requestCode, result.getResultCode(), result.getResultData());
            break;
        }
        // True even when no activity asked, so a purchase intent is never created as an activity.
        return true;
    }
}
