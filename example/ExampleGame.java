/*
 * Forwards each lifecycle step of the game's activity, and each activity result, to Cocos2dxJSSDK,
 * handing it the activity itself on create and resume.
 */
import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJSSDK;

/**
 * A script game's activity: it hands its lifecycle to the SDK the way a Cocos2d-x game does.
 */
public class ExampleGame extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK runs only after the framework has created the activity, so it is handed a fully
        // created one.
        Cocos2dxJSSDK.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Cocos2dxJSSDK.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Cocos2dxJSSDK.onResume(this);
    }

    @Override
    protected void onPause() {
        // On the way down the order flips: the SDK hears pause, stop and destroy before the
        // activity carries them out.
        Cocos2dxJSSDK.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        Cocos2dxJSSDK.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Cocos2dxJSSDK.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Cocos2dxJSSDK.onActivityResult(requestCode, resultCode, data);
    }
}
