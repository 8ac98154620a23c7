/*
 * Fetches a banner list in the background, picks one banner by the clock, downloads its image
 * sized for the device, and keeps the image and its click link for readers. The constructor fixes
 * the ad size once from the screen. loadAds starts a thread that runs downloadAdsData, which
 * writes mBanner and mBannerUrl under the object's lock. The two synchronized getters read those
 * fields and return null until a download succeeds.
 */
package pl.tallatia.api.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.WindowManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.tallatia.api.R;
import pl.tallatia.api.core.TallaTiaApiApplication;
import pl.tallatia.util.io.http.HttpEngine;
import pl.tallatia.util.io.http.HttpEngineResponse;

public class AdsManager {

	private static final String URL = "http://wallet.example/files/banners.json";
	private static final String TAG = AdsManager.class.getSimpleName();

	private final String mUserAgent;
	private final int mPortraitScreenWidth;
	private final int mPortraitScreenHeight;
	private final int mAdWidth;
	private final int mAdHeight;

	private String mBannerUrl;
	private Bitmap mBanner;

	public AdsManager(TallaTiaApiApplication application) {
		mUserAgent = application.getUserAgent();
		WindowManager windowManager = (WindowManager) application
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Configuration configuration = application.getResources()
				.getConfiguration();

		// In landscape the display sizes are swapped, so the stored pair describes the screen held
		// upright whatever its current rotation.
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mPortraitScreenWidth = display.getHeight();
			mPortraitScreenHeight = display.getWidth();
		} else {
			mPortraitScreenWidth = display.getWidth();
			mPortraitScreenHeight = display.getHeight();
		}
		// The ad width is the shorter side, so a 720x1280 screen gives 720 in either rotation.
		if (mPortraitScreenWidth < mPortraitScreenHeight)
			mAdWidth = mPortraitScreenWidth;
		else
			mAdWidth = mPortraitScreenHeight;
		mAdHeight = application.getResources().getDimensionPixelSize(
				R.dimen.ad_height);

	}

	/**
	 * Returns at once and the result shows up later through the getters; each call starts a new
	 * thread.
	 */
	public void loadAds() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				downloadAdsData();
			}
		}).start();

	}

	public synchronized String getBannerUrl() {
		return mBannerUrl;
	}

	public synchronized Bitmap getBanner() {
		return mBanner;
	}

	private void downloadAdsData() {
		// The host part can be overridden by a system property of the same name. A status other
		// than 200, or any JSON error, leaves the previous banner and link unchanged.
		HttpEngineResponse response = HttpEngine.doHttpGetRequest(URL.replace("http://wallet.example", System.getProperty("wallet.example", "http://wallet.example")),
				mUserAgent);
		if (response.getHttpStatus() == 200) {
			try {
				JSONArray jsaBanners = new JSONObject(
						response.getContentAsString()).getJSONArray("banners");
				if (jsaBanners.length() != 0) {
					// pick one of the banners based on the current time
					JSONObject jsoBanner = jsaBanners
							.getJSONObject((int) (System.currentTimeMillis() % jsaBanners
									.length()));
					// The request path is the banner's img value followed by /width/height, e.g.
					// ".../720/100" for a 720-wide ad 100 pixels high.
					String bannerImageUrl = new StringBuilder(jsoBanner
							.getString("img")).append('/').append(mAdWidth)
							.append('/').append(mAdHeight).toString();

					HttpEngineResponse bannerImageResponse = HttpEngine
							.doHttpGetRequest(bannerImageUrl, mUserAgent);

					if (bannerImageResponse.getHttpStatus() == 200) {
						// The image and link change together under the lock, so a reader never
						// pairs a new image with the old link; a failed decode clears the link.
						synchronized (this) {
							mBanner = bannerImageResponse.getContentAsBitmap();
							if (mBanner != null)
								mBannerUrl = jsoBanner.getString("url");
							else
								mBannerUrl = null;
						}
					}

				}

			} catch (JSONException e) {

			}

		}

	}

}
