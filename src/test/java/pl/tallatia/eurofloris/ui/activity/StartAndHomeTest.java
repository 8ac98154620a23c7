/*
 * Launches the app from the launcher in Robolectric against a local ShopServer that setUp starts
 * and points the app at, and that tearDown stops after closing all activities. Most tests reach
 * the home screen through launchToHome and check its drawer, catalog lists, banner rotation and
 * collapsible sections. Two tests start the splash themselves so they can break the start: one
 * deletes the cached catalog file between splash and home, and one stops the server before the
 * splash runs.
 */
package pl.tallatia.eurofloris.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import pl.tallatia.eurofloris.prefs.Prefs;
import pl.tallatia.eurofloris.ui.fragment.FragmentMenu;
import pl.tallatia.euroflorist.R;
import standin.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StartApp.*;

/** The start and the home screen, from the launcher with the shop stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

	private ShopServer shop;

	@Before
	public void setUp() {
		shop = ShopServer.start();
		shop.pointAppAtMe();
	}

	@After
	public void tearDown() {
		closeAll();
		shop.stop();
	}

	@Test
	public void launcherOpensHomeWithTheCatalog() {
		Activity home = launchToHome();
		assertTrue(home instanceof ActivityMenu);
		// A revision above zero shows that the start stored the catalog.
		assertTrue(new Prefs(home).getAppRevision() > 0);

		ListView drawer = view(home, "left_drawer");
		// The drawer has seven entries, positions 0 to 6.
		assertEquals(7, drawer.getAdapter().getCount());

		List<String> flowers = texts(view(home, "ef_fragment_main_linearlayout_for_flowers"), true);
		List<String> occasions = texts(view(home, "ef_fragment_main_linearlayout_for_occasions"), true);
		assertTrue(flowers.toString(), flowers.size() >= 2);
		assertTrue(occasions.toString(), occasions.size() >= 2);
		// a grid cell shows once its photo has loaded
		waitFor(() -> texts(view(home, "ef_fragment_main_linearlayout_for_grid")).contains("Czerwone róże"), 10000);
		List<String> grid = texts(view(home, "ef_fragment_main_linearlayout_for_grid"));
		assertTrue(grid.toString(), grid.contains("Czerwone róże"));
		assertTrue(grid.toString(), grid.contains("od 89,90\u00A0zł"));
	}

	@Test
	public void bannerTurnsToTheNextBannerOfTheList() throws Exception {
		Activity home = launchToHome();
		ImageView banner = view(home, "ef_fragment_main_imageview_banner");
		assertNotNull(waitFor(() -> banner.getDrawable(), 15000));
		// The first banner is "bukiety"; the loop below runs the main looper in 100 ms steps, with
		// short real sleeps for background work, until it turns or 10 s of real time pass.
		assertEquals("bukiety", FragmentMenu.getActualBanner().getId());
		long end = System.currentTimeMillis() + 10000;
		while (FragmentMenu.getActualBanner().getId().equals("bukiety") && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertEquals("urodziny", FragmentMenu.getActualBanner().getId());
	}

	@Test
	public void bannerTapWithoutTheCatalogDoesNothing() {
		Activity splash = start(launcherIntent());
		Intent next = nextStarted(splash, 20000);
		// Deleting the cached catalog between splash and home leaves the home screen without it,
		// so a banner tap starts nothing.
		assertTrue(new File(splash.getCacheDir(), "euroflorist.txt").delete()); // the system cleared the app's cache
		Activity home = start(next);
		ImageView banner = view(home, "ef_fragment_main_imageview_banner");
		assertNotNull(waitFor(() -> banner.getDrawable(), 15000));
		banner.performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void withoutTheCatalogTheSplashToastsAndCloses() {
		// With the server stopped the catalog download fails, and the splash shows its error toast
		// and finishes without starting any activity.
		shop.stop();
		Activity splash = start(launcherIntent());
		assertTrue(waitFor(() -> splash.isFinishing(), 10000));
		assertEquals(splash.getString(R.string.ef_splash_download_error), ShadowToast.getTextOfLatestToast());
		assertEquals(null, org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void categoryAndOccasionListsCollapseAndExpand() {
		Activity home = launchToHome();
		View flowers = view(home, "ef_fragment_main_linearlayout_for_flowers");
		View occasions = view(home, "ef_fragment_main_linearlayout_for_occasions");
		// Each header click toggles only its own list: flowers goes from hidden to shown and back,
		// while occasions opens independently.
		assertEquals(View.GONE, flowers.getVisibility());

		view(home, "ef_fragment_main_relativelayout_flowers").performClick();
		assertEquals(View.VISIBLE, flowers.getVisibility());
		assertEquals(View.GONE, occasions.getVisibility());
		view(home, "ef_fragment_main_relativelayout_occasions").performClick();
		assertEquals(View.VISIBLE, occasions.getVisibility());
		view(home, "ef_fragment_main_relativelayout_flowers").performClick();
		assertEquals(View.GONE, flowers.getVisibility());
	}
}
