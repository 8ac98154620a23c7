package pl.tallatia.api.mpm.util;

import pl.tallatia.api.util.Log;

/**
 * Debug logging under one fixed tag. Silent unless Log.ON is set; a null message is logged as
 * "null" rather than making the platform logger throw.
 */
public class SimpleLog {

	private static final String TAG = "TallatiaApi";

	public static void d(String message) {
		if (Log.ON) {
			android.util.Log.d(TAG, String.valueOf(message));
		}
	}

	/**
	 * For numeric values such as timestamps.
	 */
	public static void d(long value) {
		d(String.valueOf(value));
	}

}
