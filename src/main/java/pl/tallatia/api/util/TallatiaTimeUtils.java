/*
 * Converts between Date values and "yyyy-MM-dd kk:mm" style strings; parsing tries a pattern with
 * seconds first, then one without.
 */
package pl.tallatia.api.util;

import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TallatiaTimeUtils {

    private static final String TAG=TallatiaTimeUtils.class.getSimpleName();

    public static final String convertDateToString(Date date) {
        return DateFormat.format("yyyy-MM-dd kk:mm", date).toString();
    }

    public static final Date convertStringToDate(String created) {
        // Starts as the current time, so if both patterns fail the method returns "now" rather
        // than null.
        Date rDate = new Date();
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
            rDate = format.parse(created);
        } catch (Exception ex) {
            // fall back to the format without seconds
            try {
                // Reached for any failure of the first parse, such as "2015-03-07 14:05", which
                // has no seconds; only a ParseException is caught here.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm");
                rDate = format.parse(created);
            } catch (ParseException e) {
            }
        }
        return rDate;
    }

}
