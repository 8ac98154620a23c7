/*
 * Drive the payment screens as a user would, against a local PaymentServer whose cards, paid flag
 * and frozen amounts each test sets up to steer the replies. Each test begins from the intent
 * TallatiaApiPayment builds for an order. It types into views and clicks them by id name, captures
 * every activity a screen starts, starts it in turn, and hands the child's result back to the
 * parent through back(). The fields login and toPay keep the bottom of that chain between helpers.
 * The host callback answers onVisaPaySelected from visaAllowed and counts the questions in
 * visaAsked.
 */
package pl.tallatia.api.mpm.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import pl.tallatia.api.mpm.core.TallatiaApiPayment;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiCardAddActivity;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiCardAuthActivity;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiCardFreezeActivity;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiCardListActivity;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiCreateAccountActivity;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiCreateAccountSummaryActivity;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiCreateAccountTermsActivity;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiMcmActivity;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiPaymentActivity;
import pl.tallatia.api.mpm.util.TallatiaApiPaymentInterface;
import pl.tallatia.api.prefs.StandardPrefs;
import pl.tallatia.api.soap.Card;
import pl.tallatia.api.ui.widget.ProgressButton;
import pl.tallatia.euroflorist.R;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import standin.PaymentServer;
import standin.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StartApp.*;

