/*
 * Checks how Card formats its expiry. It round-trips a Card and a BuySoapEngineResponse through an
 * Android Parcel: each test writes, rewinds to position 0, reads back through CREATOR and then
 * recycles the parcel.
 */
package pl.tallatia.api.soap;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Card's expiry text and its flags through a parcel (screens hand cards on in intents); the buy answer's parcel. */
@RunWith(RobolectricTestRunner.class)
public class CardAndBuyResponseTest {

	@Test
	public void expiryIsMonthOverTheYearAfter2000() {
		Card card = new Card();
		// The year is cut to its last two digits and the month padded to two: 3 and 2027 give
		// 03/27, while 11 and 39 pass through as 11/39.
		card.setExpirationDate(3, 2027);
		assertEquals("03/27", card.getExpirationDate());
		card.setExpirationDate(11, 39);
		assertEquals("11/39", card.getExpirationDate());
	}

	@Test
	public void flagsKeepTheirPlaceThroughAParcel() {
		Card card = new Card();
		card.setCardId("7");
		card.setCardName("Moja");
		card.setCardNumber("5555XXXXXXXX4444");
		card.setExpirationDate(12, 39);
		card.setCardType(Card.CARD_TYPE.MC);
		// Default, freezed and used are set while authorized and locked stay false, so a flag read
		// back in the wrong slot shows up in the asserts below.
		card.setDefaultCard(true);
		card.setFreezed(true);
		card.setUsed(true);

		Parcel parcel = Parcel.obtain();
		card.writeToParcel(parcel, 0);
		// Reading must start from the beginning; without the rewind, createFromParcel would start
		// after the written data.
		parcel.setDataPosition(0);
		Card copy = Card.CREATOR.createFromParcel(parcel);
		assertEquals("7", copy.getCardId());
		assertEquals("Moja", copy.getCardName());
		assertEquals("12/39", copy.getExpirationDate());
		// The MC enum value comes back as its lowercase text form.
		assertEquals("mc", copy.getCardType());
		assertTrue(copy.isDefaultCard());
		assertFalse(copy.isAuthorized());
		assertTrue(copy.isFreezed());
		assertFalse(copy.isLocked());
		assertTrue(copy.isUsed());
		parcel.recycle();
	}

	@Test
	public void buyAnswerComesBackFromAParcel() {
		BuySoapEngineResponse response = new BuySoapEngineResponse();
		response.connectionStatus = 0;
		response.status = BuySoapEngineResponse.STATUS_TRANSACTION_REJECTED;
		response.substatus = BuySoapEngineResponse.SUBSTATUS_LIMIT_EXCEEDED_OR_DISABLED_MOTO;

		Parcel parcel = Parcel.obtain();
		response.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		BuySoapEngineResponse copy = BuySoapEngineResponse.CREATOR.createFromParcel(parcel);
		assertEquals(0, copy.getConnectionStatus());
		// The named constants are checked against the numbers 2 and 5, so renumbering either
		// constant fails here.
		assertEquals(2, copy.getStatus());
		assertEquals(5, copy.getSubstatus());
		parcel.recycle();
	}
}
