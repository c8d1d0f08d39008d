/*
 * Runnable that performs one SpeechController step chosen by an action code, so each step can be
 * posted as its own task. Codes 0, 5 and 7 start listening on the existing recognizer, while 1, 8,
 * 9 and 10 rebuild the recognizer first. Code 2 does the same only when voice is off, and 3
 * switches voice off. Code 4 unmutes the music stream, and 6 handles an unanswered listen. Any
 * other code calls setAudioMuted(true, false) before unmuting.
 */
package app.voice;

import android.media.AudioManager;
import android.speech.SpeechRecognizer;

public final class VoiceTask implements Runnable {
    public final int action;
    public final SpeechController voice;

    public VoiceTask(SpeechController speechController, int i) {
        this.action = i;
        this.voice = speechController;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                SpeechController speechController = this.voice;
                speechController.startListening();
                return;
            case 1:
                SpeechController speechController2 = this.voice;
                speechController2.createRecognizer();
                speechController2.startListening();
                return;
            case 2:
                SpeechController speechController3 = this.voice;
                // This guard makes a repeated enable a no-op while voice is already on.
                if (!speechController3.enabled) {
                    speechController3.enabled = true;
                    speechController3.createRecognizer();
                    speechController3.startListening();
                    return;
                }
                return;
            case 3:
                SpeechController speechController4 = this.voice;
                speechController4.enabled = false;
                speechController4.awaitingRequest = false;
                // Errors from destroy are ignored so the controller is still reset to its off
                // state below.
                try {
                    SpeechRecognizer speechRecognizer = speechController4.recognizer;
                    if (speechRecognizer != null) {
                        speechRecognizer.destroy();
                    }
                } catch (Exception unused) {
                }
                // Dropping the reference means a later enable must build a new recognizer, which
                // code 2 does.
                speechController4.recognizer = null;
                speechController4.status = "desligada";
                speechController4.setAudioMuted(false, false);
                return;
            case 4:
                SpeechController speechController5 = this.voice;
                try {
                    // Failures from adjustStreamVolume are swallowed.
                    speechController5.audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
                    return;
                } catch (Exception unused2) {
                    return;
                }
            case 5:
                SpeechController speechController6 = this.voice;
                speechController6.startListening();
                return;
            case 6:
                SpeechController speechController7 = this.voice;
                // Calls handleEmptyCall only while a request is still awaited and at least 8000 ms
                // have passed since lastStart; a start 5 s ago does nothing.
                if (speechController7.awaitingRequest && System.currentTimeMillis() - speechController7.lastStart >= 8000) {
                    speechController7.handleEmptyCall();
                    return;
                }
                return;
            case 7:
                SpeechController speechController8 = this.voice;
                speechController8.startListening();
                return;
            case 8:
                SpeechController speechController9 = this.voice;
                speechController9.createRecognizer();
                speechController9.startListening();
                return;
            case 9:
                SpeechController speechController10 = this.voice;
                speechController10.createRecognizer();
                speechController10.startListening();
                return;
            case 10:
                SpeechController speechController11 = this.voice;
                speechController11.createRecognizer();
                speechController11.startListening();
                return;
            default:
                SpeechController speechController12 = this.voice;
                // Mutes through the controller first, then unmutes STREAM_MUSIC directly, in that
                // order.
                speechController12.setAudioMuted(true, false);
                try {
                    speechController12.audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
                    return;
                } catch (Exception unused3) {
                    return;
                }
        }
    }
}
