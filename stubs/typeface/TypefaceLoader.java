/*
 * Copies the first font to a temporary cache file, loads it, then deletes the copy.
 */
package typeface;

import android.content.Context;
import android.graphics.Typeface;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import fonts.FontResult;

/** Stand-in (stubs/) for androidx.core's typeface loader: a Typeface from the first font's file, or null. */
public class TypefaceLoader {
	public static final TypefaceLoader impl = new TypefaceLoader();

	public Typeface fromFonts(Context context, FontResult[] fonts, int style) {
		File copy = new File(context.getCacheDir(), "fonte-" + System.nanoTime());
		try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(fonts[0].uri, "r");
				FileInputStream in = new FileInputStream(pfd.getFileDescriptor());
				FileOutputStream out = new FileOutputStream(copy)) {
			in.getChannel().transferTo(0, Long.MAX_VALUE, out.getChannel());
			return Typeface.create(Typeface.createFromFile(copy), style);
		} catch (Exception e) {
			return null;
		} finally {
			copy.delete();
		}
	}
}
