/*
 * Fields DialogBuilder.create reads: title, message, and each button's text and click listener;
 * unset fields stay null.
 */
package dialog;

import android.content.DialogInterface;

public final class DialogParams {
	public String title;
	public String message;
	public String positiveText;
	public DialogInterface.OnClickListener positiveListener;
	public String negativeText;
	public DialogInterface.OnClickListener negativeListener;
}
