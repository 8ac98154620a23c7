/*
 * Pins the PriceUtils conversions between integer grosz and zloty text. Formatting puts a comma
 * before the last two digits, drops them when both are zero, keeps the minus sign even below one
 * zloty, and can add a non-breaking space and the currency. Parsing accepts a dot or a comma and
 * rejects malformed text with IllegalArgumentException.
 */
package pl.tallatia.api.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** Grosz amounts to text and back, as every price label of the shop shows them. */
public class PriceUtilsTest {

	@Test
	public void formatsGroszWithACommaDroppingWholeZlotyDecimals() {
		assertEquals("1234,56", PriceUtils.convertIntToString(123456));
		assertEquals("0,05", PriceUtils.convertIntToString(5));
		assertEquals("0,50", PriceUtils.convertIntToString(50));
		// 15000 grosz is a whole number of zloty, so it prints as 150 with no decimal part.
		assertEquals("150", PriceUtils.convertIntToString(15000));
		assertEquals("0", PriceUtils.convertIntToString(0));
		// Amounts under one zloty keep their sign: -5 grosz gives -0,05, not 0,05.
		assertEquals("-0,05", PriceUtils.convertIntToString(-5));
		assertEquals("-0,55", PriceUtils.convertIntToString(-55));
		assertEquals("-1,23", PriceUtils.convertIntToString(-123));
		assertEquals("-1", PriceUtils.convertIntToString(-100));
		assertEquals("19,90\u00A0zł", PriceUtils.convertIntToString(1990, true));
	}

	@Test
	public void parsesZlotyTextWithADotOrAComma() {
		assertEquals(1990, PriceUtils.convertStringToInt("19.90"));
		// A single decimal digit counts as tenths, so 19,9 becomes 1990 grosz.
		assertEquals(1990, PriceUtils.convertStringToInt("19,9"));
		assertEquals(105, PriceUtils.convertStringToInt("1,05"));
		assertEquals(1200, PriceUtils.convertStringToInt("12"));
		// Each of these must throw: a second separator, three decimal digits, a separator with
		// nothing after it, empty text, a minus sign, and 21474836.
		for (String bad : new String[] { "1,2,3", "1,234", "1,", "", "-1", "21474836" }) {
			try {
				PriceUtils.convertStringToInt(bad);
				fail(bad);
			} catch (IllegalArgumentException expected) {
				// NumberFormatException is one too
			}
		}
		// Null does not become an IllegalArgumentException; it throws NullPointerException.
		try {
			PriceUtils.convertStringToInt(null);
			fail();
		} catch (NullPointerException expected) {
		}
	}
}
