package androidx.emoji2.text;

/** Stand-in (stubs/) for emoji2's glyph checker: a() says whether a span still needs an emoji glyph. */
public interface o_2 {
	Object b();

	boolean a(CharSequence text, int start, int end, x_2 metadata);
}
