/*
 * Checks SDK helpers from a host app's side under Robolectric. These are
 * ConnectionErrorHandler.checkSoapConnection on a live and a failed SOAP exchange, the about text
 * read from resources, and TallatiaTimeUtils' conversion to and from the server's date format. A
 * PaymentServer starts with each test instance and stops in tearDown. The connection test also
 * stops it partway through to force a failed exchange.
 */
package pl.tallatia.api.util;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import pl.tallatia.api.R;
import pl.tallatia.api.mpm.core.TallatiaApiPayment;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import standin.PaymentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The SDK helpers as a host app calls them. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final PaymentServer server = PaymentServer.start();

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void checkSoapConnectionToastsOnlyAFailedExchange() {
		String phone = "48600100200";
		server.pointAppAtMe();
		server.addUser(phone, "Anna", "Nowak", "anna@example.com");
		// The new object is not kept; the test relies on its construction preparing the engine
		// that getSoapEngine returns next.
		new TallatiaApiPayment(app, false, 76, "Euroflorist", "Euroflorist", null);
		SoapEngine engine = TallatiaApiEngine.getSoapEngine();
		engine.sendCheck(phone);
		engine.setPhone(phone);
		engine.setSmsToken(server.lastCodeFor(phone));
		engine.login();

		assertTrue(ConnectionErrorHandler.checkSoapConnection(app, engine.walletDocumentsList()));
		// A successful exchange returns true and shows no toast at all.
		assertNull(ShadowToast.getTextOfLatestToast());

		// With the server stopped, the next call fails at the connection level, and the handler
		// reports this with the generic connection_error text.
		server.stop();
		SoapEngineResponse failed = engine.walletDocumentsList();
		assertFalse(ConnectionErrorHandler.checkSoapConnection(app, failed));
		assertEquals(app.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutTextNamesTheAppAndItsVersion() {
		String about = TallaTiaFileUtils.readAbout(app).toString();
		assertTrue(about, about.startsWith("Euroflorist\n\nWersja: 1.2 build 12\n\nEuroflorist to aplikacja"));
	}

	@Test
	public void datesAsTheServerWritesThem() {
		// Formatting drops the seconds, while parsing accepts strings with or without them.
		Date withSeconds = new GregorianCalendar(2015, Calendar.MARCH, 7, 14, 5, 9).getTime();
		Date midnight = new GregorianCalendar(2015, Calendar.MARCH, 7, 0, 5).getTime();
		assertEquals("2015-03-07 14:05", TallatiaTimeUtils.convertDateToString(withSeconds));
		assertEquals("2015-03-07 00:05", TallatiaTimeUtils.convertDateToString(midnight));
		assertEquals(withSeconds, TallatiaTimeUtils.convertStringToDate("2015-03-07 14:05:09"));
		assertEquals(midnight, TallatiaTimeUtils.convertStringToDate("2015-03-07 00:05"));
		long before = System.currentTimeMillis();
		// Unparseable text does not throw: it yields a time no earlier than the moment taken just
		// before, so it falls back to the current time.
		assertTrue(TallatiaTimeUtils.convertStringToDate("wczoraj").getTime() >= before);
	}
}
