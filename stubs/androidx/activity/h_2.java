package androidx.activity;

/** Stand-in (stubs/) for androidx.activity's holder of a pending runnable b. */
public class h_2 {
	public Runnable b;
}
