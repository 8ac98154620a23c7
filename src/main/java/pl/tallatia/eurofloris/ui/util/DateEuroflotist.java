/*
 * Models a chosen delivery day and two-hour time slot, and decides whether a chosen slot can still
 * be booked. The constructor stores a one-based month and works out the day of the week once. That
 * value, together with the current time, drives both isNewestThanActualDate and
 * getFirstPossibleDate. The slot label efHours and the start hour efHour are kept in step by
 * calling setHours and then setHour. The range picks the label, and the label's start hour is
 * parsed back into efHour. The result can be shown as text, as epoch milliseconds, or through Gson
 * under the serialized field names.
 */
package pl.tallatia.eurofloris.ui.util;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import pl.tallatia.api.mpm.util.SimpleLog;
import pl.tallatia.euroflorist.R;

public class DateEuroflotist implements Serializable {




    /**
     * Label of the chosen slot, such as "9 - 11". It stays empty until one of the setHours methods
     * runs, so getDateEuroflorist then ends with nothing after the colon.
     */
    @SerializedName("efHours")
    private String efHours = "";

    @SerializedName("efDay")
    private final int efDay;

    /**
     * One-based month (1–12). Callers pass Calendar.MONTH + 1.
     */
    @SerializedName("efMonth")
    private final int efMonth;

    @SerializedName("efYear")
    private final int efYear;

    /**
     * Start hour of the slot, on a 0–23 scale, compared directly with the current HOUR_OF_DAY.
     */
    @SerializedName("efHour")
    private int efHour;

    /**
     * Calendar.DAY_OF_WEEK value, from SUNDAY (1) to SATURDAY (7). The constructor computes it,
     * and getDateEuroflorist overwrites it.
     */
    @SerializedName("efDayInWeek")
    private int efDayInWeek;

    /**
     * Eleven two-hour slots whose start hours run 9 through 19. Each entry must keep the "start -
     * end" form because the start hour is parsed from the text before the first dash. Order
     * matters: lookups take the first match, and index 0 is the earliest slot.
     */
    @SerializedName("happyHours")
    public  static final String[] HAPPY_HOURS = {
        "9 - 11",
        "10 - 12",
        "11 - 13",
        "12 - 14",
        "13 - 15",
        "14 - 16",
        "15 - 17",
        "16 - 18",
        "17 - 19",
        "18 - 20",
        "19 - 21"
    };


    public DateEuroflotist(int efDay, int efMonth, int efYear, int hour) {
        this.efDay = efDay;
        this.efMonth = efMonth;
        this.efYear = efYear;
        this.efHour = hour;

        // The stored month is shifted back by one before the calendar is built, and minutes are
        // fixed at 0. The resulting day of week therefore belongs to the stored day.
        DateEurofloristGregorianCalendar gregorianCalendarToday = new DateEurofloristGregorianCalendar(efYear, efMonth - 1, efDay, hour, 0);
        efDayInWeek = gregorianCalendarToday.get(Calendar.DAY_OF_WEEK);
    }


    public void setHours(String hours) {
        efHours = hours;
    }

    /**
     * Parses the start hour from a slot label, so "14 - 16" gives 14. Text whose part before the
     * first dash is not an integer throws NumberFormatException.
     */
    public void setHour(String hours) {
        String[] hoursTab = hours.split("-");
        String firstHour = hoursTab[0].trim();
        SimpleLog.d("first hour " + firstHour);
        efHour = Integer.parseInt(firstHour);
    }

    /**
     * Picks the first slot whose start-hour text contains the decimal text of hour, so 11 selects
     * "11 - 13". If nothing matches, efHours keeps its previous value.
     */
    public void setHours(int hour) {
        SimpleLog.d("try to set hour " + hour);
        for (String hoursRange : HAPPY_HOURS) {
            String[] hoursTab = hoursRange.split("-");
            String firstHour = hoursTab[0].trim();
            SimpleLog.d("first hour " + firstHour + " vs " + hour);
            if (firstHour.contains(Integer.toString(hour))) {
                SimpleLog.d("first hour " + firstHour + " vs " + hour + " contain");
                efHours = hoursRange;
                break;
            }

        }

    }


    public int getDay() {
        return efDay;
    }

    public int getMonth() {
        return efMonth;
    }

    public int getYear() {
        return efYear;
    }

