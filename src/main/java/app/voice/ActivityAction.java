package app.voice;

import android.app.Activity;

import com.opdok.drive.DokService;
import com.opdok.drive.MainActivity;

import java.lang.ref.WeakReference;

/**
 * Action 0 finishes the activity and removes its task from recents. Any other value asks the user
 * to confirm exit.
 */
public final class ActivityAction implements Runnable {
    public final int action;
    public final MainActivity activity;

    public ActivityAction(MainActivity mainActivity, int i) {
        this.action = i;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                WeakReference weakReference = DokService.instance;
                Activity activity = this.activity;
                activity.finishAndRemoveTask();
                return;
            default:
                WeakReference weakReference2 = MainActivity.activityRef;
                this.activity.confirmExit();
                return;
        }
    }
}
