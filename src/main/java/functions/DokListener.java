package functions;

/** Marks a task bound to the Dok service (DokFetcher). */
public interface DokListener {
}
