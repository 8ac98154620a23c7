/*
 * Checks the automatic re-login of SoapEngine against a local PaymentServer. setUp starts the
 * server, points the app at it, registers a user and a card, and signs an engine in; tearDown
 * stops the server. Each test then makes the server see the session as stale, either by giving a
 * second engine a token without its own login time or by calling expireSessions. It then checks
 * that the call still completes with a new token, or that a failed re-login shows up in the
 * answer.
 */
package pl.tallatia.api.soap;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pl.tallatia.api.R;
import pl.tallatia.api.util.ConnectionErrorHandler;

import standin.PaymentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The engine logs in again by itself: before a call when its token is old, after an answer 5. */
@RunWith(RobolectricTestRunner.class)
public class SoapEngineReloginTest {

	/**
	 * Shared by setUp and both tests so that the server's user, its issued codes and the engine's
	 * phone all match.
	 */
	private static final String PHONE = "48500100200";

	private PaymentServer server;
	private SoapEngine engine;
	private String cardId;

	@Before
	public void setUp() {
		server = PaymentServer.start();
		server.pointAppAtMe();
		server.addUser(PHONE, "Jan", "Kowalski", "jan@example.com");
		// Kept for the buy call, which needs a card the server has on record.
		cardId = server.addCard(PHONE, "5555555555554444", "12/39");
		engine = signedIn();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void anOldTokenIsReplacedBeforeTheCall() {
		// a second engine given a live token but no login time of its own: the token counts as old
		SoapEngine other = new SoapEngine(false, SoapEngine.ACCESS.SDK, "Android", "76", "Euroflorist", "Euroflorist", "1.0");
		other.setPhone(PHONE);
		other.setSmsToken(server.lastCodeFor(PHONE));
		other.setSessionToken(engine.getSessionToken());
		// The refresh has to happen inside this call, so the status 1 (the same status signedIn
		// expects) shows the list arrived after the token was replaced.
		CardsListSoapEngineResponse list = other.cardsList();
		assertEquals(1, list.getStatus());
		// The copied token is still the first engine's token, so a changed token proves the second
		// engine logged in on its own.
		assertFalse(engine.getSessionToken().equals(other.getSessionToken()));
	}

	@Test
	public void answerFiveLogsInAgainAndRetriesOnce() {
		String before = engine.getSessionToken();
		// After this the engine's next call is refused, so buy has to log in again and retry.
		server.expireSessions();
		BuySoapEngineResponse buy = engine.buy(1000, "ORDER-1", "", cardId, "123", "Euroflorist", true);
		// The retry's own answer is what comes back: a transaction rejection, not the session
		// refusal that triggered it.
		assertEquals(BuySoapEngineResponse.STATUS_TRANSACTION_REJECTED, buy.getStatus());
		assertFalse(before.equals(engine.getSessionToken()));

		// A second round on another call type, with a bill the server can find by barcode, shows
		// that the retry returns the real payload (the amount) and not only a status.
		server.addBill("590123412345", 12345, "Rachunek za gaz", "Gazownia");
		server.expireSessions();
		BarcodeSoapEngineResponse bill = engine.sendBillByBarcode("590123412345");
		assertEquals(BarcodeSoapEngineResponse.STATUS_OK, bill.getStatus());
		assertEquals(12345, bill.getAmount());

		// the login itself refused: the answer tells so (connection status 2 and the login's status)
		server.expireSessions();
		// A wrong SMS code makes the automatic login itself fail once the sessions have expired
		// again.
		engine.setSmsToken("000");
		CardsListSoapEngineResponse list = engine.cardsList();
		assertEquals(2, list.getConnectionStatus());
		assertEquals(LoginSoapEngineResponse.STATUS_INVALID_CODE, list.loginStatus);
		Context app = RuntimeEnvironment.getApplication();
		// checkSoapConnection treats this answer as a failure and toasts login_error filled with
		// the login's status, not the generic connection error.
		assertFalse(ConnectionErrorHandler.checkSoapConnection(app, list));
		assertEquals(app.getString(R.string.login_error, LoginSoapEngineResponse.STATUS_INVALID_CODE),
				ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Full sign-in as the app does it: sendCheck makes the server issue a code, lastCodeFor reads
	 * that code back as the SMS token, and login comes last.
	 */
	private SoapEngine signedIn() {
		SoapEngine e = new SoapEngine(false, SoapEngine.ACCESS.SDK, "Android", "76", "Euroflorist", "Euroflorist", "1.0");
		assertEquals(1, e.sendCheck(PHONE).getStatus());
		e.setPhone(PHONE);
		e.setSmsToken(server.lastCodeFor(PHONE));
		assertEquals(1, e.login().getStatus());
		assertTrue(e.getSessionToken().length() > 0);
		return e;
	}
}
