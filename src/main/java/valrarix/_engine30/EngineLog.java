package valrarix._engine30;

import android.util.Log;

/**
 * Engine log, all under one tag.
 */
public class EngineLog {
	private static final String TAG = "Engine";

	public static void log(String message) {
		Log.v(TAG, message);
	}

	public static void log(String format, Object... args) {
		// String.format uses the default locale, and a format that does not fit args throws.
		Log.v(TAG, String.format(format, args));
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}

	public static void info(String message) {
		Log.i(TAG, message);
	}

	public static void debug(String message) {
		Log.d(TAG, message);
	}
}
