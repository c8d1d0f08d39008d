/*
 * When playback finishes, it posts a DeferredAction with code 0 to the service handler to clear
 * AudioRecorder.playing after 400 ms, and reports the service state as livre at once.
 */
package app.voice;

import android.media.MediaPlayer;

import com.opdok.drive.DokService;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final DokService service;

    public PlaybackCompletionListener(DokService dokService) {
        this.service = dokService;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        DokService dokService = this.service;
        dokService.handler.postDelayed(new DeferredAction(0), 400);
        dokService.notificarEstado("livre", 0.0d);
    }
}
