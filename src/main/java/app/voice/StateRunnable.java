/*
 * Runs one of three deferred state changes chosen by kind, applying flag to a target whose type
 * depends on kind. Kind 0 pauses or resumes a SpeechController. Kind 1 shows or hides the
 * versaoApp element in the activity's WebView. Any other kind sends the service an alert-on or
 * alert-off action through a WebBridge's activity.
 */
package app.voice;

import android.speech.SpeechRecognizer;
import android.webkit.WebView;

import com.opdok.drive.MainActivity;

import service.ServiceActions;

public final class StateRunnable implements Runnable {
    public final boolean flag;
    public final int kind;
    public final Object target;

    public StateRunnable(Object obj, boolean z, int i) {
        this.kind = i;
        this.target = obj;
        this.flag = z;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                SpeechController speechController = (SpeechController) this.target;
                boolean paused = this.flag;
                speechController.busy = paused;
                // Pausing clears awaitingRequest and listening and cancels any recognizer before
                // unmuting audio; resuming only sets the status and posts VoiceTask kind 7 after
                // 300 ms.
                if (paused) {
                    speechController.awaitingRequest = false;
                    speechController.listening = false;
                    try {
                        SpeechRecognizer speechRecognizer = speechController.recognizer;
                        if (speechRecognizer != null) {
                            speechRecognizer.cancel();
                        }
                    } catch (Exception unused) {
                    }
                    speechController.status = "pausada";
                    speechController.setAudioMuted(false, false);
                    return;
                }
                speechController.status = "ouvindo";
                speechController.handler.postDelayed(new VoiceTask(speechController, 7), 300L);
                return;
            case 1:
                MainActivity mainActivity = (MainActivity) this.target;
                WebView webView = mainActivity.webView;
                if (webView != null) {
                    // The flag becomes "block" or "none", which then maps to the display value
                    // "inline" or "none"; with no WebView nothing happens.
                    String str = !this.flag ? "none" : "block";
                    webView.evaluateJavascript("(function(){var r=document.getElementById('versaoApp');" + ("if(r)r.style.display='" + (str.equals("block") ? "inline" : "none") + "';") + "})()", null);
                    return;
                }
                return;
            default:
                MainActivity activity = ((WebBridge) this.target).activity;
                String action = this.flag ? "com.opdok.drive.LIGAR_ALERTA" : "com.opdok.drive.DESLIGAR_ALERTA";
                ServiceActions.send(activity, action);
                return;
        }
    }
}
