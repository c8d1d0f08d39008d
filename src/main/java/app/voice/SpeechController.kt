package app.voice

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import com.opdok.drive.DokService
import collections.WordDeque

/**
 * Reconhecimento de fala do Dok. Escuta "Ei Dok" seguido do pedido.
 * O ouvido fica sempre ativo em loop.
 */
class SpeechController(
    @JvmField val service: DokService,
    @JvmField val sink: DokCallbackTask,
    @JvmField val sender: EmergencyTask,
    @JvmField val stateView: DokCallbackTask
) {
    /**
     * Main-looper handler that runs every delayed step here: tone release, unmuting and listening
     * restarts.
     */
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField val store = WordDeque()
    @JvmField val audio = service.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    @JvmField var recognizer: SpeechRecognizer? = null

    @JvmField @Volatile var stopPhrase: String? = null

    /**
     * startListening proceeds only when enabled is true and both busy and listening are false.
     */
    @JvmField var enabled = false
    @JvmField var busy = false
    @JvmField var listening = false
    /**
     * True after the wake word while the request is still pending; while set, startListening
     * leaves status unchanged instead of writing "ouvindo".
     */
    @JvmField var awaitingRequest = false

    @JvmField var lastStart = 0L
    @JvmField var lastEnd = 0L
    @JvmField var errorCount = 0
    /**
     * Once set, nothing here clears it. It keeps the on-device recognizer from being chosen and
     * stops the offline preference from being requested.
     */
    @JvmField var googleAppFound = false
    /**
     * Whether the notification and system streams are currently muted, so setAudioMuted adjusts
     * them only when the state changes.
     */
    @JvmField var micMuted = false

    @JvmField @Volatile var status = "carregando"
    @JvmField @Volatile var partialText = ""

    @JvmField val listener = SpeechListener(this)

    /**
     * Unmutes the music stream first because listening mutes it. The generator is released 300 ms
     * after the tone ends: a 120 ms tone is freed after 420 ms. Any failure is swallowed, so the
     * beep is simply skipped.
     */
    fun beep(tone: Int, durationMs: Int) {
        try { audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0) } catch (_: Exception) {}
        try {
            val generator = ToneGenerator(AudioManager.STREAM_MUSIC, 100)
            generator.startTone(tone, durationMs)
            handler.postDelayed({ generator.release() }, (durationMs + 300).toLong())
        } catch (_: Exception) {}
    }

    /**
     * Recognizer choice, in order: on-device (API 31+, only if the Google app has never been
     * found), then the Google app's service if it is still installed, then the default service,
     * then none.
     */
    fun createRecognizer() {
        try { recognizer?.destroy() } catch (_: Exception) {}
        var appFound = false
        try {
            service.packageManager.getPackageInfo("com.google.android.googlequicksearchbox", 0)
            appFound = true
        } catch (_: Exception) {}
        var created: SpeechRecognizer? = null
        try {
            if (appFound) googleAppFound = true
            // confere de novo se o app Google segue instalado antes de usar o servico dele
            var appStillInstalled = false
            // If the app was found earlier but is now gone, the flag stays true, so both the
            // on-device and app branches are skipped and the default service is used.
            if (googleAppFound) {
                try {
                    service.packageManager.getPackageInfo("com.google.android.googlequicksearchbox", 0)
                    appStillInstalled = true
                } catch (_: Exception) {}
            }
            created = when {
                !googleAppFound && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                        SpeechRecognizer.isOnDeviceRecognitionAvailable(service) -> {
                    Log.i("DokEscuta", "ouvido: Google no aparelho")
                    SpeechRecognizer.createOnDeviceSpeechRecognizer(service)
                }
                appStillInstalled -> {
                    Log.i("DokEscuta", "ouvido: Google (app Google, online)")
                    SpeechRecognizer.createSpeechRecognizer(
                        service, ComponentName("com.google.android.googlequicksearchbox",
                            "com.google.android.voicesearch.serviceapi.GoogleRecognitionService"))
                }
                SpeechRecognizer.isRecognitionAvailable(service) -> {
                    Log.i("DokEscuta", "ouvido: Google")
                    SpeechRecognizer.createSpeechRecognizer(service)
                }
                else -> null
            }
        } catch (e: Exception) { Log.w("DokEscuta", "sem reconhecedor: $e") }
        // Stored even when null so the next startListening tries to create it again.
        recognizer = created
        if (created == null) { status = "erro: este aparelho não tem reconhecimento de voz"; return }
        created.setRecognitionListener(listener)
    }

    /**
     * Does nothing unless a wake word is waiting for its request. Otherwise it clears the wait,
     * plays a short NACK tone and reports "livre".
     */
    fun handleEmptyCall() {
        if (!awaitingRequest) return
        awaitingRequest = false
        Log.i("DokEscuta", "chamou e não pediu nada")
        beep(ToneGenerator.TONE_PROP_NACK, 120)
        stateView.call("livre", 0.0)
    }

    /**
     * Clears the wait before notifying, then plays an ACK tone, reports "pensando" and hands the
     * text to sink.
     */
    fun handleRequest(text: String) {
        awaitingRequest = false
        Log.i("DokEscuta", "pedido: '$text'")
        beep(ToneGenerator.TONE_PROP_ACK, 90)
        stateView.call("pensando", 0.0)
        sink.call("", text)
    }

    /**
     * While AudioRecorder is playing, it polls again every 300 ms. If no recognizer can be
     * created, it stops without retrying. The intent asks for pt-BR, partial results and up to 3
     * results.
     */
    fun startListening() {
        if (!enabled || busy || listening) return
        if (AudioRecorder.playing) { handler.postDelayed({ startListening() }, 300); return }
        if (recognizer == null) { createRecognizer(); if (recognizer == null) return }
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR")
            putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
            if (!googleAppFound)
                putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true)
            putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3)
            // Silence limits in milliseconds that end the utterance.
            putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", 900L)
            putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", 700L)
        }
        // Mutes the music and notification streams before the microphone opens.
        setAudioMuted(true, true)
        // listening is set only after a successful start. On an exception it retries after 1 s.
        try { recognizer!!.startListening(intent); listening = true; if (!awaitingRequest) status = "ouvindo" }
        catch (e: Exception) { Log.w("DokEscuta", "startListening: $e"); handler.postDelayed({ startListening() }, 1000) }
    }

    /**
     * Clears listening so the guard in startListening lets the restart through. Unmuting runs at
     * 250 ms and the restart at delayMs + 300, so a delayMs of 500 restarts at 800 ms.
     */
    fun scheduleRestart(delayMs: Long) {
        listening = false
        handler.postDelayed({ setAudioMuted(false, false) }, 250)
        handler.postDelayed({ startListening() }, delayMs + 300)
    }

    /**
     * The notification and system streams follow mute only on a state change. The music stream is
     * changed only when immediate is true or when unmuting, so mute with immediate false leaves
     * music playing.
     */
    fun setAudioMuted(mute: Boolean, immediate: Boolean) {
        try {
            val dir = if (mute) AudioManager.ADJUST_MUTE else AudioManager.ADJUST_UNMUTE
            if (mute != micMuted) {
                audio.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, dir, 0)
                audio.adjustStreamVolume(AudioManager.STREAM_SYSTEM, dir, 0)
                micMuted = mute
            }
            if (immediate || !mute) {
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, dir, 0)
            }
        } catch (_: Exception) {}
    }

    companion object {
        @JvmField
        val wakeGreetings: Set<String> = setOf("ei", "hei", "hey", "oi", "e", "eh", "ai", "ah", "rei", "hi", "o",
            "ok", "ola", "i")

        /**
         * Anchored to one whole token, so "doki" or "toque" match but "dokinho" does not.
         */
        @JvmField
        val wakeWord = Regex("^(d[ou](k|ck|c|q|qu|que|ke|ki|g|gue|ca|co|ka|ga)[aeiou]?|f[ou](k|c|q|que|ca|co|cu|ka)[aeiou]?|toque|tok|toc|toca|doca)$")

        /**
         * Covers a greeting fused to the wake word in one token, for example "eidok".
         */
        @JvmField
        val greetingWithWake = Regex("^(e|ei|i|hei|hi|oi)[df][ou](k|c|q|qu|que|g|ca|co)[aeiou]?$")
    }
}
