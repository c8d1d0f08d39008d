package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

/** Stand-in (stubs/) for androidx.lifecycle's registry: d() takes an event; events lists them in order. */
public class s_2 {
	public final List<k_2> events = new ArrayList<>();

	public void d(k_2 event) {
		events.add(event);
	}
}
