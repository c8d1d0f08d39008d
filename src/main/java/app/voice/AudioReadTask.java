package app.voice;

import android.media.AudioRecord;
import android.media.audiofx.AudioEffect;

import java.io.ByteArrayOutputStream;
import java.util.Collection;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import base.BaseTask;

public final class AudioReadTask extends BaseTask implements Function0 {
	public final AudioRecord audioRecord;
	public final AudioRecorder recorder;

	public AudioReadTask(AudioRecord audioRecord, AudioRecorder recorder) {
		this.audioRecord = audioRecord;
		this.recorder = recorder;
	}

	@Override
	public final Object invoke() {
		// 3200 bytes is 100 ms of 16 kHz mono 16-bit PCM, which runs at 32000 bytes per second.
		byte[] chunk = new byte[3200];
		while (AudioRecorder.recording && AudioRecorder.record == audioRecord) {
			int n = audioRecord.read(chunk, 0, chunk.length);
			if (n > 0) synchronized (recorder) {
				// A read that returns after a restart belongs to the old record: it is dropped.
				if (AudioRecorder.record != audioRecord) break;
				// audio streaming
				for (ByteArrayOutputStream out : (Collection<ByteArrayOutputStream>) AudioRecorder.streams.values()) {
					// Streams stop growing near 960000 bytes (30 s). The check comes before the
					// write, so a stream can pass the cap by up to one chunk.
					if (out.size() < 960000) {
						out.write(chunk, 0, n);
					}
				}
				int off = 0;
				// Copies in pieces so a chunk crossing the end of the 64000-byte ring continues at
				// index 0.
				while (off < n) {
					int len = Math.min(n - off, 64000 - AudioRecorder.bufferPos);
					System.arraycopy(chunk, off, AudioRecorder.buffer, AudioRecorder.bufferPos, len);
					AudioRecorder.bufferPos = (AudioRecorder.bufferPos + len) % 64000;
					if (AudioRecorder.bufferPos == 0) {
						// o buffer circular deu a volta
					}
					off += len;
				}
			}
		}
		// Teardown runs on this thread once recording is cleared or restarted. Effects are released
		// before the record itself; after a restart they also hold the new record's, and its reader
		// releases them all.
		try {
			audioRecord.stop();
		} catch (Exception e) {}
		synchronized (recorder) {
			if (AudioRecorder.record == audioRecord) {
				for (Object item : AudioRecorder.effects) {
					AudioEffect effect = (AudioEffect) item;
					try {
						effect.release();
					} catch (Throwable t) {}
				}
				AudioRecorder.effects.clear();
			}
		}
		audioRecord.release();
		return Unit.INSTANCE;
	}
}
