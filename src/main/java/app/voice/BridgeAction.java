/*
 * Runs one web-page request, chosen by the action code, on whatever thread it is posted to: an
 * update check, recording start, recording stop that hands the audio to the page, a
 * listening-service restart, or exit. Start and stop pair up through AudioRecorder, keyed by
 * activity.state's word, and tell the running DokService's speech controller through StateRunnable
 * posts on its handler.
 */
package app.voice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.widget.Toast;

import access.PermissionCompat;
import common.StreamUtils;
import control.ServiceControl;
import com.opdok.drive.DokService;
import com.opdok.drive.MainActivity;

import java.lang.ref.Reference;

public final class BridgeAction implements Runnable {

	public final int action;
	public final WebBridge bridge;
	
	public BridgeAction(WebBridge bridge, int action) {
		this.action = action;
		this.bridge = bridge;
	}

	@Override
    public final void run() {
		switch (action) {
			// buscarAtualizacao
			case 1: {
				MainActivity activity = bridge.activity;
				// The shared updateChecking flag lets only one check start; taps while it is set
				// do nothing.
				if (!StreamUtils.updateChecking) {
					StreamUtils.updateChecking = true;
					StreamUtils.lastUpdateCheck = System.currentTimeMillis();
					Toast.makeText(
						activity, "Procurando atualização...", Toast.LENGTH_SHORT).show();
					StreamUtils.startThread("dok-atualizacao",
						new UpdateCheckTask(activity, true),
						23);
				}
				break;
			}
			// sair
			default: {
				bridge.activity.confirmExit();
				break;
			}
			// comecarGravacao
			case 3: {
				MainActivity activity = bridge.activity;
				if (PermissionCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
					activity.requestNeededPermissions();
				} else {
					// para a voz que estiver tocando antes de abrir o microfone
					Reference ref = DokService.instance;
					DokService dok = ref != null ? (DokService) ref.get() : null;
					if (dok != null) {
						try {
							MediaPlayer player = dok.player;
							if (player != null) player.stop();
						} catch (Exception e) {}
						AudioRecorder.playing = false;
					}
					Reference ref2 = DokService.instance;
					DokService service = ref2 != null ? (DokService) ref2.get() : null;
					if (service != null) {
						SpeechController esc = service.escuta;
						if (esc != null) esc.handler.post(new StateRunnable(esc, true, 0));
					}
					PhraseMatcher matcher = activity.state;
					// Throws NullPointerException when activity.state is null, before the recorder
					// is touched.
					matcher.getClass();
					if (AudioRecorder.INSTANCE.start()) {
						// The stream opens only when start returns true, including when recording
						// was already on.
						AudioRecorder.beginStream(matcher.word);
					}
				}
				break;
			}
			// pararGravacao
			case 0: {
				MainActivity activity = bridge.activity;
				PhraseMatcher matcher = activity.state;
				String b64 = null;
				matcher.getClass();
				AudioRecorder instance = AudioRecorder.INSTANCE;
				// takeStream removes the stream, so a second stop for the same word gets null.
				byte[] wav = instance.takeStream(matcher.word);
				// At 32000 bytes per second (16 kHz, 16-bit mono), 8000 bytes is a quarter second;
				// shorter or missing audio leaves b64 null.
				if (wav != null && wav.length >= 8000) // min. 250 ms
					b64 = AudioRecorder.toWavBase64(wav);
				// The stream is taken first because stop clears every stream.
				instance.stop();
				Reference ref = DokService.instance;
				if (ref != null) {
					DokService service = (DokService) ref.get();
					if (service != null) {
						SpeechController esc = service.escuta;
						if (esc != null) esc.handler.post(new StateRunnable(esc, false, 0));
					}
				}
				if (b64 == null) activity.showMessage(
					"document.getElementById('estado').textContent='Diga \u201cEi, Dok\u201d ou segure aqui';" +
						"document.getElementById('dok').classList.remove('pensando')");
				else activity.showMessage("window.audioGravado('" + b64 + "')");
				break;
			}
			// escutar
			case 2: {
				Context context = bridge.activity;
				// Listening restarts by stopping DokService and starting it again through
				// ServiceControl.
				context.stopService(new Intent(context, DokService.class));
				ServiceControl.start(context, null);
				break;
			}
		}
	}
}