/**
 * The payment SDK as a user meets it: started from the shop's checkout with the
 * intent TallatiaApiPayment builds, each screen's startActivityForResult followed and its result
 * fed back as Android does, against the payment stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentSdkFlowTest {

	/**
	 * The stored form of the number typed as "500 100 200": spaces are dropped and 48 is put in
	 * front. Prefs and the card list's "+" label are checked against this form.
	 */
	private static final String PHONE = "48500100200";
	private static final String MC = "5555555555554444";
	private static final String VISA = "4111111111111111";

	private PaymentServer server;
	/**
	 * The login screen of the latest checkout. Tests and toPayment set it, and later steps return
	 * results to it.
	 */
	private Activity login;
	/** Answers of the host's Visa callback, and how often it was asked. */
	private boolean visaAllowed = true;
	/**
	 * Incremented by the host callback for each question, so a test can count how often a payment
	 * asked, e.g. 4 in payAndHandTheResultToTheShop.
	 */
	private int visaAsked;

	@Before
	public void setUp() {
		// A new server for each test, with the user already registered. Typing PHONE therefore
		// takes the existing-user path, while other numbers lead to account creation.
		server = PaymentServer.start();
		server.pointAppAtMe();
		server.addUser(PHONE, "Jan", "Kowalski", "jan@example.com");
	}

	@After
	public void tearDown() {
		// Screens are closed before the server stops, so none is left open against a stopped
		// server.
		closeAll();
		server.stop();
	}

	@Test
	public void logInWithPhoneAndSmsCode() {
		// The amount is in hundredths; addTheFirstCardThenPay shows 12990 formatted as 129,90 zł.
		login = checkout(12990);
		// A number this short is refused with a toast.
		type(login, "upaidapi_fragment_login_edittext_phone", "12 34");
		click(login, "upaidapi_fragment_login_progressbutton_next");
		assertEquals(str(R.string.upaidapi_invalid_phone_number), ShadowToast.getTextOfLatestToast());

		type(login, "upaidapi_fragment_login_edittext_phone", "500 100 200");
		// A known number opens the SMS code dialog, and the toast says the user exists.
		Dialog code = dialogAfter(() -> click(login, "upaidapi_fragment_login_progressbutton_next"));
		assertEquals(str(R.string.resp_check_user_exists), ShadowToast.getTextOfLatestToast());
		// a wrong code: the dialog comes back with "send again", which asks for a new code
		Dialog again = dialogAfter(() -> enterCode(code, "1"));
		TextView resend = again.findViewById(pl.tallatia.api.R.id.dialog_cancel);
		assertEquals("Wyślij kod ponownie", resend.getText().toString());
		// Pressing the relabelled button asks for a new code and shows a third dialog, whose
		// button text is back to Anuluj.
		Dialog third = dialogAfter(resend::performClick);
		assertEquals("Anuluj", ((TextView) third.findViewById(pl.tallatia.api.R.id.dialog_cancel)).getText().toString());
		// no card yet: the card list sends the user to add one
		IntentForResult add = startedAfter(() -> enterCode(third, server.lastCodeFor(PHONE)));
		assertOpened(TallatiaApiCardAddActivity.class, 2003, add);
		assertEquals(str(R.string.resp_card_list_empty), ShadowToast.getTextOfLatestToast());
		// After a login, both the phone in its stored form and the SMS code are kept in
		// StandardPrefs.
		StandardPrefs prefs = new StandardPrefs(login);
		assertEquals(PHONE, prefs.getPhone());
		assertEquals(server.lastCodeFor(PHONE), prefs.getSmsToken());

		// the next payment: phone and code remembered, login goes straight on to the payment
		server.addCard(PHONE, MC, "12/39");
		Activity next = checkout(5000);
		// The remembered phone comes back in the typed format, with spaces.
		assertEquals("500 100 200", text(next, "upaidapi_fragment_login_edittext_phone"));
		// With phone and code already stored, next goes straight to payment, request code 2001,
		// with no code dialog.
		IntentForResult pay = startedAfter(() -> click(next, "upaidapi_fragment_login_progressbutton_next"));
		assertOpened(TallatiaApiPaymentActivity.class, 2001, pay);
		// The extras carry what checkout passed in: the amount 5000, the item id and the merchant
		// name.
		assertEquals(5000, pay.intent.getIntExtra("upaidapi_intent_extra_amount", 0));
		assertEquals("ORDER-7", pay.intent.getStringExtra("upaidapi_intent_extra_item_id"));
		assertEquals("Euroflorist", pay.intent.getStringExtra("upaidapi_intent_extra_merchant"));
	}

	/** The process dies while the code dialog is up; the login comes back, the dialog closed. */
	@Test
	public void theLoginComesBackAfterTheProcessDiedOverTheCodeDialog() {
		login = checkout(12990);
		type(login, "upaidapi_fragment_login_edittext_phone", "500 100 200");
		dialogAfter(() -> click(login, "upaidapi_fragment_login_progressbutton_next"));
		Bundle state = new Bundle();
		// Saving into a bundle and building a new activity from it with the same intent mimics the
		// process being killed and restored.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(login, state);
		FragmentActivity again = (FragmentActivity) Robolectric.buildActivity(login.getClass(), login.getIntent()).setup(state).get();
		// Runs what the restored activity posted to the main thread before its fragments are
		// inspected.
		shadowOf(Looper.getMainLooper()).idle();
		// The code dialog's fragment is not restored, so the user is back at the plain login.
		assertNull(again.getSupportFragmentManager().findFragmentByTag("TallatiaApiLoginFragment"));
		// Next still works after the restore and shows a new code dialog.
		assertTrue(dialogAfter(() -> click(again, "upaidapi_fragment_login_progressbutton_next")) != null);
	}

	@Test
	public void createAccountClosesTheChainBackToLogin() {
		// The stored form expected for the typed "600700800".
		String phone = "48600700800";
		login = checkout(12990);
		type(login, "upaidapi_fragment_login_edittext_phone", "600700800");
		// An unknown number leads to the account form, request code 1005, instead of the code
		// dialog.
		IntentForResult toData = startedAfter(() -> click(login, "upaidapi_fragment_login_progressbutton_next"));
		assertOpened(TallatiaApiCreateAccountActivity.class, 1005, toData);
		Activity data = start(toData.intent);

		// An empty form is refused before any check is made.
		click(data, "btn_next");
		assertEquals(str(R.string.upaidapi_fill_all_fields), ShadowToast.getTextOfLatestToast());
		type(data, "etName", "Anna");
		type(data, "etSurname", "Nowak");
		// This is the e-mail setUp gave to the registered user, so the e-mail check will report it
		// as taken.
		type(data, "etEmail", "jan@example.com");
		click(data, "btn_next");
		// With all fields filled, the unticked consent box is the next thing refused.
		assertEquals(str(R.string.upaidapi_processing_personal_info_not_accepted), ShadowToast.getTextOfLatestToast());
		((CheckBox) view(data, "cb_accept_processing_personal_info")).setChecked(true);
		((CheckBox) view(data, "cb_accept_mailing")).setChecked(true);
		// the e-mail check over HTTP: this address is taken
		click(data, "btn_next");
		// The e-mail check runs over HTTP off the main thread, so the test waits for the toast
		// before asserting it.
		waitFor(() -> str(R.string.ef_create_acc_email_already_in_db).equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(str(R.string.ef_create_acc_email_already_in_db), ShadowToast.getTextOfLatestToast());

		// a malformed address passes the check but register refuses it: back to the form
		type(data, "etEmail", "anna@nowak");
		IntentForResult toTerms = startedAfter(() -> click(data, "btn_next"));
		// Terms open with the same request code, 1005, and get the phone in its stored form in the
		// phone extra.
		assertOpened(TallatiaApiCreateAccountTermsActivity.class, 1005, toTerms);
		assertEquals(phone, toTerms.intent.getStringExtra("phone"));
		Activity terms = start(toTerms.intent);
		WebView page = view(terms, "wv_terms");
		// The terms page is loaded from the server's base URL, so pointAppAtMe redirects this page
		// as well.
		assertEquals(server.baseUrl() + "/files/regulamin_html.html", shadowOf(page).getLastLoadedUrl());
		// Robolectric's WebView loads no pages, so the client's onPageFinished is called by hand,
		// as if the page had loaded.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		click(terms, "btn_next");
		// Next on the terms screen sends the registration. The server refuses this address, so
		// terms finishes with a toast.
		assertTrue(waitFor(terms::isFinishing, 10000));
		assertEquals(str(R.string.resp_register_invalid_email_format), ShadowToast.getTextOfLatestToast());
		// The result goes back to the form, which stays open so the e-mail can be corrected.
		back(toTerms, terms, data);
		assertFalse(data.isFinishing());

		type(data, "etEmail", "anna@nowak.pl");
		IntentForResult toTerms2 = startedAfter(() -> click(data, "btn_next"));
		Activity terms2 = start(toTerms2.intent);
		// With a valid address the registration succeeds, and terms opens the summary, again with
		// 1005.
		IntentForResult toSummary = startedAfter(() -> click(terms2, "btn_next"));
		assertOpened(TallatiaApiCreateAccountSummaryActivity.class, 1005, toSummary);
		// leaving the summary hands RESULT_OK up, closing terms and form back to login
		Activity summary = start(toSummary.intent);
		// Back on the summary finishes it. Each screen below then finishes on the result it
		// receives, as the next three back calls check.
		summary.onBackPressed();
		back(toSummary, summary, terms2);
		back(toTerms2, terms2, data);
		back(toData, data, login);
		// The form hands RESULT_OK down to the login.
		assertEquals(Activity.RESULT_OK, shadowOf(data).getResultCode());

		// Back at the login with the new account, next now goes on to the code dialog.
		Dialog code = dialogAfter(() -> click(login, "upaidapi_fragment_login_progressbutton_next"));
		assertTrue(code.isShowing());
	}

	@Test
	public void cardListPicksAndAddsTheCardToPayWith() {
		// Two cards: the first is the default the payment shows, and the second starts
		// unauthorised.
		server.addCard(PHONE, MC, "12/39");
		String visaId = server.addCard(PHONE, VISA, "10/38");
		Activity payment = toPayment();
		// The card label ends in the last four digits of the number, here 4444.
		assertEquals("MasterCard 4444", text(payment, "upaidapi_fragment_payment_textview_card_name"));

		// Slot 0 holds the card list's start and slot 1 the screen opened from the list, so each
		// back call can send a result to the right parent.
		IntentForResult[] opened = new IntentForResult[2];
		Activity list = openCardList(payment, opened);
		ListView cards = view(list, "lst_cards");
		assertEquals("+" + PHONE, text(list, "upaidapi_fragment_textview_phone"));
		// The second line of row 1 shows that this card is not authorised.
		assertEquals(str(R.string.upaidapi_info_not_authorized), texts(row(cards, 1)).get(1));
		// Picking a row puts that card's id in the list's result intent.
		cards.performItemClick(row(cards, 1), 1, 1);
		assertEquals(visaId, shadowOf(list).getResultIntent().getStringExtra("upaidapi_intent_extra_card_id"));
		back(opened[0], list, payment);
		// The payment switches to the picked card once the list's result comes back.
		assertEquals("Visa 1111", text(payment, "upaidapi_fragment_payment_textview_card_name"));

		Activity list2 = openCardList(payment, opened);
		IntentForResult toAdd = startedAfter(() -> click(list2, "btn_add_card"));
		assertOpened(TallatiaApiCardAddActivity.class, 2003, toAdd);
		Activity add = start(toAdd.intent);
		// A four-digit year and a one-digit month are accepted, and the name given becomes the
		// card's label.
		fillCard(add, "5105 1051 0510 5100", "7", "2037", "Firmowa");
		click(add, "btn_next");
		back(toAdd, add, list2);
		back(opened[0], list2, payment);
		// The added card, passed back through the list, becomes the one to pay with, under its own
		// name.
		assertEquals("Firmowa", text(payment, "upaidapi_fragment_payment_textview_card_name"));
	}

	@Test
	public void addTheFirstCardThenPay() {
		login = checkout(12990);
		IntentForResult toAdd = logIn();
		Activity add = start(toAdd.intent);
		EditText number = view(add, "edt_card_number");
		number.setText(MC);
		// The number field groups the digits in fours as they are set.
		assertEquals("5555 5555 5555 4444", number.getText().toString());
		// Differs from MC only in the last digit, and the number is refused.
		fillCard(add, "5555 5555 5555 4445", "12", "39", "Moja");
		click(add, "btn_next");
		assertEquals(str(R.string.upaidapi_invalid_card_number), ShadowToast.getTextOfLatestToast());
		// Month 13 is out of range.
		fillCard(add, MC, "13", "39", "Moja");
		click(add, "btn_next");
		assertEquals(str(R.string.upaidapi_invalid_month), ShadowToast.getTextOfLatestToast());
		// The year 2009 is refused, while 39 here and 2037 elsewhere pass.
		fillCard(add, MC, "12", "2009", "Moja");
		click(add, "btn_next");
		assertEquals(str(R.string.upaidapi_invalid_year), ShadowToast.getTextOfLatestToast());

		fillCard(add, MC, "12", "39", "Moja");
		click(add, "btn_next");
		// The add screen finishes once the server accepts the card.
		assertTrue(waitFor(add::isFinishing, 10000));
		assertEquals(str(R.string.ef_card_add_successfull), ShadowToast.getTextOfLatestToast());
		// The add screen's result makes the login go on to payment, request code 2001.
		IntentForResult toPay = startedAfter(() -> back(toAdd, add, login));
		assertOpened(TallatiaApiPaymentActivity.class, 2001, toPay);
		Activity payment = start(toPay.intent);
		assertEquals("Moja", text(payment, "upaidapi_fragment_payment_textview_card_name"));
		// The 12990 from checkout shows as 129,90, with a non-breaking space before the currency.
		assertEquals(str(R.string.upaidapi_pay_cost) + "129,90\u00A0zł", text(payment, "upaidapi_fragment_payment_textview_amount"));
	}

	@Test
	public void freezeMoneyAgainWhenAlreadyFrozen() {
		String id = server.addCard(PHONE, MC, "12/39");
		Activity payment = toPayment();
		// The card is not frozen yet, so its icon in the list opens the freeze screen.
		Activity freeze = fromCardListIcon(payment, TallatiaApiCardFreezeActivity.class);

		// The CVC help button shows a dialog with the help text, and OK closes it.
		Dialog help = dialogAfter(() -> click(freeze, "upaidapi_fragment_cardfreeze_imagebutton_cvc"));
		assertEquals(str(R.string.upaidapi_cvc_dialog_text), ((TextView) help.findViewById(pl.tallatia.api.R.id.dialog_message)).getText().toString());
		help.findViewById(pl.tallatia.api.R.id.dialog_ok).performClick();
		// Two digits are refused as a CVC.
		type(freeze, "upaidapi_fragment_cardfreeze_edittext_cvc", "12");
		click(freeze, "upaidapi_fragment_cardfreeze_button_next");
		assertEquals(str(R.string.ef_card_freeze_enter_cvv), ShadowToast.getTextOfLatestToast());

		// meanwhile the card was frozen elsewhere (another phone of the same user)
		assertEquals(1, TallatiaApiEngine.getSoapEngine().freezeMoney(id, "123", false).getStatus());
		type(freeze, "upaidapi_fragment_cardfreeze_edittext_cvc", "123");
		// Freezing a card that is already frozen shows a dialog rather than a toast.
		Dialog frozen = dialogAfter(() -> click(freeze, "upaidapi_fragment_cardfreeze_button_next"));
		assertEquals(str(R.string.ef_card_freeze_dialog_title), ((TextView) frozen.findViewById(pl.tallatia.api.R.id.dialog_title)).getText().toString());
		// OK on that dialog goes to authorisation, request code 2004. The card is parcelled in the
		// card extra with its frozen flag set.
		IntentForResult toAuth = startedAfter(() -> frozen.findViewById(pl.tallatia.api.R.id.dialog_ok).performClick());
		assertOpened(TallatiaApiCardAuthActivity.class, 2004, toAuth);
		Card card = toAuth.intent.getParcelableExtra("card");
		assertEquals(id, card.getCardId());
		assertTrue(card.isFreezed());
	}

	@Test
	public void authoriseACardWithTheFrozenAmount() {
		String id = server.addCard(PHONE, MC, "12/39");
		Activity payment = toPayment();
		// The card is frozen before the list opens, so the list's icon leads to the authorisation
		// screen.
		assertEquals(1, TallatiaApiEngine.getSoapEngine().freezeMoney(id, "123", false).getStatus());
		IntentForResult[] opened = new IntentForResult[2];
		Activity list = openCardList(payment, opened);
		Activity auth = fromIcon(list, TallatiaApiCardAuthActivity.class, opened);

		type(auth, "upaidapi_fragment_cardauth_edittext_auth_code", "1");
		type(auth, "upaidapi_fragment_cardauth_edittext_mpin", "2468");
		type(auth, "upaidapi_fragment_cardauth_edittext_mpin_ack", "2469");
		click(auth, "upaidapi_fragment_cardauth_button_next");
		// The two mPIN fields must match before any request goes out.
		assertEquals("Wpisane mPINy różnią się", ShadowToast.getTextOfLatestToast());
		type(auth, "upaidapi_fragment_cardauth_edittext_mpin_ack", "2468");
		click(auth, "upaidapi_fragment_cardauth_button_next");
		// The server refuses the wrong code and the code field is emptied; waiting for the empty
		// field is what times the toast check.
		waitFor(() -> text(auth, "upaidapi_fragment_cardauth_edittext_auth_code").isEmpty(), 10000);
		assertEquals(str(R.string.resp_auth_bad_auth_code), ShadowToast.getTextOfLatestToast());

		// The right code is the amount the server froze on the card.
		type(auth, "upaidapi_fragment_cardauth_edittext_auth_code", String.valueOf(server.frozenAmountFor(id)));
		click(auth, "upaidapi_fragment_cardauth_button_next");
		assertTrue(waitFor(auth::isFinishing, 10000));
		assertEquals(str(R.string.resp_auth_ok), ShadowToast.getTextOfLatestToast());
		back(opened[1], auth, list);
		ListView cards = view(list, "lst_cards");
		// Once authorised, row 0's second line lists the card as both default and authorised.
		assertEquals(str(R.string.upaidapi_info_default) + ", " + str(R.string.upaidapi_info_authorized), texts(row(cards, 0)).get(1));
	}

	@Test
	public void payAndHandTheResultToTheShop() {
		server.addCard(PHONE, VISA, "12/39");
		Activity payment = toPayment();
		click(payment, "upaidapi_fragment_payment_button_pay");
		// Without a CVC, the pay button only shows a toast.
		assertEquals(str(R.string.upaidapi_pay_insert_cvc_mpin), ShadowToast.getTextOfLatestToast());
		type(payment, "upaidapi_fragment_payment_edittext_cvc", "123");
		click(payment, "upaidapi_fragment_payment_button_pay");
		// With a CVC given, the unticked regulations box is refused next. The host is asked in
		// neither case, as the final count of 4 shows.
		assertEquals(str(R.string.upaidapi_pay_accept_regulations), ShadowToast.getTextOfLatestToast());
		((CheckBox) view(payment, "upaidapi_fragment_payment_checkbox")).setChecked(true);
		// a Visa card: the host is asked first, and its "no" stops the payment
		visaAllowed = false;
		click(payment, "upaidapi_fragment_payment_button_pay");
		// The host was asked once, and its false answer stopped the payment.
		assertEquals(1, visaAsked);
		visaAllowed = true;

		// status 4 (wrong verification data) goes on to its substatus, here the CVC
		type(payment, "upaidapi_fragment_payment_edittext_cvc", "12a");
		// toastAfter gives the last toast, which is the substatus text; the general status-4 text
		// shown before it is checked on the next line.
		assertEquals(str(R.string.resp_substatus_error_cvc), toastAfter(() -> click(payment, "upaidapi_fragment_payment_button_pay")));
		assertTrue(ShadowToast.showedToast(str(R.string.resp_buy_group_wrong_verification_data)));
		// not paid: the stand-in's billing rejects it
		type(payment, "upaidapi_fragment_payment_edittext_cvc", "123");
		// The server does not yet mark the order as paid, so a valid payment is rejected and the
		// screen stays open.
		assertEquals(str(R.string.resp_buy_group_transaction_rejected),
				toastAfter(() -> click(payment, "upaidapi_fragment_payment_button_pay")));
		assertFalse(payment.isFinishing());

		server.setPaid(true);
		click(payment, "upaidapi_fragment_payment_button_pay");
		assertTrue(waitFor(payment::isFinishing, 10000));
		// One question for each press after the box was ticked: the refused one, the bad CVC, the
		// rejection and this payment, 4 in all.
		assertEquals(4, visaAsked);
		back(toPay, payment, login);
		// The payment's result closes the login with RESULT_OK, which is what the shop receives.
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void logOutClearsTheStoredCode() {
		server.addCard(PHONE, MC, "12/39");
		Activity payment = toPayment();
		// Logging in stored the SMS code.
		assertTrue(new StandardPrefs(login).getSmsToken() != null);
		shadowOf(payment).clickMenuItem(R.id.upaidapi_menu_logout);
		assertTrue(payment.isFinishing());
		back(toPay, payment, login);
		// Logout drops the code but keeps the phone, so the next login starts prefilled.
		assertNull(new StandardPrefs(login).getSmsToken());
		assertEquals(PHONE, new StandardPrefs(login).getPhone());
	}

	@Test
	public void masterCardInformationFromLoginAndFromTheShopDrawer() {
		login = checkout(12990);
		// The see-more link starts the information screen without a request code; startedAfter
		// finds the start on either Robolectric list.
		Intent fromLogin = startedAfter(() -> click(login, "upaidapi_fragment_login_textview_see_more")).intent;
		assertEquals(TallatiaApiMcmActivity.class.getName(), fromLogin.getComponent().getClassName());
		assertTrue(texts(start(fromLogin).getWindow().getDecorView()).contains(str(R.string.upaidapi_mcm_title)));

		// The shop screens need their own server. The finally block closes the screens and stops
		// that server even when an assertion fails.
		ShopServer shop = ShopServer.start();
		shop.pointAppAtMe();
		try {
			Activity home = launchToHome();
			ListView drawer = view(home, "left_drawer");
			// Row 5 of the shop's drawer opens the same information screen.
			Intent fromDrawer = startedAfter(() -> drawer.performItemClick(row(drawer, 5), 5, 5)).intent;
			assertEquals(TallatiaApiMcmActivity.class.getName(), fromDrawer.getComponent().getClassName());
			assertTrue(texts(start(fromDrawer).getWindow().getDecorView()).contains(str(R.string.upaidapi_mcm_text)));
		} finally {
			closeAll();
			shop.stop();
		}
	}

	@Test
	public void substatus5ShowsTheLimitOrMotoText() {
		String id = server.addCard(PHONE, MC, "12/39");
		// After disableMoto on this card, the refusal carries substatus 5, and the toast shows
		// that substatus's text.
		server.disableMoto(id);
		Activity payment = toPayment();
		type(payment, "upaidapi_fragment_payment_edittext_cvc", "123");
		((CheckBox) view(payment, "upaidapi_fragment_payment_checkbox")).setChecked(true);
		assertEquals(str(R.string.resp_substatus_limit_exceeded_or_disabled_moto),
				toastAfter(() -> click(payment, "upaidapi_fragment_payment_button_pay")));
	}

	@Test
	public void logoutBelowTheCardListReachesThePayment() {
		server.addCard(PHONE, MC, "12/39");
		Activity payment = toPayment();
		IntentForResult[] opened = new IntentForResult[2];
		Activity list = openCardList(payment, opened);
		Activity freeze = fromIcon(list, TallatiaApiCardFreezeActivity.class, opened);
		// Logout on a screen two levels above the payment sends result code 2010 down the chain.
		// The list finishes on receiving it and passes 2010 on to the payment.
		shadowOf(freeze).clickMenuItem(R.id.upaidapi_menu_logout);
		back(opened[1], freeze, list);
		assertTrue(list.isFinishing());
		assertEquals(2010, shadowOf(list).getResultCode());
		back(opened[0], list, payment);
		assertEquals(2010, shadowOf(payment).getResultCode());
	}

	@Test
	public void aCardUsedMeanwhileIsRefusedAfterPayingWithAnAllowedOne() {
		server.addCard(PHONE, MC, "12/39");
		String other = server.addCard(PHONE, "5105105105105100", "12/39");
		Activity payment = toPayment();
		type(payment, "upaidapi_fragment_payment_edittext_cvc", "123");
		((CheckBox) view(payment, "upaidapi_fragment_payment_checkbox")).setChecked(true);
		// The first card is refused because the server does not yet mark payments as paid.
		assertEquals(str(R.string.resp_buy_group_transaction_rejected),
				toastAfter(() -> click(payment, "upaidapi_fragment_payment_button_pay")));
		// meanwhile the other card paid elsewhere (used, not authorised); the list shows it as it
		// was until its reload comes, after the user picked it
		server.setPaid(true);
		// The other card is used for a purchase straight through the engine, as if it were paid
		// elsewhere.
		assertEquals(1, TallatiaApiEngine.getSoapEngine().buy(100, "ELSEWHERE", "", other, "123", "Sklep", true).getStatus());
		// Holding the AsyncTask executor keeps the list's reload from landing, so the row picked
		// next still shows the card as it was.
		PausedExecutorService held = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(held);
		IntentForResult toList = startedAfter(() -> click(payment, "upaidapi_fragment_payment_textview_card_name"));
		Activity list = start(toList.intent);
		ListView cards = view(list, "lst_cards");
		cards.performItemClick(row(cards, 1), 1, 1);
		// Only after the pick does the reload run, which gives the payment screen the card's new
		// state.
		held.runAll();
		back(toList, list, payment);
		assertEquals("MasterCard 5100", text(payment, "upaidapi_fragment_payment_textview_card_name"));
		click(payment, "upaidapi_fragment_payment_button_pay");
		// The payment screen refuses the used, unauthorised card on its own. The pay button shows
		// no progress, so no purchase was sent.
		assertEquals(str(R.string.upaidapi_card_used_not_auth), ShadowToast.getTextOfLatestToast());
		assertFalse("the purchase was sent", ((ProgressButton) view(payment, "upaidapi_fragment_payment_button_pay")).isProgressVisible());
	}

	@Test
	public void leavingAScreenBeforeItsAnswerCrashesNothing() {
		server.addCard(PHONE, MC, "12/39");
		Activity payment = toPayment();
		// The intents for add, freeze and the account form are captured here and started later,
		// one for each held request.
		Activity list = openCardList(payment, new IntentForResult[2]);
		Intent add = startedAfter(() -> click(list, "btn_add_card")).intent;
		// The card is not frozen, so row 0's icon gives the freeze screen's intent.
		Intent freeze = startedAfter(() -> row(view(list, "lst_cards"), 0).findViewById(pl.tallatia.api.R.id.button_auth_card).performClick()).intent;
		// The unknown number makes next open the account form, and its intent is kept for later.
		type(login, "upaidapi_fragment_login_edittext_phone", "600700800");
		Intent form = startedAfter(() -> click(login, "upaidapi_fragment_login_progressbutton_next")).intent;

		// pay, freeze, add, the e-mail check, the login's check: each screen left while it waits
		type(payment, "upaidapi_fragment_payment_edittext_cvc", "123");
		((CheckBox) view(payment, "upaidapi_fragment_payment_checkbox")).setChecked(true);
		// Each press's request is held until its screens are closed; the test passes if none of
		// the late answers crashes.
		leaveBeforeTheAnswer(() -> click(payment, "upaidapi_fragment_payment_button_pay"));
		Activity freezing = start(freeze);
		type(freezing, "upaidapi_fragment_cardfreeze_edittext_cvc", "123");
		leaveBeforeTheAnswer(() -> click(freezing, "upaidapi_fragment_cardfreeze_button_next"));
		Activity adding = start(add);
		fillCard(adding, VISA, "12", "39", "Druga");
		leaveBeforeTheAnswer(() -> click(adding, "btn_next"));
		Activity data = start(form);
		type(data, "etName", "Anna");
		type(data, "etSurname", "Nowak");
		type(data, "etEmail", "anna@nowak.pl");
		((CheckBox) view(data, "cb_accept_processing_personal_info")).setChecked(true);
		leaveBeforeTheAnswer(() -> click(data, "btn_next"));
		// A fresh checkout with the stored phone, so next sends the login's check, the last held
		// request.
		Activity again = checkout(5000);
		leaveBeforeTheAnswer(() -> click(again, "upaidapi_fragment_login_progressbutton_next"));
	}

	@Test
	public void leavingTheLoginWhileTheTestEnvironmentFetchesTheCode() throws IOException {
		// Passes true where checkout passes false, with the same host. The login then fetches the
		// SMS code from the address set below.
		login = start(new TallatiaApiPayment(RuntimeEnvironment.getApplication(), true, 76, "Euroflorist", "Euroflorist", host)
				.getInitializePaymentIntent("ORDER-7", 12990));
		Dialog code;
		// the code download (test environment) is answered only after the user has left
		try (ServerSocket late = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Set before next is pressed, so the code download goes to this socket.
			System.setProperty("beta.payments.example", "http://127.0.0.1:" + late.getLocalPort());
			type(login, "upaidapi_fragment_login_edittext_phone", "500 100 200");
			code = dialogAfter(() -> click(login, "upaidapi_fragment_login_progressbutton_next"));
			// All screens are closed before the request is even accepted, so the answer arrives
			// after the user has left.
			closeAll();
			// If no request comes within 10 s, accept throws and the test fails.
			late.setSoTimeout(10000);
			try (Socket s = late.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
				// Reads and discards the request line and headers, up to the blank line that ends
				// them.
				while (!request.readLine().isEmpty()) {
				}
				// A minimal HTTP/1.0 reply whose body is the code. Closing the socket at the end
				// of the try marks the end of the body.
				s.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n" + server.lastCodeFor(PHONE)).getBytes(StandardCharsets.US_ASCII));
			}
		}
		EditText field = (EditText) ((ViewGroup) code.findViewById(pl.tallatia.api.R.id.dialog_scroll)).getChildAt(0);
		// The dialog that was open still gets the code in its field, although its screen was
		// closed.
		assertEquals(server.lastCodeFor(PHONE), waitFor(() -> field.getText().length() > 0 ? field.getText().toString() : null, 10000));
	}

	// ------------------------------------------------------------------ driving the screens

	private final TallatiaApiPaymentInterface host = new TallatiaApiPaymentInterface() {
		@Override
		public boolean onVisaPaySelected(Context context) {
			visaAsked++;
			return visaAllowed;
		}
	};

	/**
	 * The payment start that toPayment records, kept so a test can hand the payment's result back
	 * to the login.
	 */
	private IntentForResult toPay;

	/** The shop's checkout: the call FragmentPaySummary.startPayment makes, then its intent. */
	private Activity checkout(int amount) {
		// Each checkout builds its own TallatiaApiPayment with the shared host, so visaAsked
		// counts across every payment in a test.
		TallatiaApiPayment payment = new TallatiaApiPayment(RuntimeEnvironment.getApplication(), false, 76,
				"Euroflorist", "Euroflorist", host);
		// The item id is always ORDER-7, and the payment intent's extras are checked against it.
		return start(payment.getInitializePaymentIntent("ORDER-7", amount));
	}

	/** Phone typed, SMS code (as the stand-in sent it) typed into the dialog; what opens next. */
	private IntentForResult logIn() {
		type(login, "upaidapi_fragment_login_edittext_phone", "500 100 200");
		Dialog code = dialogAfter(() -> click(login, "upaidapi_fragment_login_progressbutton_next"));
		// Returns whatever the correct code opens, payment or card add.
		return startedAfter(() -> enterCode(code, server.lastCodeFor(PHONE)));
	}

	private Activity toPayment() {
		login = checkout(12990);
		toPay = logIn();
		// Holds only when the account has a card; with none, the login goes to card add instead.
		assertOpened(TallatiaApiPaymentActivity.class, 2001, toPay);
		return start(toPay.intent);
	}

	/** The card list from the payment screen, once it has shown the cards it reloads on opening. */
	private Activity openCardList(Activity payment, IntentForResult[] opened) {
		opened[0] = startedAfter(() -> click(payment, "upaidapi_fragment_payment_textview_card_name"));
		assertOpened(TallatiaApiCardListActivity.class, 2002, opened[0]);
		// The list held before opening. The reload replaces it, so waiting for a different object
		// detects that the reload happened.
		List<Card> cached = TallatiaApiEngine.getUserCards();
		Activity list = start(opened[0].intent);
		waitFor(() -> TallatiaApiEngine.getUserCards() != cached, 10000);
		return list;
	}

	private Activity fromIcon(Activity list, Class<?> screen, IntentForResult[] opened) {
		ListView cards = view(list, "lst_cards");
		// row() builds a fresh view for position 0. Its icon button starts either freeze or
		// authorisation, depending on the card's state.
		opened[1] = startedAfter(() -> row(cards, 0).findViewById(pl.tallatia.api.R.id.button_auth_card).performClick());
		assertOpened(screen, 2004, opened[1]);
		return start(opened[1].intent);
	}

	private Activity fromCardListIcon(Activity payment, Class<?> screen) {
		IntentForResult[] opened = new IntentForResult[2];
		return fromIcon(openCardList(payment, opened), screen, opened);
	}

	/**
	 * Holds the request that press starts, leaves the screens (as back does) and only then lets
	 * the answer come to them.
	 */
	private static void leaveBeforeTheAnswer(Runnable press) {
		PausedExecutorService held = new PausedExecutorService();
		// Tasks started from here on go into held and do not run until runAll.
		ShadowPausedAsyncTask.overrideExecutor(held);
		press.run();
		closeAll();
		// A count above zero proves that press really started a request.
		assertTrue(held.runAll() > 0);
		// Delivers what the answers posted to the closed screens.
		shadowOf(Looper.getMainLooper()).idle();
		// Restores the normal executor for later steps.
		ShadowPausedAsyncTask.overrideExecutor(null);
	}

	private static void enterCode(Dialog dialog, String code) {
		((EditText) ((ViewGroup) dialog.findViewById(pl.tallatia.api.R.id.dialog_scroll)).getChildAt(0)).setText(code);
		dialog.findViewById(pl.tallatia.api.R.id.dialog_ok).performClick();
	}

	private static void fillCard(Activity add, String number, String month, String year, String name) {
		type(add, "edt_card_number", number);
		type(add, "edt_month", month);
		type(add, "edt_year", year);
		type(add, "edt_card_name", name);
	}

	/** Waits for the child to finish and hands its result to the parent, as Android would. */
	private static void back(IntentForResult opened, Activity child, Activity parent) {
		assertTrue(waitFor(child::isFinishing, 10000));
		// Feeds the child's result code and intent to the parent under the request the child was
		// started with, then runs what that posts.
		shadowOf(parent).receiveResult(opened.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the action and returns the activity it started (for a result or not). */
	private static IntentForResult startedAfter(Runnable action) {
		// Clearing first keeps a start from an earlier step from being taken for this one.
		forgetStarted();
		action.run();
		IntentForResult next = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult(), 10000);
		assertTrue("nothing was started", next != null);
		// Clearing again afterwards matters because a start sits on both lists, and the copy left
		// on the other list would be returned by the next call.
		forgetStarted();
		return next;
	}

	/** Drops what was started so far (each start is on both of Robolectric's lists). */
	private static void forgetStarted() {
		// Each get removes one entry, so these loops empty both lists.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult() != null) {
		}
	}

	/** Runs the action and returns the text of the last toast it shows. */
	private static String toastAfter(Runnable action) {
		int before = ShadowToast.shownToastCount();
		action.run();
		waitFor(() -> ShadowToast.shownToastCount() > before, 10000);
		// Gives null when no new toast came within 10 s, so a missing toast fails the equality
		// check instead of returning an old toast.
		return ShadowToast.shownToastCount() > before ? ShadowToast.getTextOfLatestToast() : null;
	}

	private static Dialog dialogAfter(Runnable action) {
		// The dialog showing before the action, so that it is not returned again.
		Dialog before = ShadowDialog.getLatestDialog();
		action.run();
		return waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Only a newer dialog that is showing counts.
			return d != null && d != before && d.isShowing() ? d : null;
		}, 10000);
	}

	private static void assertOpened(Class<?> screen, int requestCode, IntentForResult opened) {
		assertEquals(screen.getName(), opened.intent.getComponent().getClassName());
		// A request made from a support fragment carries the fragment's index above the low 16
		// bits, so only those low bits are compared with the expected code.
		assertEquals(requestCode, opened.requestCode & 0xffff);
	}

	private static android.view.View row(ListView cards, int position) {
		// getView with no view to reuse builds a new row on each call, so clicks go to that row
		// and not to a view on screen.
		return cards.getAdapter().getView(position, null, cards);
	}

	private static void type(Activity activity, String id, String text) {
		((EditText) view(activity, id)).setText(text);
	}

	private static void click(Activity activity, String id) {
		view(activity, id).performClick();
	}

	private static String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	private static String str(int id) {
		// Reads strings from the application's resources, so the assertions follow the app's own
		// texts.
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
