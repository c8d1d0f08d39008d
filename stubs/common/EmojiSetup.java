package common;

import android.content.Context;

/** Stand-in (stubs/) for emoji2's initializer: the context the emoji font is loaded for. */
public class EmojiSetup {
	public final Context context;

	public EmojiSetup(Context context) {
		this.context = context;
	}
}
