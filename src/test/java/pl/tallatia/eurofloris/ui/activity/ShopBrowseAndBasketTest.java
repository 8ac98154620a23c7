/*
 * Drives the shop screens under Robolectric against a ShopServer started fresh for each test:
 * launching to the home screen, opening category, occasion and banner lists, the product screen,
 * and the basket with its removal, delivery date, discount-code and SMS controls. Tests move
 * between screens by taking the intent an activity asked for and starting it themselves, pausing
 * the screen left behind. Background work such as image loads and code checks is awaited by
 * polling with time limits, and the main looper is idled so posted dialogs and toasts appear.
 * Results are read both from the views and from what Prefs stored for the basket and the payment.
 */
package pl.tallatia.eurofloris.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.tallatia.eurofloris.core.EuroflorisApplication;
import pl.tallatia.eurofloris.prefs.Prefs;
import pl.tallatia.eurofloris.type.Banner;
import pl.tallatia.eurofloris.type.Product;
import pl.tallatia.eurofloris.type.ProductDetails;
import pl.tallatia.eurofloris.ui.fragment.FragmentMenu;
import pl.tallatia.eurofloris.ui.util.DateEuroflotist;
import pl.tallatia.euroflorist.R;
import standin.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StartApp.*;

/** Browsing, the product screen and the basket, from the launcher against the shop stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopBrowseAndBasketTest {

	/**
	 * Every shown price ends with a non-breaking space and the currency, so "89,90" + NBSP_ZL
	 * matches what the views render.
	 */
	private static final String NBSP_ZL = "\u00A0zł";
	/** The order the home banners rotate in: category, occasion, product. */
	private static final Banner.MODE[] ROTATION = { Banner.MODE.CATEGORY, Banner.MODE.OCCASION, Banner.MODE.PRODUCT };

	/**
	 * Created in setUp for each test and stopped in tearDown.
	 */
	private ShopServer shop;

	@Before
	public void setUp() {
		shop = ShopServer.start();
		// The app is pointed at this server before any screen starts, so the first launch already
		// talks to it.
		shop.pointAppAtMe();
	}

	@After
	public void tearDown() {
		// Screens are closed before the server stops, so the next test begins with no activity
		// left from this one.
		closeAll();
		shop.stop();
	}

	// ------------------------------------------------------------------ tests

	@Test
	public void browsesACategoryAndAnOccasion() {
		Activity home = home();
		clickRow(home, "ef_fragment_main_linearlayout_for_flowers", "Róże");
		Activity roses = follow(home);
		assertEquals("Róże", title(roses));
		// Cells read as name then price, in grid order; the first two products show an "od"
		// from-price, the boxed roses a single price.
		assertEquals(Arrays.asList("Czerwone róże", "od 89,90" + NBSP_ZL, "Białe róże", "od 79,90" + NBSP_ZL, "Róże w pudełku", "129,90" + NBSP_ZL),
				cells(roses));

		// The back press finishes only the list; the home screen stays usable for the next row.
		roses.onBackPressed();
		assertTrue(roses.isFinishing());
		clickRow(home, "ef_fragment_main_linearlayout_for_occasions", "Rocznica");
		Activity anniversary = follow(home);
		assertEquals("Rocznica", title(anniversary));
		assertEquals(Arrays.asList("Róże w pudełku", "129,90" + NBSP_ZL, "Czerwone róże", "od 89,90" + NBSP_ZL), cells(anniversary));

		GridView grid = view(anniversary, "ef_fragment_products_gridview_items");
		// Position 1 of the occasion grid is the red roses, second in the cells above.
		grid.performItemClick(null, 1, 1);
		Activity product = follow(anniversary);
		assertEquals("Czerwone róże", title(product));
	}

	@Test
	public void opensEachBannerTarget() {
		Activity home = home();
		ImageView banner = view(home, "ef_fragment_main_imageview_banner");
		// Walks the three modes in the order the home banner rotates, waiting for each one before
		// tapping it.
		for (Banner.MODE mode : ROTATION) {
			awaitBanner(mode);
			banner.performClick();
			// The tap only asks for a screen; the intent is inspected here and, for lists, started
			// by hand.
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertNotNull(mode.toString(), intent);
			if (mode == Banner.MODE.PRODUCT) {
				// Fragment 3 is the product screen with the product passed whole; fragment 2 is a
				// list named by its category key.
				assertEquals(3, intent.getIntExtra("selected_fragment", 0));
				assertEquals("Czerwone róże", ((Product) intent.getSerializableExtra("product_object")).getName());
			} else {
				assertEquals(2, intent.getIntExtra("selected_fragment", 0));
				assertEquals(mode == Banner.MODE.CATEGORY ? "bukiety" : "urodziny", intent.getStringExtra("products_category"));
				Activity list = start(intent);
				assertEquals(mode == Banner.MODE.CATEGORY ? "Bukiety" : "Urodziny", title(list));
				assertEquals(3, ((GridView) view(list, "ef_fragment_products_gridview_items")).getAdapter().getCount());
			}
		}

		// images the cache dropped while away are fetched again when the home screen comes back
		EuroflorisApplication.clearImagesFromCache();
		// Pausing then resuming the home screen is what triggers the reload.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		// Each mode must come round again, which shows the rotation keeps going after the resume.
		for (Banner.MODE mode : ROTATION) {
			awaitBanner(mode);
			assertEquals(mode, FragmentMenu.getActualBanner().getMode());
		}
	}

	@Test
	public void showsAProductWithVariantsAddOnsAndDescription() {
		Activity list = list("Róże");
		// Position 0 is the red roses, the product with three variants.
		Activity product = openProduct(list, 0);
		TextView price = view(product, "ef_fragment_product_textview_price");
		assertEquals("149,90" + NBSP_ZL, price.getText().toString()); // the second variant is preselected
		List<RadioButton> radios = all(view(product, "ef_fragment_product_linearlayout_for_radios"), RadioButton.class);
		assertEquals(3, radios.size());
		assertEquals("11 róż", radios.get(0).getText().toString());
		assertTrue(radios.get(1).isChecked());
		// Choosing the first variant unchecks the preset one and reprices the screen at 89,90.
		radios.get(0).performClick();
		assertFalse(radios.get(1).isChecked());
		assertEquals("89,90" + NBSP_ZL, price.getText().toString());
		// Six add-on checkboxes are offered, the chocolates among them.
		assertEquals(6, all(view(product, "ef_fragment_product_linearlayout_for_checkbox"), CheckBox.class).size());
		assertTrue(texts(view(product, "ef_fragment_product_linearlayout_for_checkbox")).contains("Czekoladki"));

		View desc = view(product, "ef_fragment_product_textview_desc");
		// The description starts hidden; the button opens it and tapping its header closes it
		// again.
		assertEquals(View.GONE, desc.getVisibility());
		view(product, "ef_fragment_product_imagebutton_show_desc").performClick();
		assertEquals(View.VISIBLE, desc.getVisibility());
		view(product, "ef_fragment_product_relativelayout_desc").performClick();
		assertEquals(View.GONE, desc.getVisibility());
		ImageView photo = view(product, "ef_fragment_product_imageview_photo");
		// The photo loads in the background, so its drawable is polled for up to 15 seconds.
		assertNotNull(waitFor(() -> photo.getDrawable(), 15000));

		// Finishing returns to the same list, from which the boxed roses are then opened.
		product.finish();
		Activity box = openProduct(list, 2);
		assertEquals("129,90" + NBSP_ZL, ((TextView) view(box, "ef_fragment_product_textview_price")).getText().toString());
		// A single-price product hides the details block entirely.
		assertEquals(View.GONE, view(box, "ef_fragment_product_linearlayout_details").getVisibility());
	}

	@Test
	public void showsAProductWithASingleVariantChosen() {
		Activity list = list("Róże");
		((GridView) view(list, "ef_fragment_products_gridview_items")).performItemClick(null, 1, 1);
		// The intent is taken without starting it, so its product can be cut down to one variant
		// first.
		Intent intent = nextStarted(list, 5000);
		Product roses = (Product) intent.getSerializableExtra("product_object");
		roses.setProductDetails(new ArrayList<ProductDetails>(roses.getProductDetails().subList(0, 1)));
		Activity product = start(intent.putExtra("product_object", roses));
		// The one remaining variant, 79,90, is the shown price and its radio is checked.
		assertEquals("79,90" + NBSP_ZL, text(product, "ef_fragment_product_textview_price"));
		assertTrue(all(view(product, "ef_fragment_product_linearlayout_for_radios"), RadioButton.class).get(0).isChecked());
	}

	@Test
	public void addsTheChosenVariantAndAddOnsToTheBasket() {
		Activity basket = basketWith();
		List<Product> items = new Prefs(basket).getProductsFromBasket();
		// Four entries: the third rose variant, its two add-ons and the boxed roses.
		assertEquals(4, items.size());
		// Add-ons are stored ahead of the flower they were picked with, D003 and D001 before R101.
		assertEquals(Arrays.asList("D003", "D001", "R101", "R103"), ids(items));
		// Selected prices: the rose's third variant is 199,90 and the box 129,90.
		assertEquals(Arrays.asList(2590, 2990, 19990, 12990), prices(items));
		// Every entry has its own creation stamp, which is what a discount answer uses to find it.
		assertEquals(4, items.stream().map(Product::getCreatedBasket).distinct().count());
		assertEquals(basket.getString(R.string.ef_other_basket), title(basket));
	}

	@Test
	public void listsTheBasketRemovesItemsAndRefusesAnEmptyOne() {
		Activity basket = basketWith();
		// Rows read as name then price, in stored order.
		assertEquals(Arrays.asList("Czekoladki", "25,90" + NBSP_ZL, "Wazon", "29,90" + NBSP_ZL, "Czerwone róże", "199,90" + NBSP_ZL,
				"Róże w pudełku", "129,90" + NBSP_ZL), texts(view(basket, "ef_fragment_basket_linearlayout_for_products")));
		assertEquals("19,90" + NBSP_ZL, text(basket, "ef_fragment_basket_textview_delivery_cost"));
		// Items 25,90 + 29,90 + 199,90 + 129,90 plus 19,90 delivery give 405,50.
		assertEquals("405,50" + NBSP_ZL, text(basket, "ef_fragment_basket_textview_full_cost"));
		// a removal tapped while a code is being checked waits; the code then applies to the whole basket
		view(basket, "ef_fragment_basket_imagebutton_info_promotion").performClick();
		Dialog code = dialog();
		all(code.getWindow().getDecorView(), EditText.class).get(0).setText("rabat20");
		code.findViewById(R.id.dialog_ok).performClick();
		// The delete is tapped at once, while the server is still checking the code.
		view(basket, "ef_list_item_basket_imagebutton_delete").performClick();
		assertEquals(basket.getString(R.string.upaidapi_please_wait), ShadowToast.getTextOfLatestToast());
		// With rabat20 applied the total drops by 20 zł to 385,50, and no item was removed.
		assertTrue(waitFor(() -> text(basket, "ef_fragment_basket_textview_full_cost").equals("385,50" + NBSP_ZL), 15000));
		assertEquals(4, new Prefs(basket).getProductsFromBasket().size());

		// Row 2 is the discounted rose; removing it takes its discount too, leaving 25,90 + 29,90
		// + 129,90 + 19,90 = 205,60.
		removeRow(basket, 2);
		assertEquals(Arrays.asList("D003", "D001", "R103"), ids(new Prefs(basket).getProductsFromBasket()));
		assertEquals("205,60" + NBSP_ZL, text(basket, "ef_fragment_basket_textview_full_cost"));
		// Index 0 each time, as each removal shifts the rows up.
		for (int i = 0; i < 3; i++) {
			removeRow(basket, 0);
		}
		assertEquals(0, new Prefs(basket).getProductsFromBasket().size());
		// Emptying the basket sends the user back to the menu screen.
		assertEquals(ActivityMenu.class.getName(), nextStarted(basket, 1000).getComponent().getClassName());
		// Next on an empty basket only shows a toast and starts nothing.
		view(basket, "ef_fragment_basket_button_next").performClick();
		assertEquals(basket.getString(R.string.ef_basket_empty_basket), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(basket).getNextStartedActivity());
	}

	@Test
	public void choosesTheDeliveryDateAndSlot() {
		Activity basket = basketWith();
		TextView date = view(basket, "ef_fragment_basket_textview_delivery_date");
		// The date shown at first is the earliest allowed one.
		String first = DateEuroflotist.getFirstPossibleDate().getDateEuroflorist();
		assertEquals(first, date.getText().toString());

		LocalDate yesterday = LocalDate.now().minusDays(1);
		// Yesterday's date is refused on OK with a toast; the dialog stays open and the shown date
		// is unchanged.
		Dialog dialog = dateDialog(basket, yesterday, 0);
		dialog.findViewById(R.id.dialog_ok).performClick();
		assertEquals(basket.getString(R.string.ef_basket_date_too_old), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertEquals(first, date.getText().toString());

		// Two days ahead, moved past Saturday and Sunday, so the chosen day always falls Monday to
		// Friday.
		LocalDate weekday = LocalDate.now().plusDays(2);
		while (weekday.getDayOfWeek() == DayOfWeek.SATURDAY || weekday.getDayOfWeek() == DayOfWeek.SUNDAY) {
			weekday = weekday.plusDays(1);
		}
		// Slot 3 is expected to read 12 - 14 on the basket and to store hour 12.
		dialog = dateDialog(basket, weekday, 3);
		dialog.findViewById(R.id.dialog_ok).performClick();
		// Idling lets the dialog close and the toast post.
		idle();
		assertFalse(dialog.isShowing());
		assertEquals(basket.getString(R.string.ef_basket_set_time_info), ShadowToast.getTextOfLatestToast());
		// The shown text is the zero-padded day and month, the year, and the slot's hours.
		String chosen = String.format("%02d.%02d.%d w godzinach: 12 - 14", weekday.getDayOfMonth(), weekday.getMonthValue(), weekday.getYear());
		assertEquals(chosen, date.getText().toString());

		// Next writes the chosen date into the stored payment.
		next(basket);
		DateEuroflotist stored = new Prefs(basket).getPaymentDate();
		assertEquals(chosen, stored.getDateEuroflorist());
		assertEquals(12, stored.getHour());
	}

	@Test
	public void appliesAndRemovesDiscountCodes() {
		Activity basket = basketWith();
		Prefs prefs = new Prefs(basket);
		ImageView promo = view(basket, "ef_fragment_basket_imagebutton_info_promotion");
		// The toast for an accepted code comes only after the server answers.
		sendCode(basket, "rabat20");
		assertEquals(basket.getString(R.string.ef_basket_promotion_code_added), ShadowToast.getTextOfLatestToast());
		// 20 zł off the dearest flower
		assertTrue(texts(view(basket, "ef_fragment_basket_linearlayout_for_products")).containsAll(Arrays.asList("179,90" + NBSP_ZL, "199,90" + NBSP_ZL)));
		// The 20 zł cut brings 405,50 down to 385,50.
		assertEquals("385,50" + NBSP_ZL, text(basket, "ef_fragment_basket_textview_full_cost"));
		assertEquals("rabat20", text(basket, "ef_fragment_basket_textview_promotion_code"));
		// With a code in place the promotion button switches to the edit icon.
		assertEquals(R.drawable.btn_edytuj, shadowOf(promo.getDrawable()).getCreatedFromResId());
		// rabat20 leaves the card promotion flag unset.
		assertFalse(prefs.getPaymentMasterCardPromotion());

		// With a code set, the button offers to remove it; confirming restores 405,50 and the "-"
		// placeholder.
		promo.performClick();
		Dialog remove = dialog();
		remove.findViewById(R.id.dialog_ok).performClick();
		idle();
		assertEquals("405,50" + NBSP_ZL, text(basket, "ef_fragment_basket_textview_full_cost"));
		assertEquals("-", text(basket, "ef_fragment_basket_textview_promotion_code"));

		// This code gets its own toast and sets the card promotion flag.
		sendCode(basket, "MASTERCARD15");
		assertEquals(basket.getString(R.string.ef_basket_promotion_code_added_mc), ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getPaymentMasterCardPromotion());
		// 15% off the flowers, the add-ons and delivery
		assertEquals("19,90" + NBSP_ZL, text(basket, "ef_fragment_basket_textview_delivery_cost_old"));
		// 15% off 19,90: 1990 × 0.85 = 1691.5, and the half grosz is dropped, giving 16,91.
		assertEquals("16,91" + NBSP_ZL, text(basket, "ef_fragment_basket_textview_delivery_cost"));
		next(basket);
		assertEquals("MASTERCARD15", prefs.getPaymentDiscountCode());
		// Each end price is 85% with the half dropped: 2590 gives 2201, 2990 gives 2541, 19990
		// gives 16991 and 12990 gives 11041.
		assertEquals(Arrays.asList(2201, 2541, 16991, 11041), endPrices(prefs.getProductsFromPayment()));
		assertEquals(1691, prefs.getPaymentDeliveryProduct().getPriceEnd());
	}

	@Test
	public void refusesCodesTheShopRejects() {
		Activity basket = basketWith();
		// Each code is paired with the toast it must raise; the minimum-order message needs a
		// formatted amount and is filled in below.
		String[][] cases = { { "NIEMA", basket.getString(R.string.ef_basket_code_not_found) },
				{ "ZIMA2013", basket.getString(R.string.ef_basket_code_deprecated) },
				{ "WIOSNA2099", basket.getString(R.string.ef_basket_code_not_activated) },
				{ "WYKORZYSTANY", basket.getString(R.string.ef_basket_code_used_before) },
				{ "NIE MA/1", basket.getString(R.string.ef_basket_code_not_found) },
				{ "MIN150", null } };
		// a basket of add-ons only: the minimum order and a flower code's product matter
		removeRow(basket, 3);
		// Row 3 goes first so that row 2 is still the red roses; the basket is then 25,90 + 29,90
		// + 19,90 = 75,70.
		removeRow(basket, 2);
		cases[5][1] = basket.getString(R.string.ef_basket_min_cost_info, "150" + NBSP_ZL);
		for (String[] c : cases) {
			sendCode(basket, c[0]);
			// The code itself is the assertion message, so a failure names the code that
			// misbehaved.
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
			assertEquals("75,70" + NBSP_ZL, text(basket, "ef_fragment_basket_textview_full_cost"));
		}
		// A code tied to a flower is refused in a basket without that flower, and the toast names
		// the flower.
		sendCode(basket, "ROZE10");
		assertEquals("Wybrany kod jest przeznaczony do produktu Czerwone róże", ShadowToast.getTextOfLatestToast());

		// the rejected codes leave no delivery item in the basket list
		next(basket);
		Prefs prefs = new Prefs(basket);
		// Only the two add-ons are stored and the code stays "-".
		assertEquals(Arrays.asList("D003", "D001"), ids(prefs.getProductsFromPayment()));
		assertEquals("-", prefs.getPaymentDiscountCode());
	}

	@Test
	public void smsNoticeCostInfoAndNextStoresThePayment() {
		Activity basket = basketWith();
		// The info button only explains the cost in a toast.
		view(basket, "ef_fragment_basket_imagebutton_info_cost").performClick();
		assertEquals(basket.getString(R.string.ef_basket_cost_info), ShadowToast.getTextOfLatestToast());
		view(basket, "ef_fragment_basket_checkbox_sms").performClick();
		assertEquals(basket.getString(R.string.ef_basket_on_check_checked), ShadowToast.getTextOfLatestToast());
		// The SMS notice adds 3 zł: 405,50 + 3 = 408,50.
		assertEquals("408,50" + NBSP_ZL, text(basket, "ef_fragment_basket_textview_full_cost"));
		// a code applied and removed rebuilds the basket: the ticked SMS notice stays counted
		sendCode(basket, "rabat20");
		view(basket, "ef_fragment_basket_imagebutton_info_promotion").performClick();
		dialog().findViewById(R.id.dialog_ok).performClick();
		idle();
		assertEquals("408,50" + NBSP_ZL, text(basket, "ef_fragment_basket_textview_full_cost"));

		Intent receiver = next(basket);
		// Next asks for the receiver step, fragment 5.
		assertEquals(5, receiver.getIntExtra("selected_fragment", 0));
		Prefs prefs = new Prefs(basket);
		assertTrue(prefs.getPaymentWantSMSCode());
		assertEquals(Arrays.asList("D003", "D001", "R101", "R103"), ids(prefs.getProductsFromPayment()));
		assertEquals(1990, prefs.getPaymentDeliveryProduct().getPriceEnd());
		// The stored full cost is in grosze, 408,50 as 40850, with the plain 19,90 delivery.
		assertEquals(40850, prefs.getPaymentFullCost());
		// No date was picked, so the earliest one is stored.
		assertEquals(DateEuroflotist.getFirstPossibleDate().getDateEuroflorist(), prefs.getPaymentDate().getDateEuroflorist());
		assertEquals(basket.getString(R.string.ef_other_receiver_data), title(start(receiver)));
	}

	// ------------------------------------------------------------------ driving

	/** The home screen from the launcher, once its banners have loaded. */
	private static Activity home() {
		Activity home = launchToHome();
		ImageView banner = view(home, "ef_fragment_main_imageview_banner");
		// If no image arrives within 15 seconds the test fails here rather than at a later step.
		assertNotNull(waitFor(() -> banner.getDrawable(), 15000));
		return home;
	}

	private static void awaitBanner(Banner.MODE mode) {
		// Polls for up to 15 seconds, advancing the main looper by 100 ms of clock time and
		// sleeping 20 ms of real time per round, so both posted rotation steps and background
		// loads progress; on timeout it simply returns and the caller's checks fail.
		long end = System.currentTimeMillis() + 15000;
		while (FragmentMenu.getActualBanner().getMode() != mode && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(20);
		}
	}

	/** Expands a home list and taps the row with that name. */
	private static void clickRow(Activity home, String listId, String name) {
		LinearLayout list = view(home, listId);
		// The header to tap is chosen by the list id's ending: flowers, otherwise occasions.
		view(home, listId.endsWith("flowers") ? "ef_fragment_main_relativelayout_flowers" : "ef_fragment_main_relativelayout_occasions").performClick();
		for (int i = 0; i < list.getChildCount(); i++) {
			// texts collects every text under the row, so the name may sit anywhere inside it.
			if (texts(list.getChildAt(i)).contains(name)) {
				list.getChildAt(i).performClick();
				return;
			}
		}
		// The error lists what the expanded list held.
		throw new AssertionError(name + " not in " + texts(list, true));
	}

	/** Opens the screen an activity asked for; the screen left behind is paused, as Android does. */
	private static Activity follow(Activity from) {
		// Fails unless the activity asked for a screen within 5 seconds.
		Intent next = nextStarted(from, 5000);
		assertNotNull(next);
		// The caller stays alive but paused, so a test can return to it later.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
		return start(next);
	}

	/** A category's product grid, from a fresh launch. */
	private static Activity list(String category) {
		Activity home = home();
		clickRow(home, "ef_fragment_main_linearlayout_for_flowers", category);
		return follow(home);
	}

	private static Activity openProduct(Activity list, int position) {
		((GridView) view(list, "ef_fragment_products_gridview_items")).performItemClick(null, position, position);
		return follow(list);
	}

	/** Red roses (third variant) with chocolates and a vase, then the rose box: the basket screen. */
	private static Activity basketWith() {
		Activity list = list("Róże");
		Activity roses = openProduct(list, 0);
		// Third variant, 199,90; the add-ons at index 1 and 4 are the chocolates and the vase the
		// basket tests expect.
		all(view(roses, "ef_fragment_product_linearlayout_for_radios"), RadioButton.class).get(2).performClick();
		List<CheckBox> addOns = all(view(roses, "ef_fragment_product_linearlayout_for_checkbox"), CheckBox.class);
		addOns.get(1).performClick();
		addOns.get(4).performClick();
		view(roses, "ef_fragment_product_button_add").performClick();
		assertEquals(roses.getString(R.string.ef_product_added_to_basket), ShadowToast.getTextOfLatestToast());
		// Adding asks for the basket screen, fragment 4; that intent is left unstarted and the
		// basket opens only after the second product.
		Intent basket = nextStarted(roses, 1000);
		assertEquals(4, basket.getIntExtra("selected_fragment", 0));

		roses.finish(); // back from the basket and the product, to the list
		Activity box = openProduct(list, 2);
		view(box, "ef_fragment_product_button_add").performClick();
		// The box is added at its single price and the basket it asks for is opened.
		return follow(box);
	}

	private static List<String> cells(Activity products) {
		GridView grid = view(products, "ef_fragment_products_gridview_items");
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each cell is built through the adapter with no recycled view, so its texts can be
			// read without the grid being laid out.
			View cell = grid.getAdapter().getView(i, null, grid);
			out.add(((TextView) cell.findViewById(R.id.ef_grid_item_flower_textview_name)).getText().toString());
			out.add(((TextView) cell.findViewById(R.id.ef_grid_item_flower_textview_price)).getText().toString());
		}
		return out;
	}

	private static void removeRow(Activity basket, int row) {
		ViewGroup rows = view(basket, "ef_fragment_basket_linearlayout_for_products");
		// The delete button is looked up inside the chosen row, then the confirm dialog is
		// accepted.
		rows.getChildAt(row).findViewById(R.id.ef_list_item_basket_imagebutton_delete).performClick();
		dialog().findViewById(R.id.dialog_ok).performClick();
		idle();
	}

	private static Dialog dateDialog(Activity basket, LocalDate day, int slot) {
		view(basket, "ef_fragment_basket_imagebutton_info_date_edit").performClick();
		Dialog dialog = dialog();
		// DatePicker months count from 0, hence the minus one.
		all(dialog.getWindow().getDecorView(), DatePicker.class).get(0).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		Spinner spinner = all(dialog.getWindow().getDecorView(), Spinner.class).get(0);
		// The slot is picked by the text of its HAPPY_HOURS entry.
		shadowOf(spinner).selectItemWithText(DateEuroflotist.HAPPY_HOURS[slot]);
		idle();
		return dialog;
	}

	private static void sendCode(Activity basket, String code) {
		view(basket, "ef_fragment_basket_imagebutton_info_promotion").performClick();
		Dialog dialog = dialog();
		all(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(code);
		dialog.findViewById(R.id.dialog_ok).performClick();
		// The toast is cleared after OK, so only the toast raised by the server's answer ends the
		// wait; a timeout fails with the code as the message.
		ShadowToast.reset();
		assertNotNull(code, waitFor(() -> ShadowToast.getTextOfLatestToast(), 15000));
	}

	private static Intent next(Activity basket) {
		view(basket, "ef_fragment_basket_button_next").performClick();
		// Waits up to 15 seconds for the next screen to be asked for.
		Intent next = nextStarted(basket, 15000);
		assertNotNull(next);
		return next;
	}

	private static Dialog dialog() {
		// Idling first lets a dialog posted by the last click be shown.
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupted sleep fails the test.
			throw new IllegalStateException(e);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The action bar title (ActivityOther sets it through ActionBarSherlock). */
	private static String title(Activity activity) {
		// Works only on screens extending SherlockFragmentActivity; any other screen fails with a
		// cast error.
		return ((SherlockFragmentActivity) activity).getSupportActionBar().getTitle().toString();
	}

	private static String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	/**
	 * Collects matching views depth first, the root before its children and the children in layout
	 * order, so indexes such as get(2) follow the screen's order.
	 */
	private static <V extends View> List<V> all(View root, Class<V> type) {
		List<V> out = new ArrayList<V>();
		if (type.isInstance(root)) {
			out.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(all(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return out;
	}

	private static List<String> ids(List<Product> products) {
		List<String> out = new ArrayList<String>();
		for (Product p : products) {
			out.add(p.getProductId());
		}
		return out;
	}

	private static List<Integer> prices(List<Product> products) {
		List<Integer> out = new ArrayList<Integer>();
		for (Product p : products) {
			// The price picked when adding, before any discount.
			out.add(p.getPriceSelected());
		}
		return out;
	}

	private static List<Integer> endPrices(List<Product> products) {
		List<Integer> out = new ArrayList<Integer>();
		for (Product p : products) {
			// The price after any discount.
			out.add(p.getPriceEnd());
		}
		return out;
	}
}
