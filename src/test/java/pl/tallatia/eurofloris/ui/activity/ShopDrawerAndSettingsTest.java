/*
 * Drives the drawer screens of the home activity in Robolectric against a local ShopServer that
 * each test starts and points the app at. setUp launches to the home screen and waits for its
 * banner, so every test begins on a loaded home screen. tearDown clears the blind-data flag,
 * closes the activities and stops the server, in that order. Tests move between screens with
 * select, which clicks a drawer row and runs the main looper so the new fragment is in place
 * before anything is asserted. The other helpers (view, texts, waitFor, nextStarted, start, fill,
 * step) are statically imported.
 */
package pl.tallatia.eurofloris.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import pl.tallatia.api.mpm.ui.activity.TallatiaApiMcmActivity;
import pl.tallatia.eurofloris.core.EuroflorisApplication;
import pl.tallatia.eurofloris.prefs.Prefs;
import pl.tallatia.eurofloris.rest.RestEngine;
import pl.tallatia.eurofloris.rest.data.RestDataEurofloristOrders;
import pl.tallatia.eurofloris.type.Order;
import pl.tallatia.eurofloris.type.Product;
import pl.tallatia.eurofloris.type.ProductUtil;
import pl.tallatia.eurofloris.type.UserTemplate;
import pl.tallatia.eurofloris.type.UserTemplate.USER_TEMPLATE_TYPE;
import pl.tallatia.eurofloris.ui.fragment.FragmentMenu;
import pl.tallatia.eurofloris.ui.util.DateEuroflotist;
import pl.tallatia.euroflorist.R;
import standin.ShopServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pl.tallatia.eurofloris.ui.activity.ShopCheckoutTest.*;
import static standin.StartApp.*;

