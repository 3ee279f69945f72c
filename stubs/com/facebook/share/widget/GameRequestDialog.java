/*
 * Stand-in for the Facebook SDK's game request dialog (no Facebook app here): it cannot show.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {

    public static final class Result {
        private final List<String> requestRecipients;

        Result(List<String> requestRecipients) {
            this.requestRecipients = requestRecipients;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }

    public GameRequestDialog(Activity activity) {
        super(activity);
    }

    /**
     * Always false in this stub, while the Facebook SDK's GameRequestDialog.canShow returns true.
     */
    public static boolean canShow() {
        return false;
    }
}
