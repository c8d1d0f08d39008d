package androidx.emoji2.text;

import android.graphics.Typeface;

/** Stand-in (stubs/) for emoji2's metadata repository: the emoji typeface and its metadata. */
public class u_2 {
	public final Typeface typeface;
	public final Object metadata;

	public u_2(Typeface typeface, Object metadata) {
		this.typeface = typeface;
		this.metadata = metadata;
	}
}
