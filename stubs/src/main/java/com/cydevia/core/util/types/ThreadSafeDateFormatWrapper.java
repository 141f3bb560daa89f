// Stand-in for the maker's utility library (not served by any registry): a date format that can be
// shared between threads.
package com.cydevia.core.util.types;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Date;

public class ThreadSafeDateFormatWrapper extends DateFormat {

	private static final long serialVersionUID = 1L;

	private final DateFormat delegate;

	/**
	 * Every call is passed to the delegate while holding its lock.
	 */
	public ThreadSafeDateFormatWrapper(DateFormat delegate) {
		this.delegate = delegate;
	}

	@Override
	public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
		synchronized (delegate) {
			return delegate.format(date, toAppendTo, fieldPosition);
		}
	}

	@Override
	public Date parse(String source, ParsePosition pos) {
		synchronized (delegate) {
			return delegate.parse(source, pos);
		}
	}
}
