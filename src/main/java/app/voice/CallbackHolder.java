/*
 * Holds a callback's owner, either the activity (kind 0, starts enabled) or a fragment (kind 1,
 * starts disabled), with a listener and a copy-on-write list that can be iterated while it
 * changes.
 */
package app.voice;

import com.opdok.drive.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

public final class CallbackHolder {

	/**
	 * 0 = activity, 1 = fragment
	 */
	public int kind;
	public Object owner;
	public boolean enabled;
	public androidx.activity.k_2 listener;
	public final CopyOnWriteArrayList listeners;

	public CallbackHolder(MainActivity activity) {
		this(true);
		kind = 0;
		owner = activity;
	}

	public CallbackHolder(androidx.fragment.app.o_2 fragment) {
		this(false);
		kind = 1;
		owner = fragment;
	}

	public CallbackHolder(boolean enabled) {
		this.enabled = enabled;
		listeners = new CopyOnWriteArrayList();
	}

}
