/*
 * Exercises Prefs as the basket and checkout screens use it, backed by Robolectric's application
 * context. The first test adds three products and reads them back in insertion order with their
 * chosen price and variant. It also finds and deletes entries by the creation stamp each one gets
 * when added. The second test fills every payment field, then shows that clearPaymentAndExtras
 * wipes only the payment side and clearBasketAndPayment empties the basket while the stored phone
 * survives.
 */
package pl.tallatia.eurofloris.prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import pl.tallatia.eurofloris.type.Product;
import pl.tallatia.eurofloris.type.ProductDetails;
import pl.tallatia.eurofloris.type.ProductUtil;
import pl.tallatia.eurofloris.ui.util.DateEuroflotist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The basket and payment storage the basket screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class PrefsBasketTest {

	private final Prefs prefs = new Prefs(RuntimeEnvironment.getApplication());

	@Test
	public void basketKeepsItemsInOrderAndRemovesThemByCreationTime() {
		Product roses = new Product("R101", "", "", "", "Czerwone róże", "Red roses", 8990, 8, true);
		// Two variants are attached and the dearer one's price is selected, so the read-back can
		// be checked for the chosen variant's name rather than the first one's.
		roses.setProductDetails(new ArrayList<ProductDetails>(Arrays.asList(new ProductDetails(1, "11 róż", 8990), new ProductDetails(2, "21 róż", 14990))));
		roses.setPriceSelected(14990);
		// Products go in one at a time, and each gets a later creation stamp; the ordering checks
		// below depend on this.
		for (Product product : new Product[] { roses, ProductUtil.getStaticProducts().get(1), ProductUtil.getStaticProducts().get(4) }) {
			prefs.addProductToBasket(product);
		}
		ArrayList<Product> basket = prefs.getProductsFromBasket();
		assertEquals(3, basket.size());
		assertEquals("Czerwone róże", basket.get(0).getName());
		assertEquals(14990, basket.get(0).getPriceSelected());
		assertEquals("21 róż", ProductUtil.getProductDetailsName(basket.get(0)));
		assertTrue(basket.get(0).isFlower());
		assertFalse(basket.get(1).isFlower());
		// Strictly rising stamps let the creation time serve as a unique key for
		// findInBasketProductByCreated.
		assertTrue(basket.get(0).getCreatedBasket() < basket.get(1).getCreatedBasket());
		assertTrue(basket.get(1).getCreatedBasket() < basket.get(2).getCreatedBasket());

		Product chocolates = prefs.findInBasketProductByCreated(basket.get(1).getCreatedBasket());
		assertEquals("D003", chocolates.getProductId());
		// A stamp that no entry carries gives null, not an exception.
		assertNull(prefs.findInBasketProductByCreated(1));
		// Deleting the middle entry leaves the other two in their original order.
		prefs.deleteProductFromBasket(chocolates);
		assertEquals(Arrays.asList("R101", "D001"), Arrays.asList(prefs.getProductsFromBasket().get(0).getProductId(),
				prefs.getProductsFromBasket().get(1).getProductId()));
		// These objects come from an earlier read, so deletion does not need the exact instances a
		// later read hands out.
		prefs.deleteProductFromBasket(basket.get(0));
		prefs.deleteProductFromBasket(basket.get(2));
		assertEquals(0, prefs.getProductsFromBasket().size());
		// Once its entry is deleted, the old stamp no longer finds anything.
		assertNull(prefs.findInBasketProductByCreated(basket.get(0).getCreatedBasket()));
	}

	@Test
	public void clearingThePaymentKeepsTheBasketAndClearingBothKeepsTheSdkLogin() {
		prefs.addProductToBasket(ProductUtil.getStaticProducts().get(0));
		Product delivery = ProductUtil.getDeliveryProduct();
		// The delivery's end price is set before storing so its round trip through Prefs can be
		// checked.
		delivery.setPriceEnd(990);
		DateEuroflotist date = new DateEuroflotist(7, 3, 2015, 13);
		// The hours text is stored with the date and appears in the display string that
		// getDateEuroflorist builds.
		date.setHours("13 - 15");
		prefs.addProductToPayment(ProductUtil.getStaticProducts().get(0));
		prefs.setPaymentDate(date);
		prefs.setPaymentDeliveryProduct(delivery);
		prefs.setPaymentDiscountCode("RABAT20");
		prefs.setPaymentWantSMSCode(true);
		prefs.setPaymentMasterCardPromotion(true);
		prefs.setPhone("600100200");

		assertEquals("07.03.2015 w godzinach: 13 - 15", prefs.getPaymentDate().getDateEuroflorist());
		assertEquals(13, prefs.getPaymentDate().getHour());
		assertEquals(990, prefs.getPaymentDeliveryProduct().getPriceEnd());
		assertTrue(prefs.getPaymentDeliveryProduct().isDelivery());
		assertEquals("RABAT20", prefs.getPaymentDiscountCode());

		// Resets every payment field: strings become empty, flags false, objects null and the
		// payment list empty, while the basket keeps its single item.
		prefs.clearPaymentAndExtras();
		assertNull(prefs.getPaymentDate());
		assertNull(prefs.getPaymentDeliveryProduct());
		assertEquals("", prefs.getPaymentDiscountCode());
		assertFalse(prefs.getPaymentWantSMSCode());
		assertFalse(prefs.getPaymentMasterCardPromotion());
		assertEquals(0, prefs.getProductsFromPayment().size());
		assertEquals(1, prefs.getProductsFromBasket().size());

		// This also empties the basket, but the phone kept for the SDK login stays.
		prefs.clearBasketAndPayment();
		assertEquals(0, prefs.getProductsFromBasket().size());
		assertEquals("600100200", prefs.getPhone());
	}
}