/** My orders, settings, the drawer's other entries and the navigation, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ShopDrawerAndSettingsTest {

	private ShopServer shop;
	private SherlockFragmentActivity home;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		shop = ShopServer.start();
		shop.pointAppAtMe();
		// The banner is held in a static, so clearing it lets bannerShown wait for the banner of
		// this launch rather than return at once on one left by an earlier test.
		FragmentMenu.setActualBanner(null);
		home = (SherlockFragmentActivity) launchToHome();
		bannerShown();
	}

	@After
	public void tearDown() {
		// BLIND_DATA is static and drawerScreensAndLinks turns it on, so it is reset here to keep
		// later tests on the server's real answers.
		EuroflorisApplication.BLIND_DATA = false;
		closeAll();
		shop.stop();
	}

	@Test
	public void myOrdersShowTheStatusesOfStoredOrders() throws Exception {
		// This socket accepts the orders request but never answers it, so the request is still
		// pending when the test leaves the screen; the backlog is one connection.
		try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { // a shop slow to answer
			slow.setSoTimeout(15000);
			System.setProperty("orders.example", "http://127.0.0.1:" + slow.getLocalPort());
			select(0);
			// accept blocks for up to the 15 s socket timeout until the orders screen sends its
			// request here, and throws if none arrives.
			Socket request = slow.accept();
			select(2); // left before the statuses arrive
			// Closing the socket makes the pending request fail after its screen is gone; the
			// steps below then show the orders screen still works.
			request.close();
		}
		shop.pointAppAtMe();
		select(0);
		// With no stored orders the screen shows the no-orders toast instead of a list.
		assertTrue(waitFor(() -> app.getString(R.string.ef_my_orders_no_orders).equals(ShadowToast.getTextOfLatestToast()), 15000));

		Prefs prefs = new Prefs(app);
		// fullCost is in hundredths: 11980 is shown in the row as "119,80 zł".
		String delivered = placeOrder("Anna", 11980);
		placeOrder("Piotr", 8990);
		// The server does not know this id, and the count of 2 below shows that such an order is
		// left out of the list.
		prefs.addOrder(new Order("404", "Ola", "Nieznana", 100, DateEuroflotist.getFirstPossibleDate())); // unknown to the shop
		shop.setOrderStatus(delivered, 7, true);
		select(0);
		assertEquals("Moje zamówienia", title());
		// waitFor polls until the lambda returns non-null or 15 s pass; the list gets its adapter
		// only once the statuses have arrived.
		ListView list = waitFor(() -> {
			ListView l = view(home, "ef_fragment_myorders_listview");
			return l != null && l.getAdapter() != null ? l : null;
		}, 15000);
		assertEquals(2, list.getAdapter().getCount());
		List<String> first = texts(list.getAdapter().getView(0, null, list));
		assertTrue(first.toString(), first.containsAll(List.of("Anna Nowak", "119,80\u00A0zł", "Doręczone")));
		List<String> second = texts(list.getAdapter().getView(1, null, list));
		assertTrue(second.toString(), second.containsAll(List.of("Piotr Nowak", "Oczekuje na realizację")));
	}

	@Test
	public void settingsListAddAndEditSavedPeople() {
		Prefs prefs = new Prefs(app);
		prefs.addUserTemplate(new UserTemplate(USER_TEMPLATE_TYPE.SENDER, "Jan", "Kowalski", "Marszałkowska 10", "Warszawa", "00-950", "501234567", "",
				"jan@example.pl", 1000));
		prefs.addUserTemplate(new UserTemplate(USER_TEMPLATE_TYPE.RECEIVER, "Anna", "Nowak", "Długa 1", "Gdańsk", "80-180", "600123456", "", "", 2000));
		select(1);
		// The pager holds one ListView per page; page 1 is the receivers page.
		ViewPager pager = view(home, "ef_fragment_settings_pager");
		assertEquals("ZAPISANI ODBIORCY", pager.getAdapter().getPageTitle(1));
		List<List<String>> pages = new ArrayList<List<String>>();
		// Each page's first row must be one of the two saved people, whatever order the pager
		// keeps its pages in.
		for (ListView page : lists(pager, new ArrayList<ListView>())) {
			pages.add(texts(page.getAdapter().getView(0, null, page)));
		}
		assertTrue(pages.toString(), pages.containsAll(List.of(List.of("Jan Kowalski"), List.of("Anna Nowak"))));

		pager.setCurrentItem(1);
		shadowOf(home).clickMenuItem(R.id.menu_action_settings_add);
		Intent add = nextStarted(home, 5000);
		// An aim of 1 marks a receiver form, which hides the email field.
		assertEquals(1, add.getIntExtra("edit_data_aim", -1));
		Activity edit = start(add);
		assertEquals(View.GONE, view(edit, "ef_fragment_edit_data_edittext_email").getVisibility());
		// fill pairs id suffixes with values under the given prefix; this first save is refused
		// with the correct-form toast, and the second, with a nine-digit phone, goes through.
		fill(edit, "ef_fragment_edit_data_edittext_", "firstname", "Ewa", "lastname", "Lis", "city", "Gdynia", "post", "81300", "address", "Morska 5",
				"phone", "60160160");
		shadowOf(edit).clickMenuItem(R.id.menu_action_save);
		assertEquals(app.getString(R.string.ef_edit_data_correct_form), ShadowToast.getTextOfLatestToast());
		fill(edit, "ef_fragment_edit_data_edittext_", "phone", "601601601", "company", "Kwiaty sp. z o.o.");
		shadowOf(edit).clickMenuItem(R.id.menu_action_save);
		// Back pressed during the save does not finish the activity at once; it finishes only when
		// the save is done.
		edit.onBackPressed(); // back while the save runs waits for it
		assertFalse(edit.isFinishing());
		assertTrue(waitFor(() -> edit.isFinishing(), 10000));
		assertEquals(app.getString(R.string.ef_edit_data_saved), ShadowToast.getTextOfLatestToast());
		List<UserTemplate> receivers = prefs.getUserTemplates(USER_TEMPLATE_TYPE.RECEIVER);
		assertEquals(2, receivers.size());
		// The new receiver is appended after the existing one, and the postcode typed as "81300"
		// is stored as "81-300".
		assertEquals("81-300", receivers.get(1).getPostcode());
		assertEquals("Kwiaty sp. z o.o.", receivers.get(1).getCompany());

		ListView senders = null;
		// The senders page is found by its first row, because the pager's child order is not
		// relied on.
		for (ListView page : lists(pager, new ArrayList<ListView>())) {
			senders = texts(page.getAdapter().getView(0, null, page)).contains("Jan Kowalski") ? page : senders;
		}
		// Tapping a saved sender opens the edit form filled with it; the sender form shows the
		// email and hides the company, the opposite of the receiver form.
		senders.performItemClick(senders.getAdapter().getView(0, null, senders), 0, 0);
		Activity change = start(nextStarted(home, 5000));
		assertEquals("jan@example.pl", field(change, "ef_fragment_edit_data_edittext_email").getText().toString());
		assertEquals(View.GONE, view(change, "ef_fragment_edit_data_edittext_company").getVisibility());
		fill(change, "ef_fragment_edit_data_edittext_", "city", "Kraków", "post", "31-000");
		shadowOf(change).clickMenuItem(R.id.menu_action_save);
		assertTrue(waitFor(() -> change.isFinishing(), 10000));
		List<UserTemplate> sendersNow = prefs.getUserTemplates(USER_TEMPLATE_TYPE.SENDER);
		// Editing replaces the template instead of adding one: one sender remains, with the new
		// city and the old email.
		assertEquals(1, sendersNow.size());
		assertEquals("Kraków", sendersNow.get(0).getCity());
		assertEquals("jan@example.pl", sendersNow.get(0).getEmail());
	}

	@Test
	public void settingsPagesGoWithTheirScreen() {
		// Leaving and reopening settings, then recreating the activity, must still leave exactly
		// two lists in the pager, not copies of the pages.
		select(1);
		select(2);
		select(1); // the settings left and opened again
		home.recreate(); // e.g. the device turned
		shadowOf(Looper.getMainLooper()).idle();
		// recreate builds a new activity instance, so the resumed ActivityMenu is picked up to
		// replace home.
		for (Activity resumed : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
			home = resumed instanceof ActivityMenu ? (SherlockFragmentActivity) resumed : home;
		}
		assertEquals(2, lists(view(home, "ef_fragment_settings_pager"), new ArrayList<ListView>()).size());
	}

	@Test
	public void drawerScreensAndLinks() {
		select(2);
		assertEquals("Kontakt", title());
		assertTrue(String.join("", texts(view(home, "content_frame"))).contains("kontakt@shop.example"));

		// The regulations screen loads its page from the server's base URL; onPageFinished is
		// called by hand because Robolectric's WebView loads nothing, and that call hides the
		// progress bar.
		select(4);
		WebView page = view(home, "ef_fragment_regulations_webview");
		assertEquals(shop.baseUrl() + "/regulamin.php", shadowOf(page).getLastLoadedUrl());
		shadowOf(page).getWebViewClient().onPageFinished(page, shop.baseUrl() + "/regulamin.php");
		assertEquals(View.GONE, view(home, "ef_fragment_regulations_progressbar").getVisibility());

		// This entry only starts an outside view intent, so the title stays on the regulations
		// screen.
		select(3);
		Intent facebook = nextStarted(home, 5000);
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertTrue(facebook.getDataString().contains("facebook.com/"));
		assertEquals("Regulamin", title());
		select(5);
		Intent mcm = nextStarted(home, 5000);
		assertEquals(TallatiaApiMcmActivity.class.getName(), mcm.getComponent().getClassName());
		assertFalse(start(mcm).isFinishing());

		// The about screen shows the version; its hidden checkbox still switches BLIND_DATA on
		// when clicked.
		select(6);
		String about = String.join("", texts(view(home, "content_frame")));
		assertTrue(about, about.startsWith("Euroflorist") && about.contains("Wersja: 1.2 build 12"));
		view(home, "ef_fragment_aboutapp_imageview_ps").performClick();
		assertEquals(Intent.ACTION_VIEW, nextStarted(home, 5000).getAction());
		View blind = view(home, "checkbox_test");
		assertEquals(View.GONE, blind.getVisibility());
		blind.performClick();
		assertTrue(EuroflorisApplication.BLIND_DATA);
		// With blind data the orders screen lists the server's sample order although no order is
		// stored.
		select(0); // blind data: the shop's sample order is shown
		ListView list = waitFor(() -> {
			ListView l = view(home, "ef_fragment_myorders_listview");
			return l != null && l.getAdapter() != null ? l : null;
		}, 15000);
		assertTrue(texts(list.getAdapter().getView(0, null, list)).containsAll(List.of("Romek Nowak", "Doręczone")));
	}

	@Test
	public void navigationDrawerHomeBasketAndDoubleBack() {
		select(2);
		// The home button toggles the drawer: the title is the app's own while it is open and
		// returns to the screen's title once it closes.
		shadowOf(home).clickMenuItem(android.R.id.home); // opens the drawer
		assertEquals("Euroflorist", title());
		shadowOf(home).clickMenuItem(android.R.id.home);
		assertEquals("Kontakt", title());

		// Cleared again so bannerShown waits for the banner of the home screen this action opens.
		FragmentMenu.setActualBanner(null);
		shadowOf(home).clickMenuItem(R.id.action_home);
		bannerShown();
		assertNotNull(view(home, "ef_fragment_main_linearlayout_for_grid"));
		assertEquals("Euroflorist", title());

		// With an empty basket the action only shows a toast; once a product is stored, it starts
		// checkout at step 4.
		shadowOf(home).clickMenuItem(R.id.action_basket);
		assertEquals("Koszyk jest pusty", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		Product addOn = ProductUtil.getStaticProducts().get(1);
		addOn.setPriceSelected(addOn.getPriceBrutto());
		new Prefs(app).addProductToBasket(addOn);
		shadowOf(home).clickMenuItem(R.id.action_basket);
		assertEquals(4, step(nextStarted(home, 5000)));

		// The first back only warns; the second starts the launcher's home intent, which leaves
		// the app.
		home.onBackPressed();
		assertEquals("Naciśnij przycisk powrotu ponownie aby wyjść z aplikacji", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		home.onBackPressed();
		Intent left = nextStarted(home, 5000);
		assertEquals(Intent.ACTION_MAIN, left.getAction());
		assertTrue(left.hasCategory(Intent.CATEGORY_HOME));
	}

	/** Waits until the home screen's banner task is done, so leaving it stops the banner rotation. */
	private void bannerShown() {
		assertNotNull(waitFor(FragmentMenu::getActualBanner, 15000));
	}

	private String title() {
		// String.valueOf turns a null title into "null" instead of throwing.
		return String.valueOf(home.getSupportActionBar().getTitle());
	}

	private void select(int position) {
		ListView drawer = view(home, "left_drawer");
		// A row view is built with getView to pass as the clicked view; the position also serves
		// as the row id.
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An order as FragmentPaySummary places and stores it. */
	private String placeOrder(String firstname, int fullCost) {
		ArrayList<Product> items = new ArrayList<Product>();
		// The product at index 3, priced at its gross price, is sent synchronously through
		// RestEngine, and the server's reply body is taken as the order id.
		Product addOn = ProductUtil.getStaticProducts().get(3);
		addOn.setPriceSelected(addOn.getPriceBrutto());
		items.add(addOn);
		UserTemplate receiver = new UserTemplate(USER_TEMPLATE_TYPE.RECEIVER, firstname, "Nowak", "Długa 1", "Gdańsk", "80-180", "600123456", "", "", 1);
		UserTemplate sender = new UserTemplate(USER_TEMPLATE_TYPE.SENDER, "Jan", "Kowalski", "Polna 2", "Kraków", "31-000", "501234567", "", "jan@example.pl", 2);
		DateEuroflotist date = DateEuroflotist.getFirstPossibleDate();
		String id = new RestEngine(app).sendOrders(new RestDataEurofloristOrders(app, items, receiver, sender, "", false, "-",
				ProductUtil.getDeliveryProduct(), date)).getHttpContent();
		new Prefs(app).addOrder(new Order(id, firstname, "Nowak", fullCost, date));
		return id;
	}

	/**
	 * Walks the tree depth-first and adds each ListView without looking inside it; found is both
	 * the accumulator and the result.
	 */
	private static List<ListView> lists(View root, List<ListView> found) {
		if (root instanceof ListView) {
			found.add((ListView) root);
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				lists(((ViewGroup) root).getChildAt(i), found);
			}
		}
		return found;
	}
}
