/*
 * On a MediaPlayer error, it clears AudioRecorder.playing at once and reports livre; returning
 * true marks the error as handled, so no completion callback follows.
 */
package app.voice;

import android.media.MediaPlayer;

import com.opdok.drive.DokService;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final DokService service;

    public PlaybackErrorListener(DokService dokService) {
        this.service = dokService;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        DokService dokService = this.service;
        AudioRecorder.playing = false;
        dokService.notificarEstado("livre", 0.0d);
        return true;
    }
}
