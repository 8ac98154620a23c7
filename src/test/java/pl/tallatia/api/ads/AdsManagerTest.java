/*
 * Points the application at a local ad server, asks the app-wide AdsManager to load ads and checks
 * the banner that results. The banner must be scaled to the screen's shorter side and to the
 * ad_height dimension, and its link must be one the server offered.
 */
package pl.tallatia.api.ads;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.tallatia.api.R;
import pl.tallatia.api.core.TallaTiaApiApplication;
import standin.AdsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.StartApp.waitFor;

/** The application's AdsManager loads a banner from the ad stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

	/**
	 * Started when the test instance is built. JUnit runs each test method on its own instance, so
	 * every test gets a fresh server, which tearDown stops.
	 */
	private final AdsServer server = AdsServer.start();

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void theApplicationsAdsManagerLoadsABanner() {
		server.pointAppAtMe();
		TallaTiaApiApplication app = (TallaTiaApiApplication) RuntimeEnvironment.getApplication();
		AdsManager ads = app.getAdsManager();
		ads.loadAds();
		// Up to 20000 ms is allowed for getBanner to give a banner after loadAds.
		Bitmap banner = waitFor(() -> ads.getBanner(), 20000);

		DisplayMetrics screen = app.getResources().getDisplayMetrics();
		// Using the shorter side keeps the expected width the same in both orientations, e.g. 480
		// for a 480 x 800 screen.
		assertEquals(Math.min(screen.widthPixels, screen.heightPixels), banner.getWidth());
		assertEquals(app.getResources().getDimensionPixelSize(R.dimen.ad_height), banner.getHeight());
		// The URL is the failure message, so a mismatch shows which link was picked.
		assertTrue(ads.getBannerUrl(), server.bannerLinks().contains(ads.getBannerUrl()));
	}
}
