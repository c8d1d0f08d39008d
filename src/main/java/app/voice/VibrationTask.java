package app.voice;

import android.os.VibrationEffect;
import android.os.Vibrator;

public final class VibrationTask implements Runnable {
	public final WebBridge bridge;
	public final int ms;

	public VibrationTask(WebBridge bridge, int ms) {
		this.bridge = bridge;
		this.ms = ms;
	}

	@Override
	public final void run() {
		Vibrator vibrator = bridge.activity.getSystemService(Vibrator.class);
		// A one-shot needs a positive length: zero or less vibrates nothing.
		if (vibrator != null && ms > 0) {
			vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));
		}
	}
}
