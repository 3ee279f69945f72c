/*
 * Stand-in for the Facebook SDK's share dialog (no Facebook app here): it cannot show the Facebook
 * dialog, so a share is only logged, under the tag "FacebookSdk".
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private final Activity activity;

    public enum Mode {
        AUTOMATIC
    }

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareContent content, Mode mode) {
        Log.i("FacebookSdk", "share " + content + " (" + mode + ") from " + activity.getClass().getSimpleName()
                + " logged only: no Facebook app to show it");
    }
}
