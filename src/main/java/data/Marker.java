package data;

import java.util.Collections;
import java.util.List;

/** The road list stored for a cell whose roads the server refused (402): empty, so no limit. */
public final class Marker {
	public static final List INSTANCE = Collections.emptyList();

	private Marker() {}
}
