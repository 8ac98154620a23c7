/*
 * Runs the library's tasks end to end against a PaymentServer started for each test. setUp adds a
 * user, initialises TallatiaApiEngine and then runs the check task followed by login, so each test
 * starts with a logged-in session. run() from TaskCallbacks returns the name of the listener
 * callback the task reached and leaves its payload in arg. runRaw covers tasks that report through
 * onTaskEnd with the raw response. Some calls go straight to SoapEngine methods where no task
 * exists. tearDown calls closeAll before stopping the server.
 */
package pl.tallatia.soap.task;

import android.os.AsyncTask;
import android.os.Parcel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import pl.tallatia.api.soap.Address;
import pl.tallatia.api.soap.BarcodeSoapEngineResponse;
import pl.tallatia.api.soap.BillByIbanSoapEngineResponse;
import pl.tallatia.api.soap.BuySoapEngineResponse;
import pl.tallatia.api.soap.CallpayInitializePaymentSoapEngineResponse;
import pl.tallatia.api.soap.Card;
import pl.tallatia.api.soap.GetProvisionSoapEngineResponse;
import pl.tallatia.api.soap.MasterPassInitializePaymentSoapEngineResponse;
import pl.tallatia.api.soap.PendingTransaction;
import pl.tallatia.api.soap.ShippingsListSoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.api.soap.TransactionsListSoapEngineResponse.Transaction;
import pl.tallatia.soap.data.SoapEditProfileData;
import pl.tallatia.soap.data.SoapLoginData;
import pl.tallatia.soap.data.result.TallatiaApiShowProfileResult;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.SoapAcceptPendingTransactionListener;
import pl.tallatia.soap.listener.SoapCancelPendingTransactionListener;
import pl.tallatia.soap.listener.SoapCardsDefaultListener;
import pl.tallatia.soap.listener.SoapCardsEditListener;
import pl.tallatia.soap.listener.SoapCardsListListener;
import pl.tallatia.soap.listener.SoapCardsRemoveListener;
import pl.tallatia.soap.listener.SoapChangeLimitListener;
import pl.tallatia.soap.listener.SoapCheckListener;
import pl.tallatia.soap.listener.SoapEditProfileListener;
import pl.tallatia.soap.listener.SoapGetPendingTransactionsListener;
import pl.tallatia.soap.listener.SoapLoginListener;
import pl.tallatia.soap.listener.SoapShippingsListListener;
import pl.tallatia.soap.listener.SoapShowProfileListener;
import pl.tallatia.soap.listener.SoapTaskListener;
import pl.tallatia.soap.listener.SoapTransactionsListListener;
import standin.PaymentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.StartApp.closeAll;

