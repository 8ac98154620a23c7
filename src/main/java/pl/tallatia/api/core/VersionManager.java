package pl.tallatia.api.core;

public class VersionManager {
	public static final ReleaseType sRelease = ReleaseType.BETA;

	public enum ReleaseType {
		ALPHA, BETA, RELEASE
	}

	public static boolean isAlphaVersion() {
		boolean isAlpha = (sRelease == ReleaseType.ALPHA);

		return isAlpha;
	}

	public static boolean isBetaVersion() {
		boolean isBeta = (sRelease == ReleaseType.BETA);

		return isBeta;
	}
}
