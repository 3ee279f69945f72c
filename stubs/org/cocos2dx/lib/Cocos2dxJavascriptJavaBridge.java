/*
 * Stand-in for the Cocos2d-x script bridge (no script engine here): it prints each script it is
 * asked to evaluate, to the Android log under the tag "Cocos2dxJS".
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJS";

    public static void evalString(String script) {
        Log.i(TAG, script);
    }
}