    public int getHour() {
        return efHour;
    }

    /**
     * Builds an unpadded year followed by a zero-padded month, day and hour, and parses it as
     * yyyyMMddHH in the formatter's default time zone. For month 3, day 5 and hour 9 the string
     * ends in "030509". Returns milliseconds since the epoch, or -1 when parsing fails.
     */
    public long getDeliveryDate() {
        StringBuilder sb = new StringBuilder();

        SimpleLog.d("year " + efYear +  " month " + efMonth + " dat "  + efDay + " hour " + efHour + " hours " + efHours);

        sb.append(efYear);

        if (efMonth < 10) {
            sb.append("0");
        }
        sb.append(efMonth);
        if (efDay < 10) {
            sb.append("0");
        }
        sb.append(efDay);
        if (efHour < 10) {
            sb.append("0");
        }
        sb.append(efHour);

        long time;
        DateFormat dfm = new SimpleDateFormat("yyyyMMddHH");
        try {
            Date date = dfm.parse(sb.toString());
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            time = -1;
        }
        return time;
    }

    /**
     * Gives "DD.MM.YYYY w godzinach: " followed by the slot label, with the day and month padded
     * to two digits. Day 5 of month 3 gives "05.03.".
     */
    public String getDateEuroflorist() {
        StringBuilder sb = new StringBuilder();
        if (efDay < 10) {
            sb.append("0");
        }
        sb.append(efDay);
        sb.append(".");
        if (efMonth < 10) {
            sb.append("0");
        }
        sb.append(efMonth);
        sb.append(".");
        sb.append(efYear);
        sb.append(" w godzinach: ");
        sb.append(efHours);

        return sb.toString();
    }

    /**
     * Same day/month/year text as getDateEuroflorist, without the slot part.
     */
    public String getDateEurofloristDateOnly() {
        StringBuilder sb = new StringBuilder();
        if (efDay < 10) {
            sb.append("0");
        }
        sb.append(efDay);
        sb.append(".");
        if (efMonth < 10) {
            sb.append("0");
        }
        sb.append(efMonth);
        sb.append(".");
        sb.append(efYear);

        return sb.toString();
    }

