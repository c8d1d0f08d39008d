package androidx.emoji2.text;

/** Stand-in (stubs/) for emoji2's emoji metadata; c holds its flag bits. */
public class x_2 {
	public int c;
}
