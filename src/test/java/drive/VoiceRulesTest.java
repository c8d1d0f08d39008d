/*
 * Checks the voice rules piece by piece. It covers recognizer error handling and the retry delays
 * read off the main looper, the WAV header that AudioRecorder writes, the ring buffer and stream
 * limits of one AudioReadTask read, and how ServerRequestTask applies a reply and shapes its
 * request. Fields of SpeechController and AudioRecorder are set and read directly, so these tests
 * depend on them staying visible to the package.
 */
package drive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Looper;
import android.util.Base64;

import com.opdok.drive.MainActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;

import app.voice.AudioReadTask;
import app.voice.AudioRecorder;
import app.voice.ServerRequestTask;
import app.voice.SpeechController;
import app.voice.SpeechListener;

public class VoiceRulesTest extends AppCase {

	SpeechController listening() throws Exception {
		open();
		host.page("escutar", true);
		return host.dok().escuta;
	}

	/**
	 * The delay of the next retry: the main looper's next scheduled task time minus the current
	 * uptime.
	 */
	long nextRetryMs() {
		return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - android.os.SystemClock.uptimeMillis();
	}

	@Test
	public void recognizerErrorsRetrySoonThenSlowerAndStopWithoutPermission() throws Exception {
		SpeechController escuta = listening();
		SpeechListener listener = escuta.listener;
		listener.onError(5);
		assertEquals(1, escuta.errorCount);
		assertFalse(escuta.listening);
		// A first error schedules the retry 500 ms out.
		assertEquals(500, nextRetryMs());
		for (int i = 0; i < 4; i++) listener.onError(8);
		later(600);
		listener.onError(8);
		// After a run of errors the retry moves to 3000 ms.
		assertEquals(3000, nextRetryMs());
		later(3000);
		listener.onError(7);
		assertEquals(6, escuta.errorCount);
		// 9 is expected to stop listening with the permission message instead of scheduling a
		// retry.
		listener.onError(9);
		assertEquals("erro: sem permissão do microfone", escuta.status);
		assertFalse(escuta.listening);
		// Zeroing the count makes the run of error 3 start fresh: googleAppFound flips only on the
		// third in a row.
		escuta.errorCount = 0;
		listener.onError(3);
		listener.onError(3);
		assertFalse(escuta.googleAppFound);
		listener.onError(3);
		assertTrue(escuta.googleAppFound);
	}

	@Test
	public void wavHeaderDescribesSixteenKilohertzMonoPcm() {
		ByteBuffer wav = ByteBuffer.wrap(Base64.decode(AudioRecorder.toWavBase64(new byte[8000]), Base64.DEFAULT))
			.order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(44 + 8000, wav.capacity());
		assertEquals("RIFF", new String(wav.array(), 0, 4));
		// The RIFF size is 36 plus the data bytes: 36 + 8000 = 8036.
		assertEquals(8036, wav.getInt(4));
		assertEquals("WAVEfmt ", new String(wav.array(), 8, 8));
		assertEquals(16, wav.getInt(16));
		assertEquals(1, wav.getShort(20));
		assertEquals(1, wav.getShort(22));
		assertEquals(16000, wav.getInt(24));
		// The byte rate is 16000 Hz × 1 channel × 2 bytes = 32000, and the block align is 1 × 2 =
		// 2.
		assertEquals(32000, wav.getInt(28));
		assertEquals(2, wav.getShort(32));
		assertEquals(16, wav.getShort(34));
		assertEquals("data", new String(wav.array(), 36, 4));
		assertEquals(8000, wav.getInt(40));
	}

	@Test
	public void ringBufferWrapsAndFullStreamsStopGrowing() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				java.util.Arrays.fill(data, offset, offset + size, (byte) 7);
				// Clearing recording inside the read means the task is expected to stop after this
				// single read.
				AudioRecorder.recording = false;
				return size;
			}
		});
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO,
			AudioFormat.ENCODING_PCM_16BIT, 16000);
		java.util.Arrays.fill(AudioRecorder.buffer, (byte) 0);
		// This starts 1000 bytes before the wrap at 64000 that the asserts imply, so a 3200-byte
		// read fills 63000–63999 and then 0–2199, leaving bufferPos at 2200.
		AudioRecorder.bufferPos = 63000;
		AudioRecorder.beginStream("cheio");
		((java.io.ByteArrayOutputStream) AudioRecorder.streams.get("cheio")).write(new byte[960000], 0, 960000);
		AudioRecorder.beginStream("novo");
		AudioRecorder.recording = true;
		AudioRecorder.record = record;
		new AudioReadTask(record, AudioRecorder.INSTANCE).invoke();
		assertEquals(2200, AudioRecorder.bufferPos);
		assertEquals(7, AudioRecorder.buffer[63999]);
		assertEquals(7, AudioRecorder.buffer[2199]);
		assertEquals(0, AudioRecorder.buffer[2200]);
		// The stream already holding 960000 bytes stays at that size, while the new stream takes
		// the whole 3200-byte read.
		assertEquals(960000, AudioRecorder.INSTANCE.takeStream("cheio").length);
		assertEquals(3200, AudioRecorder.INSTANCE.takeStream("novo").length);
	}

	@Test
	public void replyActionsAreAppliedAndShortTextSendsNoContext() throws Exception {
		open();
		new ServerRequestTask(host.dok(), "", "abre o Dok", 0).invoke();
		host.settle();
		Intent opened = shadowOf(host.app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		// A text as short as "ok" is expected to go out without a texto field.
		new ServerRequestTask(host.dok(), "", "ok", 0).invoke();
		host.settle();
		String last = server.log.get(server.log.size() - 1);
		assertTrue(last.startsWith("POST /drive/fala"));
		assertFalse(last.contains("texto"));
	}
}
