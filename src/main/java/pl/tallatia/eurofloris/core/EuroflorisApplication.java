/*
 * Application subclass that sets up crash reporting, owns one process-wide bitmap cache and lazily
 * builds the user-agent string and AdsManager. The cache is static and created in onCreate, so the
 * static cache helpers work only after the application has been created. Both lazy getters are
 * synchronized, so concurrent first calls build the value once.
 */
package pl.tallatia.eurofloris.core;

import android.app.Application;
import android.graphics.Bitmap;

import com.squareup.picasso.LruCache;

import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

import pl.tallatia.api.ads.AdsManager;
import pl.tallatia.api.core.TallaTiaApiApplication;
import pl.tallatia.euroflorist.R;

/**
 * Configures which fields go into each crash report and shows the toast text resource when a crash
 * is reported.
 */
@ReportsCrashes(customReportContent = { ReportField.APP_VERSION_NAME,
                ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL,
                ReportField.AVAILABLE_MEM_SIZE, ReportField.CUSTOM_DATA,
                ReportField.STACK_TRACE, ReportField.LOGCAT }, formKey = "xxxxxxxxxxxxxxxx", formUri = "http://reports.example/files/acra/src/index.php?app=ShopApp", mode = ReportingInteractionMode.TOAST, resToastText = R.string.crash_toast_text)
public class EuroflorisApplication extends TallaTiaApiApplication {

	public static boolean BLIND_DATA = false;
	public static final boolean TEST_ENV = false;
	
	
	// Static so the helper methods need no instance; null until onCreate runs.
	private static LruCache mImagesCache;

	private String mUserAgent;
	private AdsManager mAdsManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// Picasso's context constructor sizes the cache from the memory available to the app.
		mImagesCache = new LruCache(this);
	}

	@Override
	public synchronized String getUserAgent() {
		// Built once from the app name and package name, then reused on later calls.
		if (mUserAgent == null) {
			mUserAgent = loadUserAgent(getString(R.string.app_name), getPackageName());
		}
		return mUserAgent;
	}

	/**
	 * The application's one AdsManager, made on first use.
	 */
	@Override
	public synchronized AdsManager getAdsManager() {
		if (mAdsManager == null) {
			mAdsManager = new AdsManager(this);
		}
		return mAdsManager;
	}

	// Returns false instead of throwing when set fails, e.g. because of a null key or bitmap; the
	// stack trace is only printed.
	public static boolean addImageToCache(final String key, final Bitmap value) {
		boolean success = true;
		try {
			mImagesCache.set(key, value);
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	public static Bitmap getImageFromCache(final String key){
		// Null on a cache miss; unlike addImageToCache, exceptions are not caught here.
		return mImagesCache.get(key);
	}

	public static void clearImagesFromCache() {
		mImagesCache.clear();
	}

	public static LruCache getCache(){
		return mImagesCache;
	}


}
