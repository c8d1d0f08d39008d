package androidx.emoji2.text;

import java.util.concurrent.ThreadPoolExecutor;

import common.StreamUtils;

/** Stand-in (stubs/) for emoji2's load callback that passes the outcome on, then shuts the executor down. */
public class l_2 extends StreamUtils {
	public final StreamUtils callback;
	public final ThreadPoolExecutor executor;

	public l_2(StreamUtils callback, ThreadPoolExecutor executor) {
		this.callback = callback;
		this.executor = executor;
	}

	@Override
	public void onLoaded(u_2 repo) {
		try {
			callback.onLoaded(repo);
		} finally {
			executor.shutdown();
		}
	}

	@Override
	public void onFailed(Throwable failure) {
		try {
			callback.onFailed(failure);
		} finally {
			executor.shutdown();
		}
	}
}
