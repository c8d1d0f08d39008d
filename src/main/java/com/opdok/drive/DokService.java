/*
 * Runs as a foreground service that ties speech listening, reply playback, GPS updates and server
 * requests around shared fields. onCreate posts the notification, starts the speech controller
 * only when the "escuta" setting is true, subscribes to GPS and schedules token expiry, and
 * onDestroy undoes each of these. Fixes reach LocationUpdater on the main looper, and
 * enviarPosicao sends them from a background thread only while alertaAtivo is set. Playback sets
 * AudioRecorder.playing and reports state to the page through notificarEstado, and requisicao
 * makes each server call with the address and bearer token read from the "drive" preferences.
 */
package com.opdok.drive;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import app.compat.CompatApi;
import app.voice.ActivityAction;
import app.voice.AudioRecorder;
import app.voice.DokCallbackTask;
import app.voice.DokFetcher;
import app.voice.DriveState;
import app.voice.EmergencyTask;
import app.voice.LocationUpdater;
import app.voice.PlaybackCompletionListener;
import app.voice.PlaybackErrorListener;
import app.voice.ServerRequestTask;
import app.voice.SpeechController;
import app.voice.VoiceTask;
import common.StreamUtils;
import kotlin.io.FilesKt;
import core.HttpResult;
import kotlin.text.Charsets;

/**
 * The foreground service: wake-word listening, reply playback, GPS fixes for the speed-limit
 * warning, and positions while the alert is on.
 */
public final class DokService extends Service {
	/**
	 * Set in onCreate and cleared in onDestroy; held weakly, so it does not keep a destroyed
	 * service reachable.
	 */
	public static WeakReference instance;
	/** The server's address when the "servidor" setting is not set. */
	public static final String SERVIDOR_PADRAO = "https://dash.vendor.example";
	/** A saved token is dropped this long after it was saved. */
	public static final long VALIDADE_TOKEN = 12L * 60 * 60 * 1000;

	/**
	 * Bound to the main looper, so the token timeout and the posted VoiceTask run on the UI
	 * thread.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper());
	public final EmergencyTask emergencia = new EmergencyTask(0, this, "emergencia", "emergencia()V");
	public final LocationUpdater localizacao = new LocationUpdater(this);
	/**
	 * Removes only the token key and leaves every other setting in place.
	 */
	public final Runnable timeout = () -> prefs(this).edit().remove("token").apply();
	public MediaPlayer player;
	public SpeechController escuta;
	public DriveState fala;
	/**
	 * These three fields are volatile, so a write on one thread is seen by reads on other threads
	 * without locking.
	 */
	public volatile Location ultimaLocalizacao;
	public volatile boolean avisoLimiteAtivo;
	public volatile boolean alertaAtivo;

