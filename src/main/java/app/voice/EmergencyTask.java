package app.voice;

import com.opdok.drive.DokService;

import java.lang.ref.WeakReference;

import base.BaseDokTask;
import common.StreamUtils;
import core.NoResult;
import functions.Computation;

public final class EmergencyTask extends BaseDokTask implements Computation {
    @Override // functions.Computation
    public final Object call() {
        WeakReference weakReference = DokService.instance;
        StreamUtils.runAsync("drv-emergencia", new ActionTask(this.service, 0), 23);
        return NoResult.INSTANCE;
    }

    public EmergencyTask(int i, DokService dokService, String str, String str2) {
        super(i, dokService, str, str2);
    }
}
