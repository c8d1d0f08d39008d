package text;

public final class Strings {

	private Strings() {}

	/** True for null or a text of length 0. */
	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}
}
