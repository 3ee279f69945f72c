package com.support.google;

import android.content.Context;

/**
 * Keeps the process running while the game is in the background; made by name
 * (com.support.alive.Alive) in AndroidSdk.keepAlive.
 */
public interface KeepAlive {
    /**
     * Keeps the process alive and keeps the service cls running.
     */
    void start(Context context, Class<?> cls);

    /**
     * Keeps only the process alive, with no service of the caller's kept running.
     */
    void start(Context context);

    /**
     * As start(context), playing silence so the process counts as playing audio.
     */
    void startWithMusic(Context context);
}
