/*
 * Routes a dialog button press to one of four actions chosen by the kind fixed at construction.
 * Kind 0 opens the overlay-permission settings for this package. Kind 1 sends a quit action to the
 * service and closes the task. Kind 2 moves the task to the background, and any other kind opens
 * battery-optimization settings. The button index given to onClick is ignored, so each instance
 * serves one action.
 */
package app.voice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.opdok.drive.MainActivity;

import service.ServiceActions;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public DialogClickListener(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0: {
                Context context = this.activity;
                try {
                    // The package URI scopes the settings screen to this app; if no activity can
                    // take the intent, the exception is swallowed and nothing else happens.
                    context.startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + context.getPackageName())));
                } catch (Exception unused) {
                }
                return;
            }
            case 1: {
                Activity activity = this.activity;
                ServiceActions.send(activity, "com.opdok.drive.SAIR");
                activity.finishAndRemoveTask();
                return;
            }
            case 2: {
                Activity activity = this.activity;
                activity.moveTaskToBack(true);
                return;
            }
            // Any kind other than 0, 1 or 2 lands here, negative values included.
            default: {
                Context context = this.activity;
                try {
                    context.startActivity(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
                } catch (Exception unused) {
                }
                return;
            }
        }
    }
}
