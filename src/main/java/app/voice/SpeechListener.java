/*
 * Receives speech-recognizer callbacks and drives the owning SpeechController's listening loop,
 * where each result or error ends by scheduling the next session through scheduleRestart or a
 * posted VoiceTask. Partial and final results update partialText. A wake word in final results
 * either sends the rest of the phrase to handleRequest or, if too short, sets awaitingRequest so
 * the next phrase counts as the request. errorCount lengthens the retry delays and, after repeated
 * failures, triggers the recognizer switch that the log messages describe, flagged by
 * googleAppFound. While AudioRecorder.playing is set, heard text is ignored.
 */
package app.voice;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;

import collections.WordDeque;
import common.StreamUtils;
import kotlin.text.StringsKt;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.List;

public final class SpeechListener implements RecognitionListener {
    public final SpeechController owner;

    public SpeechListener(SpeechController speechController) {
        this.owner = speechController;
    }

    @Override
    public final void onBeginningOfSpeech() {
    }

    @Override
    public final void onBufferReceived(byte[] bArr) {
    }

    @Override
    public final void onEndOfSpeech() {
        // While AudioRecorder.playing is set the stream is left alone; otherwise music is muted at
        // end of speech, and a failing call is ignored.
        if (AudioRecorder.playing) {
            return;
        }
        try {
            this.owner.audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
        } catch (Exception unused) {
        }
    }

