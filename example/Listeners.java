/*
 * Builds a printing listener for each of three SDK listener types, chosen by exact class. Each
 * override prints its callback's name and arguments behind the same listener: prefix that the
 * runner's proxies use, so both kinds read alike in the output.
 */
import com.android.client.AdEventListener;
import com.android.client.AdListener;
import com.android.client.PaymentSystemListener;

/**
 * Listeners the runner hands to calls that take one: each prints what it hears.
 */
class Listeners {
    /**
     * A subclass or any other type throws IllegalArgumentException, which makes the runner try the
     * next overload.
     */
    static Object of(Class<?> type) {
        if (type == AdListener.class) return new AdListener() {
            public void onAdShow() { print("onAdShow"); }
            public void onAdClosed() { print("onAdClosed"); }
            public void onAdClicked() { print("onAdClicked"); }
            public void onAdShowFails() { print("onAdShowFails"); }
            public void onAdReward(boolean rewarded) { print("onAdReward " + rewarded); }
            public void onAdLoadSuccess() { print("onAdLoadSuccess"); }
            public void onAdLoadFails() { print("onAdLoadFails"); }
        };
        if (type == PaymentSystemListener.class) return new PaymentSystemListener() {
            public void onPaymentSuccess(int id) { print("onPaymentSuccess " + id); }
            public void onPaymentFail(int id) { print("onPaymentFail " + id); }
            public void onPaymentCanceled(int id) { print("onPaymentCanceled " + id); }
        };
        if (type == AdEventListener.class) return new AdEventListener() {
            public void onAdShow(String platform, String place, int type) { print("onAdShow " + platform + " " + place + " " + type); }
            public void onAdClicked(String platform, String place, int type) { print("onAdClicked " + platform + " " + place + " " + type); }
        };
        throw new IllegalArgumentException("listener for " + type);
    }

    private static void print(String text) {
        System.out.println("listener: " + text);
    }
}
