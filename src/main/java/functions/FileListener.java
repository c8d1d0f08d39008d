package functions;

/** Marks a fetcher of server files (DokFetcher). */
public interface FileListener {
}
