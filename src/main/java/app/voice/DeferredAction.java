/*
 * Runnable keyed by an action code. Code 0 clears the shared AudioRecorder.playing flag, and any
 * other code asks the running DokService, reached through its static Reference, to refresh its
 * location.
 */
package app.voice;

import com.opdok.drive.DokService;

import java.lang.ref.Reference;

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
                AudioRecorder.playing = false;
                return;
            default:
                Reference reference = DokService.instance;
                // Does nothing when no service reference is set or its referent has been cleared.
                if (reference != null && (dokService = (DokService) reference.get()) != null) {
                    dokService.atualizarLocalizacao();
                    return;
                }
                return;
        }
    }
}
