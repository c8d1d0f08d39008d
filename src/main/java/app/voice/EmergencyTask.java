/*
 * Function0 task whose invoke hands an ActionTask with code 0 for its service to
 * StreamUtils.runAsync under the name drv-emergencia, then returns Unit.
 */
package app.voice;

import com.opdok.drive.DokService;

import base.BaseDokTask;
import common.StreamUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class EmergencyTask extends BaseDokTask implements Function0 {
    @Override
    public final Object invoke() {
        StreamUtils.runAsync("drv-emergencia", new ActionTask(this.service, 0), 23);
        return Unit.INSTANCE;
    }

    public EmergencyTask(int i, DokService dokService, String str, String str2) {
        super(i, dokService, str, str2);
    }
}
