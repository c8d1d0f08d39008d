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

	public AlertDialog create() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
			.setTitle(params.title)
			.setMessage(params.message)
			.setPositiveButton(params.positiveText, params.positiveListener);
		if (params.negativeText != null) builder.setNegativeButton(params.negativeText, params.negativeListener);
		return builder.create();
	}
}
