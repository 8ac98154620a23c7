/*
 * Checks the money side of the basket types without any screen. ProductDiscountFull is built from
 * the items alone and totals them with its own delivery item, while ProductDiscount is given its
 * delivery item. Both add 3 zł when the SMS notice is ticked. A discount answer, either a list of
 * ProductSmall entries or a parsed server response, changes end prices on the very Product objects
 * the test keeps, so those objects are asserted directly. All amounts are in grosze.
 */
package pl.tallatia.eurofloris.type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import pl.tallatia.eurofloris.rest.response.RestResponseDiscount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Basket and summary totals, and a computed discount applied to the basket. */
@RunWith(RobolectricTestRunner.class)
public class ProductDiscountTest {

	@Test
	public void totalsAddDeliveryAndTheSmsNotice() {
		// The second item argument is the basket creation stamp, not a quantity, so the chocolates
		// count once: 8990 + 2590 + 1990 delivery = 13570.
		ProductDiscountFull basket = new ProductDiscountFull(null, new ArrayList<Product>(Arrays.asList(item("R101", 1, 8990), item("D003", 2, 2590))));
		assertEquals(8990 + 2590 + 1990, basket.computeFullCost());
		// Ticking the SMS notice adds 300, giving 13870.
		basket.setWantSMS(true);
		assertEquals(8990 + 2590 + 1990 + 300, basket.computeFullCost());

		Product delivery = ProductUtil.getDeliveryProduct();
		delivery.setPriceEnd(1691);
		Product discounted = item("R101", 1, 8990);
		discounted.setPriceEnd(7641);
		// The summary totals end prices, so the lowered 7641 and the delivery's 1691 stand in
		// place of 8990 and 1990: 7641 + 2590 + 1691 = 11922.
		ProductDiscount summary = new ProductDiscount(null, new ArrayList<Product>(Arrays.asList(discounted, item("D003", 2, 2590))), delivery);
		assertEquals(7641 + 2590 + 1691, summary.computeFullCost());
		summary.setWantSMS(true);
		assertEquals(7641 + 2590 + 1691 + 300, summary.computeFullCost());
	}

	@Test
	public void aComputedDiscountSetsEndPricesByBasketIdentifierAndDropsItemsLeftOut() {
		Product roses = item("R101", 1000, 8990);
		Product chocolates = item("D003", 2000, 2590);
		Product vase = item("D001", 3000, 2990);
		ProductDiscountFull basket = new ProductDiscountFull(null, new ArrayList<Product>(Arrays.asList(roses, chocolates, vase)));
		// A basket with no code reports "-", which does not count as an existing code.
		assertEquals("-", basket.getDiscountCode());
		assertFalse(basket.isCodeExist());
		basket.setDiscountCode("RABAT20");
		assertTrue(basket.isCodeExist());

		// Each ProductSmall names a basket item by its creation stamp as text; the entry flagged
		// true sets the delivery's end price, 990, instead.
		basket.updateProductsAfterDiscount(new ArrayList<ProductSmall>(Arrays.asList(new ProductSmall("2000", 2000, false),
				new ProductSmall("0", 990, true), new ProductSmall("1000", 6990, false))));
		// The list is rebuilt in the answer's order, chocolates before roses, and the vase with
		// stamp 3000, absent from the answer, is dropped.
		assertEquals(Arrays.asList(chocolates, roses), basket.getProducts());
		// Only the end price changes; the selected price keeps 8990.
		assertEquals(6990, roses.getPriceEnd());
		assertEquals(8990, roses.getPriceSelected());
		assertEquals(990, basket.getProductDelivery().getPriceEnd());
		// The total now comes from the answer alone: 2000 + 6990 + 990 = 9980.
		assertEquals(2000 + 6990 + 990, basket.computeFullCost());

		// Clearing the code with null gives " - ", spaced unlike the initial "-", and it still
		// counts as no code.
		basket.setDiscountCode(null);
		assertEquals(" - ", basket.getDiscountCode());
		assertFalse(basket.isCodeExist());
	}

	@Test
	public void aCashCodeForGiftsCutsTheGiftsNotTheFlowers() {
		RestResponseDiscount gifts = new RestResponseDiscount();
		gifts.setHttpStatus(200);
		gifts.setHttpContent("{\"code\":\"X\",\"type\":1,\"appliesTo\":1,\"discountAmount\":10.0,\"productSymbol\":\"\",\"includesDeliveryCost\":false}");
		// The basket total passed in is 8990 + 2590 = 11580.
		gifts.initializeResponseNew(11580);
		Product roses = item("R101", 1, 8990);
		Product chocolates = item("D003", 2, 2590);
		new ProductDiscount(null, new ArrayList<Product>(Arrays.asList(roses, chocolates)), ProductUtil.getDeliveryProduct()).initializeResponse(gifts);
		assertEquals(8990, roses.getPriceEnd());
		// The 10.0 amount comes off the non-flower item only, 2590 - 1000 = 1590, while the rose,
		// flagged as a flower, keeps 8990.
		assertEquals(1590, chocolates.getPriceEnd());
	}

	/**
	 * The id also fills the product's text fields; ids starting with R are flagged as flowers, and
	 * the selected price and creation stamp are set on the new item.
	 */
	private static Product item(String id, long created, int price) {
		Product product = new Product(id, "", "", "", id, id, price, 8, id.startsWith("R"));
		product.setPriceSelected(price);
		product.setCreatedBasket(created);
		return product;
	}
}
