// Stand-in for the maker's utility library (not served by any registry): calendar-day helpers.
package com.cydevia.core.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/**
	 * One calendar day later at the same wall-clock time, in the default time zone.
	 */
	public static Date nextDay(Date date) {
		Calendar calendar = toCalendar(date);
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTime();
	}

	/**
	 * Calendar.DAY_OF_WEEK of the date, SUNDAY (1) to SATURDAY (7).
	 */
	public static int getDayOfWeek(Date date) {
		return toCalendar(date).get(Calendar.DAY_OF_WEEK);
	}

	private static Calendar toCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}
}
