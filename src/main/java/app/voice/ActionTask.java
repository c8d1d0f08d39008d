package app.voice;

import android.location.Location;

import com.opdok.drive.DokService;

import org.json.JSONException;
import org.json.JSONObject;

import base.BaseTask;
import kotlin.jvm.functions.Function0;

/**
 * Kind 0 is the emergency: the alert is switched on, so positions follow, and the server is told
 * where the driver is.
 */
public final class ActionTask extends BaseTask implements Function0 {
	public final DokService service;
	public final int kind;

	public ActionTask(DokService service, int kind) {
		this.service = service;
		this.kind = kind;
	}

	@Override
	public final Object invoke() {
		service.alertaAtivo = true;
		JSONObject body = new JSONObject();
		Location location = service.ultimaLocalizacao;
		try {
			if (location != null) body.put("lat", location.getLatitude()).put("lng", location.getLongitude());
		} catch (JSONException e) {}
		return new ServerRequestTask(service, "/drive/emergencia", body, 1).invoke();
	}
}
