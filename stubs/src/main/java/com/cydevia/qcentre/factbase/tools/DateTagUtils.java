// Stand-in for the fact-base library (not served by any registry): the date tags of fact bases.
package com.cydevia.qcentre.factbase.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTagUtils {

	/**
	 * Today's local date as yyyy-MM-dd.
	 */
	public static String todayTag() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
