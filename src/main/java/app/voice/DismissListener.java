/*
 * On every dismissal of the dialog, however it was closed, calls requestOverlayPermission on the
 * main activity.
 */
package app.voice;

import android.content.DialogInterface;

import com.opdok.drive.MainActivity;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public DismissListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.activity.requestOverlayPermission();
    }
}
