package pl.tallatia.api.mpm.validate;

import java.util.Calendar;

/**
 * Checks of the data typed on the add-card screen. The month and year checks return the parsed
 * number and signal invalid input with NumberFormatException.
 */
public class TallatiaApiValidateCardAdd {

	private static final int CARD_NUMBER_MIN_LENGTH = 12;
	private static final int CARD_NUMBER_MAX_LENGTH = 19;

	/**
	 * A card number is 12 to 19 digits passing the Luhn checksum, e.g. "5555555555554444".
	 */
	public static boolean isValidCardNumber(String cardNumber) {
		if (cardNumber == null || cardNumber.length() < CARD_NUMBER_MIN_LENGTH || cardNumber.length() > CARD_NUMBER_MAX_LENGTH) {
			return false;
		}
		int sum = 0;
		boolean doubled = false;
		// Luhn: from the last digit leftwards every second digit is doubled (minus 9 above 9).
		for (int i = cardNumber.length() - 1; i >= 0; i--) {
			char chr = cardNumber.charAt(i);
			if (chr < '0' || chr > '9') {
				return false;
			}
			int digit = chr - '0';
			if (doubled) {
				digit *= 2;
				if (digit > 9) {
					digit -= 9;
				}
			}
			sum += digit;
			doubled = !doubled;
		}
		return sum % 10 == 0;
	}

	/**
	 * @return the month 1-12
	 * @throws NumberFormatException when the text is not a number from 1 to 12
	 */
	public static int getIfIsValidCardMonth(String month) throws NumberFormatException {
		int value = Integer.parseInt(month.trim());
		if (value < 1 || value > 12) {
			throw new NumberFormatException("Invalid card month '" + month + "'");
		}
		return value;
	}

	/**
	 * Takes the year as two digits ("27") or four ("2027"); a year before the current one is
	 * invalid.
	 *
	 * @return the four-digit year
	 * @throws NumberFormatException when the text is not such a year
	 */
	public static int getIfIsValidCardYear(String year) throws NumberFormatException {
		String text = year.trim();
		if (text.length() != 2 && text.length() != 4) {
			throw new NumberFormatException("Invalid card year '" + year + "'");
		}
		int value = Integer.parseInt(text);
		if (text.length() == 2) {
			value += 2000;
		}
		if (value < Calendar.getInstance().get(Calendar.YEAR) || value > 2099) {
			throw new NumberFormatException("Invalid card year '" + year + "'");
		}
		return value;
	}

}
