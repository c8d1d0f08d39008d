/*
 * Exposes the methods the web page calls through the JavaScript interface, which run off the UI
 * thread. Most of them save a setting in the private "drive" preferences, then post a
 * BridgeAction, BridgeTextAction, DeferredTask, StateRunnable or VibrationTask to the activity's
 * UI thread; pararGravacao starts its own thread instead. The token, listening flag, orientation
 * and limit-warning flag persist there, and several methods reach the running service through
 * DokService.instance, doing nothing when it is empty.
 */
package app.voice;

import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.JavascriptInterface;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import com.opdok.drive.DokService;
import com.opdok.drive.MainActivity;

import java.lang.ref.Reference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ponte que a página chama.
 */
public final class WebBridge {

	public final MainActivity activity;
	public final SharedPreferences prefs;

	public WebBridge(MainActivity activity) {
		this.activity = activity;
		prefs = activity.getSharedPreferences("drive",
			android.content.Context.MODE_PRIVATE);
	}

	@JavascriptInterface
	public final void alerta(boolean alerta) {
		StateRunnable runnable = new StateRunnable(
			this, alerta, 2);
		activity.runOnUiThread(runnable);
	}

	@JavascriptInterface
	public final String token() {
		// A missing token yields "", so the page never receives null.
		String token = prefs.getString("token", "");
        if (token == null) return "";
        return token;
    }

	@JavascriptInterface
	public final String aparelho() {
		String value = Build.MANUFACTURER + ' ' +
			Build.MODEL + " (Android " +
			Build.VERSION.RELEASE + ')';
        Intrinsics.checkNotNullParameter(value, "<this>");
        // Caps the description at 110 characters; shorter strings come back whole.
        String select = value.substring(0, Math.min(value.length(), 110));
        Intrinsics.checkNotNullExpressionValue(select, "substring(...)");
		return select;
	}

	@JavascriptInterface
	public final boolean avisoLimite(int value) {
		MainActivity activity = this.activity;
		SharedPreferences segura = activity
			.getSharedPreferences("drive", android.content.Context.MODE_PRIVATE);
		// A negative value only reads the setting; 1 stores true, while 0 or any other
		// non-negative value stores false. With nothing stored the answer is true.
		if (value >= 0) {
			// commit writes synchronously before the UI-thread follow-up is posted.
			segura.edit().putBoolean("aviso_limite", value == 1).commit();
			activity.runOnUiThread(new DeferredAction(1));
		}
        return segura.getBoolean("aviso_limite", true);
    }

	@JavascriptInterface
	public final void buscarAtualizacao() {
		BridgeAction action = new BridgeAction(
			this, 1);
		activity.runOnUiThread(action);
	}

	@JavascriptInterface
	public final void comecarGravacao() {
		BridgeAction action = new BridgeAction(
			this, 3);
		activity.runOnUiThread(action);
	}

	@JavascriptInterface
	public final void compartilhar(String texto) {
		Intrinsics.checkNotNullParameter(texto, "texto");
		BridgeTextAction action = new BridgeTextAction(this, texto,
			0);
		activity.runOnUiThread(action);
	}

	@JavascriptInterface
	public final void compartilharImagem(String b64, String texto) {
		Intrinsics.checkNotNullParameter(b64, "b64");
		Intrinsics.checkNotNullParameter(texto, "texto");
		DeferredTask deferredTask = new DeferredTask(this, b64, texto, 0);
        activity.runOnUiThread(deferredTask);
    }

	@JavascriptInterface
	public final void definirToken(String t) {
		Intrinsics.checkNotNullParameter(t, "t");
		// The token is committed before the running service, if any, reschedules its timeout.
		prefs.edit().putString("token", t).commit();
		Reference ref = DokService.instance;
		if (ref != null) {
			DokService service = (DokService) ref.get();
			if (service != null)
				service.agendarTimeout();
		}
	}

	@JavascriptInterface
	public final void escutar(boolean ligar) {
		// apply updates the in-memory preferences at once, so the flag is already set when the
		// restart runs.
		prefs.edit().putBoolean("escuta", ligar).apply();
		BridgeAction action = new BridgeAction(this, 2);
		activity.runOnUiThread(action);
	}

	@JavascriptInterface
	public final String estadoEscuta() throws JSONException {
		Reference ref = DokService.instance;
		DokService service = ref != null ? (DokService) ref.get() : null;
		SpeechController esc = service != null ? service.escuta : null;
		// With no service or speech controller the page gets {"estado":"desligada","ouvi":""}.
		JSONObject json = new JSONObject()
			.put("estado", esc != null && esc.status != null ? esc.status :
				"desligada")
			.put("ouvi", esc != null && esc.partialText != null ?
				esc.partialText : "");
		Intrinsics.checkNotNullExpressionValue(json.toString(), "toString(...)");
        return json.toString();
    }

	@JavascriptInterface
	public final void orientacao(String modo) {
		Intrinsics.checkNotNullParameter(modo, "modo");
		// Any other mode, such as "landscape", is replaced by "retrato" before it is saved and
		// applied.
		if (!SetsKt.setOf(new String[]{"retrato", "paisagem", "auto"})
				.contains(modo))
			modo = "retrato";
		prefs.edit().putString("orientacao", modo).apply();
		BridgeTextAction task = new BridgeTextAction(this, modo, 2);
		activity.runOnUiThread(task);
	}

	@JavascriptInterface
	public final void pararGravacao() {
		// Runs on a new thread, not the UI thread, so taking the stream, encoding it and stopping
		// happen off both the UI thread and the calling thread.
		new Thread(new BridgeAction(this, 0)).start();
	}

	@JavascriptInterface
	public final void sair() {
		// Code 4 has no case of its own and falls to BridgeAction's default branch, which asks to
		// confirm the exit.
		BridgeAction action = new BridgeAction(this, 4);
		activity.runOnUiThread(action);
	}

	@JavascriptInterface
	public final void tocar(String b64) {
		Intrinsics.checkNotNullParameter(b64, "b64");
		BridgeTextAction task = new BridgeTextAction(this, b64, 1);
        activity.runOnUiThread(task);
    }

	@JavascriptInterface
	public final void vibrar(int tempo) {
		VibrationTask vibrationTask = new VibrationTask(this, tempo);
		activity.runOnUiThread(vibrationTask);
	}

}
