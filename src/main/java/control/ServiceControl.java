package control;

import android.content.Context;
import android.content.Intent;

import com.opdok.drive.DokService;

/** Starts DokService in the foreground, with an action or none. */
public final class ServiceControl {

	private ServiceControl() {}

	public static void start(Context context, String action) {
		Intent intent = new Intent(context, DokService.class);
		if (action != null) intent.setAction(action);
		context.startForegroundService(intent);
	}
}
