/*
 * Runs one of two deferred jobs chosen by kind, casting target, data and extra to that job's
 * types. Kind 0 turns page-supplied base64 PNG into a cached file and opens a share chooser for
 * it; any other kind loads the emoji font configuration on the given executor and reports failure
 * to the callback.
 */
package app.voice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.FileProvider;

import common.EmojiSetup;
import common.StreamUtils;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import com.opdok.drive.MainActivity;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

public final class DeferredTask implements Runnable {

	public final int kind;
	public DeferredTask(Object target, Object data, Object extra, int kind) {
		this.kind = kind;
		this.target = target;
		this.data = data;
		this.extra = extra;
	}

	public final Object target, data, extra;

    @Override
        public final void run() {
		switch (kind) {
			// compartilharImagem
			case 0: {
				WebBridge wb = (WebBridge) target;
				String b64 = (String) data;
				String texto = (String) extra;
				MainActivity activity = wb.activity;
				try {
					byte[] img = Base64.decode(b64, Base64.DEFAULT);
					// Images over 8,000,000 decoded bytes are dropped without telling the page,
					// unlike decode or write failures.
					if (img.length > 8000000) return;
					File dir = new File(activity.getCacheDir(), "compartilhar");
					dir.mkdirs();
					// A fixed name means each share overwrites the previous image.
					File file = new File(dir, "exemplo-meu-dia.png");
					FilesKt.writeBytes(file, img);
					// The authority is the package name plus ".arquivos"; the read-grant flag lets
					// the receiving app open the content URI.
					Uri uri = FileProvider.getUriForFile(activity,
						activity.getPackageName() + ".arquivos", file);
					Intent share = new Intent(
						Intent.ACTION_SEND)
						.setType("image/png")
						.putExtra(Intent.EXTRA_STREAM, uri)
						.putExtra(Intent.EXTRA_TEXT, texto)
						.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Intrinsics.checkNotNullExpressionValue(share, "addFlags(...)");
					activity.startActivity(Intent.createChooser(share,
						"Compartilhar meu dia"));
				} catch (Exception e) {
					// Invalid base64 (Base64.decode throws IllegalArgumentException), file and
					// provider errors all end here and call the page's cardErro if it is defined.
					activity.showMessage("window.cardErro&&window.cardErro()");
				}
				break;
			}
			// carrega a fonte de emoji
			default: {
				EmojiSetup se = (EmojiSetup) target;
				StreamUtils callback = (StreamUtils) data;
				ThreadPoolExecutor executor = (ThreadPoolExecutor) extra;
				try {
					androidx.emoji2.text.s_2 config = StreamUtils
						.createFontConfig((Context) se.context);
					if (config == null)
						throw new RuntimeException("EmojiCompat font provider not available on this device.");
					androidx.emoji2.text.r_2 builder =
						(androidx.emoji2.text.r_2) config.a;
				synchronized (builder.d) {
					builder.f = executor;
				}
					androidx.emoji2.text.l_2 loader = new androidx.emoji2.text.l_2(callback, executor);
					config.a.q(loader);
				} catch (Throwable throwable) {
					callback.onFailed(throwable);
					// The executor is shut down only on failure; on success it stays with the
					// loader it was given to.
					executor.shutdown();
				}
				break;
			}
		}
	}

}
