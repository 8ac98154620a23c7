/*
 * Feeds fixed JSON bodies through RestResponseDiscountFull and RestResponseDiscount to check how
 * the basket reads discount replies. The parse helper sets HTTP 200 and the body, then calls
 * initializeResponse, the same order a real reply would take. An accepted code yields per-item end
 * prices, a refusal yields a status and a message turned into grosz or a product id, and anything
 * malformed maps to STATUS_JSON_EXCEPTION. One test also runs RestEngine.sendDiscount against a
 * local ShopServer.
 */
package pl.tallatia.eurofloris.rest.response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.tallatia.eurofloris.rest.RestEngine;
import pl.tallatia.eurofloris.rest.data.RestDataEurofloristDiscount;
import pl.tallatia.eurofloris.type.ProductSmall;
import standin.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** How the basket reads the shop's computeDiscount replies. */
@RunWith(RobolectricTestRunner.class)
public class RestResponseDiscountTest {

	@Test
	public void anAcceptedCodeGivesEveryItemsEndPriceAndTheCardFlag() {
		// Identifiers may arrive as strings or numbers and are read as text either way, so the
		// delivery row's numeric 0 becomes "0".
		RestResponseDiscountFull response = parse("{\"status\":1,\"message\":\"\",\"masterCardOnly\":true,\"products\":["
				+ "{\"id\":\"R101\",\"identifier\":\"1392714062001\",\"priceEnd\":7641,\"delivery\":false},"
				+ "{\"id\":\"product_delivery\",\"identifier\":0,\"priceEnd\":1691,\"delivery\":true}]}");
		assertEquals(RestResponseDiscountFull.STATUS_OK, response.getStatus());
		assertTrue(response.isMasterCardOnly());
		ProductSmall roses = response.getProducts().get(0);
		assertEquals("1392714062001", roses.getIdentifier());
		assertEquals(7641, roses.getPriceEnd());
		assertEquals("0", response.getProducts().get(1).getIdentifier());
		assertTrue(response.getProducts().get(1).isDelivery());
	}

	@Test
	public void refusalsCarryTheirAmountsInGroszOrTheProduct() {
		// For statuses 10, 13 and 18 the zloty amount, whether a number or a numeric string, gets
		// two zeros appended: 0 gives "000" and 150 gives "15000". Status 15 keeps its product id,
		// and status 17's free text becomes an empty string.
		assertRefusal("{\"status\":10,\"message\":0}", 10, "000");
		assertRefusal("{\"status\":13,\"message\":150}", 13, "15000");
		assertRefusal("{\"status\":18,\"message\":\"65\"}", 18, "6500");
		assertRefusal("{\"status\":15,\"message\":\"R101\"}", 15, "R101");
		assertRefusal("{\"status\":14,\"message\":\"\"}", 14, "");
		assertRefusal("{\"status\":17,\"message\":\"Unknown code: X\"}", 17, "");
	}

	@Test
	public void malformedRepliesReadAsStatusMinusOne() {
		// Each must fail: text that is not JSON, an empty body, an OK status missing products or
		// the card flag, a product row without id or delivery, an amount status with non-numeric
		// text, a status with no message, and no status at all.
		for (String bad : new String[] { "Internal error", "", "{\"status\":1,\"masterCardOnly\":false}", "{\"status\":1,\"products\":[]}",
				"{\"status\":1,\"masterCardOnly\":false,\"products\":[{\"identifier\":\"1\",\"priceEnd\":1250}]}",
				"{\"status\":13,\"message\":\"min\"}", "{\"status\":11}", "{\"message\":\"\"}" }) {
			RestResponseDiscountFull response = parse(bad);
			assertEquals(bad, RestResponse.STATUS_JSON_EXCEPTION, response.getStatus());
		}
	}

	/** The per-code check (RestEngine.sendDiscount) against the stand-in: the minimum order counts, a typed space is sent. */
	@Test
	public void aCodesDefinitionIsCheckedAgainstTheOrder() {
		ShopServer shop = ShopServer.start();
		shop.pointAppAtMe();
		try {
			RestEngine engine = new RestEngine(RuntimeEnvironment.getApplication());
			// The local shop returns this code's definition, and initializeResponseNew checks it
			// against an order of 10000 grosz, which that definition refuses as under its minimum.
			RestResponseDiscount min150 = engine.sendDiscount(new RestDataEurofloristDiscount("MIN150"));
			min150.initializeResponseNew(10000);
			assertEquals(RestResponseDiscount.STATUS_ERROR_MINIMUM_ORDER_PRICE, min150.getStatus());
			// The space is sent as typed, so the shop finds no such code and the 404 is left in
			// getHttpStatus.
			assertEquals(404, engine.sendDiscount(new RestDataEurofloristDiscount("MIN 150")).getHttpStatus());
		} finally {
			shop.stop();
		}
	}

	@Test
	public void cashAmountsWithOneDecimalDigitReadInGrosz() {
		// Built by hand with HTTP 200 set first, as in parse, but read through
		// initializeResponseNew with a zero order total.
		RestResponseDiscount cash = new RestResponseDiscount();
		cash.setHttpStatus(200);
		cash.setHttpContent("{\"code\":\"X\",\"type\":1,\"appliesTo\":3,\"discountAmount\":0.5,\"discountAmountDelivery\":10.5,"
				+ "\"productSymbol\":\"\",\"includesDeliveryCost\":true}");
		cash.initializeResponseNew(0);
		assertEquals(RestResponseDiscount.STATUS_OK_NORMAL, cash.getStatus());
		// Decimal zloty become grosz: 0.5 gives 50 and 10.5 gives 1050.
		assertEquals(50, cash.getDiscountAmountInGr());
		assertEquals(1050, cash.getDiscountAmountDeliveryInGr());
	}

	/**
	 * A refusal must carry no product list at all: null, not an empty list.
	 */
	private static void assertRefusal(String body, int status, String message) {
		RestResponseDiscountFull response = parse(body);
		assertEquals(body, status, response.getStatus());
		assertEquals(body, message, response.getMessage());
		assertNull(body, response.getProducts());
	}

	private static RestResponseDiscountFull parse(String body) {
		RestResponseDiscountFull response = new RestResponseDiscountFull();
		response.setHttpStatus(200);
		response.setHttpContent(body);
		response.initializeResponse();
		return response;
	}
}
