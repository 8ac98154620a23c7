/*
 * Base application class that holds the current card list and stops startup when test cards are on
 * outside alpha and beta builds. It gives subclasses helpers that build a SOAP engine from stored
 * preferences and build a user-agent string. Subclasses supply getUserAgent and getAdsManager, and
 * AdsManager reads its user agent through the first of these.
 */
package pl.tallatia.api.core;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

import pl.tallatia.api.ads.AdsManager;
import pl.tallatia.api.prefs.StandardPrefs;
import pl.tallatia.api.soap.Card;
import pl.tallatia.api.soap.SoapEngine;

public abstract class TallaTiaApiApplication extends Application {

	private List<Card> mCards;
	public boolean mTestCards = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Only ALPHA or BETA may run with mTestCards true; any other stage throws here during
		// startup.
		if (mTestCards && !VersionManager.isAlphaVersion()
				&& !VersionManager.isBetaVersion())
			throw new RuntimeException(
					"Log.ON or test cards cannot be set to true in release version");
	}

	public abstract String getUserAgent();

	public abstract AdsManager getAdsManager();

	/**
	 * The engine takes its test-environment flag, phone and SMS token from StandardPrefs, so it
	 * starts from the last stored login state.
	 */
	protected SoapEngine createSoapEngine(String application, String partnerId,
			String merchant, SoapEngine.ACCESS access) {
		StandardPrefs prefs = new StandardPrefs(this);
		SoapEngine soapEngine = new SoapEngine(prefs.getTestEnvPreference(),
				access, "android", partnerId, merchant, application,
				getApplicationVersion());
		soapEngine.setPhone(prefs.getPhone());
		soapEngine.setSmsToken(prefs.getSmsToken());
		return soapEngine;
	}

	protected String loadUserAgent(String appName, String packageName) {
		String version = "";
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					packageName, 0);
			// Slashes are replaced because '/' separates the fields. For example, name "App",
			// version "1.2/3" and SDK 19 give "App1.2_3/Android19/maker/model/release". A package
			// that cannot be found leaves the version empty.
			version = pi.versionName.replace('/', '_');
		} catch (PackageManager.NameNotFoundException e) {
			// just ignore
		}
		StringBuilder sb = new StringBuilder(appName);
		sb.append(version);
		sb.append("/Android");
		sb.append(Build.VERSION.SDK_INT);
		sb.append('/').append(Build.MANUFACTURER.replace('/', '_')).append('/')
				.append(Build.MODEL.replace('/', '_')).append('/')
				.append(Build.VERSION.RELEASE.replace('/', '_'));
		return sb.toString();
	}

	/**
	 * Returns null unless a subclass overrides it.
	 */
	public String getGcmSenderId() {
		return null;
	}

	public void setCards(List<Card> cards) {
		mCards = cards;
	}

	public List<Card> getCards() {
		return mCards;
	}

	/**
	 * Unlike loadUserAgent, this keeps slashes and reads the application's own package; it returns
	 * an empty string if the package cannot be found.
	 */
	private String getApplicationVersion() {
		String version = "";
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

}
