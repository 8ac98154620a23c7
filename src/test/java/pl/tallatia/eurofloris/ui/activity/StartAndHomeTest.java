package pl.tallatia.eurofloris.ui.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import pl.tallatia.eurofloris.prefs.Prefs;
import pl.tallatia.euroflorist.R;
import standin.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.StartApp.*;

/** S1 (start) and S2 (home screen), from the launcher with the shop stand-in answering. */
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
		assertTrue(new Prefs(home).getAppRevision() > 0);

		ListView drawer = view(home, "left_drawer");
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
	public void withoutTheCatalogTheSplashToastsAndCloses() {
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
