/*
 * Part of the stand-in for Facebook Audience Network (not part of this build): the screen a
 * full-screen ad shows on, a dialog over the activity. A tap on it is the ad's click; its
 * dismissal (back key or dismiss()) closes the ad.
 */
package com.facebook.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

class AdScreen {
    interface Callback {
        void onClick();

        void onDismiss();
    }

    /**
     * Null when the context is no activity: there is nothing to show over.
     */
    static Dialog show(Context context, String text, final Callback callback) {
        if (!(context instanceof Activity))
            return null;
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick();
            }
        });
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                callback.onDismiss();
            }
        });
        dialog.show();
        return dialog;
    }
}