    @Override
    public final void onError(int error) {
        SpeechController speechController;
        SpeechController speechController2;
        long j;
        // No-match and speech-timeout arise when nothing was recognized, so only other codes
        // replace partialText with an error notice.
        if (error != SpeechRecognizer.ERROR_NO_MATCH && error != SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
            this.owner.partialText = "(ouvido com erro " + error + ")";
        }
        // A request awaited for more than 8000 ms is handed to handleEmptyCall whatever the code;
        // this runs before the code-specific branches below.
        if (this.owner.awaitingRequest && System.currentTimeMillis() - this.owner.lastStart > 8000) {
            this.owner.handleEmptyCall();
        }
        // Client and busy errors clear listening and retry through VoiceTask kind 9 after 500 ms
        // while errorCount stays at 5 or less, then after 3000 ms; the sixth in a row gives
        // errorCount 6 and a 3 s delay.
        if (error == SpeechRecognizer.ERROR_CLIENT || error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY) {
            SpeechController speechController3 = this.owner;
            speechController3.listening = false;
            int i = speechController3.errorCount + 1;
            speechController3.errorCount = i;
            SpeechController speechController4 = this.owner;
            speechController4.handler.postDelayed(new VoiceTask(speechController4, 9), i <= 5 ? 500L : 3000);
            return;
        }
        // Silence restarts quickly, after 80 ms, and is not counted as an error.
        if (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
            this.owner.scheduleRestart(80L);
            return;
        }
        // Without microphone permission listening stops and no retry is scheduled.
        if (error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {
            this.owner.status = "erro: sem permiss\u00e3o do microfone";
            this.owner.listening = false;
            return;
        }
        // googleAppFound's previous value picks the delay for VoiceTask kind 8: 300 ms on the
        // first switch, 5000 ms if it was already set, slowing repeated attempts.
        if (error == SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED || error == SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE) {
            Log.w("DokEscuta", "portugues offline indisponivel (" + error + "): passo para o Google online");
            speechController2 = this.owner;
            boolean z = speechController2.googleAppFound;
            speechController2.googleAppFound = true;
            speechController2.listening = false;
            speechController2.errorCount++;
            VoiceTask runnable = new VoiceTask(speechController2, 8);
            if (z) {
                j = 5000;
            } else {
                j = 300;
            }
            speechController2.handler.postDelayed(runnable, j);
            return;
        }
        // Other codes are counted and logged; once errorCount reaches 3 with googleAppFound still
        // false, VoiceTask kind 10 is posted instead of a restart.
        this.owner.errorCount++;
        Log.w("DokEscuta", "erro " + error);
        speechController = this.owner;
        if (!speechController.googleAppFound && speechController.errorCount >= 3) {
            Log.w("DokEscuta", "reconhecedor do aparelho falhando (" + error + "): passo para o Google online");
            speechController2 = this.owner;
            speechController2.googleAppFound = true;
            speechController2.listening = false;
            speechController2.handler.postDelayed(new VoiceTask(speechController2, 10), 300L);
            return;
        }
        SpeechController speechController5 = this.owner;
        // Otherwise restart after 400 ms up to five errors, 3000 ms beyond that.
        speechController5.scheduleRestart(speechController5.errorCount <= 5 ? 400L : 3000L);
    }

    @Override
    public final void onEvent(int eventType, Bundle params) {
    }

    @Override
    public final void onPartialResults(Bundle partialResults) {
        List<String> stringArrayList;
        // Partial results only refresh the shown text and give early wake-word feedback; nothing
        // reaches handleRequest from here.
        if (AudioRecorder.playing || partialResults == null || (stringArrayList = partialResults.getStringArrayList("results_recognition")) == null) {
            return;
        }
        String str = stringArrayList.isEmpty() ? null : stringArrayList.get(0);
        if (str != null) {
            // A blank hypothesis keeps the previous partialText instead of clearing it.
            if (!StringsKt.isBlank(str)) {
                this.owner.partialText = StringsKt.trim(str).toString();
            }
            // While a request is awaited no wake word is needed, so no beep is played.
            if (this.owner.awaitingRequest) {
                return;
            }
            if (StreamUtils.containsWakeWord(StreamUtils.splitWords(str))) {
                // The 2500 ms guard on lastEnd, shared with onResults, keeps one utterance from
                // beeping twice as partial and final results arrive.
                if (System.currentTimeMillis() - this.owner.lastEnd > 2500) {
                    this.owner.lastEnd = System.currentTimeMillis();
                    this.owner.beep(ToneGenerator.TONE_PROP_BEEP, 120);
                    this.owner.stateView.show("ouvindo", 0.05);
                }
            }
        }
    }

    @Override
    public final void onReadyForSpeech(Bundle bundle) {
        // VoiceTask kind 11 is posted 350 ms after the recognizer reports ready.
        this.owner.handler.postDelayed(new VoiceTask(this.owner, 11), 350L);
    }

    @Override
    public final void onResults(Bundle partialResults) {
        SpeechController speechController;
        ArrayList<String> stringArrayList;
        // A missing bundle or result list is treated as empty, so the restart at the end still
        // runs.
        if (partialResults != null) {
            stringArrayList = partialResults.getStringArrayList("results_recognition");
        } else {
            stringArrayList = null;
        }
        if (stringArrayList == null) {
            stringArrayList = new ArrayList<>();
        }
        // While AudioRecorder.playing is set the results are dropped, but errorCount is still
        // reset and a restart scheduled.
        if (!AudioRecorder.playing) {
            SpeechController speechController3 = this.owner;
            if (!stringArrayList.isEmpty()) {
                String rawPhrase = stringArrayList.get(0);
                Log.i("DokEscuta", "ouvi: " + stringArrayList);
                speechController3.partialText = StringsKt.trim(rawPhrase).toString();
                // A match with stopPhrase in any hypothesis, or in the stored words joined by
                // spaces, cancels the pending request and restarts. The store is checked before
                // this result's words are added.
                String stopPhrase = speechController3.stopPhrase;
                if (stopPhrase != null) {
                    for (int index = 0; index < stringArrayList.size(); index++) {
                        if (StreamUtils.matches(stringArrayList.get(index), stopPhrase)) {
                            speechController3.store.clear();
                            speechController3.awaitingRequest = false;
                            speechController3.sender.invoke();
                            speechController = this.owner;
                            speechController.errorCount = 0;
                            speechController.scheduleRestart(120L);
                            return;
                        }
                    }
                    // Join the recently heard words with spaces
                    Iterable store = speechController3.store;
                    StringBuilder builder = new StringBuilder();
                    int count = 0;
                    for (Object word : store) {
                        if (++count > 1) {
                            builder.append(" ");
                        }
                        if (word == null || word instanceof CharSequence) {
                            builder.append((CharSequence) word);
                        } else if (word instanceof Character) {
                            builder.append(((Character) word).charValue());
                        } else {
                            builder.append(String.valueOf(word));
                        }
                    }
                    String recent = builder.toString();
                    if (StreamUtils.matches(recent, stopPhrase)) {
                        speechController3.store.clear();
                        speechController3.awaitingRequest = false;
                        speechController3.sender.invoke();
                        speechController = this.owner;
                        speechController.errorCount = 0;
                        speechController.scheduleRestart(120L);
                        return;
                    }
                }
                // Only the top hypothesis is added, word by word, to store, which is trimmed from
                // the front to its 24 newest words; a 30-word phrase leaves its last 24.
                ArrayList<String> words = StreamUtils.splitWords(rawPhrase);
                for (int index = 0; index < words.size(); index++) {
                    String command = words.get(index);
                    WordDeque lastWords = speechController3.store;
                    lastWords.addLast(command);
                    if (lastWords.count > 24) {
                        lastWords.removeFirst();
                    }
                }
                // Outside a request, the first hypothesis of any rank that holds the wake word is
                // used, even when the top one lacks it.
                if (!speechController3.awaitingRequest) {
                    String found = null;
                    for (int index = 0; index < stringArrayList.size(); index++) {
                        String candidate = stringArrayList.get(index);
                        if (StreamUtils.containsWakeWord(StreamUtils.splitWords(candidate))) {
                            found = candidate;
                            break;
                        }
                    }
                    if (found != null) {
                        long now = System.currentTimeMillis();
                        if (now - speechController3.lastEnd > 2500) {
                            speechController3.lastEnd = now;
                            speechController3.beep(ToneGenerator.TONE_PROP_BEEP, 120);
                        }
                        // With the wake word removed, three or more characters count as the
                        // request; anything shorter, such as the wake word alone, arms
                        // awaitingRequest, stamps lastStart and posts VoiceTask kind 6 after 8100
                        // ms, just past the 8000 ms limit checked in onError.
                        String query = StreamUtils.removeWakeWord(found);
                        if (query.length() >= 3) {
                            speechController3.handleRequest(query);
                        } else {
                            speechController3.awaitingRequest = true;
                            speechController3.lastStart = now;
                            speechController3.stateView.show("ouvindo", 0.05);
                            speechController3.handler.postDelayed(new VoiceTask(speechController3, 6), 8100L);
                        }
                    }
                } else {
                    // Inside a request the top hypothesis is used; a repeated wake word is
                    // stripped unless that leaves nothing, and text under two characters is
                    // dropped.
                    String stripped = StreamUtils.removeWakeWord(rawPhrase);
                    if (!StringsKt.isBlank(stripped)) {
                        rawPhrase = stripped;
                    }
                    if (rawPhrase.length() >= 2) {
                        speechController3.handleRequest(rawPhrase);
                    }
                }
            }
        }
        // Every path reaching here, heard or not, resets errorCount and restarts after 120 ms.
        speechController = this.owner;
        speechController.errorCount = 0;
        speechController.scheduleRestart(120L);
    }

    @Override
    public final void onRmsChanged(float loudness) {
        SpeechController speechController = this.owner;
        // The level meter is updated only while a request is awaited.
        if (!speechController.awaitingRequest) {
            return;
        }
        // Level is (loudness + 2) / 12, passed through coerceAtLeast with 0.05. For example, 4 dB gives
        // 0.5.
        speechController.stateView.show("ouvindo", RangesKt.coerceAtLeast((loudness + 2.0f) / 12.0f, 0.05));
    }
}
