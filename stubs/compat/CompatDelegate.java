package compat;

import android.app.Activity;

/** Stand-in (stubs/) for appcompat's activity delegate: refresh() rebuilds its activity's options menu. */
public class CompatDelegate {
	public final Activity activity;

	public CompatDelegate(Activity activity) {
		this.activity = activity;
	}

	public static void refresh(CompatDelegate delegate) {
		delegate.activity.invalidateOptionsMenu();
	}
}
