/*
 * Starts a local AdsServer for each test and downloads the product list through
 * ProductDirectoryEngine. It then checks how each kind of Product comes back parsed. It also
 * covers Product.setTypeOfPayment parsing and a Parcel round trip, which need no server. tearDown
 * stops the server after every test.
 */
package pl.tallatia.productdirectory;

import android.os.Parcel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import pl.tallatia.api.core.TallaTiaApiApplication;
import standin.AdsServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** A caller downloads the product directory from the stand-in; the payment-type rule. */
@RunWith(RobolectricTestRunner.class)
public class ProductDirectoryTest {

	/**
	 * A fresh server per test keeps served data and state from carrying over.
	 */
	private AdsServer server;

	@Before
	public void setUp() {
		server = AdsServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void downloadTheDirectory() {
		// The cast requires the Robolectric application to be a TallaTiaApiApplication.
		String userAgent = ((TallaTiaApiApplication) RuntimeEnvironment.getApplication()).getUserAgent();
		List<Product> products = new ProductDirectoryEngine(server.productDirectoryUrl(), userAgent, true).downloadPhoneCharge();
		// Products come back in the server's order: top-up, deal, bill, ticket.
		assertEquals(4, products.size());

		Product topUp = products.get(0);
		assertEquals(Product.Type.NORMAL, topUp.getType());
		assertEquals(Product.PaymentType.LIST, topUp.getPaymentType());
		assertArrayEquals(new String[] { "5", "10", "20", "50" }, topUp.getAvailablePrices());
		assertEquals(server.baseUrl() + "/files/products/orange.png", topUp.getIconUrl());
		// A NORMAL product leaves the deal fields at their defaults. The boxed 0 and 0L must match
		// the getters' int and long types for the list comparison to pass.
		assertEquals(Arrays.asList(0, 0L, null), Arrays.asList(topUp.getSold(), topUp.getEndTime(), topUp.getUserId()));

		Product deal = products.get(1);
		assertEquals(Product.Type.GROUPON, deal.getType());
		assertEquals(9900, deal.getPrice());
		assertEquals(12, deal.getSold());
		// The end time is a whole number of seconds in milliseconds and lies in the future.
		assertEquals(0, deal.getEndTime() % 1000);
		assertTrue(deal.getEndTime() > System.currentTimeMillis());
		assertEquals("partner-17", deal.getUserId());

		Product bill = products.get(2);
		assertEquals(Product.Type.BILL, bill.getType());
		assertEquals(Product.PaymentType.RANGE, bill.getPaymentType());
		// The bill's payment range is 1 to 5000.
		assertEquals(Arrays.asList(1, 5000), Arrays.asList(bill.getRangeStart(), bill.getRangeEnd()));
		assertEquals(Product.Type.TICKET, products.get(3).getType());
	}

	@Test
	public void noDirectoryWithoutTheServer() {
		server.stop();
		// With nothing listening, the download returns null rather than throwing or giving an
		// empty list.
		assertNull(new ProductDirectoryEngine(server.productDirectoryUrl(), "", false).downloadPhoneCharge());
	}

	/** A dash makes a range (first two parts), anything else a semicolon list; a parcel rebuilds it. */
	@Test
	public void typeOfPaymentIsARangeOrAList() {
		Product p = new Product();
		// Only the first two dash parts are used, so the trailing "90" is ignored.
		p.setTypeOfPayment("10-50-90");
		assertEquals(Product.PaymentType.RANGE, p.getPaymentType());
		assertEquals(Arrays.asList(10, 50), Arrays.asList(p.getRangeStart(), p.getRangeEnd()));
		// A value without a dash becomes a one-element list.
		p.setTypeOfPayment("25");
		assertEquals(Product.PaymentType.LIST, p.getPaymentType());
		assertArrayEquals(new String[] { "25" }, p.getAvailablePrices());
		try {
			// A dash makes it a range, and non-numeric ends make the number parse throw.
			p.setTypeOfPayment("od-do");
			fail();
		} catch (NumberFormatException expected) {
		}

		p.setType(Product.Type.get("groupon"));
		p.setTypeOfPayment("5;10");
		Parcel parcel = Parcel.obtain();
		p.writeToParcel(parcel, 0);
		// The parcel must be rewound before CREATOR reads it, or reading would start after the
		// written data.
		parcel.setDataPosition(0);
		Product copy = Product.CREATOR.createFromParcel(parcel);
		assertEquals(Product.Type.UNKNOWN, copy.getType());
		assertEquals(Product.PaymentType.LIST, copy.getPaymentType());
		// The semicolon list "5;10" survives the parcel as two prices.
		assertArrayEquals(new String[] { "5", "10" }, copy.getAvailablePrices());
	}
}