    /**
     * Returns true when the chosen slot can still be booked, and otherwise shows one long Toast
     * explaining why. The first stage rejects a slot earlier than now by comparing year, month,
     * day and then hour. A start hour equal to the current hour still passes. The second stage
     * applies the weekday and weekend cut-off times. At most one Toast appears per call, because a
     * rejection in the first stage skips the second.
     */
    public boolean isNewestThanActualDate(Context context) {
        boolean isDateInFuture = false;

        GregorianCalendar gregorianCalendarToday = new GregorianCalendar();
        // The current moment wrapped in the same type. Its constructor computes its day of week,
        // which the Saturday rule below reads.
        DateEuroflotist dateNow = new DateEuroflotist(gregorianCalendarToday.get(Calendar.DAY_OF_MONTH), gregorianCalendarToday.get(Calendar.MONTH) + 1, gregorianCalendarToday.get(Calendar.YEAR), gregorianCalendarToday.get(Calendar.HOUR_OF_DAY));
        String wrongDate = context.getString(R.string.ef_basket_date_too_old);
        //data jest wczesniejsza
        if (efYear < dateNow.getYear()) {
            Toast.makeText(context, wrongDate, Toast.LENGTH_LONG).show();
            //data w roku takim samym
        } else if (efYear == dateNow.getYear()) {
            if (efMonth < dateNow.getMonth()) {
                Toast.makeText(context, wrongDate, Toast.LENGTH_LONG).show();
                //data w miesiacu takim samym
            } else if (efMonth == dateNow.getMonth()) {
                if (getDay() < dateNow.getDay()) {
                    Toast.makeText(context, wrongDate, Toast.LENGTH_LONG).show();
                    //data w dniu takim samym
                } else if (efDay == dateNow.getDay()) {
                    // wybrana godzina jest wczesniejsza
                    if (efHour<dateNow.getHour())    {
                        Toast.makeText(context, wrongDate, Toast.LENGTH_LONG).show();
                    } else {
                        isDateInFuture = true;
                    }
                } else {
                    isDateInFuture = true;
                }
            } else {
                isDateInFuture = true;
            }
        }  else {
            isDateInFuture = true;
        }

        // Cut-off rules apply only to slots that are not already in the past.
        if (isDateInFuture) {


            //sprawdz dzis
            boolean isToday;
            if (efYear == dateNow.getYear() && efMonth == dateNow.getMonth() && efDay == dateNow.getDay()) {
                isToday = true;
            } else {
                isToday = false;
            }


            //sprawdz jutro
            boolean isTomorrow = checkIfTomorrow(dateNow);

            SimpleLog.d("today joda " + isToday);
            SimpleLog.d("tomorrow joda " + isTomorrow);

            //jezeli jest to dzien powszedni i jesli dzis zaweira sie termin a czas jest po godzienie 16 to nie


            boolean isWeekDay = false;
            // Monday through Friday are DAY_OF_WEEK values 2 to 6.
            if (efDayInWeek > Calendar.SUNDAY && efDayInWeek < Calendar.SATURDAY) {
                isWeekDay = true;
            }

            // hour > 16 rejects a same-day weekday slot only from 17:00 on. At 16:xx the slot
            // still passes this check.
            if (isWeekDay && isToday && dateNow.getHour() > 16) {
                Toast.makeText(context, R.string.ef_basket_date_after_16, Toast.LENGTH_LONG).show();
                isDateInFuture = false;

            } else {
                String wrongWeekendDateText = context.getString(R.string.ef_basket_date_week_12);
                // Weekend slots: a Sunday slot for today is refused at any hour. When today is
                // Saturday, a slot for today or tomorrow is refused once the current hour is past
                // 12, which means from 13:00.
                if (efDayInWeek == Calendar.SATURDAY || efDayInWeek == Calendar.SUNDAY) {
                    SimpleLog.d("choosen day 1 or 7");

                    if (efDayInWeek == Calendar.SUNDAY && isToday) { //niedziela i termin jest dzis
                        SimpleLog.d("day in week is 1 and today is joda day");
                        Toast.makeText(context, wrongWeekendDateText, Toast.LENGTH_LONG).show();
                        isDateInFuture = false;
                    } else if (dateNow.efDayInWeek == Calendar.SATURDAY && (isToday || isTomorrow)) { //dzis sobota, termin dzis lub jutro
                        SimpleLog.d("day in week is 1 and today or tomorrow is joda day");
                        SimpleLog.d("date now hour is " + dateNow.getHour());
                        if (dateNow.getHour() > 12) { //jest juz ponad 12
                            Toast.makeText(context, wrongWeekendDateText, Toast.LENGTH_LONG).show();
                            isDateInFuture = false;
                        }
                    }

                }
            }
        }
        return isDateInFuture;
    }

