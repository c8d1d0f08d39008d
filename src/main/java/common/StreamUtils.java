package common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.nio.ByteBuffer;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import app.voice.SpeechController;
import kotlin.jvm.functions.Function0;

/**
 * Shared helpers: named worker threads, the update-check flags, the wake-word rules, and the emoji
 * font load. An instance is the callback of an emoji font load.
 */
public class StreamUtils {
	/** Set while an update check runs; the check clears it when it ends. */
	public static volatile boolean updateChecking = false;
	/** When the last update check started, in ms since the epoch. */
	public static volatile long lastUpdateCheck = 0L;

	/**
	 * Starts a thread with this name that runs the computation. The last argument is the mask of
	 * thread options left at their defaults; every caller starts the thread at once.
	 */
	public static Thread startThread(String name, Function0 computation, int defaults) {
		Thread thread = new Thread(computation::invoke, name);
		thread.start();
		return thread;
	}

	public static Thread runAsync(String name, Function0 computation, int defaults) {
		return startThread(name, computation, defaults);
	}

	/** One word of speech as the rules compare it: lower case, no accents, letters and digits only. */
	static String plainWord(String word) {
		return Normalizer.normalize(word.toLowerCase(), Normalizer.Form.NFD)
			.replaceAll("\\p{M}", "").replaceAll("[^\\p{IsAlphabetic}\\p{IsDigit}]", "");
	}

	/** The words of a phrase in their plain form; punctuation-only pieces are dropped. */
	public static ArrayList<String> splitWords(String phrase) {
		ArrayList<String> words = new ArrayList<>();
		for (String piece : phrase.trim().split("\\s+")) {
			String word = plainWord(piece);
			if (!word.isEmpty()) words.add(word);
		}
		return words;
	}

	/**
	 * Index of the word that ends the wake phrase: a greeting followed by a wake word ("ei dok"),
	 * or both run together ("eidok"); -1 when there is none.
	 */
	static int wakeEnd(List<String> words) {
		for (int i = 0; i < words.size(); i++) {
			String word = words.get(i);
			if (SpeechController.greetingWithWake.matches(word)) return i;
			if (i > 0 && SpeechController.wakeGreetings.contains(words.get(i - 1))
					&& SpeechController.wakeWord.matches(word)) return i;
		}
		return -1;
	}

	public static boolean containsWakeWord(List<String> words) {
		return wakeEnd(words) >= 0;
	}

	/** What follows the wake phrase, as it was said; the phrase unchanged when it has none. */
	public static String removeWakeWord(String phrase) {
		List<String> pieces = new ArrayList<>();
		for (String piece : phrase.trim().split("\\s+")) {
			if (!plainWord(piece).isEmpty()) pieces.add(piece);
		}
		int end = wakeEnd(splitWords(phrase));
		if (end < 0) return phrase.trim();
		return String.join(" ", pieces.subList(end + 1, pieces.size()));
	}

	/** True when the words of phrase stand together, in order, among the words of text. */
	public static boolean matches(String text, String phrase) {
		List<String> wanted = splitWords(phrase);
		if (wanted.isEmpty()) return false;
		String said = " " + String.join(" ", splitWords(text)) + " ";
		return said.contains(" " + String.join(" ", wanted) + " ");
	}

	public static boolean hasPlayStore(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The emoji font configuration from the installed font provider, or null when the device has
	 * none.
	 */
	public static androidx.emoji2.text.s_2 createFontConfig(Context context) {
		List<ResolveInfo> providers = context.getPackageManager()
			.queryIntentContentProviders(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0);
		if (providers.isEmpty()) return null;
		String authority = providers.get(0).providerInfo.authority;
		return new androidx.emoji2.text.s_2(new androidx.emoji2.text.r_2(context, authority));
	}

	/**
	 * The emoji metadata of a mapped font file. Parsing the font's emoji table is the emoji
	 * library's work, which is not here: the read-only font bytes stand for it.
	 */
	public static Object readMetadata(ByteBuffer buffer) {
		return buffer.asReadOnlyBuffer();
	}

	/** Called with the loaded emoji repository. */
	public void onLoaded(androidx.emoji2.text.u_2 repo) {
	}

	/** Called when the emoji font could not be loaded. */
	public void onFailed(Throwable failure) {
	}
}
