/*
 * Plays the spoken warning for a speed limit from a cached file, first downloading it when the
 * file is missing or shorter than 100 bytes.
 */
package app.voice;

import com.opdok.drive.DokService;

import java.io.File;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import base.BaseTask;
import kotlin.jvm.internal.Intrinsics;
import support.PlayAudioTask;

public final class SpeedWarningTask extends BaseTask implements Function0 {

	public final File file;
	public final int speed;
	public final DriveState driveState;

	public SpeedWarningTask(File file, int speed, DriveState driveState) {
		this.file = file;
		this.speed = speed;
		this.driveState = driveState;
	}

	@Override
	public final Object invoke() {
		File file = this.file;
		// sem o arquivo, baixa o aviso, mas só para os limites conhecidos
		if (!file.exists() || file.length() < 100L) {
			Set set = SetsKt.setOf(new Integer[]{
				20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120
			});
			int n = speed;
			// Example: speed 55 with no file returns silently, while 60 tries
			// "/drive/aviso-velocidade/60" and plays only if that succeeds; an existing file plays
			// whatever the speed.
			if (!set.contains(n)
					|| !driveState.speechPlayer.download("/drive/aviso-velocidade/" + n, file)) {
				return Unit.INSTANCE;
			}
		}
		driveState.alarmPlayer.getClass();
        Intrinsics.checkNotNullParameter(file, "p0");
        DokService service = driveState.alarmPlayer.service;
        // Playback is posted to the service's handler rather than run on this thread.
        service.handler.post(new PlayAudioTask(service, 1, file));
        return Unit.INSTANCE;
    }

}
