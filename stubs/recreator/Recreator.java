package recreator;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Stand-in (stubs/) for appcompat's activity recreator, which reaches Android's hidden activity
 * fields and methods by reflection below API 28. The stand-in looks none of them up, so
 * callers on those levels take their plain recreate(); from API 28 they never come here.
 */
public final class Recreator {
	public static final Method relaunchMethod = null;
	public static final Method stopMethod = null;
	public static final Method legacyStopMethod = null;
	public static final Field tokenField = null;
	public static final Field threadField = null;
	public static final Handler handler = new Handler(Looper.getMainLooper());

	private Recreator() {}
}
