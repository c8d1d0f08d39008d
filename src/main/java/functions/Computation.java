package functions;

/** Work that a named thread runs. */
public interface Computation {
	Object call();
}
