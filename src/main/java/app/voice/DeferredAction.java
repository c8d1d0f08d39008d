package app.voice;

import com.opdok.drive.DokService;
import com.opdok.drive.MainActivity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Action 0 clears the playing flag. Any other value asks the running service to refresh its
 * location.
 */
public final class DeferredAction implements Runnable {
    public final int action;

    public DeferredAction(int i) {
        this.action = i;
    }

    @Override
    public final void run() {
        DokService dokService;
        switch (this.action) {
            case 0:
                WeakReference weakReference = DokService.instance;
                AudioRecorder audioRecorder = AudioRecorder.INSTANCE;
                AudioRecorder.playing = false;
                return;
            default:
                WeakReference weakReference2 = MainActivity.activityRef;
                WeakReference weakReference3 = DokService.instance;
                Reference reference = DokService.instance;
                // The service is held only weakly, so the refresh is skipped if it has been
                // collected.
                if (reference != null && (dokService = (DokService) reference.get()) != null) {
                    dokService.atualizarLocalizacao();
                    return;
                }
                return;
        }
    }
}
