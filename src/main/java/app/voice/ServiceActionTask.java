package app.voice;

import android.content.Intent;

import com.opdok.drive.DokService;
import com.opdok.drive.MainActivity;

/**
 * Runs a server's answer on the service handler: 1 starts the emergency, 2 brings the app to the
 * front, 5 (a 409 to a post: another device holds the alert) switches this device's alert off.
 */
public final class ServiceActionTask implements Runnable {
	public final DokService service;
	public final int kind;

	public ServiceActionTask(DokService service, int kind) {
		this.service = service;
		this.kind = kind;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 1:
				service.emergencia.invoke();
				return;
			case 2:
				service.startActivity(new Intent(service, MainActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				return;
			case 5:
				service.alertaAtivo = false;
				return;
		}
	}
}
