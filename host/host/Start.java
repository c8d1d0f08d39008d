package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import app.voice.WebBridge;
import server.DriveServer;

/**
 * The start: the app under Robolectric, its host here, with the server stand-in on loopback (see
 * Host). Lines on standard input are page calls on OpDokDrive or device events (README); what the
 * app does is printed on standard output.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.HostWebView.class)
public class Start {

	public static void main(String[] args) throws Exception {
		DriveServer server = DriveServer.start(0, new File("stubs/server"));
		System.setProperty("dok.servidor", server.url());
		System.out.println("[servidor] " + server.url());
		Result result = new JUnitCore().run(Start.class);
		result.getFailures().forEach(failure -> failure.getException().printStackTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	Host host;
	int toasts, dialogs, tones, orientation = -2;
	long vibration, lastFix = -10000;
	boolean finished, movedBack;

	@Test
	public void run() throws Exception {
		Host.out = System.out::println;
		host = new Host(System.getProperty("dok.servidor"));
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null; ) lines.add(line);
			} catch (Exception e) {}
			lines.add("\u0004");
		});
		reader.setDaemon(true);
		reader.start();
		host.open();
		settle();
		while (true) {
			String line = lines.take();
			if (line.equals("\u0004") || line.trim().equals("fim")) break;
			if (line.isBlank() || line.startsWith("#")) continue;
			System.out.println("> " + line);
			try {
				command(line.trim());
			} catch (Throwable e) {
				Host.say("erro", e);
			}
			settle();
		}
	}

	/** Runs the main loop until nothing has been told for 300 ms. */
	void settle() throws Exception {
		long calm = System.currentTimeMillis() + 300, end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < calm && System.currentTimeMillis() < end) {
			Host.pause(20);
			if (host.step() | report() | Host.busy()) calm = System.currentTimeMillis() + 300;
		}
	}

	/** Tells what the app showed or started since the last turn. */
	boolean report() throws Exception {
		boolean said = false;
		List<Toast> shown = shadowOf(host.app).getShownToasts();
		for (; toasts < shown.size(); toasts++, said = true) {
			Host.say("toast", ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
		}
		List<Dialog> all = ShadowDialog.getShownDialogs();
		for (; dialogs < all.size(); dialogs++, said = true) {
			if (all.get(dialogs) instanceof AlertDialog) {
				AlertDialog d = (AlertDialog) all.get(dialogs);
				ShadowAlertDialog s = shadowOf(d);
				CharSequence no = d.getButton(AlertDialog.BUTTON_NEGATIVE).getText();
				Host.say("diálogo", s.getTitle() + " — " + s.getMessage() + " [positivo: "
					+ d.getButton(AlertDialog.BUTTON_POSITIVE).getText() + (no.length() > 0 ? ", negativo: " + no : "") + "]");
			}
		}
		for (Intent intent; (intent = shadowOf(host.app).getNextStartedActivity()) != null; said = true) {
			Host.say("intent", describe(intent));
		}
		int played = ShadowToneGenerator.getPlayedTones().size();
		for (; tones < played; tones++, said = true) Host.say("bipe", ShadowToneGenerator.getPlayedTones().get(tones));
		long vib = shadowOf(host.app.getSystemService(Vibrator.class)).getMilliseconds();
		if (vib != vibration) {
			vibration = vib;
			Host.say("vibração", vib + " ms");
			said = true;
		}
		if (host.activity.getRequestedOrientation() != orientation) {
			orientation = host.activity.getRequestedOrientation();
			Host.say("orientação", orientation);
			said = true;
		}
		if (host.activity.isFinishing() && !finished) {
			finished = true;
			Host.say("app", "fechada");
			said = true;
		}
		if (shadowOf(host.activity).isTaskMovedToBack() && !movedBack) {
			movedBack = true;
			Host.say("app", "em segundo plano");
			said = true;
		}
		return said;
	}

	String describe(Intent intent) throws Exception {
		StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getData() != null) text.append(' ').append(intent.getData());
		if (intent.getComponent() != null) text.append(' ').append(intent.getComponent().getShortClassName());
		if (intent.getType() != null) text.append(" tipo=").append(intent.getType());
		CharSequence title = intent.getCharSequenceExtra(Intent.EXTRA_TITLE);
		if (title != null) text.append(" título=\"").append(title).append('"');
		CharSequence shared = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
		if (shared != null) text.append(" texto=\"").append(shared).append('"');
		Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
		if (stream != null) {
			try (InputStream in = host.app.getContentResolver().openInputStream(stream)) {
				text.append(" arquivo=").append(stream).append(" (").append(in.readAllBytes().length).append(" bytes servidos)");
			}
		}
		Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		if (inner != null) text.append(" { ").append(describe(inner)).append(" }");
		return text.toString();
	}

	void command(String line) throws Exception {
		String[] words = line.split("\\s+", 2);
		String name = words[0], rest = words.length > 1 ? words[1] : "";
		switch (name) {
			case "espera":
				host.pass(Long.parseLong(rest));
				return;
			case "microfone":
				Device.heardMs = rest.equals("sempre") ? Long.MAX_VALUE : Long.parseLong(rest);
				return;
			case "ouvir":
			case "ouvir-parcial":
			case "erro-voz": {
				SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
				if (recognizer == null || shadowOf(recognizer).isDestroyed()) {
					Host.say("voz", "ninguém está ouvindo");
					return;
				}
				Bundle results = new Bundle();
				results.putStringArrayList("results_recognition", new ArrayList<>(Arrays.asList(rest.split("\\s*\\|\\s*"))));
				if (name.equals("ouvir")) shadowOf(recognizer).triggerOnResults(results);
				else if (name.equals("ouvir-parcial")) shadowOf(recognizer).triggerOnPartialResults(results);
				else shadowOf(recognizer).triggerOnError(Integer.parseInt(rest));
				return;
			}
			case "gps": {
				String[] v = rest.split("\\s+");
				// A GPS gives at most one fix a second.
				while (SystemClock.elapsedRealtime() - lastFix < 1100) {
					Host.pause(20);
					host.step();
				}
				lastFix = SystemClock.elapsedRealtime();
				Location fix = Device.fix(Double.parseDouble(v[0]), Double.parseDouble(v[1]), Float.parseFloat(v[2]),
					v.length > 3 ? Float.valueOf(v[3]) : null);
				shadowOf(host.app.getSystemService(LocationManager.class)).simulateLocation(fix);
				return;
			}
			case "voltar":
				host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				return;
			case "botao": {
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
					Host.say("diálogo", "nenhum aberto");
					return;
				}
				((AlertDialog) dialog).getButton(rest.startsWith("neg") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
				return;
			}
			case "link": {
				boolean outside = shadowOf(host.activity.webView).getWebViewClient()
					.shouldOverrideUrlLoading(host.activity.webView, Device.request(rest));
				Host.say("link", outside ? "fica fora do WebView" : "abre no WebView");
				return;
			}
			case "geo":
				shadowOf(host.activity.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt(rest,
					(origin, allow, retain) -> Host.say("geolocalização", origin + (allow ? " permitida" : " negada")));
				return;
			case "permissao":
				shadowOf(host.activity.webView).getWebChromeClient().onPermissionRequest(Device.permission(rest));
				return;
			default:
				page(name, rest);
		}
	}

	/** A page call typed as its name and arguments; the last text argument takes the rest of the line. */
	void page(String name, String rest) throws Exception {
		Method method = null;
		for (Method m : WebBridge.class.getMethods()) if (m.getName().equals(name)) method = m;
		if (method == null) {
			Host.say("erro", "comando desconhecido: " + name);
			return;
		}
		Class<?>[] types = method.getParameterTypes();
		String[] parts = types.length == 0 ? new String[0] : rest.split("\\s+", types.length);
		Object[] values = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			String part = i < parts.length ? parts[i] : "";
			values[i] = types[i] == boolean.class ? Boolean.parseBoolean(part)
				: types[i] == int.class ? Integer.parseInt(part) : part;
		}
		Object answer = host.page(name, values);
		if (method.getReturnType() != void.class) Host.say("retorno", answer);
	}
}
