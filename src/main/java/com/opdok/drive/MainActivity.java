package com.opdok.drive;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.voice.ActivityAction;
import app.voice.DeferredAction;
import app.voice.DialogClickListener;
import app.voice.DismissListener;
import app.voice.PhraseMatcher;
import app.voice.UpdateCheckTask;
import app.voice.WebBridge;
import app.voice.WebPageClient;
import app.voice.WebPermissionClient;
import common.StreamUtils;
import control.ServiceControl;
import dialog.DialogBuilder;

/**
 * The central page in a WebView, with the OpDokDrive bridge; starts DokService.
 */
public final class MainActivity extends Activity {
	public static WeakReference activityRef;
	/** The silent update check on opening runs at most once in this time. */
	public static final long INTERVALO_ATUALIZACAO = 6L * 60 * 60 * 1000;

	public WebView webView;
	/** Its word keys the push-to-talk recording stream. */
	public final PhraseMatcher state = new PhraseMatcher();

	/** True for an address on the server that the "servidor" setting names. */
	public static boolean isCentralUrl(MainActivity activity, Uri uri) {
		Uri central = Uri.parse(DokService.servidor(activity));
		return uri != null && central.getScheme().equals(uri.getScheme())
			&& central.getEncodedAuthority().equalsIgnoreCase(String.valueOf(uri.getEncodedAuthority()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityRef = new WeakReference(this);
		webView = new WebView(this);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setMediaPlaybackRequiresUserGesture(false);
		webView.addJavascriptInterface(new WebBridge(this), "OpDokDrive");
		webView.setWebViewClient(new WebPageClient(this));
		webView.setWebChromeClient(new WebPermissionClient(this));
		setContentView(webView);
		setOrientation(DokService.prefs(this).getString("orientacao", "retrato"));
		webView.loadUrl(DokService.servidor(this) + "/drive/central");
		ServiceControl.start(this, null);
		requestNeededPermissions();
		long now = System.currentTimeMillis();
		if (!StreamUtils.updateChecking && now - StreamUtils.lastUpdateCheck > INTERVALO_ATUALIZACAO) {
			StreamUtils.updateChecking = true;
			StreamUtils.lastUpdateCheck = now;
			StreamUtils.startThread("dok-atualizacao", new UpdateCheckTask(this, false), 23);
		}
	}

	@Override
	protected void onDestroy() {
		if (activityRef != null && activityRef.get() == this) activityRef = null;
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		new ActivityAction(this, 1).run();
	}

	/** Runs the script in the page; callable from any thread. */
	public void showMessage(String js) {
		runOnUiThread(() -> webView.evaluateJavascript(js, null));
	}

	/** retrato, paisagem or auto. */
	public void setOrientation(String mode) {
		switch (mode) {
			case "paisagem":
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				break;
			case "auto":
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
				break;
			default:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
		}
	}

	public void confirmExit() {
		dialog("Sair do Dok?", "Fechando, o Dok para de ouvir \u201cEi, Dok\u201d. Em segundo plano ele continua com você.",
			"Sair", new DialogClickListener(this, 1), "Segundo plano", new DialogClickListener(this, 2)).show();
	}

	AlertDialog dialog(String title, String message, String positiveText, DialogInterface.OnClickListener positive,
			String negativeText, DialogInterface.OnClickListener negative) {
		DialogBuilder builder = new DialogBuilder(this);
		builder.params.title = title;
		builder.params.message = message;
		builder.params.positiveText = positiveText;
		builder.params.positiveListener = positive;
		builder.params.negativeText = negativeText;
		builder.params.negativeListener = negative;
		return builder.create();
	}

	/** Asks for the microphone, location and notifications; with all of them, goes on to the battery. */
	public void requestNeededPermissions() {
		ArrayList<String> missing = new ArrayList<>();
		for (String permission : new String[]{Manifest.permission.RECORD_AUDIO,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS}) {
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
		}
		if (missing.isEmpty()) requestBatteryExemption();
		else requestPermissions(missing.toArray(new String[0]), 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The service registers for GPS fixes again, now that it may.
		runOnUiThread(new DeferredAction(1));
		requestBatteryExemption();
	}

	/** Offers the battery settings; closing that dialog goes on to the overlay permission. */
	public void requestBatteryExemption() {
		if (getSystemService(PowerManager.class).isIgnoringBatteryOptimizations(getPackageName())) {
			requestOverlayPermission();
			return;
		}
		AlertDialog dialog = dialog("Deixe o Dok sempre ligado",
			"Para ouvir \u201cEi, Dok\u201d com a tela apagada, tire o Dok da economia de bateria.",
			"Abrir ajustes", new DialogClickListener(this, 3), "Agora não", null);
		dialog.setOnDismissListener(new DismissListener(this));
		dialog.show();
	}

	/** Offers the overlay permission, which lets the service bring the app to the front. */
	public void requestOverlayPermission() {
		if (Settings.canDrawOverlays(this)) return;
		dialog("Abrir o Dok por cima", "Para o Dok abrir quando você pedir, permita que ele apareça sobre outros apps.",
			"Permitir", new DialogClickListener(this, 0), "Agora não", null).show();
	}
}
