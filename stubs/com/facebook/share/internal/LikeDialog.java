/*
 * Stand-in for the Facebook SDK's like dialog (no Facebook app here): it cannot show, neither in
 * the app (e) nor on the web (f).
 */
package com.facebook.share.internal;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.internal.FacebookDialogBase;

public class LikeDialog extends FacebookDialogBase<LikeContent, LikeDialog.Result> {

    public static final class Result {
        private final Bundle data;

        Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }

    public LikeDialog(Activity activity) {
        super(activity);
    }

    public static boolean e() {
        return false;
    }

    public static boolean f() {
        return false;
    }
}
