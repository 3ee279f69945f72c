package com.support.alive;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.IBinder;

import com.android.common.SdkLog;

/**
 * A started service that keeps the process alive. When the system kills the process it restarts
 * the service with the same intents, which start the kept service and the music again.
 */
public class AliveService extends Service {
    static final String EXTRA_SERVICE = "service";
    static final String EXTRA_MUSIC = "music";

    private AudioTrack track;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String service = intent.getStringExtra(EXTRA_SERVICE);
        SdkLog.log("Alive#start service " + service + " music " + intent.getBooleanExtra(EXTRA_MUSIC, false));
        if (service != null) {
            // setClassName with this context: the kept service must belong to this app.
            startService(new Intent().setClassName(this, service));
        }
        if (intent.getBooleanExtra(EXTRA_MUSIC, false)) {
            playSilence();
        } else {
            stopSilence();
        }
        // After the process is killed, the service restarts with its last intent, so the service
        // and music state come back.
        return START_REDELIVER_INTENT;
    }

    /**
     * Half a second of 16-bit silence, looped for ever: the process counts as playing audio.
     */
    private void playSilence() {
        // Already playing: a repeated music call starts no second track.
        if (track != null) return;
        // 8000 bytes of 16-bit mono are 4000 frames, half a second at 8000 Hz. A new array is all
        // zeros, which is silence.
        byte[] silence = new byte[8000];
        track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, silence.length, AudioTrack.MODE_STATIC);
        track.write(silence, 0, silence.length);
        // Loop points count frames, not bytes: 8000 / 2 = 4000 frames. A count of -1 loops for
        // ever.
        track.setLoopPoints(0, silence.length / 2, -1);
        track.play();
    }

    private void stopSilence() {
        if (track == null) return;
        track.stop();
        track.release();
        track = null;
    }

    @Override
    public void onDestroy() {
        // Releases the native track, which would otherwise outlive the service.
        stopSilence();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
