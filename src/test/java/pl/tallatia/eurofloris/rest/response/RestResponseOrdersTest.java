/*
 * Runs RestEngine's order, order-status and delivery-cost calls against a local ShopServer,
 * started and pointed at in setUp. tearDown stops the server and resets the static
 * EuroflorisApplication.BLIND_DATA flag, so a test that sets the flag cannot affect the next one.
 * The send helper places an order from fixed receiver and sender templates, with or without one
 * item. The statuses helper posts a list of ids and parses the reply. Other cases feed raw bodies
 * straight into RestResponseOrderStatus to show how partial and non-JSON replies are read.
 */
package pl.tallatia.eurofloris.rest.response;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import pl.tallatia.eurofloris.core.EuroflorisApplication;
import pl.tallatia.eurofloris.rest.RestEngine;
import pl.tallatia.eurofloris.rest.data.RestDataEurofloristDeliveryCost;
import pl.tallatia.eurofloris.rest.data.RestDataEurofloristOrderStatus;
import pl.tallatia.eurofloris.rest.data.RestDataEurofloristOrders;
import pl.tallatia.eurofloris.type.Product;
import pl.tallatia.eurofloris.type.ProductUtil;
import pl.tallatia.eurofloris.type.UserTemplate;
import pl.tallatia.eurofloris.type.UserTemplate.USER_TEMPLATE_TYPE;
import pl.tallatia.eurofloris.ui.util.DateEuroflotist;
import standin.ShopServer;

import static org.junit.Assert.*;

