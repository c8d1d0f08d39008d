package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.opdok.drive.DokService;
import com.opdok.drive.MainActivity;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowWebView;

import app.voice.WebBridge;

/**
 * The host's part, shared by the start and the tests: the device (a speech recognizer, a
 * microphone, a player), the app opened from its manifest with the server setting pointed at the
 * stand-in, the services it starts run as Android runs them, the permissions it asks for granted,
 * and page calls made on OpDokDrive from a thread of their own, as in a WebView.
 */
public class Host {
	/** Every script the app evaluates in the page, in order. */
	public static final List<String> scripts = new CopyOnWriteArrayList<>();
	/** Where the host tells what happens; the start prints it. */
	public static Consumer<String> out = line -> {};

	public final Application app = RuntimeEnvironment.getApplication();
	public MainActivity activity;
	public ServiceController<DokService> service;
	Object permissionsAsked;
	int startId;
	long last = System.nanoTime();

	/** Loads each page successfully, and keeps each script the app evaluates in it. */
	@Implements(WebView.class)
	public static class HostWebView extends ShadowWebView {
		@Implementation
		@Override
		protected void loadUrl(String url) {
			say("página", url);
			performSuccessfulPageLoadClientCallbacks();
			super.loadUrl(url);
		}

		@Implementation
		@Override
		protected void evaluateJavascript(String script, ValueCallback<String> callback) {
			scripts.add(script);
			say("js", script.length() > 300 ? script.substring(0, 150) + " … " + script.substring(script.length() - 100)
				+ " (" + script.length() + " caracteres)" : script);
			super.evaluateJavascript(script, callback);
		}
	}

	static void say(String what, Object text) {
		out.accept("[" + what + "] " + text);
	}

	public Host(String servidor) {
		DokService.prefs(app).edit().putString("servidor", servidor).commit();
		ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true);
		ShadowAudioRecord.setSourceProvider(Device::microphone);
		ShadowMediaPlayer.setMediaInfoProvider(Device::play);
	}

	public Host open() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return this;
	}

	public DokService dok() {
		return service != null ? service.get() : null;
	}

	/** One turn of the main loop, whose clock moves with real time; true when something changed. */
	public boolean step() {
		long now = System.nanoTime();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
		last = now;
		return services() | grant();
	}

	/** Runs the main loop until the app's workers are done and nothing is left to run now. */
	public void settle() {
		long end = System.currentTimeMillis() + 15000;
		for (int calm = 0; calm < 3 && System.currentTimeMillis() < end; ) {
			pause(20);
			calm = step() || busy() ? 0 : calm + 1;
		}
	}

	static boolean busy() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			String name = thread.getName();
			if (name.startsWith("drv-") || name.equals("dok-atualizacao") || name.equals("JavaBridge")) return true;
		}
		return false;
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Lets ms of real time pass on the device. */
	public void pass(long ms) {
		long until = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < until) {
			pause(20);
			step();
		}
	}

	/** Creates, starts and stops DokService as Android does for the app's calls. */
	boolean services() {
		boolean changed = false;
		ShadowApplication shadow = shadowOf(app);
		while (shadow.getNextStoppedService() != null) {
			if (service != null) stopService();
			changed = true;
		}
		for (Intent started; (started = shadow.getNextStartedService()) != null; changed = true) {
			if (service == null) {
				service = Robolectric.buildService(DokService.class, started).create();
				android.app.Notification n = shadowOf(service.get()).getLastForegroundNotification();
				say("serviço", "em primeiro plano: " + n.extras.getCharSequence("android.title") + " — "
					+ n.extras.getCharSequence("android.text"));
			}
			service.withIntent(started).startCommand(0, ++startId);
			if (started.getAction() != null) say("serviço", started.getAction());
			if (shadowOf(service.get()).isStoppedBySelf()) stopService();
		}
		return changed;
	}

	void stopService() {
		service.destroy();
		service = null;
		say("serviço", "parado");
	}

	/** The user grants what the app asks for. */
	boolean grant() {
		ShadowActivity.PermissionsRequest request = activity == null ? null : shadowOf(activity).getLastRequestedPermission();
		if (request == null || request == permissionsAsked) return false;
		permissionsAsked = request;
		say("permissões pedidas", String.join(", ", request.requestedPermissions) + " (concedidas)");
		shadowOf(app).grantPermissions(request.requestedPermissions);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
			new int[request.requestedPermissions.length]);
		return true;
	}

	/** A call the page makes on OpDokDrive; arguments are given as the page gives them. */
	public Object page(String name, Object... args) throws Exception {
		Object bridge = shadowOf(activity.webView).getJavascriptInterface("OpDokDrive");
		Method method = null;
		for (Method m : WebBridge.class.getMethods()) if (m.getName().equals(name)) method = m;
		if (method == null) throw new IllegalArgumentException("OpDokDrive não tem " + name);
		Method call = method;
		Object[] answer = new Object[2];
		Thread javaBridge = new Thread(() -> {
			try {
				answer[0] = call.invoke(bridge, args);
			} catch (Throwable e) {
				answer[1] = e.getCause() != null ? e.getCause() : e;
			}
		}, "JavaBridge");
		javaBridge.start();
		settle();
		if (answer[1] instanceof Exception) throw (Exception) answer[1];
		if (answer[1] != null) throw new RuntimeException((Throwable) answer[1]);
		return answer[0];
	}
}
