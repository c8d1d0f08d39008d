package app.voice;

import android.util.Base64;

import com.opdok.drive.DokService;

import java.io.File;

import org.json.JSONObject;

import common.StreamUtils;
import kotlin.io.FilesKt;
import core.HttpResult;
import kotlin.Unit;

/**
 * The service's callbacks. Kind 0 is the speech sink: call(audio, text) sends the heard request to
 * the server. Any other kind passes a state and its level on to the page.
 */
public final class DokCallbackTask {
	public final DokService service;
	public final int kind;

	public DokCallbackTask(DokService service, int kind) {
		this.service = service;
		this.kind = kind;
	}

	public final Object call(String first, Object second) {
		if (kind == 0) {
			StreamUtils.runAsync("drv-fala", new ServerRequestTask(service, first, second, 0), 23);
		} else {
			show(first, ((Number) second).doubleValue());
		}
		return Unit.INSTANCE;
	}

	public final void show(String estado, double nivel) {
		service.notificarEstado(estado, nivel);
	}

	/** Fetches the audio at path ({"audio_base64": …}) into file; false when that fails. */
	public final Boolean download(String path, File file) {
		HttpResult result = service.requisicaoRaw("GET", path, null);
		if (result == null || ((Number) result.code).intValue() != 200) return false;
		try {
			String b64 = new JSONObject((String) result.body).getString("audio_base64");
			FilesKt.writeBytes(file, Base64.decode(b64, Base64.DEFAULT));
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
