/*
 * Screen and bridge behaviour of MainActivity against the local test server, through AppCase: page
 * calls go through host.page, evaluated scripts land in Host.scripts, dialogs come from
 * ShadowDialog and started intents from the shadows. Tests that look at a later dialog first
 * dismiss the battery dialog that opening leaves on screen.
 */
package drive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;

import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.PermissionRequest;

import com.opdok.drive.DokService;
import com.opdok.drive.MainActivity;

import java.io.InputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.voice.WebBridge;
import app.voice.WebPageClient;
import app.voice.WebPermissionClient;
import common.StreamUtils;
import host.Device;
import host.Host;

public class ScreenJobsTest extends AppCase {

	@Test
	public void openingShowsTheCentralWithItsBridgeAndStartsTheService() {
		MainActivity activity = open();
		// The page is the servidor setting plus /drive/central; portrait comes from the default
		// retrato falling to setOrientation's default branch.
		assertEquals(server.url() + "/drive/central", shadowOf(activity.webView).getLastLoadedUrl());
		assertTrue(shadowOf(activity.webView).getJavascriptInterface("OpDokDrive") instanceof WebBridge);
		assertTrue(shadowOf(activity.webView).getWebViewClient() instanceof WebPageClient);
		assertTrue(shadowOf(activity.webView).getWebChromeClient() instanceof WebPermissionClient);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertNotNull(shadowOf(host.dok()).getLastForegroundNotification());
		assertNotNull(shadowOf(activity).getLastRequestedPermission());
		// The silent update check runs on opening because AppCase clears the last check time.
		served("GET /drive/versao -> 200");
		assertTrue(js("versaoApp").contains("v0.7.4"));
		AlertDialog battery = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Deixe o Dok sempre ligado", shadowOf(battery).getTitle());
		// Closing the battery dialog through its negative button must lead on to the overlay
		// offer.
		battery.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.settle();
		assertEquals("Abrir o Dok por cima", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
	}

	@Test
	public void centralLinksStayInsideAndOthersOpenOutsideOrAreBlocked() {
		MainActivity activity = open();
		WebPageClient client = (WebPageClient) shadowOf(activity.webView).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(activity.webView, Device.request(server.url() + "/drive/conta")));
		assertTrue(client.shouldOverrideUrlLoading(activity.webView, Device.request("mailto:dok@example.org")));
		assertEquals("mailto:dok@example.org", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(client.shouldOverrideUrlLoading(activity.webView, Device.request("intent://x")));
		assertNull(shadowOf(activity).getNextStartedActivity());
		Host.scripts.clear();
		// A page outside the central gets no scripts when it finishes loading.
		client.onPageFinished(activity.webView, "https://example.org/");
		assertTrue(Host.scripts.isEmpty());
	}

	@Test
	public void onlyCentralOriginsGetLocationAndMedia() {
		MainActivity activity = open();
		WebPermissionClient client = (WebPermissionClient) shadowOf(activity.webView).getWebChromeClient();
		boolean[] allowed = new boolean[2];
		// Each callback writes its own slot, so the array shows which origin was allowed.
		client.onGeolocationPermissionsShowPrompt(server.url(), (origin, allow, retain) -> allowed[0] = allow);
		client.onGeolocationPermissionsShowPrompt("https://example.org", (origin, allow, retain) -> allowed[1] = allow);
		assertArrayEquals(new boolean[]{true, false}, allowed);
		String[] granted = new String[1];
		client.onPermissionRequest(new Request("https://example.org", granted));
		assertEquals("denied", granted[0]);
		// The central origin gets the audio capture it asked for; the other origin is denied.
		client.onPermissionRequest(new Request(server.url(), granted));
		assertEquals(PermissionRequest.RESOURCE_AUDIO_CAPTURE, granted[0]);
	}

	/**
	 * Records the client's answer in the caller's one-slot array: the first granted resource, or
	 * denied.
	 */
	static final class Request extends PermissionRequest {
		final String origin;
		final String[] granted;

		Request(String origin, String[] granted) {
			this.origin = origin;
			this.granted = granted;
		}

		@Override public Uri getOrigin() { return Uri.parse(origin); }
		@Override public String[] getResources() { return new String[]{RESOURCE_AUDIO_CAPTURE}; }
		@Override public void grant(String[] resources) { granted[0] = resources[0]; }
		@Override public void deny() { granted[0] = "denied"; }
	}

	@Test
	public void updateCheckOffersTheNewVersionAndOpensItsDownload() throws Exception {
		open();
		// Clears the battery dialog so the latest dialog is the update offer.
		ShadowDialog.getLatestDialog().dismiss();
		host.page("buscarAtualizacao");
		assertEquals("Procurando atualização...", ShadowToast.getTextOfLatestToast());
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("0.7.5"));
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		// The positive button starts a view of the download address, and the check flag is clear
		// afterwards.
		assertEquals("https://dash.vendor.example/downloads/dok-0.7.5.apk",
			shadowOf(host.app).getNextStartedActivity().getDataString());
		assertFalse(StreamUtils.updateChecking);
	}

	@Test
	public void updateCheckThatCannotReachTheServerSaysSo() throws Exception {
		open();
		// Nothing is expected to listen on loopback port 1; commit writes at once, so the next
		// call reads the new server.
		DokService.prefs(host.app).edit().putString("servidor", "http://127.0.0.1:1").commit();
		host.page("buscarAtualizacao");
		assertEquals("Não consegui verificar agora. Confira a internet e tente de novo.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharingTextAndImageGoThroughChoosers() throws Exception {
		open();
		host.page("compartilhar", "Baixe o Dok");
		// Each share starts a chooser whose EXTRA_INTENT holds the share intent itself.
		Intent text = shadowOf(host.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals("Baixe o Dok", text.getStringExtra(Intent.EXTRA_TEXT));
		// The test checks only that the file provider serves back these same bytes.
		byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
		host.page("compartilharImagem", Base64.encodeToString(png, Base64.NO_WRAP), "Meu dia");
		Intent image = shadowOf(host.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		Uri uri = image.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
		assertEquals("com.opdok.drive.arquivos", uri.getAuthority());
		try (InputStream in = host.app.getContentResolver().openInputStream(uri)) {
			assertArrayEquals(png, in.readAllBytes());
		}
		// A single character is not valid base64, so the page gets its error script and no chooser
		// starts.
		host.page("compartilharImagem", "a", "Meu dia");
		js("window.cardErro");
		assertNull(shadowOf(host.app).getNextStartedActivity());
	}

	@Test
	public void orientationIsSavedAndApplied() throws Exception {
		MainActivity activity = open();
		host.page("orientacao", "paisagem");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		// An unknown mode falls to portrait, and the setting is saved as retrato, not as the text
		// sent.
		host.page("orientacao", "de lado");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertEquals("retrato", DokService.prefs(activity).getString("orientacao", null));
	}

	@Test
	public void vibrates() throws Exception {
		open();
		// The bridge hands the millisecond count to the vibrator unchanged.
		host.page("vibrar", 200);
		assertEquals(200, shadowOf(host.app.getSystemService(Vibrator.class)).getMilliseconds());
	}

	@Test
	public void exitAsksThenQuitsOrGoesToTheBackground() throws Exception {
		MainActivity activity = open();
		ShadowDialog.getLatestDialog().dismiss();
		// A full press, down then up, makes Activity call onBackPressed; the latest dialog is then
		// the exit confirmation.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button, Segundo plano, must move the task to the back.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.settle();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		// The page's sair asks again; Sair finishes the activity and the service is gone.
		host.page("sair");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertTrue(activity.isFinishing());
		assertNull(host.dok());
	}
}
