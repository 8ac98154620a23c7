/*
 * Sets the build stage in one constant, which HttpEngine and the application's startup check read.
 */
package pl.tallatia.api.core;

public class VersionManager {
	public static final ReleaseType sRelease = ReleaseType.BETA;

	public enum ReleaseType {
		ALPHA, BETA, RELEASE
	}

	public static boolean isAlphaVersion() {
		return sRelease == ReleaseType.ALPHA;
	}

	public static boolean isBetaVersion() {
		return sRelease == ReleaseType.BETA;
	}
}
