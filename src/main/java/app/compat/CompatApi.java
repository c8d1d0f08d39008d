/*
 * Static pass-throughs to WindowInsets.Builder and to the foreground-service start, so callers
 * reach these platform calls through one class.
 */
package app.compat;

import android.app.Notification;
import android.graphics.Insets;
import android.view.WindowInsets;

import com.opdok.drive.DokService;

public abstract class CompatApi {

	public static WindowInsets.Builder newBuilder() {
		return new WindowInsets.Builder();
	}

	public static WindowInsets.Builder newBuilder(WindowInsets insets) {
		return new WindowInsets.Builder(insets);
	}

	public static void setSystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
		builder.setSystemWindowInsets(insets);
	}

	public static void startForeground(DokService service, Notification notification, int type) {
		// Always passes notification id 1, so repeated calls replace the same foreground
		// notification.
		service.startForeground(1, notification, type);
	}

	public static void setStableInsets(WindowInsets.Builder builder, Insets insets) {
		builder.setStableInsets(insets);
	}

}
