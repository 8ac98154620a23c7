/*
 * Takes an order through the checkout steps of ActivityOther under Robolectric: basket (fragment
 * 4), receiver (5), card messages (6), sender (7) and summary (8), then the payment screen the
 * summary starts for a result. Each test starts a ShopServer and lets the launcher finish its
 * first start, which the basket helper needs for the catalog. Baskets are written straight into
 * Prefs and steps are started from their fragment number, so a test can enter at any step;
 * receiver and sender can also be stored directly. A server failure is produced by pointing the
 * app at a server that was started and then stopped.
 */
package pl.tallatia.eurofloris.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import pl.tallatia.api.mpm.core.TallatiaApiPayment;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiLoginActivity;
import pl.tallatia.eurofloris.prefs.Prefs;
import pl.tallatia.eurofloris.type.Product;
import pl.tallatia.eurofloris.type.ProductJson;
import pl.tallatia.eurofloris.type.ProductUtil;
import pl.tallatia.eurofloris.type.UserTemplate;
import pl.tallatia.eurofloris.type.UserTemplate.USER_TEMPLATE_TYPE;
import pl.tallatia.euroflorist.R;
import standin.ShopServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static standin.StartApp.*;

/**
 * The checkout from the basket's Next to the payment result, after a start from the launcher
 * (which downloads the catalog), with the shop stand-in answering. Products go into the basket as
 * FragmentProduct stores them.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopCheckoutTest {

	/**
	 * Id prefixes for the receiver and sender form fields; fill and field append the field name.
	 */
	private static final String RECEIVER = "ef_fragment_payreceier_edittext_";
	private static final String SENDER = "ef_fragment_paysender_edittext_";
	private ShopServer shop;

	@Before
	public void setUp() {
		shop = ShopServer.start();
		shop.pointAppAtMe();
		// Waits up to 20 seconds for the launcher to hand over, so the catalog is in place before
		// basket() reads it.
		assertNotNull(nextStarted(start(launcherIntent()), 20000));
	}

	@After
	public void tearDown() {
		closeAll();
		shop.stop();
	}

	@Test
	public void receiverIsCheckedPricedByPostcodeAndSaved() {
		Activity receiver = start(checkout(basket("R101:1", "B202"), false));
		click(receiver, "ef_fragment_payreceier_buttton_next");
		// Next on an empty form flags the first name.
		assertEquals(receiver.getString(R.string.ef_validate_firstname), String.valueOf(field(receiver, RECEIVER + "firstname").getError()));
		// The postcode and phone are each one digit short, so both are flagged together while the
		// first name passes.
		fill(receiver, RECEIVER, "firstname", "Anna", "lastname", "Nowak", "city", "Gdańsk", "post", "80-18", "address", "Długa 1",
				"phone", "60012345", "instructions", "Dzwonić dwa razy");
		click(receiver, "ef_fragment_payreceier_buttton_next");
		assertNull(field(receiver, RECEIVER + "firstname").getError());
		assertNotNull(field(receiver, RECEIVER + "post").getError());
		assertNotNull(field(receiver, RECEIVER + "phone").getError());
		fill(receiver, RECEIVER, "post", "80180", "phone", "600123456");
		// Five digits typed are shown with the dash, 80180 as 80-180.
		assertEquals("80-180", field(receiver, RECEIVER + "post").getText().toString());

		// A server started and then stopped leaves an address that refuses connections, so pricing
		// the delivery fails with the error toast.
		ShopServer down = ShopServer.start();
		down.stop();
		down.pointAppAtMe();
		click(receiver, "ef_fragment_payreceier_buttton_next");
		assertTrue(waitFor(() -> receiver.getString(R.string.ef_pay_summary_order_error).equals(ShadowToast.getTextOfLatestToast()), 10000));
		shop.pointAppAtMe();
		// Back on the working server the same Next succeeds, and "Tak" agrees to save the
		// receiver.
		click(receiver, "ef_fragment_payreceier_buttton_next");
		press("Tak");
		assertEquals(6, step(nextStarted(receiver, 5000)));
		Prefs prefs = new Prefs(receiver);
		assertEquals(2290, prefs.getPaymentDeliveryProduct().getPriceEnd()); // 80-... costs 22.90 at the stand-in
		assertEquals("Gdańsk", prefs.getPaymentUser(USER_TEMPLATE_TYPE.RECEIVER).getCity());
		assertEquals("Dzwonić dwa razy", prefs.getPaymentInstructions());
		// Saving made exactly one receiver template.
		assertEquals(1, prefs.getUserTemplates(USER_TEMPLATE_TYPE.RECEIVER).size());

		// the next order offers the saved receiver; taken unchanged, it goes on without asking
		Activity again = start(checkout(basket("P301"), false));
		// With a saved receiver, the selection row is visible.
		assertEquals(View.VISIBLE, view(again, "ef_fragment_payreceiver_relativelayout_select_user").getVisibility());
		click(again, "ef_fragment_payreceiver_imagebutton_selection");
		// Picking the saved receiver fills the form from it.
		choose("Anna Nowak");
		assertEquals("80-180", field(again, RECEIVER + "post").getText().toString());
		shop.setDeliveryCost("80-180", 12990); // a cost of 100 zł or more
		click(again, "ef_fragment_payreceier_buttton_next");
		// Unchanged, the chosen template needs no save question: the step advances, no dialog is
		// left showing, and the new 129,90 delivery is stored.
		assertEquals(6, step(nextStarted(again, 10000)));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(12990, new Prefs(again).getPaymentDeliveryProduct().getPriceEnd());
	}

	@Test
	public void cardMessagesGoWithEachFlowerOrAreSkipped() {
		// Two flowers and an add-on; the returned receiver intent is not needed, as the test
		// enters step 6 directly.
		checkout(basket("R101:2", "D001", "B203:0"), false);
		start(stepIntent(6)).onBackPressed(); // back from this step and on to it again: no flower is lost
		Activity ticket = start(stepIntent(6));
		LinearLayout rows = view(ticket, "ef_fragment_payticket_linearlayout_for_items");
		// One message row per flower, R101 and B203, and none for the vase D001.
		assertEquals(2, rows.getChildCount());
		((EditText) rows.getChildAt(0).findViewById(R.id.ef_list_item_payticket_edittext_message)).setText("Wszystkiego najlepszego!");
		((EditText) rows.getChildAt(1).findViewById(R.id.ef_list_item_payticket_edittext_message)).setText("Kocham Cię");
		click(ticket, "ef_fragment_payticket_buttton_next");
		assertEquals(7, step(nextStarted(ticket, 10000)));
		List<String> messages = new ArrayList<String>();
		for (Product p : new Prefs(ticket).getProductsFromPayment()) {
			messages.add(p.getProductId() + ":" + p.getMessage());
		}
		// All three products remain; their order is not fixed, hence containsAll, and the vase
		// carries an empty message.
		assertEquals(3, messages.size());
		assertTrue(messages.toString(), messages.containsAll(List.of("R101:Wszystkiego najlepszego!", "B203:Kocham Cię", "D001:")));

		new Prefs(ticket).clearBasketAndPayment(); // as after a payment
		checkout(basket("D003"), false);
		Activity noFlowers = start(stepIntent(6));
		// A basket with no flower gets a notice instead of message rows, and going on from it
		// reaches the sender step.
		assertTrue(dialogTexts().contains(noFlowers.getString(R.string.ef_pay_ticket_no_flawers)));
		press(noFlowers.getString(R.string.upaidapi_next));
		assertEquals(7, step(nextStarted(noFlowers, 10000)));
		assertEquals("D003", new Prefs(noFlowers).getProductsFromPayment().get(0).getProductId());
	}

	@Test
	public void senderIsCheckedSavedAndOfferedAgain() {
		checkout(basket("R102:1"), false);
		Activity sender = start(stepIntent(7));
		// No saved sender yet, so the selection row is hidden.
		assertEquals(View.GONE, view(sender, "ef_fragment_paysender_relativelayout_select_user").getVisibility());
		fill(sender, SENDER, "firstname", "Jan", "lastname", "Kowalski", "city", "Warszawa", "post", "00950", "address", "Marszałkowska 10",
				"phone", "501234567");
		click(sender, "ef_fragment_paysender_buttton_next");
		// Without an email, Next flags the field and opens nothing.
		assertEquals(sender.getString(R.string.ef_validate_email), String.valueOf(field(sender, SENDER + "email").getError()));
		assertNull(shadowOf(sender).getNextStartedActivity());
		fill(sender, SENDER, "email", "jan@example.pl");
		click(sender, "ef_fragment_paysender_buttton_next");
		// "Tak" saves the sender as a template.
		press("Tak");
		assertEquals(8, step(nextStarted(sender, 5000)));
		Prefs prefs = new Prefs(sender);
		assertEquals("jan@example.pl", prefs.getPaymentUser(USER_TEMPLATE_TYPE.SENDER).getEmail());
		// The template keeps the formatted postcode, 00950 stored as 00-950.
		assertEquals("00-950", prefs.getUserTemplates(USER_TEMPLATE_TYPE.SENDER).get(0).getPostcode());

		Activity again = start(stepIntent(7)); // back on this step: the stored sender is shown
		assertEquals("Kowalski", field(again, SENDER + "lastname").getText().toString());
		click(again, "ef_fragment_paysender_buttton_next");
		assertEquals(8, step(nextStarted(again, 5000)));
		// Going on again with the same data adds no second template.
		assertEquals(1, new Prefs(again).getUserTemplates(USER_TEMPLATE_TYPE.SENDER).size());
	}

	@Test
	public void summaryShowsTotalsAndPartiesAndPlacesTheOrder() throws Exception {
		// Variant 1 of R101 with D002, and the SMS notice ticked.
		checkout(basket("R101:1", "D002"), true);
		Activity summary = summaryWithParties();
		assertEquals("2", text(summary, "ef_fragment_paysummary_textview_count"));
		assertEquals("159,80\u00A0zł", text(summary, "ef_fragment_paysummary_textview_price"));
		assertEquals("19,90\u00A0zł", text(summary, "ef_fragment_paysummary_textview_delivery"));
		assertEquals("3\u00A0zł", text(summary, "ef_fragment_paysummary_textview_sms"));
		// Items 159,80 + delivery 19,90 + SMS 3 = 182,70.
		assertEquals("182,70\u00A0zł", text(summary, "ef_fragment_paysummary_textview_price_summary"));
		// The receiver block is name, street, postcode with city, and phone, one per line.
		assertEquals("Anna Nowak\nDługa 1\n80-180 Gdańsk\ntel: 600123456", text(summary, "ef_fragment_paysummary_textview_receiver"));
		assertTrue(text(summary, "ef_fragment_paysummary_textview_sender").startsWith("Jan Kowalski\n"));

		click(summary, "ef_fragment_paysummary_buttton_next");
		// Placing the order posts it to the server; the test waits until exactly one order has
		// arrived.
		assertTrue(waitFor(() -> shop.orders().size() == 1, 10000));
		String id = shop.orders().keySet().iterator().next();
		JSONObject order = new JSONObject(shop.orders().get(id));
		assertEquals(182.7, order.getDouble("grossFinalPrice"), 0.001);
		assertEquals(166.55, order.getDouble("netFinalPrice"), 0.001); // each gross price / (1 + its vat), in gr
		assertEquals(19.9, order.getDouble("deliveryCost"), 0.001);
		assertEquals("Gdańsk", order.getJSONObject("deliveryData").getString("city"));
		assertEquals("jan@example.pl", order.getJSONObject("orderer").getString("email"));
		// No code was applied, so the discounts array is empty.
		assertEquals(0, order.getJSONArray("discounts").length());
		// Delivery goes in deliveryCost rather than as an item; PDS follows the two products.
		assertEquals(List.of("R101", "D002", "PDS"), products(order));
		// The first line's description is the chosen variant's label.
		assertEquals("21 róż", order.getJSONArray("orderedItems").getJSONObject(0).getString("description"));

		// Once the payment screen is asked for, the order is stored with its id and 182,70 as
		// 18270, and the basket is empty.
		payment(summary);
		Prefs prefs = new Prefs(summary);
		assertEquals(id, prefs.getOrders().get(0).getOrderId());
		assertEquals(18270, prefs.getOrders().get(0).getFullCost());
		assertTrue(prefs.getProductsFromBasket().isEmpty());
	}

	@Test
	public void paymentGetsTheOrderAndItsResultIsHandled() {
		checkout(basket("B201:0"), false);
		Activity summary = summaryWithParties();
		click(summary, "ef_fragment_paysummary_buttton_next");
		IntentForResult pay = payment(summary);
		String id = shop.orders().keySet().iterator().next();
		// The payment goes to the payment library's login screen with the order id and the amount
		// in grosze.
		assertEquals(TallatiaApiLoginActivity.class.getName(), pay.intent.getComponent().getClassName());
		assertEquals(id, pay.intent.getStringExtra(TallatiaApiPayment.UPAIDAPI_INTENT_EXTRA_ITEM_ID));
		// Product 99,90 plus delivery 19,90 = 11980.
		assertEquals(9990 + 1990, pay.intent.getIntExtra(TallatiaApiPayment.UPAIDAPI_INTENT_EXTRA_AMOUNT, 0));

		// A cancelled payment asks whether to drop the order, naming its id.
		shadowOf(summary).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
		assertTrue(dialogTexts().contains(summary.getString(R.string.ef_pay_summary_dialog_remove_message, id)));
		press("Nie"); // pay again: the same order, no new one
		IntentForResult again = shadowOf(summary).getNextStartedActivityForResult();
		// The retry reuses the first order's id, and no second order reaches the server.
		assertEquals(id, again.intent.getStringExtra(TallatiaApiPayment.UPAIDAPI_INTENT_EXTRA_ITEM_ID));
		assertEquals(1, shop.orders().size());
		shadowOf(summary).receiveResult(again.intent, Activity.RESULT_OK, null);
		// A successful result thanks the user with the order id; OK then returns to the menu with
		// the basket emptied.
		assertTrue(dialogTexts().contains(summary.getString(R.string.ef_pay_summary_dialog_thanks_message, id)));
		press("OK");
		assertEquals(ActivityMenu.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
		assertTrue(new Prefs(summary).getProductsFromBasket().isEmpty());

		checkout(basket("P302"), false);
		Activity dropped = summaryWithParties();
		click(dropped, "ef_fragment_paysummary_buttton_next");
		IntentForResult second = payment(dropped);
		// A second order, cancelled and then dropped, returns to the menu, and the server still
		// holds both orders.
		shadowOf(dropped).receiveResult(second.intent, Activity.RESULT_CANCELED, null);
		press("Tak"); // drop the order
		assertEquals(ActivityMenu.class.getName(), shadowOf(dropped).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, shop.orders().size());
	}

	/** A new postcode for a discounted delivery gets the discount recomputed. */
	@Test
	public void discountedDeliveryIsRecomputedForThePostcode() {
		Activity basket = basket("R103");
		// The code is applied on the basket, before the receiver step prices the delivery.
		applyCode(basket, "DARMOWADOSTAWA", R.string.ef_basket_promotion_code_added);
		Activity receiver = start(checkout(basket, false));
		fill(receiver, RECEIVER, "firstname", "Ewa", "lastname", "Lis", "city", "Gdynia", "post", "81-300", "address", "Morska 5", "phone", "601601601");
		click(receiver, "ef_fragment_payreceier_buttton_next");
		// "Nie" declines saving this receiver.
		press("Nie");
		assertEquals(6, step(nextStarted(receiver, 5000)));
		Product delivery = new Prefs(receiver).getPaymentDeliveryProduct();
		// The selected delivery price is the postcode's 22,90, while the discount keeps the end
		// price at 0.
		assertEquals(2290, delivery.getPriceSelected());
		assertEquals(0, delivery.getPriceEnd());
	}

	/** An order sent again after a failure carries one SMS line. */
	@Test
	public void retriedOrderCarriesOneSmsLine() throws Exception {
		checkout(basket("R102:0"), true);
		Activity summary = summaryWithParties();
		// A server started and then stopped makes the first send fail.
		ShopServer down = ShopServer.start();
		down.stop();
		down.pointAppAtMe();
		click(summary, "ef_fragment_paysummary_buttton_next");
		assertTrue(waitFor(() -> summary.getString(R.string.ef_pay_summary_order_error).equals(ShadowToast.getTextOfLatestToast()), 10000));
		shop.pointAppAtMe();
		click(summary, "ef_fragment_paysummary_buttton_next");
		assertTrue(waitFor(() -> shop.orders().size() == 1, 10000));
		JSONObject order = new JSONObject(shop.orders().values().iterator().next());
		// The retry sends a single PDS line, not one per attempt.
		assertEquals(List.of("R102", "PDS"), products(order));
		// 79,90 + 19,90 delivery + 3 SMS = 102,70.
		assertEquals(79.9 + 19.9 + 3, order.getDouble("grossFinalPrice"), 0.001);
	}

	/** Changes typed over a saved receiver or sender go with the order. */
	@Test
	public void editedSavedPartiesGoWithTheOrder() {
		// Templates are seeded straight into Prefs with distinct stamps, before any checkout
		// screen opens.
		Prefs prefs = new Prefs(RuntimeEnvironment.getApplication());
		prefs.addUserTemplate(new UserTemplate(USER_TEMPLATE_TYPE.RECEIVER, "Anna", "Nowak", "Długa 1", "Gdańsk", "80-180", "600123456", "", "", 1000));
		prefs.addUserTemplate(new UserTemplate(USER_TEMPLATE_TYPE.SENDER, "Jan", "Kowalski", "Marszałkowska 10", "Warszawa", "00-950", "501234567", "",
				"jan@example.pl", 2000));
		Activity receiver = start(checkout(basket("B202"), false));
		click(receiver, "ef_fragment_payreceiver_imagebutton_selection");
		choose("Anna Nowak");
		// Only city and postcode are changed over the chosen template.
		fill(receiver, RECEIVER, "city", "Sopot", "post", "81-700");
		click(receiver, "ef_fragment_payreceier_buttton_next");
		press("Nie"); // keep the saved receiver as it was
		assertEquals(6, step(nextStarted(receiver, 5000)));
		// The order takes the edited city while the template keeps the old one.
		assertEquals("Sopot", prefs.getPaymentUser(USER_TEMPLATE_TYPE.RECEIVER).getCity());
		assertEquals("Gdańsk", prefs.getUserTemplates(USER_TEMPLATE_TYPE.RECEIVER).get(0).getCity());

		Activity sender = start(stepIntent(7));
		click(sender, "ef_fragment_paysender_imagebutton_selection");
		choose("Jan Kowalski");
		fill(sender, SENDER, "email", "jan.k@example.pl");
		click(sender, "ef_fragment_paysender_buttton_next");
		press("Tak"); // save the change
		assertEquals(8, step(nextStarted(sender, 5000)));
		assertEquals("jan.k@example.pl", prefs.getPaymentUser(USER_TEMPLATE_TYPE.SENDER).getEmail());
		// The first sender template now carries the new email as well.
		assertEquals("jan.k@example.pl", prefs.getUserTemplates(USER_TEMPLATE_TYPE.SENDER).get(0).getEmail());
	}

	/** A MasterCard-only code still stops Visa when the payment screen asks. */
	@Test
	public void masterCardOnlyCodeStopsVisaAfterThePaymentStarts() {
		Activity basket = basket("R101:0");
		// The code is checked on the basket and acknowledged with its card-specific toast.
		applyCode(basket, "MASTERCARD15", R.string.ef_basket_promotion_code_added_mc);
		checkout(basket, false);
		Activity summary = summaryWithParties();
		click(summary, "ef_fragment_paysummary_buttton_next");
		payment(summary);
		// The basket is already empty once the payment screen is asked for.
		assertTrue(new Prefs(summary).getProductsFromBasket().isEmpty());

		// The payment library's callback for the other card type returns false with a toast, so
		// the code's card limit still holds at this point.
		assertFalse(TallatiaApiPayment.apiPaymentInterface.onVisaPaySelected(summary));
		assertEquals(summary.getString(R.string.ef_paysummary_payment_using_visa), ShadowToast.getTextOfLatestToast());
	}

	// ------------------------------------------------------------------ driving the app

	/** Puts products in the basket as FragmentProduct does ("R101:1": variant 1) and opens it with its intent. */
	static Activity basket(String... items) {
		Context app = RuntimeEnvironment.getApplication();
		ProductJson catalog = new ProductJson(app);
		assertTrue(catalog.isJsonExist());
		Prefs prefs = new Prefs(app);
		for (String item : items) {
			// An entry is the id alone, or the id and a variant index after a colon.
			String[] idVariant = item.split(":");
			Product product = null;
			// The static add-ons are checked first, and with no break the last one with that id
			// wins; otherwise the catalog is searched, and an id found in neither leaves product
			// null so the next lines throw.
			for (Product addOn : ProductUtil.getStaticProducts()) {
				product = addOn.getProductId().equals(idVariant[0]) ? addOn : product;
			}
			product = product != null ? product : catalog.getProductById(idVariant[0]);
			// The selected price is the variant's value when an index is given, else the gross
			// price.
			product.setPriceSelected(idVariant.length > 1 ? product.getProductDetails().get(Integer.parseInt(idVariant[1])).getValue()
					: product.getPriceBrutto());
			prefs.addProductToBasket(product);
		}
		// The loop body is empty: each call removes one queued intent, until none is left.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// screens opened earlier (the payment ones) are done with
		}
		// Fragment 4 is the basket screen.
		return start(stepIntent(4));
	}

	/** The basket's Next (with the SMS notice when sms): stores the payment, returns the receiver step's intent. */
	private static Intent checkout(Activity basket, boolean sms) {
		if (sms) {
			view(basket, "ef_fragment_basket_checkbox_sms").performClick();
		}
		click(basket, "ef_fragment_basket_button_next");
		Intent receiver = nextStarted(basket, 10000);
		// Next must ask for fragment 5, the receiver step; the intent is returned unstarted.
		assertEquals(5, step(receiver));
		return receiver;
	}

	/** The summary, with the receiver and sender stored as their steps store them. */
	private static Activity summaryWithParties() {
		Prefs prefs = new Prefs(RuntimeEnvironment.getApplication());
		prefs.setPaymentUser(new UserTemplate(USER_TEMPLATE_TYPE.RECEIVER, "Anna", "Nowak", "Długa 1", "Gdańsk", "80-180", "600123456", "", "", 1));
		prefs.setPaymentUser(new UserTemplate(USER_TEMPLATE_TYPE.SENDER, "Jan", "Kowalski", "Marszałkowska 10", "Warszawa", "00-950", "501234567", "",
				"jan@example.pl", 2));
		// Fragment 8 is the summary, which reads the parties just stored.
		return start(stepIntent(8));
	}

	/** Types a code into the basket's discount dialog and waits for the answer's toast. */
	private static void applyCode(Activity basket, String code, int toast) {
		click(basket, "ef_fragment_basket_imagebutton_info_promotion");
		// The dialog's first EditText is the code field.
		EditText input = find(dialog().getWindow().getDecorView(), EditText.class, null);
		input.setText(code);
		press("Ok");
		// Waits up to 10 seconds for the toast matching the expected answer.
		assertTrue(waitFor(() -> basket.getString(toast).equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	/** The payment screen the summary starts for its result, waiting for it. */
	private static IntentForResult payment(Activity summary) {
		// Polls up to 10 seconds; the queued for-result intent is taken only when it targets the
		// login screen, otherwise it stays in place and is polled again.
		IntentForResult pay = waitFor(() -> {
			IntentForResult latest = shadowOf(summary).peekNextStartedActivityForResult();
			return latest != null && latest.intent.getComponent().getClassName().equals(TallatiaApiLoginActivity.class.getName())
					? shadowOf(summary).getNextStartedActivityForResult() : null;
		}, 10000);
		assertNotNull("no payment started", pay);
		return pay;
	}

	static Intent stepIntent(int step) {
		// The step number travels in selected_fragment.
		return new Intent(RuntimeEnvironment.getApplication(), ActivityOther.class).putExtra("selected_fragment", step);
	}

	static int step(Intent intent) {
		assertNotNull("no screen opened", intent);
		// A missing extra reads as 0, which matches no step.
		return intent.getIntExtra("selected_fragment", 0);
	}

	static void click(Activity activity, String id) {
		view(activity, id).performClick();
		// Idling runs what the click posted before the test looks at the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static EditText field(Activity activity, String id) {
		return view(activity, id);
	}

	static String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	/** fill(activity, prefix, "firstname", "Anna", ...): sets the fields prefix+name. */
	static void fill(Activity activity, String prefix, String... namesAndValues) {
		// Names and values alternate; an odd count throws on the last name.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			field(activity, prefix + namesAndValues[i]).setText(namesAndValues[i + 1]);
		}
	}

	/** The dialog on top, waiting for it to show. */
	static Dialog dialog() {
		// Waits up to 5 seconds for the latest dialog to be showing.
		Dialog dialog = waitFor(() -> {
			Dialog latest = ShadowDialog.getLatestDialog();
			return latest != null && latest.isShowing() ? latest : null;
		}, 5000);
		assertNotNull("no dialog", dialog);
		return dialog;
	}

	static List<String> dialogTexts() {
		return texts(dialog().getWindow().getDecorView());
	}

	/** Presses the button of the dialog on top that reads label. */
	static void press(String label) {
		// Matches any TextView by its exact text, which includes buttons, and presses the first
		// one found depth first.
		View button = find(dialog().getWindow().getDecorView(), TextView.class, label);
		assertNotNull(label, button);
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a saved person in SelectUserDialog. */
	static void choose(String name) {
		// Checks the radio button whose text is name.
		find(dialog().getWindow().getDecorView(), RadioButton.class, name).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	static <V extends View> V find(View root, Class<V> type, String text) {
		// When a text is given, type must be a kind of TextView, since the root is cast to read
		// its text; a null text matches on type alone.
		if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
			return (V) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				V found = find(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		// Null when nothing under root matches.
		return null;
	}

	private static List<String> products(JSONObject order) throws Exception {
		List<String> ids = new ArrayList<String>();
		JSONArray items = order.getJSONArray("orderedItems");
		for (int i = 0; i < items.length(); i++) {
			// Product ids come back in the order the items were sent.
			ids.add(items.getJSONObject(i).getString("product"));
		}
		return ids;
	}
}
