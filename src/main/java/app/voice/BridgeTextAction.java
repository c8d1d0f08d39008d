/*
 * Runs a text-carrying web-page request on the thread it is posted to: kind 0 shares the text
 * through a chooser, kind 1 hands it as base64 audio to the running DokService, and any other kind
 * applies it as the screen orientation.
 */
package app.voice;

import android.content.Context;
import android.content.Intent;

import com.opdok.drive.DokService;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.Reference;

public final class BridgeTextAction implements Runnable {

    public final int kind;
	public final WebBridge bridge;

	public BridgeTextAction(WebBridge bridge, String text, int kind){
        this.kind = kind;
		this.bridge = bridge;
		this.text = text;
	}

	public final String text;

    @Override
    public final void run() {
		switch (kind) {
			// compartilhar
			case 0: {
				WebBridge bridge = this.bridge;
				String texto = this.text;
				// These checks throw NullPointerException on a null bridge or text before any
				// intent is built.
				Intrinsics.checkNotNullParameter(bridge, "this$0");
				Intrinsics.checkNotNullParameter(texto, "$texto");
				Context activity = bridge.activity;
				Intent intent = new Intent("android.intent.action.SEND").setType("text/plain")
						.putExtra("android.intent.extra.TEXT", texto);
				Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
				activity.startActivity(Intent.createChooser(intent, "Enviar convite"));
				break;
			}
			// tocar
			case 1: {
				WebBridge bridge = this.bridge;
				String b64 = this.text;
				Intrinsics.checkNotNullParameter(bridge, "this$0");
				Intrinsics.checkNotNullParameter(b64, "$b64");
				bridge.activity.getClass();
				Reference ref = DokService.instance;
				// With no live service instance the audio is dropped without notice.
				if (ref != null) {
					DokService service = (DokService) ref.get();
					if (service != null) {
						service.tocarAudioBase64(b64);
					}
				}
				break;
			}
			// orientacao
			default: {
				WebBridge bridge = this.bridge;
				String m = this.text;
				Intrinsics.checkNotNullParameter(bridge, "this$0");
				Intrinsics.checkNotNullParameter(m, "$m");
				bridge.activity.setOrientation(m);
				break;
			}
		}
	}
}
