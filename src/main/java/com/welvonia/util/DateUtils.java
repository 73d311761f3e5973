/*
 * Date helpers that work in the device's default time zone.
 */
package com.welvonia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * @return a new date on the same local day at 00:00:00.000; the argument is left as it is
	 */
	public static Date flattenTime(Date date) {
		// Uses the default zone, so a time of 18:45 becomes 00:00 of the same local day, which may
		// be a different day in another zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * Parses the start of the text with the pattern (US month names); text after the pattern's
	 * end is ignored.
	 */
	public static Date parseDate(String text, String pattern) {
		try {
			// Formatters are lenient by default, so an out-of-range value such as month 13 rolls
			// into the next year instead of failing.
			return new SimpleDateFormat(pattern, Locale.US).parse(text);
		} catch (ParseException e) {
			// Never null: unparseable text gives the epoch, a day no event falls on.
			return new Date(0);
		}
	}
}
