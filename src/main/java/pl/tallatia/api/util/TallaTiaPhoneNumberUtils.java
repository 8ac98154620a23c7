/*
 * Turns a Polish phone number into a string of digits only, either with the 48 prefix or as the
 * last nine digits in groups of three. Both methods first remove every character that is not a
 * digit.
 */
package pl.tallatia.api.util;

import android.text.TextUtils;

/**
 * Simple utilities for formatting and validating phone numbers
 */
public class TallaTiaPhoneNumberUtils {

    /**
     * Method to get phone number with valid PLN prefix.
     * @param phoneNum phone number
     * @return valid phone number with polish prefix or null if number is incorrect
     */
    public static String getValidPhoneNumber(String phoneNum) {
        // For example, "600 100 200" or "600-100-200" becomes "600100200"; a null input throws
        // NullPointerException.
        phoneNum = TallaTiaPhoneNumberUtils.removeAllWhiteSpaces(phoneNum);

        boolean plusAndElevenDigits = (phoneNum.startsWith("+") && (phoneNum.length() == 12));
        boolean nineOrElevenDigits = ((!phoneNum.startsWith("+")) && ((phoneNum.length() == 9) || (phoneNum.length() == 11)));

        if (plusAndElevenDigits || nineOrElevenDigits) {

            // Nine digits get the 48 prefix, so "600100200" gives "48600100200". Eleven digits are
            // returned as they are, without checking that they start with 48.
            if (phoneNum.length() == 9) {
                phoneNum = "48" + phoneNum;
            } else if (phoneNum.startsWith("+")) {
                phoneNum = phoneNum.substring(1);
            }

            if (!TextUtils.isDigitsOnly(phoneNum)) {
                phoneNum = null;
            }
        } else {
            phoneNum = null;
        }

        return phoneNum;
    }

    public static String getSixDigitWithSpacesNumber(String phoneNum) throws NumberFormatException {
        phoneNum = TallaTiaPhoneNumberUtils.removeAllWhiteSpaces(phoneNum);

        boolean plusAndElevenDigits = (phoneNum.startsWith("+") && (phoneNum.length() == 12));
        boolean nineOrElevenDigits = ((!phoneNum.startsWith("+")) && ((phoneNum.length() == 9) || (phoneNum.length() == 11)));

        if (plusAndElevenDigits || nineOrElevenDigits) {

            // Keeps the last nine digits, so "48600100200" gives "600 100 200".
            int startIndex = phoneNum.length() - 9;
            phoneNum = phoneNum.substring(startIndex);

            if (TextUtils.isDigitsOnly(phoneNum)) {
                // 333 333 333
                return phoneNum.substring(0, 3) + ' ' + phoneNum.substring(3, 6) + ' ' + phoneNum.substring(6);
            }
        }
        // Every other length ends here, and the message shows the digits left after cleanup, not
        // the original input.
        throw new NumberFormatException("Unable to parse '" + phoneNum + "' as phone number");
    }

    /**
     * Keeps only the characters '0' to '9' and drops every other character, whitespace or not; a
     * null source throws NullPointerException.
     */
    public static String removeAllWhiteSpaces(String source) {
        StringBuilder sb = new StringBuilder(source.length());
        for (int k = 0; k < source.length(); k++) {
            char chr = source.charAt(k);
            if (chr >= '0' && chr <= '9') {
                sb.append(source.charAt(k));
            }
        }
        return sb.toString();
    }
}
