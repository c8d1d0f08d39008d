package androidx.emoji2.text;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.concurrent.Executor;

import app.voice.TaskRunnable;
import common.StreamUtils;
import fonts.FontResult;

/**
 * Stand-in (stubs/) for emoji2's font-request metadata loader. q() starts the load (TaskRunnable
 * kind 4) on executor f; b() asks the font provider at the authority for the emoji font; a() ends
 * the load. d is the lock, h the callback of the load under way.
 */
public class r_2 {
	public final Context a;
	public final String authority;
	public final Object d = new Object();
	public Executor f;
	public StreamUtils h;

	public r_2(Context context, String authority) {
		this.a = context;
		this.authority = authority;
	}

	public void q(l_2 callback) {
		synchronized (d) {
			h = callback;
		}
		f.execute(new TaskRunnable(4, this));
	}

	/** The provider's answer: the font file's URI and result code (1, not found, on no row). */
	public FontResult b() {
		Uri base = new Uri.Builder().scheme("content").authority(authority).build();
		try (Cursor cursor = a.getContentResolver().query(base, null, "query = ?",
				new String[]{"emojicompat-emoji-font"}, null)) {
			if (cursor == null || !cursor.moveToFirst()) return new FontResult(null, 1);
			int code = cursor.getColumnIndex("result_code");
			long id = cursor.getLong(cursor.getColumnIndexOrThrow("file_id"));
			Uri file = ContentUris.withAppendedId(base.buildUpon().appendPath("file").build(), id);
			return new FontResult(file, code < 0 ? 0 : cursor.getInt(code));
		}
	}

	public void a() {
		synchronized (d) {
			h = null;
		}
	}
}