	public static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("drive", Context.MODE_PRIVATE);
	}

	/** The server's address: the "servidor" setting, or the vendor's. */
	public static String servidor(Context context) {
		return prefs(context).getString("servidor", SERVIDOR_PADRAO);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = new WeakReference(this);
		NotificationManager manager = getSystemService(NotificationManager.class);
		manager.createNotificationChannel(new NotificationChannel("dok", "Dok", NotificationManager.IMPORTANCE_LOW));
		Notification notification = new Notification.Builder(this, "dok")
			.setSmallIcon(android.R.drawable.ic_btn_speak_now)
			.setContentTitle("Dok")
			.setContentText("Diga \u201cEi, Dok\u201d")
			.setOngoing(true)
			.build();
		CompatApi.startForeground(this, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
		// Listening is opt-in: while "escuta" is unset, escuta stays null and onDestroy skips
		// stopping it.
		if (prefs(this).getBoolean("escuta", false)) {
			escuta = new SpeechController(this, new DokCallbackTask(this, 0), emergencia, new DokCallbackTask(this, 1));
			// Posted rather than run, so the controller starts only after onCreate has returned.
			handler.post(new VoiceTask(escuta, 2));
		}
		atualizarLocalizacao();
		agendarTimeout();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart can deliver a null intent; it then matches no branch and only
		// START_STICKY is returned.
		String action = intent != null ? intent.getAction() : null;
		if ("com.opdok.drive.SAIR".equals(action)) {
			Reference ref = MainActivity.activityRef;
			MainActivity activity = ref != null ? (MainActivity) ref.get() : null;
			// The activity is closed on its UI thread before the service stops itself; a cleared
			// or unset reference skips that step.
			if (activity != null) activity.runOnUiThread(new ActivityAction(activity, 0));
			stopForeground(STOP_FOREGROUND_REMOVE);
			stopSelf();
		} else if ("com.opdok.drive.LIGAR_ALERTA".equals(action)) {
			alertaAtivo = true;
		} else if ("com.opdok.drive.DESLIGAR_ALERTA".equals(action)) {
			alertaAtivo = false;
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Cancels a pending token expiry so it cannot run after the service is gone.
		handler.removeCallbacks(timeout);
		if (escuta != null) new VoiceTask(escuta, 3).run();
		getSystemService(LocationManager.class).removeUpdates(localizacao);
		if (player != null) player.release();
		player = null;
		AudioRecorder.playing = false;
		instance = null;
		super.onDestroy();
	}

	/** Follows the "aviso_limite" setting (default on) and has LocationUpdater receive GPS fixes. */
	public void atualizarLocalizacao() {
		// Turning the setting off drops fala; turning it on creates fala once and keeps the
		// existing one on later calls.
		if (!prefs(this).getBoolean("aviso_limite", true)) {
			fala = null;
		} else if (fala == null) {
			fala = new DriveState(this, new DokFetcher(this), new DokCallbackTask(this, 1), new DokCallbackTask(this, 1));
		}
		LocationManager manager = getSystemService(LocationManager.class);
		// Removing first means each call leaves exactly one registration of the listener.
		manager.removeUpdates(localizacao);
		try {
			// Requests at most one fix every 1000 ms, with no minimum distance, delivered on the
			// main looper.
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, localizacao, Looper.getMainLooper());
		} catch (SecurityException e) {
			// Without the location permission there are no fixes until it is granted.
		}
	}

	/** Posts the position to the server while the alert is on. */
	public void enviarPosicao(Location location) {
		if (!alertaAtivo) return;
		try {
			// Speed is stored in m/s and sent in km/h, so 10 m/s is sent as 36.0; hora is the fix
			// time in epoch milliseconds.
			JSONObject body = new JSONObject().put("lat", location.getLatitude()).put("lng", location.getLongitude())
				.put("velocidade", location.getSpeed() * 3.6d).put("hora", location.getTime());
			// Sent on a named background thread so the location callback on the main looper never
			// waits on the network.
			StreamUtils.runAsync("drv-posicao", new ServerRequestTask(this, "/drive/posicao", body, 1), 23);
		} catch (JSONException e) {}
	}

	/** Passes the assistant's state and level (0 to 1) to the page. */
	public void notificarEstado(String estado, double nivel) {
		Reference ref = MainActivity.activityRef;
		MainActivity activity = ref != null ? (MainActivity) ref.get() : null;
		if (activity != null) {
			// The script first checks that estadoDok exists, so a page without it raises no error;
			// ("falando", 0.0) yields estadoDok("falando",0.0).
			activity.showMessage("typeof estadoDok==='function'&&estadoDok(" + JSONObject.quote(estado) + "," + nivel + ")");
		}
	}

	public void tocarAudioBase64(String b64) {
		try {
			// Always the same cache file, so each new reply overwrites the previous one.
			File file = new File(getCacheDir(), "fala.wav");
			FilesKt.writeBytes(file, Base64.decode(b64, Base64.DEFAULT));
			tocarArquivo(file);
		} catch (Exception e) {
			// A bad base64 string or a failed write ends the same way as failed playback: the flag
			// is cleared and the state becomes livre.
			AudioRecorder.playing = false;
			notificarEstado("livre", 0.0d);
		}
	}

	/** Plays the file; completion and errors end in the state "livre". */
	public void tocarArquivo(File file) {
		// Only one player is kept; the previous one is released before its reference is replaced.
		if (player != null) player.release();
		player = new MediaPlayer();
		player.setOnCompletionListener(new PlaybackCompletionListener(this));
		player.setOnErrorListener(new PlaybackErrorListener(this));
		try {
			// Set before setDataSource, so any failure in setDataSource, prepare or start must
			// clear it again in the catch.
			AudioRecorder.playing = true;
			player.setDataSource(file.getPath());
			player.prepare();
			player.start();
			notificarEstado("falando", 0.0d);
		} catch (Exception e) {
			AudioRecorder.playing = false;
			notificarEstado("livre", 0.0d);
		}
	}

	/** Drops the saved token VALIDADE_TOKEN after it was saved; a new token starts the time again. */
	public void agendarTimeout() {
		// Removing first means a second call restarts the window instead of adding another one; 12
		// × 60 × 60 × 1000 gives 43,200,000 ms.
		handler.removeCallbacks(timeout);
		// An empty or missing token schedules nothing.
		if (!prefs(this).getString("token", "").isEmpty()) handler.postDelayed(timeout, VALIDADE_TOKEN);
	}

	public HttpResult requisicaoRaw(String method, String path, JSONObject body) {
		return requisicao(this, method, path, body);
	}

	/** One request to the server with the saved token; null when it fails. */
	public static HttpResult requisicao(Context context, String method, String path, JSONObject body) {
		try {
			// The path is appended as it is: the configured address plus /drive/posicao gives the
			// full URL.
			HttpURLConnection connection = (HttpURLConnection) new URL(servidor(context) + path).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			String token = prefs(context).getString("token", "");
			// Without a saved token the request goes out with no Authorization header.
			if (!token.isEmpty()) connection.setRequestProperty("Authorization", "Bearer " + token);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.toString().getBytes(Charsets.UTF_8));
				}
			}
			int code = connection.getResponseCode();
			// Codes of 400 and above are read from the error stream, so the body of a 409 still
			// reaches the caller.
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			// getErrorStream can return null, and the result then carries an empty body string.
			if (in != null) try (InputStream stream = in) {
				byte[] chunk = new byte[8192];
				for (int n; (n = stream.read(chunk)) > 0; ) text.write(chunk, 0, n);
			}
			// Every status code is returned, errors included; only an exception, such as a 15 s
			// connect or 30 s read timeout, yields null.
			return new HttpResult(code, new String(text.toByteArray(), Charsets.UTF_8));
		} catch (Exception e) {
			return null;
		}
	}
}
