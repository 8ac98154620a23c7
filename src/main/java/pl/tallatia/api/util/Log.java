package pl.tallatia.api.util;

import pl.tallatia.api.core.VersionManager;

/**
 * Wrapper around android.util.Log. ON switches the output; it is on only in alpha and beta
 * builds and must stay off in a release build.
 */
public class Log {

	public static boolean ON = VersionManager.isAlphaVersion() || VersionManager.isBetaVersion();

	public static void e(String tag, String message) {
		if (ON) {
			android.util.Log.e(tag, String.valueOf(message));
		}
	}

	/**
	 * Logs the name of the method that called this one, e.g. "sendCheck()".
	 */
	public static void logCurrentMethodName(String tag) {
		if (ON) {
			StackTraceElement[] stackTrace = new Throwable().getStackTrace();
			// element 0 is this method, element 1 its caller
			String methodName = stackTrace.length > 1 ? stackTrace[1].getMethodName() : "unknown";
			android.util.Log.d(tag, methodName + "()");
		}
	}

}
