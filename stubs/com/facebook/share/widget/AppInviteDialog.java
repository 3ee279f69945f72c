/*
 * Stand-in for the Facebook SDK's app invite dialog (no Facebook app here): it cannot show.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {

    public static final class Result {
    }

    public AppInviteDialog(Activity activity) {
        super(activity);
    }

    public static boolean canShow() {
        return false;
    }
}
