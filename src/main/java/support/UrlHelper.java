/*
 * Plain string join of prefix then value; a null part becomes "null".
 */
package support;

public final class UrlHelper {

	private UrlHelper() {}

	public static String concat(String prefix, String value) {
		return prefix + value;
	}
}
