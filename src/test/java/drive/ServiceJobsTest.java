package drive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;

import com.opdok.drive.DokService;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToneGenerator;

import app.voice.AudioRecorder;
import app.voice.SpeechController;
import host.Device;
import host.Host;

public class ServiceJobsTest extends AppCase {

	@Test
	public void savedTokenIsGivenBackAndDroppedWhenItsTimeRunsOut() throws Exception {
		open();
		assertEquals("", host.page("token"));
		host.page("definirToken", "abc");
		assertEquals("abc", host.page("token"));
		// Moving time on by exactly the validity already clears the token, so the token lapses at
		// the boundary and not one tick after it.
		later(DokService.VALIDADE_TOKEN);
		assertEquals("", host.page("token"));
	}

	@Test
	public void deviceNameIsMakerModelAndRelease() throws Exception {
		open();
		// Under Robolectric the maker and the model both read "robolectric", and the release
		// follows the SDK the test runs on, so changing the test SDK changes this string.
		assertEquals("robolectric robolectric (Android 15)", host.page("aparelho"));
	}

	@Test
	public void voiceOnRestartsTheServiceListeningAndOffReleasesIt() throws Exception {
		open();
		assertNull(host.dok().escuta);
		host.page("escutar", true);
		// The controller is kept in a local so that, once the service drops its reference, the
		// test can still check that switching off released the recognizer and set its status.
		SpeechController escuta = host.dok().escuta;
		assertTrue(escuta.enabled);
		assertTrue(((String) host.page("estadoEscuta")).contains("\"estado\":\"ouvindo\""));
		host.page("escutar", false);
		assertNull(host.dok().escuta);
		assertEquals("desligada", escuta.status);
		assertNull(escuta.recognizer);
	}

	@Test
	public void heardRequestGoesToTheServerAndItsReplyIsPlayed() throws Exception {
		open();
		host.page("escutar", true);
		fix(-23.5505, -46.6333, 0, 0);
		hear("ei dok qual o limite");
		assertEquals(24, ShadowToneGenerator.getPlayedTones().get(0).type());
		js("estadoDok(\"pensando\"");
		String request = served("POST /drive/fala");
		// The wake words are cut from texto before it is sent, and the body also carries the
		// position, the ride flag and the local time and day.
		assertTrue(request.contains("\"texto\":\"qual o limite\"") && request.contains("\"lat\":-23.5505")
			&& request.contains("\"corrida_ativa\":false") && request.contains("hora_local") && request.contains("dia_local"));
		assertTrue(AudioRecorder.playing);
		js("estadoDok(\"falando\"");
		host.pass(2200);
		js("estadoDok(\"livre\"");
		hear("ei dok começar corrida");
		assertTrue(host.dok().avisoLimiteAtivo);
	}

	@Test
	public void wakeWithNoRequestTimesOutToFree() throws Exception {
		open();
		host.page("escutar", true);
		hear("ei dok");
		assertTrue(host.dok().escuta.awaitingRequest);
		host.dok().escuta.lastStart -= 8000; // the wall clock moves on with the looper's 8.1 s
		later(8100);
		assertFalse(host.dok().escuta.awaitingRequest);
		js("estadoDok(\"livre\"");
		// A wake that times out must not have posted any request.
		assertTrue(server.log.stream().noneMatch(line -> line.contains("/drive/fala")));
	}

