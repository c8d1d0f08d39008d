/*
 * Forwards a permission check to the context and returns its result unchanged.
 */
package access;

import android.content.Context;

public final class PermissionCompat {

	private PermissionCompat() {}

	public static int checkSelfPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
