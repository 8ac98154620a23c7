/*
 * Pins TallaTiaPhoneNumberUtils. getValidPhoneNumber strips separators and a leading plus, puts 48
 * in front of nine-digit numbers, keeps eleven-digit numbers as given and returns null for other
 * lengths. getSixDigitWithSpacesNumber prints the last nine digits in three groups and throws on
 * shorter input.
 */
package pl.tallatia.api.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** The phone rules the login screen rests on (stored as "48" + 9 digits, shown as "xxx xxx xxx"). */
@RunWith(RobolectricTestRunner.class)
public class TallaTiaPhoneNumberUtilsTest {

	@Test
	public void validNumbersGetThePolishPrefixAndLoseTheirSeparators() {
		assertEquals("48500100200", TallaTiaPhoneNumberUtils.getValidPhoneNumber("500 100 200"));
		assertEquals("48500100200", TallaTiaPhoneNumberUtils.getValidPhoneNumber("+48 500-100-200"));
		// An eleven-digit number with another country prefix is kept as it is, not rewritten to
		// 48.
		assertEquals("44500100200", TallaTiaPhoneNumberUtils.getValidPhoneNumber("44500100200"));
		assertNull(TallaTiaPhoneNumberUtils.getValidPhoneNumber("12 34"));
		// Ten digits fit neither accepted length, so the result is null.
		assertNull(TallaTiaPhoneNumberUtils.getValidPhoneNumber("5001002001"));
		assertNull(TallaTiaPhoneNumberUtils.getValidPhoneNumber(""));
	}

	@Test
	public void storedNumbersAreShownAsThreeGroupsOfTheLastNineDigits() {
		assertEquals("500 100 200", TallaTiaPhoneNumberUtils.getSixDigitWithSpacesNumber("48500100200"));
		assertEquals("500 100 200", TallaTiaPhoneNumberUtils.getSixDigitWithSpacesNumber("500100200"));
		// Letters and signs go too, not only spaces: only digits are left.
		assertEquals("123", TallaTiaPhoneNumberUtils.removeAllWhiteSpaces(" 1a2-3+"));
		try {
			// Seven digits are too few for three groups of three and throw NumberFormatException.
			TallaTiaPhoneNumberUtils.getSixDigitWithSpacesNumber("5001002");
			fail();
		} catch (NumberFormatException expected) {
		}
	}
}
