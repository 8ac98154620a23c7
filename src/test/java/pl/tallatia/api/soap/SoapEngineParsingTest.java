/*
 * Runs the SoapEngine against a local HttpServer. The server reads the operation name from each
 * request's SOAP body, records it, and answers with queued XML fields wrapped in a SOAP envelope.
 * Each test queues replies, calls engine methods and checks both the parsed response and the order
 * of operations sent. Login is answered inside the handler with status 1 and a token numbered by
 * the request count, so it needs no queue. The server and the system property are created before
 * each test and removed after it.
 */
package pl.tallatia.api.soap;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.tallatia.api.soap.TransactionsListSoapEngineResponse.RelatedData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The SoapEngine's reading of replies and its session rules. The replies are written here to
 * reach the cases the payment stand-in never sends (split provisions, HTML entities in names,
 * absent optional fields, a second status 5); login always answers status 1.
 */
@RunWith(RobolectricTestRunner.class)
public class SoapEngineParsingTest {

	/**
	 * Captures the first element name after Body>, dropping any namespace prefix, so a body
	 * starting with <ns:buy gives buy.
	 */
	private static final Pattern OPERATION = Pattern.compile("Body>\\s*<(?:\\w+:)?(\\w+)");

	private HttpServer endpoint;
	/** The fields each operation answers with, in turn (the last one is repeated). */
	private final Map<String, Deque<String>> replies = new ConcurrentHashMap<String, Deque<String>>();
	/** The operations the engine sent, in order. */
	private final List<String> sent = new CopyOnWriteArrayList<String>();
	private SoapEngine engine;

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system pick a free loopback port; the real port is read back when the
		// URL is built.
		endpoint = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		endpoint.createContext("/", ex -> {
			Matcher m = OPERATION.matcher(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// A body the pattern does not match is recorded under an empty name.
			String op = m.find() ? m.group(1) : "";
			sent.add(op);
			Deque<String> q = replies.get(op);
			// Other operations consume their queue until one entry remains, which then answers
			// every later call: with replies A and B, the calls get A, B, B, B.
			String fields = op.equals("login") ? "<status>1</status><token>t" + sent.size() + "</token>"
					: q.size() > 1 ? q.poll() : q.peek();
			byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv="
					+ "\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><" + op + "Response>" + fields + "</"
					+ op + "Response></soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			// The exact body length is sent, so the client reads a fixed-size body.
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		endpoint.start();
		// The property is set to the server's URL before the engine is constructed, and cleared in
		// tearDown so it does not carry into other tests.
		System.setProperty("payments.example", "http://127.0.0.1:" + endpoint.getAddress().getPort());
		// Phone and SMS code are set right after construction, before any call.
		engine = new SoapEngine(false, SoapEngine.ACCESS.SDK, "Android", "76", "Euroflorist", "Shop", "1.0");
		engine.setPhone("48500100200");
		engine.setSmsToken("123456");
	}

	@After
	public void tearDown() {
		endpoint.stop(0);
		System.clearProperty("payments.example");
	}

	private void reply(String op, String... fields) {
		replies.put(op, new ArrayDeque<String>(Arrays.asList(fields)));
	}

	@Test
	public void provisionGivenInPartsIsSummed() {
		// The provision comes as a comma-separated list that the engine adds up: 150 + 25 gives
		// 175.
		reply("billGetProvision", "<status>1</status><provision>150,25</provision><badCard>true</badCard>");
		GetProvisionSoapEngineResponse r = engine.sendBillGetProvision("25000", "7", 2);
		assertEquals(175, r.getProvision());
		assertTrue(r.isBadCard());
	}

	@Test
	public void transactionNamesAreHtmlDecodedAndAbsentRelatedFieldsDefault() {
		// The names are escaped twice. The XML parser turns &amp; into &, which leaves HTML
		// entities that the engine decodes into the plain text asserted below.
		reply("transactionsList", "<status>1</status><transactions>"
				+ transaction("<product_name>R&amp;oacute;&amp;#380;e &amp;amp; tulipany</product_name>"
						+ "<service_provider_name>Kwiaciarnia &amp;quot;Bukiet&amp;quot;</service_provider_name>"
						+ "<amount>4500</amount><barcode>590123412345</barcode>")
				+ transaction("<barcode>590123412346</barcode>") + "</transactions>");
		List<TransactionsListSoapEngineResponse.Transaction> list = engine.transactionsList(null, 0, 10).getTransactions();
		RelatedData named = list.get(0).getRelatedData();
		assertEquals("Róże & tulipany", named.getProductName());
		assertEquals("Kwiaciarnia \"Bukiet\"", named.getServiceProviderName());
		assertEquals(4500, named.getAmount());
		// The second transaction has only a barcode. Its missing name fields fall back to fixed
		// texts and its amount to 0.
		RelatedData bare = list.get(1).getRelatedData();
		assertEquals("-", bare.getProductName());
		assertEquals("brak nazwy", bare.getServiceProviderName());
		assertEquals(0, bare.getAmount());
		assertEquals("590123412346", bare.getBarcode());
	}

	@Test
	public void absentOptionalFieldsKeepTheirDefaults() {
		reply("buy", "<status>1</status>");
		// A reply without a substatus leaves it at -1.
		assertEquals(-1, engine.buy(4500, "ORDER-1", "", "7", "123", "", false).getSubstatus());

		reply("showProfile", "<status>1</status><profileData><phone>48500100200</phone><email>jan@example.com</email>"
				+ "<first_name>Jan</first_name><last_name>Kowalski</last_name><limit>500000</limit>"
				+ "<address><city>Kraków</city></address></profileData>");
		ShowProfileSoapEngineResponse profile = engine.showProfile();
		assertEquals(1, profile.getStatus());
		// Address parts absent from the profile read as empty strings, while the city that is
		// present is kept.
		assertEquals("", profile.getStreet());
		assertEquals("Kraków", profile.getCity());
		assertEquals("", profile.getZipCode());

		reply("billByBarcode", "<status>1</status><amount>12345</amount><can_zero>false</can_zero>"
				+ "<is_amount_editable>TRUE</is_amount_editable><product_name>Gaz</product_name>"
				+ "<service_provider_name>Gazownia</service_provider_name><total_amount>12345</total_amount>"
				+ "<price_vat_percentage>brak</price_vat_percentage><service_id>3</service_id><ctn>1001</ctn>");
		BarcodeSoapEngineResponse bill = engine.sendBillByBarcode("590123412345");
		assertEquals(1001, bill.getCtn());
		assertTrue(bill.isAmountEditable());
		// TRUE in capitals is still read as true, and the non-numeric VAT value reads as 0.
		assertEquals(0, bill.getPriceVatPercentage());

		reply("getPendingTransactions", "<status>1</status><transactions><transaction><id>9</id><amount>1200</amount>"
				+ "<status>0</status><transaction_id>P9</transaction_id><created>2024-05-06 10:00:00</created>"
				+ "<description>Kartka</description><channel>shop</channel><currency>PLN</currency></transaction></transactions>");
		List<PendingTransaction> pending = engine.getPendingTransactions().getPendingTransactions();
		assertEquals("9", pending.get(0).getId());
		// Fields absent from a pending transaction, such as the card types, stay null rather than
		// empty.
		assertNull(pending.get(0).getCardTypes());
	}

	@Test
	public void status5LogsInAgainAndRetriesOnce() {
		reply("changeLimit", "<status>5</status>");
		// Status 5 makes the engine log in and repeat the call once. The second 5 is returned as
		// it is, not retried again. The sent list also shows a login before the first call.
		assertEquals(5, engine.changeLimit(20000).getStatus());
		assertEquals(Arrays.asList("login", "changeLimit", "login", "changeLimit"), sent);

		// the pending payments have no expiry check before the call: only the answer 5 logs in
		sent.clear();
		engine.setTokenLastUsageTime(0);
		// The queue answers 5 and then 0, so the retry after the new login receives 0.
		reply("getPendingTransactions", "<status>5</status>", "<status>0</status>");
		assertEquals(0, engine.getPendingTransactions().getStatus());
		assertEquals(Arrays.asList("getPendingTransactions", "login", "getPendingTransactions"), sent);

		// an answer 5 to the MasterPass start carries neither the url nor the card
		reply("masterpassInitializePayment", "<status>5</status>",
				"<status>1</status><authorization_url>https://mp.example/a</authorization_url><card_id>7</card_id>");
		// Only the retry's answer carries the URL and card id, so the values checked come from the
		// second reply.
		MasterPassInitializePaymentSoapEngineResponse mp = engine.sendMasterpassInitializePayment("Bukiet", 1, 4500, "");
		assertEquals(1, mp.getStatus());
		assertEquals("https://mp.example/a", mp.getAuthorizationUrl());
	}

	@Test
	public void cardAddLogsInOnlyWhenTheSessionIsStale() {
		reply("cardAdd", "<status>1</status><card><id>7</id></card><card_type>mc</card_type>");
		Card card = new Card();
		card.setCardNumber("5555555555554444");
		card.setExpirationDate(12, 2039);
		card.setCardName("Firmowa");
		// An explicit login first makes the session fresh, so cardsAdd sends no login of its own.
		assertEquals(1, engine.login().getStatus());
		assertEquals(1, engine.cardsAdd(card).getStatus());
		// cardsAdd writes the returned id and card type back into the card it was given.
		assertEquals("7", card.getCardId());
		assertEquals("mc", card.getCardType());
		assertEquals(Arrays.asList("login", "cardAdd"), sent);

		// Moving the last use one second past the expiry window marks the session as stale, so the
		// next cardsAdd logs in first.
		engine.setTokenLastUsageTime(System.currentTimeMillis() - SoapEngine.TOKEN_EXPIRATION_TIME - 1000);
		assertEquals(1, engine.cardsAdd(card).getStatus());
		assertEquals(Arrays.asList("login", "cardAdd", "login", "cardAdd"), sent);
	}

	/**
	 * Wraps the related data in a transaction with fixed id, status, amount and date, so a test
	 * varies only the related part.
	 */
	private static String transaction(String relatedData) {
		return "<transaction><id>1</id><phone>48500100200</phone><description>Zakup</description><status>1</status>"
				+ "<transaction_id>T1</transaction_id><amount>4500</amount><currency>PLN</currency>"
				+ "<created>2024-05-06 10:00:00</created><relatedData>" + relatedData + "</relatedData></transaction>";
	}
}
