package fonts;

import android.net.Uri;

/** Stand-in (stubs/) for androidx.core's font info: the font file's URI and the provider's result code (0 is OK). */
public class FontResult {
	public final Uri uri;
	public final int resultCode;

	public FontResult(Uri uri, int resultCode) {
		this.uri = uri;
		this.resultCode = resultCode;
	}
}
