package recreator;

import android.app.Application;

/** Stand-in (stubs/) for appcompat's recreation steps: kind 0 records the token, 1 unregisters the watcher. */
public final class RecreationTask implements Runnable {
	public final Application application;
	public final RecreationCallbacks callbacks;
	public final int kind;
	public final Object token;

	public RecreationTask(RecreationCallbacks callbacks, int kind, Object token) {
		this(null, callbacks, kind, token);
	}

	public RecreationTask(Application application, RecreationCallbacks callbacks, int kind, boolean unused) {
		this(application, callbacks, kind, (Object) null);
	}

	private RecreationTask(Application application, RecreationCallbacks callbacks, int kind, Object token) {
		this.application = application;
		this.callbacks = callbacks;
		this.kind = kind;
		this.token = token;
	}

	@Override
	public void run() {
		if (kind == 0) callbacks.token = token;
		else application.unregisterActivityLifecycleCallbacks(callbacks);
	}
}
