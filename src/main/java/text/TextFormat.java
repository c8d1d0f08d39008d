package text;

public final class TextFormat {

	private TextFormat() {}

	/** Drops white space at both ends. */
	public static String trim(String text) {
		int start = 0, end = text.length();
		while (start < end && Character.isWhitespace(text.charAt(start))) start++;
		while (end > start && Character.isWhitespace(text.charAt(end - 1))) end--;
		return text.substring(start, end);
	}
}
