/*
 * Robolectric tests of small pieces on their own: TaskRunnable's kinds on their targets, emoji
 * font loading with and without a font provider, PhraseMatcher's marking of its word, and the
 * CompatApi and ContentInfoHelper builder wrappers.
 */
package drive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Insets;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.ContentInfo;
import android.view.WindowInsets;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.compat.CompatApi;
import app.voice.ContentInfoHelper;
import app.voice.DeferredTask;
import app.voice.PhraseMatcher;
import app.voice.TaskRunnable;
import common.EmojiSetup;
import common.StreamUtils;
import compat.CompatActivity;
import compat.CompatDelegate;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

	/**
	 * Counts creations across instances, since a recreated activity is a new object, and menu
	 * invalidations per instance.
	 */
	static class Menus extends CompatActivity {
		static int created;
		int invalidated;

		@Override
		protected void onCreate(Bundle state) {
			super.onCreate(state);
			created++;
		}

		@Override
		public void invalidateOptionsMenu() {
			invalidated++;
		}
	}

	@Test
	public void taskRunnableKindsRunOnTheirTargets() {
		// Kind 0 on a tone generator is only required to run without throwing.
		ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
		new TaskRunnable(0, tone).run();
		Menus menus = Robolectric.buildActivity(Menus.class).create().get();
		// Kinds 1 and 3 each invalidate the activity's menu, the second through its
		// CompatDelegate, hence 2.
		new TaskRunnable(1, menus).run();
		new TaskRunnable(3, new CompatDelegate(menus)).run();
		assertEquals(2, menus.invalidated);
		androidx.activity.h_2 pending = new androidx.activity.h_2();
		int[] runs = new int[1];
		pending.b = () -> runs[0]++;
		// Kind 2 calls the pending action the first time only; the second run must not call it
		// again.
		new TaskRunnable(2, pending).run();
		new TaskRunnable(2, pending).run();
		assertEquals(1, runs[0]);
		androidx.lifecycle.x_2 process = new androidx.lifecycle.x_2();
		// Kind 5 on a fresh instance dispatches pause then stop and sets d; with b set to 1 first
		// it dispatches nothing.
		new TaskRunnable(5, process).run();
		assertEquals(Arrays.asList(androidx.lifecycle.Lifecycle.Event.ON_PAUSE, androidx.lifecycle.Lifecycle.Event.ON_STOP), process.f.events);
		assertTrue(process.d);
		androidx.lifecycle.x_2 resumed = new androidx.lifecycle.x_2();
		resumed.b = 1;
		new TaskRunnable(5, resumed).run();
		assertTrue(resumed.f.events.isEmpty());
		// created is static, so it is reset here: setup makes 1, kind 6 plus an idle main looper
		// recreates the activity to make 2, and after finish kind 6 creates nothing.
		Menus.created = 0;
		Menus shown = Robolectric.buildActivity(Menus.class).setup().get();
		new TaskRunnable(6, shown).run();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, Menus.created);
		shown.finish();
		new TaskRunnable(6, shown).run();
		assertEquals(2, Menus.created);
	}

	/**
	 * Keeps what the load reports, so a test can tell which callback ran.
	 */
	static class Recorder extends StreamUtils {
		Object loaded;
		Throwable failed;

		@Override
		public void onLoaded(androidx.emoji2.text.u_2 repo) {
			loaded = repo;
		}

		@Override
		public void onFailed(Throwable failure) {
			failed = failure;
		}
	}

	/**
	 * One worker that may exit after 1 s idle; the tests check that the load shuts it down when
	 * done.
	 */
	static ThreadPoolExecutor executor() {
		return new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
	}

	@Test
	public void emojiLoadWithoutAFontProviderReportsTheFailure() {
		Recorder callback = new Recorder();
		ThreadPoolExecutor executor = executor();
		// No emoji font provider is registered here, so setup must report that failure and shut
		// the executor down.
		new DeferredTask(new EmojiSetup(RuntimeEnvironment.getApplication()), callback, executor, 1).run();
		assertTrue(callback.failed.getMessage().contains("font provider not available"));
		assertTrue(executor.isShutdown());
	}

	/** An emoji font provider whose one font is the given file. */
	public static class Fonts extends ContentProvider {
		static File font;

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// One row with file 7 and result 0 answers every query, and openFile serves the test
			// file for any uri.
			MatrixCursor cursor = new MatrixCursor(new String[]{"file_id", "result_code"});
			cursor.addRow(new Object[]{7, 0});
			return cursor;
		}
		@Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			return ParcelFileDescriptor.open(font, ParcelFileDescriptor.MODE_READ_ONLY);
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void emojiLoadFromAFontProviderReportsTheRepository() throws Exception {
		Fonts.font = File.createTempFile("emoji", ".ttf");
		// A six-byte temp file is served as the font; the test asks only that a repository with a
		// typeface comes back.
		Files.write(Fonts.font.toPath(), new byte[]{0, 1, 0, 0, 0, 0});
		// Same authority as the one the load is pointed at on the next line.
		Robolectric.setupContentProvider(Fonts.class, "fontes.teste");
		androidx.emoji2.text.r_2 loader = new androidx.emoji2.text.r_2(RuntimeEnvironment.getApplication(), "fontes.teste");
		Recorder callback = new Recorder();
		ThreadPoolExecutor executor = executor();
		loader.f = executor;
		loader.q(new androidx.emoji2.text.l_2(callback, executor));
		// Termination within 5 s shows the load shut its executor down after reporting.
		assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
		// The failure's text, or null, is the assertion message.
		assertNull(String.valueOf(callback.failed), callback.failed);
		assertNotNull(((androidx.emoji2.text.u_2) callback.loaded).typeface);
		assertNull(loader.h);
	}

	@Test
	public void phraseMatcherMarksOnlyItsWord() {
		// On "a fala b" from 2 to 6, a returns false and sets c from 9 to 5; on "a falas" from 2
		// to 7 it returns true, and b returns the matcher itself.
		PhraseMatcher matcher = new PhraseMatcher();
		androidx.emoji2.text.x_2 metadata = new androidx.emoji2.text.x_2();
		metadata.c = 9;
		assertFalse(matcher.a("a fala b", 2, 6, metadata));
		assertEquals(5, metadata.c);
		assertTrue(matcher.a("a falas", 2, 7, metadata));
		assertSame(matcher, matcher.b());
	}

	@Test
	public void compatWrappersBuildInsetsAndContent() {
		WindowInsets.Builder insets = CompatApi.newBuilder();
		CompatApi.setSystemWindowInsets(insets, Insets.of(1, 2, 3, 4));
		CompatApi.setStableInsets(insets, Insets.of(5, 6, 7, 8));
		// A builder copied from the built insets must keep both the system window and the stable
		// insets.
		WindowInsets built = CompatApi.newBuilder(insets.build()).build();
		assertEquals(Insets.of(1, 2, 3, 4), built.getSystemWindowInsets());
		assertEquals(Insets.of(5, 6, 7, 8), built.getStableInsets());
		ContentInfo.Builder content = ContentInfoHelper.newBuilder(ClipData.newPlainText("t", "x"), ContentInfo.SOURCE_CLIPBOARD);
		Bundle extras = new Bundle();
		ContentInfoHelper.setExtras(content, extras);
		ContentInfoHelper.setFlags(content, ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT);
		ContentInfoHelper.setLinkUri(content, Uri.parse("https://example.org"));
		ContentInfo info = content.build();
		assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, info.getFlags());
		assertEquals("https://example.org", info.getLinkUri().toString());
		// The extras bundle is kept by identity.
		assertSame(extras, info.getExtras());
	}
}
