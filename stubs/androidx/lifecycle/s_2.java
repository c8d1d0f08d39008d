package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

/** Stand-in (stubs/) for androidx.lifecycle's registry: d() takes an event; events lists them in order. */
public class s_2 {
	public final List<Lifecycle.Event> events = new ArrayList<>();

	public void d(Lifecycle.Event event) {
		events.add(event);
	}
}
