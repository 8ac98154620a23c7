package pl.tallatia.eurofloris.ui.util;

import java.util.GregorianCalendar;

/**
 * Calendar for a delivery date in the default time zone; month is 0-based as in Calendar.
 */
public class DateEurofloristGregorianCalendar extends GregorianCalendar {

    public DateEurofloristGregorianCalendar(int year, int month, int dayOfMonth, int hourOfDay, int minute) {
        super(year, month, dayOfMonth, hourOfDay, minute);
    }
}
