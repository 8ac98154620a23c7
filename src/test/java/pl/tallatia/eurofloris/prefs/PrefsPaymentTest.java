/*
 * Checks how Prefs keeps checkout data: one current payment person per type, a list of saved
 * people edited by their last-edit stamp, and the order history. The person helper builds
 * templates that differ only in type, first name, city and stamp. The last test stores every kind
 * of payment data and reads it back. It then checks which parts clearPaymentAndExtras and
 * clearBasketAndPayment remove and which they keep, such as saved people, orders and the phone.
 */
package pl.tallatia.eurofloris.prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import pl.tallatia.eurofloris.type.Order;
import pl.tallatia.eurofloris.type.Product;
import pl.tallatia.eurofloris.type.ProductUtil;
import pl.tallatia.eurofloris.type.UserTemplate;
import pl.tallatia.eurofloris.type.UserTemplate.USER_TEMPLATE_TYPE;
import pl.tallatia.eurofloris.ui.util.DateEuroflotist;

import static org.junit.Assert.*;

/** How the checkout keeps its payment data, the saved people and the orders. */
@RunWith(RobolectricTestRunner.class)
public class PrefsPaymentTest {

	private final Prefs prefs = new Prefs(RuntimeEnvironment.getApplication());

	private static UserTemplate person(USER_TEMPLATE_TYPE type, String name, String city, long lastEdit) {
		return new UserTemplate(type, name, "Nowak", "Długa 1", city, "80-180", "600123456", "", "", lastEdit);
	}

	@Test
	public void paymentReceiverAndSenderAreOneEachAndKeptApart() {
		prefs.setPaymentUser(person(USER_TEMPLATE_TYPE.RECEIVER, "Anna", "Gdańsk", 1));
		prefs.setPaymentUser(person(USER_TEMPLATE_TYPE.SENDER, "Jan", "Kraków", 2));
		// A second receiver replaces the first, and the sender stored between them is not touched.
		prefs.setPaymentUser(person(USER_TEMPLATE_TYPE.RECEIVER, "Ewa", "Sopot", 3));
		assertEquals("Ewa", prefs.getPaymentUser(USER_TEMPLATE_TYPE.RECEIVER).getFirstname());
		assertEquals("Jan", prefs.getPaymentUser(USER_TEMPLATE_TYPE.SENDER).getFirstname());
	}

	@Test
	public void savedPeopleAreEditedByTheirLastEdit() {
		prefs.addUserTemplate(person(USER_TEMPLATE_TYPE.RECEIVER, "Anna", "Gdańsk", 1000));
		prefs.addUserTemplate(person(USER_TEMPLATE_TYPE.SENDER, "Jan", "Kraków", 2000));
		prefs.addUserTemplate(person(USER_TEMPLATE_TYPE.RECEIVER, "Ewa", "Sopot", 3000));
		// The entry whose lastEdit equals the given 1000 is found and replaced, and the
		// replacement gets a fresh stamp.
		prefs.editUserTemplate(person(USER_TEMPLATE_TYPE.RECEIVER, "Anna", "Gdynia", 1000));
		List<UserTemplate> receivers = prefs.getUserTemplates(USER_TEMPLATE_TYPE.RECEIVER);
		assertEquals(2, receivers.size());
		// The re-stamped entry comes back after the receiver stamped 3000, so the edited person is
		// listed last.
		assertEquals("Ewa", receivers.get(0).getFirstname());
		assertEquals("Gdynia", receivers.get(1).getCity());
		assertTrue(receivers.get(1).getLastEdit() > 3000); // stamped anew
		assertEquals("Jan", prefs.getUserTemplates(USER_TEMPLATE_TYPE.SENDER).get(0).getFirstname());

		prefs.editUserTemplate(person(USER_TEMPLATE_TYPE.RECEIVER, "Olga", "Hel", 5)); // no such entry: stored as new
		// Without a type, getUserTemplates returns every saved person, senders included: the three
		// from before plus the new one.
		assertEquals(4, prefs.getUserTemplates().size());
	}

	@Test
	public void paymentDataRoundTripsAndClearsApartFromWhatMustStay() {
		Product rose = ProductUtil.getStaticProducts().get(0);
		// The gross price is selected, as the basket would store it.
		rose.setPriceSelected(rose.getPriceBrutto());
		prefs.addProductToBasket(rose);
		prefs.addProductToPayment(rose);
		Product delivery = ProductUtil.getDeliveryProduct();
		// A zero end price next to the delivery's own selected price checks that the two fields
		// are stored separately (1990 against 0 below).
		delivery.setPriceEnd(0);
		prefs.setPaymentDeliveryProduct(delivery);
		DateEuroflotist date = new DateEuroflotist(24, 12, 2030, 9);
		prefs.setPaymentDate(date);
		prefs.setPaymentDiscountCode("DARMOWADOSTAWA");
		prefs.setPaymentWantSMSCode(true);
		prefs.setPaymentMasterCardPromotion(true);
		prefs.setPaymentInstructions("Domofon 12");
		prefs.setPaymentUser(person(USER_TEMPLATE_TYPE.RECEIVER, "Anna", "Gdańsk", 1));
		prefs.addUserTemplate(person(USER_TEMPLATE_TYPE.SENDER, "Jan", "Kraków", 2));
		// The order shares the payment's date, so both round trips can be compared with the same
		// delivery date.
		prefs.addOrder(new Order("77", "Anna", "Nowak", 2090, date));
		prefs.setPhone("500100200");

		assertEquals(1990, prefs.getPaymentDeliveryProduct().getPriceSelected());
		assertEquals(0, prefs.getPaymentDeliveryProduct().getPriceEnd());
		assertTrue(prefs.getPaymentDeliveryProduct().isDelivery());
		assertEquals(date.getDeliveryDate(), prefs.getPaymentDate().getDeliveryDate());
		assertEquals(date.getDeliveryDate(), prefs.getOrders().get(0).getDateEuroflotist().getDeliveryDate());

		prefs.clearPaymentAndExtras(); // a fresh basket visit
		// Only the basket survives this reset; the payment list, delivery, date, receiver, code,
		// instructions and flags all go back to empty, null or false.
		assertEquals(1, prefs.getProductsFromBasket().size());
		assertTrue(prefs.getProductsFromPayment().isEmpty());
		assertNull(prefs.getPaymentDeliveryProduct());
		assertNull(prefs.getPaymentDate());
		assertNull(prefs.getPaymentUser(USER_TEMPLATE_TYPE.RECEIVER));
		assertEquals("", prefs.getPaymentDiscountCode());
		assertEquals("", prefs.getPaymentInstructions());
		assertFalse(prefs.getPaymentWantSMSCode());
		assertFalse(prefs.getPaymentMasterCardPromotion());

		prefs.clearBasketAndPayment(); // after a payment
		assertTrue(prefs.getProductsFromBasket().isEmpty());
		// The saved sender, the order and the phone belong to neither the basket nor the payment,
		// so they remain.
		assertEquals(1, prefs.getUserTemplates().size());
		assertEquals("77", prefs.getOrders().get(0).getOrderId());
		assertEquals("500100200", prefs.getPhone());
	}
}
