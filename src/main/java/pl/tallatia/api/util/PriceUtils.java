package pl.tallatia.api.util;

public class PriceUtils {

    /**
     * @param price - price in grosz
     * @param plnForAppend - if will be appended zł on the end of string
     * @return a String, eg. 1234,56 zł
     */
    public static String convertIntToString(int price, boolean plnForAppend) {
        // Formats a price given in grosz. For example 123456 becomes "1234,56", 5 becomes "0,05",
        // -5 becomes "-0,05", and 100 becomes "1" because a ",00" ending is dropped.
        StringBuilder sb = new StringBuilder();
        sb.append(price);

        // Add to the string price separator and leading zeros if needed
        if (sb.charAt(0) == '-') {
            // For negatives the leading minus sign counts toward the length, so each case is one
            // longer than in the non-negative branch.
            switch (sb.length()) {
                case 2: //No zloty part and two leading zeros in grosz part
                    sb.insert(1, "0,0");
                    break;
                case 3: //No zloty part and one leading zero in grosz part
                    sb.insert(1, "0,");
                    break;
                default:
                    sb.insert(sb.length() - 2, ',');
                    break;
            }
        } else {
            switch (sb.length()) {
                case 1: //No zloty part and two leading zeros in grosz part
                    sb.insert(0, "0,0");
                    break;
                case 2: //No zloty part and one leading zero in grosz part
                    sb.insert(0, "0,");
                    break;
                default:
                    sb.insert(sb.length() - 2, ',');
                    break;
            }
        }

        //Remove zeros from grosz part if needed (eg. xx,00)
        if (sb.charAt(sb.length() - 2) == '0' && sb.charAt(sb.length() - 1) == '0') {
            sb.delete(sb.length() - 3, sb.length());
        }
        if(plnForAppend) {
            // A non-breaking space keeps the amount and "zł" on the same line.
            sb.append('\u00A0');
            sb.append("zł");
        }
        return sb.toString();
    }

    public static String convertIntToString(int price) {
        return convertIntToString(price,false);
    }

    /**
     * @param price price as text, eg. 1234,56
     * @return - price in grosz
     */
    public static int convertStringToInt(final String price) {
        int intPrice;
        // A dot is tried first and a comma second. The dot pattern is escaped because split takes
        // a regular expression.
        String splitString = "\\.";

        if (price == null) {
            throw new NullPointerException("price cannot be null");
        }
        if (price.length() == 0) {
            throw new IllegalArgumentException("price cannot be empty");
        }

        int separatorIndex = price.indexOf('.');
        if (separatorIndex == -1) {
            splitString = ",";
            separatorIndex = price.indexOf(',');
        }
        if (separatorIndex == -1) {
            intPrice = Integer.parseInt(price);

            // 21474835 × 100 + 99 = 2147483599, which is still below Integer.MAX_VALUE, so the
            // result cannot overflow. Negative values are rejected.
            if (intPrice < 0 || intPrice > 21474835) {
                throw new IllegalArgumentException("Price '" + price + "' is out of range");
            }
            intPrice *= 100;
        } else {
            String[] parts = price.split(splitString);
            // Inputs like "1,2,3" are rejected. "1," splits into a single part because split drops
            // the trailing empty string.
            if (parts.length != 2) {
                throw new IllegalArgumentException("Invalid price " + price + "'");
            }

            intPrice = Integer.parseInt(parts[0]);

            if (intPrice < 0 || intPrice > 21474835) {
                throw new IllegalArgumentException("Price '" + price + "' is out of range");
            }
            intPrice *= 100;

            // One or two decimal digits are allowed. A single digit means tenths, so "1,5" gives
            // 150 and "1,05" gives 105.
            if (parts[1].length() == 0 || parts[1].length() > 2) {
                throw new IllegalArgumentException("Invalid price '" + price + "'");
            } else if (parts[1].length() == 1) {
                parts[1] = parts[1] + '0';
            }

            intPrice += Integer.parseInt(parts[1]);
        }
        return intPrice;
    }
}
