package androidx.lifecycle;

/** Stand-in (stubs/) for androidx.lifecycle's lifecycle event, with the events the files send. */
public enum k_2 {
	ON_PAUSE,
	ON_STOP
}
