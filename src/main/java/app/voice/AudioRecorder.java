package app.voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.util.Base64;

import common.StreamUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Grava o microfone em PCM 16 kHz mono e guarda o áudio em streams por chave.
 */
public final class AudioRecorder {
	public static final AudioRecorder INSTANCE = new AudioRecorder();
	/**
	 * streams, buffer and bufferPos are guarded by the lock on INSTANCE. The reader thread locks
	 * the same recorder.
	 */
	public static final HashMap streams = new HashMap();
	public static volatile boolean recording = false;
	public static final ArrayList effects = new ArrayList();
	// buffer circular com os últimos 2 s de áudio
	public static final byte[] buffer = new byte[64000];
	/**
	 * Next write index into buffer, always within 0 to 63999.
	 */
	public static int bufferPos = 0;
	public static volatile boolean playing = false;
	/**
	 * The record that the current reader reads. A reader whose record is no longer this one stops,
	 * so a restart during a blocking read leaves a single reader.
	 */
	public static volatile AudioRecord record;

	/**
	 * Liga o microfone e devolve se conseguiu iniciar.
	 */
	public final synchronized boolean start() {
		// A second start while recording reports success and never spawns another reader thread.
		if (recording) return true;
		int pcm = AudioFormat.ENCODING_PCM_16BIT;
		int min = AudioRecord.getMinBufferSize(
			16000, AudioFormat.CHANNEL_IN_MONO, pcm);
		// A zero or negative size means this rate or format is unsupported.
		if (min <= 0) return false;
		AudioRecord rec;
		try {
			// Four times the minimum buffer, but never below 16000 bytes (0.5 s).
			rec = new AudioRecord(
				MediaRecorder.AudioSource.VOICE_RECOGNITION,
				16000, AudioFormat.CHANNEL_IN_MONO, pcm,
				Math.max(min * 4, 16000));
		} catch (Exception e) { return false; }
		// Releasing a failed record frees its native resources before returning false.
		if (rec.getState() != AudioRecord.STATE_INITIALIZED) {
			rec.release();
			return false;
		}
		// Set before the reader starts, otherwise its loop would exit at once.
		recording = true;
		int session = rec.getAudioSessionId();
		try {
			// Effects are optional. Any failure is ignored and recording goes on without them.
			if (NoiseSuppressor.isAvailable()) {
				AudioEffect effect = NoiseSuppressor.create(session);
				if (effect != null) {
					effect.setEnabled(true);
					effects.add(effect);
				}
			}
		} catch (Throwable e) {}
		try {
			if (AutomaticGainControl.isAvailable()) {
				AudioEffect effect = AutomaticGainControl.create(session);
				if (effect != null) {
					effect.setEnabled(true);
					effects.add(effect);
				}
			}
		} catch (Throwable e) {}
		rec.startRecording();
		record = rec;
		StreamUtils.startThread("dok-microfone",
			new AudioReadTask(rec, this), 7);
		return true;
	}

	/**
	 * Para a gravação e descarta os streams.
	 */
	public final synchronized void stop() {
		// Only clears the flag. The reader finishes its current read, then stops and releases the
		// record and effects itself; after a restart it leaves the effects to the new reader.
		recording = false;
		streams.clear();
	}

	/**
	 * Monta um WAV (cabeçalho de 44 bytes) com o PCM e devolve em base64.
	 */
	public static final String toWavBase64(byte[] pcm) {
		ByteBuffer wav = ByteBuffer
			.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		Charset charset = Charsets.UTF_8;

		// RIFF
		byte[] riff = "RIFF".getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(riff, "getBytes(...)");
		// The RIFF size is the file size minus 8, so 36 + data length. For 8000 PCM bytes this is
		// 8036.
		wav.put(riff).putInt(36 + pcm.length);
		byte[] wave = "WAVE".getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(wave, "getBytes(...)");
		wav.put(wave);

		// fmt
		byte[] fmt = "fmt ".getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(fmt, "getBytes(...)");
		// 32000 bytes per second = 16000 × 2. Block align 2 and 16 bits per sample.
		wav.put(fmt).putInt(16)
			.putShort((short) 1) // PCM
			.putShort((short) 1) // mono
			.putInt(16000).putInt(32000) // taxa e bytes por segundo
			.putShort((short) 2)
			.putShort((short) 16);

		// data
		byte[] data = "data".getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(data, "getBytes(...)");
		wav.put(data).putInt(pcm.length);
        // copyOf pads the header to the full length, then the PCM goes after byte 44.
        byte[] copy = Arrays.copyOf(wav.array(), 44 + pcm.length);
        System.arraycopy(pcm, 0, copy, 44, pcm.length);
        Intrinsics.checkNotNull(copy);
        // NO_WRAP keeps the output on one line, since it is placed inside a JavaScript string
        // literal.
        String value = Base64.encodeToString(copy, Base64.NO_WRAP);
        Intrinsics.checkNotNullExpressionValue(value, "encodeToString(...)");
		return value;
	}

	/**
	 * Abre um stream novo para a chave.
	 */
	public static final void beginStream(String tag) {
		// Replaces any existing stream for the same tag, dropping its audio.
		synchronized (AudioRecorder.INSTANCE) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			streams.put(tag, out);
		}
	}

	/**
	 * Remove o stream da chave e devolve o que foi gravado.
	 */
	public final synchronized byte[] takeStream(String tag) {
		ByteArrayOutputStream out = (ByteArrayOutputStream)
			streams.remove(tag);
		// Returns null when no stream exists for the tag.
		return out != null ? out.toByteArray() : null;
	}

}
