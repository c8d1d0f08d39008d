package androidx.lifecycle;

/**
 * Stand-in (stubs/) for androidx.lifecycle's process lifecycle owner: a started and b resumed
 * activities, c pause sent, d stop sent, f its registry.
 */
public class x_2 {
	public int a;
	public int b;
	public boolean c;
	public boolean d;
	public final s_2 f = new s_2();
}
