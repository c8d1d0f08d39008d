package recreator;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Stand-in (stubs/) for appcompat's recreation watcher: holds the activity and its token. */
public final class RecreationCallbacks implements Application.ActivityLifecycleCallbacks {
	public final Activity activity;
	public Object token;

	public RecreationCallbacks(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Empty here, while appcompat's watcher notes its activity's start, pause and destruction.
	 */
	@Override public void onActivityCreated(Activity a, Bundle state) {}
	@Override public void onActivityStarted(Activity a) {}
	@Override public void onActivityResumed(Activity a) {}
	@Override public void onActivityPaused(Activity a) {}
	@Override public void onActivityStopped(Activity a) {}
	@Override public void onActivitySaveInstanceState(Activity a, Bundle state) {}
	@Override public void onActivityDestroyed(Activity a) {}
}
