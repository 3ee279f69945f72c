/*
 * Stand-in for the Cocos2d-x engine's game activity (the engine is not part of this build): it has
 * no GL thread, so work meant for that thread runs on the main thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
