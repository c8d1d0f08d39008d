package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stand-in (stubs/) for androidx.core's FileProvider, which no reachable registry serves. It hands
 * out content URIs for files in the app's cache folder, under the provider's authority, and serves
 * them read-only.
 */
public class FileProvider extends ContentProvider {

	/** content://authority/cache/path for a file in the cache folder; throws for anything else. */
	public static Uri getUriForFile(Context context, String authority, File file) {
		if (context.getPackageManager().resolveContentProvider(authority, 0) == null) {
			throw new IllegalArgumentException("No provider for authority " + authority);
		}
		try {
			String root = context.getCacheDir().getCanonicalPath() + File.separator;
			String path = file.getCanonicalPath();
			if (!path.startsWith(root)) throw new IllegalArgumentException("Not in the cache folder: " + file);
			return new Uri.Builder().scheme("content").authority(authority).appendPath("cache")
				.appendEncodedPath(Uri.encode(path.substring(root.length()), "/")).build();
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		try {
			File root = getContext().getCacheDir().getCanonicalFile();
			File file = new File(root, uri.getPath().substring("/cache/".length())).getCanonicalFile();
			if (!file.getPath().startsWith(root.getPath() + File.separator)) throw new FileNotFoundException(uri.toString());
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		} catch (IOException e) {
			throw new FileNotFoundException(uri + ": " + e.getMessage());
		}
	}

	@Override
	public String getType(Uri uri) {
		// Only .png gets its own type in this stub, while androidx's FileProvider derives the type
		// from the file's extension.
		return uri.getPath().endsWith(".png") ? "image/png" : "application/octet-stream";
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Null in this stub, while androidx's FileProvider answers with the file's display name
		// and size.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only");
	}
}