	@Test
	public void pushToTalkGivesTheRecordingToThePageAndShortClipsResetIt() throws Exception {
		open();
		host.page("comecarGravacao");
		assertTrue(AudioRecorder.recording);
		host.pass(600);
		host.page("pararGravacao");
		await("window.audioGravado");
		// The script js returns holds the base64 between single quotes, so the second piece of the
		// split is the recording.
		byte[] wav = Base64.decode(js("window.audioGravado").split("'")[1], Base64.DEFAULT);
		assertEquals("RIFF", new String(wav, 0, 4));
		// 44 header bytes plus 8000 bytes of samples, which is 250 ms at 32000 bytes per second.
		assertTrue(wav.length >= 44 + 8000);
		// With heardMs at 100 the second clip is expected to be turned back with the "segure aqui"
		// hint. The finally block puts Long.MAX_VALUE back, so a failure here leaves the static
		// set as other tests expect it.
		Device.heardMs = 100;
		try {
			host.page("comecarGravacao");
			host.pass(400);
			host.page("pararGravacao");
			await("segure aqui");
		} finally {
			Device.heardMs = Long.MAX_VALUE;
		}
		assertFalse(AudioRecorder.recording);
		AudioRecorder.INSTANCE.start();
		AudioRecorder.INSTANCE.stop();
		AudioRecorder.INSTANCE.start(); // while the first reader is still in its read
		host.pass(300);
		// A restart made while the old reader is still blocked in its read must end with a single
		// dok-microfone thread.
		assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("dok-microfone")).count());
		AudioRecorder.INSTANCE.stop();
	}

	@Test
	public void pageAudioIsPlayedAndPlaybackEndsFree() throws Exception {
		open();
		// 3200 bytes of silence is 100 ms at 32000 bytes per second, well inside the 600 ms that
		// pass before the livre check.
		host.page("tocar", AudioRecorder.toWavBase64(new byte[3200]));
		assertTrue(AudioRecorder.playing);
		js("estadoDok(\"falando\"");
		host.pass(600);
		js("estadoDok(\"livre\"");
		assertFalse(AudioRecorder.playing);
		// Clearing the scripts means the next livre check can only match what the second payload
		// caused.
		Host.scripts.clear();
		host.page("tocar", "bm90IGF1ZGlv");
		host.pass(100);
		js("estadoDok(\"livre\"");
		assertFalse(AudioRecorder.playing);
	}

	@Test
	public void overTheLimitThreeFixesRunningPlaysTheWarning() throws Exception {
		open();
		host.page("definirToken", "abc");
		fix(-23.5505, -46.6340, 70, 90);
		// Before any road data has arrived, the limit is shown as null next to the current speed.
		assertEquals("typeof limiteAtual==='function'&&limiteAtual(null,70)", js("limiteAtual"));
		served("GET /drive/vias?lat=-23.5505&lng=-46.634 -> 200");
		for (int kmh : new int[]{70, 72, 74}) fix(-23.5505, -46.6338, kmh, 90);
		assertTrue(js("limiteAtual").endsWith("limiteAtual(60,74)"));
		served("GET /drive/aviso-velocidade/60 -> 200");
		assertTrue(new File(host.dok().getCacheDir(), "aviso_limite_60.wav").length() > 100);
		js("estadoDok(\"falando\"");
		// With an empty token the roads request gets 402, and the next fix clears the limit back
		// to null.
		host.page("definirToken", "");
		fix(-23.5200, -46.7000, 80, 70);
		served("GET /drive/vias?lat=-23.52&lng=-46.7 -> 402");
		fix(-23.5200, -46.7000, 80, 70);
		assertTrue(js("limiteAtual").endsWith("limiteAtual(null,80)"));
	}

	@Test
	public void alertPostsPositionsUntilAnotherDeviceHoldsIt() throws Exception {
		open();
		host.page("alerta", true);
		assertTrue(host.dok().alertaAtivo);
		host.page("definirToken", "outro");
		fix(-23.5505, -46.6333, 30, 0);
		served("POST /drive/posicao {\"lat\":-23.5505,\"lng\":-46.6333");
		host.page("definirToken", "abc");
		fix(-23.5505, -46.6333, 30, 0);
		served("-> 409");
		assertFalse(host.dok().alertaAtivo);
		host.page("alerta", true);
		host.page("alerta", false);
		assertFalse(host.dok().alertaAtivo);
	}

	@Test
	public void emergencyFromTheServerSwitchesTheAlertOnAndTellsTheServer() throws Exception {
		open();
		host.page("escutar", true);
		hear("ei dok socorro");
		served("POST /drive/emergencia {} -> 200");
		assertTrue(host.dok().alertaAtivo);
	}
}
