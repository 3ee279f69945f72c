package com.android.client;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

import sdkserver.SdkServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the SDK the way a game does, with the SDK server stand-in on 127.0.0.1:18765.
 */
public class SdkTestSupport {
    public static SdkServer server;

    /**
     * Started on the first call only and kept in the static field, so every test in the JVM shares
     * one server on port 18765 and its request log.
     */
    public static SdkServer server() {
        if (server == null)
            server = SdkServer.start(18765, new File("stubs/server-data"));
        return server;
    }

    public static Activity startGame() {
        return startGame(new AndroidSdk.Builder());
    }

    public static Activity startGame(AndroidSdk.Builder builder) {
        server();
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidSdk.onCreate(activity, builder);
        AndroidSdk.onResume(activity);
        settle();
        return activity;
    }

    /**
     * Runs the main looper, posted and delayed work included, while background work goes on.
     */
    public static void settle() {
        // Twenty rounds: up to 5 s of looper time runs, posted delays included, and background
        // threads get about 0.8 s of real time to post back.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