/**
 * A host app that set up TallatiaApiEngine and logged in runs the library's tasks with its
 * listeners (or calls the SoapEngine where no task exists), against the payment stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SoapLibraryCallsTest extends TaskCallbacks {

	private static final String PHONE = "48500100200";
	private static final String MC = "5555555555554444";
	private static final String VISA = "4111111111111111";

	private PaymentServer server;
	private SoapEngine engine;

	@Before
	public void setUp() {
		// A new server per test keeps users, cards and transactions from one test out of the next.
		server = PaymentServer.start();
		server.pointAppAtMe();
		server.addUser(PHONE, "Jan", "Kowalski", "jan@example.com");
		TallatiaApiEngine.initializeTallatiaSoapEngine(RuntimeEnvironment.getApplication(), false,
				SoapEngine.ACCESS.SDK, "Android", "76", "Euroflorist", "Shop", "1.0");
		// The engine is read only after initialisation, and the direct SoapEngine calls below use
		// it.
		engine = TallatiaApiEngine.getSoapEngine();
		// The check must report an existing user. Login then uses the last code the server
		// recorded for the phone, read after the check has run.
		assertEquals("onStatusUserExists", run(new SoapCheckTask(listener(SoapCheckListener.class), PHONE)));
		assertEquals("onStatusOk", run(new SoapLoginTask(listener(SoapLoginListener.class),
				new SoapLoginData(PHONE, server.lastCodeFor(PHONE)))));
	}

	@After
	public void tearDown() {
		// closeAll runs while the server is still up; the server is stopped last.
		closeAll();
		server.stop();
	}

	@Test
	public void editSetDefaultAndRemoveACard() {
		// addCard returns the server's card id, which the card tasks take.
		String mc = server.addCard(PHONE, MC, "12/39");
		String visa = server.addCard(PHONE, VISA, "10/38");
		// Month 3 and year 2040 come back from the list as "03/40": month zero-padded, year cut to
		// two digits.
		assertEquals("onStatusOk", run(new SoapCardsEditTask(listener(SoapCardsEditListener.class), visa, "Firmowa", 3, 2040, null)));
		// Making the second card default moves it to the front of the list.
		assertEquals("onStatusOk", run(new SoapCardsDefaultTask(listener(SoapCardsDefaultListener.class), visa)));
		List<Card> cards = cards();
		assertEquals(visa, cards.get(0).getCardId());
		assertTrue(cards.get(0).isDefaultCard());
		assertEquals("Firmowa", cards.get(0).getCardName());
		assertEquals("03/40", cards.get(0).getExpirationDate());

		// Removing the default card leaves the other card alone, and it becomes the default.
		assertEquals("onStatusOk", run(new SoapCardsRemoveTask(listener(SoapCardsRemoveListener.class), visa)));
		cards = cards();
		assertEquals(1, cards.size());
		assertEquals(mc, cards.get(0).getCardId());
		assertTrue(cards.get(0).isDefaultCard());
	}

	@Test
	public void showAndEditTheProfileAndChangeTheLimit() {
		// Values come from addUser. The limit is read as a String, and the street is an empty
		// string before any edit.
		TallatiaApiShowProfileResult p = profile();
		assertEquals(PHONE, p.getPhone());
		assertEquals("jan@example.com", p.getEmail());
		assertEquals("Jan", p.getFirstName());
		assertEquals("Kowalski", p.getLastName());
		assertEquals("500000", p.getLimit());
		assertEquals("", p.getStreet());

		assertEquals("onStatusOk", run(new SoapEditProfileTask(listener(SoapEditProfileListener.class),
				new SoapEditProfileData(PHONE, "jan.k@example.com", "Jan", "Kowalski-Nowak", "Kwiatowa 5/2", "Kraków", "30-001"))));
		// The limit is sent as the int 20000 and read back as the String "20000".
		assertEquals("onStatusOk", run(new SoapChangeLimitTask(listener(SoapChangeLimitListener.class), 20000)));
		p = profile();
		assertEquals("jan.k@example.com", p.getEmail());
		assertEquals("Kowalski-Nowak", p.getLastName());
		assertEquals("Kwiatowa 5/2", p.getStreet());
		assertEquals("Kraków", p.getCity());
		assertEquals("30-001", p.getZipCode());
		assertEquals("20000", p.getLimit());
	}

	@Test
	public void transactionsListPagesThroughTheUsersPayments() {
		server.setPaid(true);
		assertEquals(1, buy(4500, "ORDER-1", server.addCard(PHONE, MC, "12/39")).getStatus());
		assertEquals(1, buy(1200, "ORDER-2", server.addCard(PHONE, VISA, "10/38")).getStatus());

		// The newest payment comes first: ORDER-2 (1200) before ORDER-1 (4500). The item id is
		// read back as the product name.
		assertEquals("onStatusOk", run(new SoapTransactionsListTask(listener(SoapTransactionsListListener.class), null, 0, 10)));
		@SuppressWarnings("unchecked")
		List<Transaction> list = (List<Transaction>) arg;
		assertEquals(2, list.size());
		assertEquals(1200, list.get(0).getAmount());
		assertEquals("ORDER-2", list.get(0).getRelatedData().getProductName());
		assertEquals(4500, list.get(1).getAmount());
		// With two payments, a start of 1 yields one item and a start of 2 none. So this argument
		// acts as an offset into the list, not a page number.
		assertEquals("onStatusOk", run(new SoapTransactionsListTask(listener(SoapTransactionsListListener.class), null, 1, 10)));
		assertEquals(1, ((List<?>) arg).size());
		// An exhausted list reaches onStatusListEmpty instead of onStatusOk with an empty list.
		assertEquals("onStatusListEmpty", run(new SoapTransactionsListTask(listener(SoapTransactionsListListener.class), null, 2, 10)));
	}

	@Test
	public void getAcceptAndCancelPendingTransactions() throws Exception {
		server.addCard(PHONE, MC, "12/39");
		String roses = server.addPendingTransaction(PHONE, 4500, "Bukiet róż", "shop");
		// The extra trailing argument restricts this payment to the card type "visa".
		String note = server.addPendingTransaction(PHONE, 1200, "Kartka", "shop", "visa");
		assertEquals("onStatusOk", run(new SoapGetPendingTransactionsTask(listener(SoapGetPendingTransactionsListener.class))));
		@SuppressWarnings("unchecked")
		List<PendingTransaction> pending = (List<PendingTransaction>) arg;
		assertEquals(2, pending.size());
		// Pending payments come back in the order they were added.
		assertEquals(roses, pending.get(0).getId());
		assertEquals(4500, pending.get(0).getAmount());
		assertEquals("Bukiet róż", pending.get(0).getDesc());
		assertEquals("visa", pending.get(1).getCardTypes().getString(0));
		// handed on to another screen, as a host does: parcelled with its card types
		Parcel parcel = Parcel.obtain();
		// PendingTransaction must be Serializable together with its card types for it to be read
		// back below.
		parcel.writeSerializable(pending.get(1));
		parcel.setDataPosition(0);
		assertEquals("visa", ((PendingTransaction) parcel.readSerializable()).getCardTypes().getString(0));

		server.setPaid(true);
		// Accepting needs the paid flag set above. Once one payment is accepted and the other
		// cancelled, the list reports no pending transactions.
		assertEquals("onStatusOk", run(new SoapAcceptPendingTransactionTask(listener(SoapAcceptPendingTransactionListener.class), roses, "123", null, null)));
		assertEquals("onStatusOk", run(new SoapCancelPendingTransactionTask(listener(SoapCancelPendingTransactionListener.class), note)));
		assertEquals("onStatusNoPendingTransactions", run(new SoapGetPendingTransactionsTask(listener(SoapGetPendingTransactionsListener.class))));
	}

	@Test
	public void shippingAddressesComeFromTheProfile() {
		// While the profile has no address, the shipping list ends in onStatusError.
		assertEquals("onStatusError", run(new SoapShippingsListTask(listener(SoapShippingsListListener.class))));
		assertEquals("onStatusOk", run(new SoapEditProfileTask(listener(SoapEditProfileListener.class),
				new SoapEditProfileData(PHONE, "jan@example.com", "Jan", "Kowalski", "Kwiatowa 5/2", "Kraków", "30-001"))));
		assertEquals("onStatusOk", run(new SoapShippingsListTask(listener(SoapShippingsListListener.class))));
		@SuppressWarnings("unchecked")
		Address a = ((List<Address>) arg).get(0);
		assertEquals("Kwiatowa", a.getStreet());
		assertEquals("5", a.getNumber());
		assertEquals("2", a.getApartment());
		assertEquals("Kraków", a.getCity());
		assertEquals("30-001", a.getZipcode());
		assertEquals("PL", a.getCountryCode());
	}

	@Test
	public void partnersShowcaseListsThePartnersNotTheShippingAddresses() {
		server.addShowcasePartner("Rynek Główny", "1", "Kraków", "31-042");
		// This is a synchronous engine call. It returns the partners added to the showcase, not
		// the profile's shipping addresses.
		ShippingsListSoapEngineResponse showcase = engine.getPartnersShowcase();
		assertEquals(1, showcase.getStatus());
		assertEquals(1, showcase.getAddresses().size());
		assertEquals("Rynek Główny", showcase.getAddresses().get(0).getStreet());
		assertEquals("31-042", showcase.getAddresses().get(0).getZipcode());
	}

	@Test
	public void singleBuyProvisionMasterPassAndDeviceToken() {
		String card = server.addCard(PHONE, MC, "12/39");
		// The same order and card give status 2 with substatus 3 while unpaid, and 1 with 0 once
		// paid.
		BuySoapEngineResponse unpaid = buy(4500, "ORDER-1", card);
		assertEquals(2, unpaid.getStatus());
		assertEquals(3, unpaid.getSubstatus());
		server.setPaid(true);
		BuySoapEngineResponse paid = buy(4500, "ORDER-1", card);
		assertEquals(1, paid.getStatus());
		assertEquals(0, paid.getSubstatus());

		// An amount of "25000" on this card yields a provision of 250, one hundredth of the
		// amount, and the card is not flagged as bad.
		GetProvisionSoapEngineResponse provision = (GetProvisionSoapEngineResponse) runRaw(
				new SoapGetProvisionTask(engine, listener(SoapTaskListener.class), "25000", card, 2));
		assertEquals(1, provision.getStatus());
		assertEquals(250, provision.getProvision());
		assertFalse(provision.isBadCard());

		MasterPassInitializePaymentSoapEngineResponse mp = (MasterPassInitializePaymentSoapEngineResponse) runRaw(
				new SoapMasterPassInitializePaymentTask(engine, listener(SoapTaskListener.class), "Bukiet", 2, 4500, "http://img.example/b.jpg"));
		assertEquals(1, mp.getStatus());
		// The authorisation URL points back at this server, and the only card added is the one
		// reported.
		assertTrue(mp.getAuthorizationUrl().startsWith(server.baseUrl() + "/masterpass/authorize/"));
		assertEquals(card, mp.getCardId());

		// The task takes no token argument, so the token must be set on the engine before the task
		// runs.
		engine.setDeviceToken("device-token-1");
		assertEquals(1, runRaw(new SoapSetDeviceTokenTask(engine, listener(SoapTaskListener.class))).getStatus());
	}

	@Test
	public void billsByBarcodeAndIbanAndCallPay() {
		// addBill returns the number the barcode lookup reports back as its ctn.
		int gas = server.addBill("590123412345", 12345, "Rachunek za gaz", "Gazownia");
		BarcodeSoapEngineResponse bill = engine.sendBillByBarcode("590123412345");
		assertEquals(1, bill.getStatus());
		assertEquals(12345, bill.getAmount());
		assertEquals("Rachunek za gaz", bill.getProductName());
		assertEquals("Gazownia", bill.getServiceProviderName());
		assertEquals(gas, bill.getCtn());

		// The two account numbers differ only in their last digit; the first gets status 1 and the
		// second status 2.
		assertEquals(1, engine.sendBillCheckIban("PL61 1090 1014 0000 0712 1981 2874").getStatus());
		assertEquals(2, engine.sendBillCheckIban("PL61 1090 1014 0000 0712 1981 2875").getStatus());
		BillByIbanSoapEngineResponse transfer = engine.sendBillByIban("61109010140000071219812874", "Czynsz", 80000,
				"Spółdzielnia", "Długa", "7", "", "00-001", "Warszawa", "Jan", "Kowalski", "", "", "", "", "");
		assertEquals(1, transfer.getStatus());
		// The transfer gets a ctn larger than the bill's added earlier.
		assertTrue(transfer.getCtn() > gas);

		// Call pay starts from the bill's ctn as text and reports the bill's amount with a
		// three-digit CVC2 code.
		CallpayInitializePaymentSoapEngineResponse callPay = engine.sendCallpayPaymentInitialize(Integer.toString(gas));
		assertEquals(1, callPay.getStatus());
		assertEquals(12345, callPay.getAmount());
		assertEquals(CallpayInitializePaymentSoapEngineResponse.SECURITY_CODE_TYPES.CVC2, callPay.getSecurityCodeType());
		assertEquals(3, callPay.getSecurityCodeValueLength());
	}

	@Test
	public void noReplyIsAnUnexpectedErrorNotAnEmptyList() {
		// With the server gone, both list tasks reach onUnexpectedError, not their empty-list
		// callbacks.
		server.stop();
		assertEquals("onUnexpectedError", run(new SoapTransactionsListTask(listener(SoapTransactionsListListener.class), null, 0, 10)));
		assertEquals("onUnexpectedError", run(new SoapGetPendingTransactionsTask(listener(SoapGetPendingTransactionsListener.class))));
	}

	// ------------------------------------------------------------------ helpers



	/** The same for the tasks that hand their listener the raw response. */
	private SoapEngineResponse runRaw(AsyncTask<Void, ?, ?> task) {
		// These tasks report only through onTaskEnd, so the raw response is taken from arg.
		assertEquals("onTaskEnd", run(task));
		return (SoapEngineResponse) arg;
	}

	private BuySoapEngineResponse buy(int amount, String itemId, String cardId) {
		return (BuySoapEngineResponse) runRaw(new SoapBuyTask(listener(SoapTaskListener.class), amount, itemId, "",
				cardId, "123", "", false));
	}

	@SuppressWarnings("unchecked")
	private List<Card> cards() {
		// Both helpers assert success first, so a failing call stops the test here rather than at
		// a cast.
		assertEquals("onStatusOk", run(new SoapCardsListTask(listener(SoapCardsListListener.class))));
		return (List<Card>) arg;
	}

	private TallatiaApiShowProfileResult profile() {
		assertEquals("onStatusOk", run(new SoapShowProfileTask(listener(SoapShowProfileListener.class))));
		return (TallatiaApiShowProfileResult) arg;
	}
}
