// Stand-in for the maker's utility library (not served by any registry): a duration of days and
// hours as work items give them, e.g. "1d 4h" or "30m".
package com.cydevia.core.util.types.duration;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DurationTime {

	private static final Pattern PART = Pattern.compile("\\s*(\\d+(?:\\.\\d+)?)\\s*([dhm])\\s*");

	private static final long HOUR = 3600000L;

	private double days;

	private double hours;

	DurationTime() {
	}

	/**
	 * Parses parts of "<number>d", "<number>h" and "<number>m" into a new duration and leaves this
	 * one unchanged. Null gives null, blank text a zero duration, other text an
	 * IllegalArgumentException.
	 */
	public DurationTime parseDuration(String text) {
		if (text == null) {
			return null;
		}
		DurationTime result = new DurationTime();
		Matcher matcher = PART.matcher(text.toLowerCase(Locale.ENGLISH));
		int end = 0;
		while (matcher.find() && matcher.start() == end) {
			double value = Double.parseDouble(matcher.group(1));
			char unit = matcher.group(2).charAt(0);
			if (unit == 'd') {
				result.days += value;
			} else {
				result.hours += unit == 'h' ? value : value / 60;
			}
			end = matcher.end();
		}
		if (end < text.length() && text.substring(end).trim().length() > 0) {
			throw new IllegalArgumentException("Invalid duration: " + text);
		}
		return result;
	}

	/**
	 * Adds the other duration to this one, unit by unit.
	 */
	public DurationTime add(DurationTime other) {
		days += other.days;
		hours += other.hours;
		return this;
	}

	/**
	 * Rolls whole days' worth of hours into days, a day lasting dayLength milliseconds.
	 */
	public DurationTime toCollapsedForm(long dayLength) {
		double dayHours = (double) dayLength / HOUR;
		if (dayHours > 0 && hours >= dayHours) {
			double wholeDays = Math.floor(hours / dayHours);
			days += wholeDays;
			hours -= wholeDays * dayHours;
		}
		return this;
	}

	/**
	 * The length in milliseconds, a day lasting dayLength milliseconds.
	 */
	public long getLength(long dayLength) {
		return Math.round(days * dayLength + hours * HOUR);
	}

	/**
	 * The form parseDuration reads, e.g. "1d 4h"; zero gives "".
	 */
	@Override
	public String toString() {
		DecimalFormat format = new DecimalFormat("0.####", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
		String text = (days != 0 ? format.format(days) + "d " : "") + (hours != 0 ? format.format(hours) + "h" : "");
		return text.trim();
	}
}
