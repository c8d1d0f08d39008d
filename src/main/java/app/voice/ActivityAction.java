/*
 * Runnable that carries one action code for a MainActivity: code 0 calls finishAndRemoveTask, and
 * every other code calls confirmExit, so one class serves both posted tasks.
 */
package app.voice;

import com.opdok.drive.MainActivity;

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
                this.activity.finishAndRemoveTask();
                return;
            default:
                this.activity.confirmExit();
                return;
        }
    }
}
