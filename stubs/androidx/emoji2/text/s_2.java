package androidx.emoji2.text;

/** Stand-in (stubs/) for emoji2's font-request configuration; a is its metadata loader. */
public class s_2 {
	public final r_2 a;

	public s_2(r_2 loader) {
		this.a = loader;
	}
}