/** Replies to the order, order-status and delivery-cost calls as RestEngine hands them to the app, good and bad. */
@RunWith(RobolectricTestRunner.class)
public class RestResponseOrdersTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private ShopServer shop;

	@Before
	public void setUp() {
		shop = ShopServer.start();
		shop.pointAppAtMe();
	}

	@After
	public void tearDown() {
		EuroflorisApplication.BLIND_DATA = false;
		shop.stop();
	}

	private RestResponseOrders send(boolean withItem) {
		ArrayList<Product> items = new ArrayList<Product>();
		// The item comes from the static list with its gross price selected; without it the order
		// carries no items at all.
		if (withItem) {
			Product vase = ProductUtil.getStaticProducts().get(4);
			vase.setPriceSelected(vase.getPriceBrutto());
			items.add(vase);
		}
		UserTemplate receiver = new UserTemplate(USER_TEMPLATE_TYPE.RECEIVER, "Anna", "Nowak", "Długa 1", "Gdańsk", "80-180", "600123456", "", "", 1);
		UserTemplate sender = new UserTemplate(USER_TEMPLATE_TYPE.SENDER, "Jan", "Kowalski", "Polna 2", "Kraków", "31-000", "501234567", "", "j@example.pl", 2);
		// The delivery product and the earliest allowed date come from the shared helpers, so only
		// the item list differs between calls.
		return new RestEngine(app).sendOrders(new RestDataEurofloristOrders(app, items, receiver, sender, "", false, "-",
				ProductUtil.getDeliveryProduct(), DateEuroflotist.getFirstPossibleDate()));
	}

	private RestResponseOrderStatus statuses(String... ids) {
		RestResponseOrderStatus response = new RestEngine(app).sendOrderStatus(new RestDataEurofloristOrderStatus(new ArrayList<String>(List.of(ids))));
		// Parsing runs here, before any test reads getOrderStatuses.
		response.initializeResponse();
		return response;
	}

	@Test
	public void anOrderAnswersItsNewIdOrAnError() {
		RestResponseOrders placed = send(true);
		assertEquals(RestResponse.STATUS_HTTP_OK, placed.getHttpStatus());
		// A placed order's body is just its new numeric id, and the shop has stored the order
		// under that key.
		assertTrue(placed.getHttpContent(), placed.getHttpContent().matches("\\d+"));
		assertTrue(shop.orders().containsKey(placed.getHttpContent()));

		RestResponseOrders empty = send(false);
		// An order with no items is refused with STATUS_HTTP_ORDERS_ERROR and nothing is stored,
		// so the count stays at one.
		assertEquals(RestResponseOrders.STATUS_HTTP_ORDERS_ERROR, empty.getHttpStatus());
		assertEquals(1, shop.orders().size());

		shop.stop();
		RestResponseOrders unreachable = send(true);
		// With the shop stopped, no HTTP exchange takes place: the result is status 0 and null
		// content, not an exception.
		assertEquals(0, unreachable.getHttpStatus());
		assertNull(unreachable.getHttpContent());
	}

	@Test
	public void orderStatusesAreReadForTheShopsKnownOrders() {
		String first = send(true).getHttpContent();
		String second = send(true).getHttpContent();
		shop.setOrderStatus(first, RestResponseOrderStatus.OrderStatus.STATUS_OK_SENT, true);
		List<RestResponseOrderStatus.OrderStatus> read = statuses(first, "1", second).getOrderStatuses();
		assertEquals(2, read.size()); // the unknown id is left out
		// The reply follows the request order: the first placed order, then the second.
		assertEquals(first, read.get(0).getOrderId());
		assertEquals(6, read.get(0).getStatus());
		assertTrue(read.get(0).isPaymentReceived());
		// Only the first order was changed by setOrderStatus; the second still shows the state of
		// a newly placed order.
		assertEquals(RestResponseOrderStatus.OrderStatus.STATUS_OK_AWAITING_PAYMENT, read.get(1).getStatus());
		assertFalse(read.get(1).isPaymentReceived());

		// An empty id list gives an HTTP error and an empty, non-null status list.
		RestResponseOrderStatus none = statuses();
		assertEquals(RestResponse.STATUS_HTTP_ERROR, none.getHttpStatus());
		assertTrue(none.getOrderStatuses().isEmpty());

		// With BLIND_DATA set, the shop's fixed blind order answers with status 7; tearDown clears
		// the flag again.
		EuroflorisApplication.BLIND_DATA = true;
		RestResponseOrderStatus blind = statuses(ShopServer.BLIND_ORDER_ID);
		assertEquals(7, blind.getOrderStatuses().get(0).getStatus());
	}

	@Test
	public void badOrderStatusRepliesKeepWhatWasReadBeforeTheFault() {
		RestResponseOrderStatus partly = new RestResponseOrderStatus();
		partly.setHttpStatus(200);
		// Order 5 is read in full; order 6 has no paymentReceived, so parsing stops there and
		// keeps only the entry read before it.
		partly.setHttpContent("{\"5\":{\"status\":1,\"paymentReceived\":true},\"6\":{\"status\":2}}");
		partly.initializeResponse();
		assertEquals(1, partly.getOrderStatuses().size());
		assertEquals("5", partly.getOrderStatuses().get(0).getOrderId());

		RestResponseOrderStatus garbage = new RestResponseOrderStatus();
		garbage.setHttpStatus(200);
		// Content that is not JSON leaves an empty list, not null and not an exception.
		garbage.setHttpContent("<html>error</html>");
		garbage.initializeResponse();
		assertTrue(garbage.getOrderStatuses().isEmpty());
	}

	@Test
	public void deliveryCostIsAPlainPriceForAValidPostcode() {
		RestResponseDeliveryCost cost = new RestEngine(app).sendDeliveryCost(new RestDataEurofloristDeliveryCost("80-180"));
		assertEquals(200, cost.getHttpStatus());
		// The cost comes back as raw zloty text with a dot and is not converted to grosz.
		assertEquals("22.90", cost.getHttpContent());
		EuroflorisApplication.BLIND_DATA = true;
		// With BLIND_DATA set, another postcode gets a different price.
		assertEquals("14.90", new RestEngine(app).sendDeliveryCost(new RestDataEurofloristDeliveryCost("00-950")).getHttpContent());
		// Postcodes not in the form of two digits, a dash and three digits are refused with HTTP
		// 400, including one with a space in place of the dash.
		assertEquals(400, new RestEngine(app).sendDeliveryCost(new RestDataEurofloristDeliveryCost("8-0180")).getHttpStatus());
		assertEquals(400, new RestEngine(app).sendDeliveryCost(new RestDataEurofloristDeliveryCost("80 180")).getHttpStatus());
	}
}
