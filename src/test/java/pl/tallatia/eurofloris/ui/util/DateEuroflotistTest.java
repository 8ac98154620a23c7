/*
 * Tests DateEuroflotist's delivery-date rules and formatting by moving the device clock rather
 * than the dates. now() installs a fixed-offset default zone, so local "now" becomes a chosen
 * weekday at hour:30. day() then builds dates relative to that pinned today, so now() must run
 * before day() in each case. assertRefused checks both the false result and the toast text that
 * explains the refusal. tearDown puts the original zone back after each test.
 */
package pl.tallatia.eurofloris.ui.util;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import pl.tallatia.euroflorist.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The delivery date rules of the basket. The device's "now" is pinned to a chosen weekday and
 * hour through the default time zone, which is all the rules read the clock through.
 */
@RunWith(RobolectricTestRunner.class)
public class DateEuroflotistTest {

	/**
	 * JUnit builds a new instance for each test, so this captures the zone before any now() call
	 * of that test replaces it.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	/**
	 * The Robolectric application context is used both for the checks that show toasts and for
	 * reading the expected toast strings.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// Without this, the pinned zone would leak into later tests in the same JVM, including the
		// formatting test, which reads the default zone.
		TimeZone.setDefault(zone);
	}

	@Test
	public void pastDatesAndEarlierHoursOfTodayAreRefused() {
		// Local time becomes Wednesday 10:30.
		now(Calendar.WEDNESDAY, 10);
		assertRefused(day(-1, 12), R.string.ef_basket_date_too_old);
		assertRefused(day(-365, 12), R.string.ef_basket_date_too_old);
		// Today at 9 is already past at 10:30, so it counts as too old. Today at 11 and a date 40
		// days ahead at 9 both pass, so the hour only matters for today.
		assertRefused(day(0, 9), R.string.ef_basket_date_too_old);
		assertTrue(day(0, 11).isNewestThanActualDate(context));
		assertTrue(day(40, 9).isNewestThanActualDate(context));
	}

	@Test
	public void todayOnAWeekdayOnlyUntil16AndNoWeekendAfterSaturdayNoon() {
		// At Thursday 16:30, today at 18 is still accepted. One hour later the same date is
		// refused with the after-16 message, while tomorrow at 9 passes.
		now(Calendar.THURSDAY, 16);
		assertTrue(day(0, 18).isNewestThanActualDate(context));
		now(Calendar.THURSDAY, 17);
		assertRefused(day(0, 18), R.string.ef_basket_date_after_16);
		assertTrue(day(1, 9).isNewestThanActualDate(context));

		// A Sunday delivery for today is refused with the weekend message, even early in the
		// morning.
		now(Calendar.SUNDAY, 8);
		assertRefused(day(0, 10), R.string.ef_basket_date_week_12);
		// At Saturday 11:30, both today at 12 and Sunday (day(1, ...)) are accepted. At 13:30 both
		// are refused, and Monday, two days ahead, passes.
		now(Calendar.SATURDAY, 11);
		assertTrue(day(0, 12).isNewestThanActualDate(context));
		assertTrue(day(1, 10).isNewestThanActualDate(context));
		now(Calendar.SATURDAY, 13);
		assertRefused(day(0, 14), R.string.ef_basket_date_week_12);
		assertRefused(day(1, 10), R.string.ef_basket_date_week_12);
		assertTrue(day(2, 9).isNewestThanActualDate(context));
	}

	@Test
	public void firstPossibleDateIsTheNextSlotOrTheNextWorkingMorning() {
		// Each case reads as weekday, hour (pinned at :30), days ahead, slot. For example,
		// Wednesday 15:30 gives today "16 - 18", and Wednesday 16:30 gives tomorrow "9 - 11".
		// Saturday 12:30 skips Sunday and lands on Monday, two days ahead. Sunday 10:30 also gives
		// Monday.
		assertFirst(Calendar.WEDNESDAY, 10, 0, "11 - 13");
		assertFirst(Calendar.WEDNESDAY, 15, 0, "16 - 18");
		assertFirst(Calendar.WEDNESDAY, 16, 1, "9 - 11");
		assertFirst(Calendar.FRIDAY, 17, 1, "9 - 11");
		assertFirst(Calendar.SATURDAY, 11, 0, "12 - 14");
		assertFirst(Calendar.SATURDAY, 12, 2, "9 - 11");
		assertFirst(Calendar.SUNDAY, 10, 1, "9 - 11");
	}

	@Test
	public void formatsTheDateForTheBasketAndTheOrder() {
		// The constructor takes day, month (1-12), year and hour, so 3 here means March.
		DateEuroflotist date = new DateEuroflotist(7, 3, 2015, 13);
		date.setHours("13 - 15");
		// The day is zero-padded to "07", and the slot text set through setHours is appended after
		// " w godzinach: ".
		assertEquals("07.03.2015 w godzinach: 13 - 15", date.getDateEuroflorist());
		// GregorianCalendar months are zero-based, so 2 is March. The delivery time is 13:00 of
		// that date in the default zone, which tearDown has left as the real one.
		assertEquals(new GregorianCalendar(2015, 2, 7, 13, 0).getTimeInMillis(), date.getDeliveryDate());
		// This checks only the calendar fact that the date above was a Saturday; DateEuroflotist
		// is not involved.
		assertEquals(Calendar.SATURDAY, new GregorianCalendar(2015, 2, 7).get(Calendar.DAY_OF_WEEK));
	}

	private void assertRefused(DateEuroflotist date, int toast) {
		// Clearing first ensures the toast compared below comes from this call and not from an
		// earlier case.
		ShadowToast.reset();
		// The formatted date is the failure message, so a failing case shows which date was
		// wrongly accepted.
		assertFalse(date.getDateEuroflorist(), date.isNewestThanActualDate(context));
		assertEquals(date.getDateEuroflorist(), context.getString(toast), ShadowToast.getTextOfLatestToast());
	}

	private void assertFirst(int dayOfWeek, int hour, int daysLater, String slot) {
		now(dayOfWeek, hour);
		DateEuroflotist first = DateEuroflotist.getFirstPossibleDate();
		// Only the date part of day(daysLater, 0) is used, so the hour 0 has no effect on the
		// expected text.
		assertEquals(day(daysLater, 0).getDateEurofloristDateOnly() + " w godzinach: " + slot, first.getDateEuroflorist());
		// The first number of the slot must be the hour, for example "16 - 18" gives 16.
		assertEquals(Integer.parseInt(slot.split(" ")[0]), first.getHour());
	}

	/** A date so many days from (pinned) today, at that hour. */
	private static DateEuroflotist day(int days, int hour) {
		// A no-argument GregorianCalendar reads the default zone, so "today" here is the pinned
		// one.
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.add(Calendar.DAY_OF_YEAR, days);
		// Calendar.MONTH is zero-based, while the constructor expects 1-12, hence the +1.
		return new DateEuroflotist(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR), hour);
	}

	/** Makes the local time now the coming dayOfWeek at hour:30 by choosing the default zone's offset. */
	private static void now(int dayOfWeek, int hour) {
		// Take the real instant and build, in UTC fields, the wanted weekday at hour:30. The
		// offset between that and the real instant then makes local time display exactly those
		// fields.
		long utcNow = System.currentTimeMillis();
		GregorianCalendar wanted = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		wanted.setTimeInMillis(utcNow);
		wanted.set(Calendar.HOUR_OF_DAY, hour);
		wanted.set(Calendar.MINUTE, 30);
		// The loop only moves forward, at most six days. The offset therefore stays between about
		// minus one day and plus seven days, and seven days is 604,800,000 ms, which fits the int
		// cast. For example, with a real Tuesday 08:00 UTC and a target of Wednesday 10, the
		// offset is +26.5 h.
		while (wanted.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
			wanted.add(Calendar.DAY_OF_YEAR, 1);
		}
		// SimpleTimeZone with only a raw offset has no daylight-saving rules, so the pinned time
		// does not shift during the test.
		TimeZone.setDefault(new SimpleTimeZone((int) (wanted.getTimeInMillis() - utcNow), "pinned"));
	}
}
