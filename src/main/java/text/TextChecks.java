package text;

public final class TextChecks {

	private TextChecks() {}

	/** True when the text has no character other than white space. */
	public static boolean isBlank(CharSequence text) {
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isWhitespace(text.charAt(i))) return false;
		}
		return true;
	}
}
