package core;

/** A server answer: the HTTP status code and the body text. */
public final class HttpResult {
	public final Object code;
	public final Object body;

	public HttpResult(Object code, Object body) {
		this.code = code;
		this.body = body;
	}
}
