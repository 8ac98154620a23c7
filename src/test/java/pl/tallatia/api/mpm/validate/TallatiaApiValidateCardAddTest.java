/*
 * Calls the static add-card checks directly. A card number is accepted or refused as a boolean.
 * The month and year parsers return the parsed value and signal any refusal by throwing
 * NumberFormatException.
 */
package pl.tallatia.api.mpm.validate;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The add-card checks: number (length and Luhn), month and year. */
public class TallatiaApiValidateCardAddTest {

	@Test
	public void cardNumbersNeedTwelveToNineteenDigitsPassingLuhn() {
		assertTrue(TallatiaApiValidateCardAdd.isValidCardNumber("5555555555554444"));
		assertTrue(TallatiaApiValidateCardAdd.isValidCardNumber("4111111111111111"));
		assertTrue(TallatiaApiValidateCardAdd.isValidCardNumber("6759649826438453"));
		// Changing only the last digit of an accepted number breaks the Luhn checksum, so a number
		// of the same length is refused.
		assertFalse(TallatiaApiValidateCardAdd.isValidCardNumber("5555555555554445"));
		// Spaces are not stripped by the check, so grouped text is refused.
		assertFalse(TallatiaApiValidateCardAdd.isValidCardNumber("5555 5555 5555 4444"));
		// Eleven zeros are one short of the twelve-digit minimum. Twelve zeros pass because their
		// Luhn sum is 0. Twenty zeros exceed the nineteen-digit maximum.
		assertFalse(TallatiaApiValidateCardAdd.isValidCardNumber("00000000000"));
		assertTrue(TallatiaApiValidateCardAdd.isValidCardNumber("000000000000"));
		assertFalse(TallatiaApiValidateCardAdd.isValidCardNumber("00000000000000000000"));
		assertFalse(TallatiaApiValidateCardAdd.isValidCardNumber(""));
	}

	@Test
	public void monthIsOneToTwelve() {
		assertEquals(1, TallatiaApiValidateCardAdd.getIfIsValidCardMonth("01"));
		assertEquals(12, TallatiaApiValidateCardAdd.getIfIsValidCardMonth("12"));
		// Zero, thirteen, empty text and letters all end in the same exception type.
		for (String invalid : new String[] { "0", "13", "", "ab" }) {
			try {
				TallatiaApiValidateCardAdd.getIfIsValidCardMonth(invalid);
				fail(invalid);
			} catch (NumberFormatException expected) {
			}
		}
	}

	@Test
	public void yearIsTwoOrFourDigitsAndNotPast() {
		int now = Calendar.getInstance().get(Calendar.YEAR);
		// The year comes from the clock, so the test stays current: in 2030, "30" returns 2030,
		// and a four-digit year five ahead is returned unchanged.
		assertEquals(now, TallatiaApiValidateCardAdd.getIfIsValidCardYear(String.valueOf(now % 100)));
		assertEquals(now + 5, TallatiaApiValidateCardAdd.getIfIsValidCardYear(String.valueOf(now + 5)));
		// Last year in both forms, a one-digit year, a five-digit year and empty text are all
		// refused.
		for (String invalid : new String[] { String.valueOf(now - 1), String.valueOf((now - 1) % 100), "3", "20390", "" }) {
			try {
				TallatiaApiValidateCardAdd.getIfIsValidCardYear(invalid);
				fail(invalid);
			} catch (NumberFormatException expected) {
			}
		}
	}
}