    /**
     * Reports whether this date is the day after dateNow, covering three cases. The first is a
     * year rollover from day 31 of month 12 to day 1 of month 1. The second is a month rollover
     * from the last day of a month to day 1 of the next. The third is the next day within the same
     * month. For example, on day 30 of a 30-day month, isLastDayOfMonth is true, so day 1 of the
     * next month counts as tomorrow.
     */
    private boolean checkIfTomorrow(DateEuroflotist dateNow) {
        // The 1st is tomorrow only when today is the last day of its month.
        boolean isLastDayOfMonth = dateNow.getDay() == new GregorianCalendar(dateNow.getYear(), dateNow.getMonth() - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        return (efYear == dateNow.getYear() + 1 && efMonth == 1 && dateNow.getMonth() == 12 && efDay == 1 && isLastDayOfMonth)
                || (efYear == dateNow.getYear() && efMonth == dateNow.getMonth() + 1 && efDay == 1 && isLastDayOfMonth)
                || (efYear == dateNow.getYear() && efMonth == dateNow.getMonth() && efDay == dateNow.getDay() + 1);
    }

    /**
     * Works out the earliest bookable slot from the current time. On a weekday before 16:00, or a
     * Saturday before 12:00, it is the first slot starting after the current hour. A weekday from
     * 16:00 gives tomorrow's first slot. Saturday from 12:00 and all of Sunday give the following
     * Monday's first slot. Every returned date has both efHours and efHour set.
     */
    public static DateEuroflotist getFirstPossibleDate() {
        GregorianCalendar gregorianCalendar = new GregorianCalendar();

        DateEuroflotist dateNow = getDateEuroflorist(gregorianCalendar);

        if (dateNow.efDayInWeek > Calendar.SUNDAY && dateNow.efDayInWeek < Calendar.SATURDAY) {
            //dzien pracujacy
            if (dateNow.getHour() < 16) {    //jest przed 16
                //dzisiaj, ustaw pierwsza mozliwa
                for (int nextHour : getAllPossibleHour()) {
                    if (nextHour > dateNow.getHour()) {
                        dateNow.setHours(nextHour);
                        // Sets the label from the hour first, then parses efHour back from that
                        // label so the two stay consistent.
                        dateNow.setHour(dateNow.getHours());
                        return dateNow;
                    }
                }
            } else if (dateNow.getHour() >= 16) { //jest po lub rowno 16
                //jutro  zawsze od 09-11
                gregorianCalendar = new GregorianCalendar();
                // Calendar.add carries the extra day across month and year boundaries. The hour is
                // then set to the first slot's start, 9.
                gregorianCalendar.add(Calendar.DAY_OF_YEAR, 1);
                gregorianCalendar.set(Calendar.HOUR_OF_DAY, getAllPossibleHour()[0]);

                dateNow = getDateEuroflorist(gregorianCalendar);

                dateNow.setHours(dateNow.getHour());
                dateNow.setHour(dateNow.getHours());
                return dateNow;
            }

        } else if (dateNow.efDayInWeek == Calendar.SATURDAY){
            //sobota
            if (dateNow.getHour() >= 12) {
                //poniedzialek  zawsze od 09-11
                gregorianCalendar = new GregorianCalendar();
                // Saturday plus two days is Monday.
                gregorianCalendar.add(Calendar.DATE, 2);
                gregorianCalendar.set(Calendar.HOUR_OF_DAY, getAllPossibleHour()[0]);

                dateNow = getDateEuroflorist(gregorianCalendar);

                dateNow.setHours(dateNow.getHour());
                dateNow.setHour(dateNow.getHours());
                return dateNow;
            } else {
                //szukaj pierwszej dostepnej godziny
                for (int nextHour : getAllPossibleHour()) {
                    if (nextHour > dateNow.getHour()) {
                        dateNow.setHours(nextHour);
                        dateNow.setHour(dateNow.getHours());
                        return dateNow;
                    }
                }

            }


        } else if (dateNow.efDayInWeek == Calendar.SUNDAY) {
            //zawsze nastepny dzien
            gregorianCalendar = new GregorianCalendar();
            // Sunday plus one day is Monday.
            gregorianCalendar.add(Calendar.DATE, 1);
            gregorianCalendar.set(Calendar.HOUR_OF_DAY, getAllPossibleHour()[0]);

            dateNow = getDateEuroflorist(gregorianCalendar);

            dateNow.setHours(dateNow.getHour());
            dateNow.setHour(dateNow.getHours());
            return dateNow;
        }

        return null;

    }

    /**
     * Builds an instance from a calendar with the month converted to one-based. It then overwrites
     * efDayInWeek with the calendar's own DAY_OF_WEEK.
     */
    private static DateEuroflotist getDateEuroflorist(GregorianCalendar gregorianCalendar) {
        DateEuroflotist date = new DateEuroflotist(gregorianCalendar.get(Calendar.DAY_OF_MONTH), gregorianCalendar.get(Calendar.MONTH) + 1, gregorianCalendar.get(Calendar.YEAR), gregorianCalendar.get(Calendar.HOUR_OF_DAY));
        date.efDayInWeek = gregorianCalendar.get(Calendar.DAY_OF_WEEK);
        SimpleLog.d("hour of day " + gregorianCalendar.get(Calendar.HOUR_OF_DAY));
        return date;
    }

    /**
     * Parses the start hour of each HAPPY_HOURS entry in the same order, giving 9, 10, … 19.
     */
    private static int[] getAllPossibleHour() {
        int[] possibleHours = new int[HAPPY_HOURS.length];
        for (int i = 0; i < HAPPY_HOURS.length; i++) {
            String[] hoursTab = HAPPY_HOURS[i].split("-");
            String firstHour = hoursTab[0].trim();

            possibleHours[i] = Integer.parseInt(firstHour);
        }

        return possibleHours;

    }

    public String getHours() {
        return efHours;
    }
}
