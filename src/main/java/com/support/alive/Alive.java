package com.support.alive;

import android.content.Context;
import android.content.Intent;

import com.support.google.KeepAlive;

/**
 * The keep-alive module AndroidSdk makes by name: each call (re)starts AliveService, and the
 * music follows the last call.
 */
public class Alive implements KeepAlive {
    @Override
    public void start(Context context, Class<?> cls) {
        // The class goes by name, since AliveService restarts it by class name from the
        // redelivered intent.
        context.startService(new Intent(context, AliveService.class)
                .putExtra(AliveService.EXTRA_SERVICE, cls.getName()));
    }

    @Override
    public void start(Context context) {
        // Without the music extra, this stops music that an earlier call started.
        context.startService(new Intent(context, AliveService.class));
    }

    @Override
    public void startWithMusic(Context context) {
        context.startService(new Intent(context, AliveService.class)
                .putExtra(AliveService.EXTRA_MUSIC, true));
    }
}
