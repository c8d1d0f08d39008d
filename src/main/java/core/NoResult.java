package core;

/** The value of a computation that gives no result. */
public final class NoResult {
	public static final NoResult INSTANCE = new NoResult();

	private NoResult() {}
}
