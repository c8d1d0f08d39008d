package runtime;

/**
 * Null checks for values that must be present; each throws NullPointerException naming the value.
 */
public final class NullChecks {

	private NullChecks() {}

	public static void checkNotNullParameter(String name, Object value) {
		if (value == null) throw new NullPointerException("Parameter specified as non-null is null: " + name);
	}

	public static void checkNotNullExpressionValue(String expression, Object value) {
		if (value == null) throw new NullPointerException(expression + " must not be null");
	}

	public static void checkNotNull(Object value) {
		if (value == null) throw new NullPointerException();
	}
}
