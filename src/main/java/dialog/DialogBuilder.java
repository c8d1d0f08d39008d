/*
 * Holds the activity and one mutable DialogParams; callers fill params, then create builds the
 * AlertDialog from them without showing it.
 */
package dialog;

import android.app.AlertDialog;

import com.opdok.drive.MainActivity;

/** Collects a dialog's texts and listeners in params, then builds the AlertDialog. */
public final class DialogBuilder {
	public final MainActivity activity;
	public final DialogParams params = new DialogParams();

	public DialogBuilder(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Each call builds a new dialog from params as they stand at that moment.
	 */
	public AlertDialog create() {
		return new AlertDialog.Builder(activity)
			.setTitle(params.title)
			.setMessage(params.message)
			.setPositiveButton(params.positiveText, params.positiveListener)
			.setNegativeButton(params.negativeText, params.negativeListener)
			.create();
	}
}
