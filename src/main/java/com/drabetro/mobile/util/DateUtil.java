/*
 * Turns epoch milliseconds into minute-precision text for the lists, in the device's default time
 * zone.
 */
package com.drabetro.mobile.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * A time as the lists show it, e.g. "2016-05-04 08:30".
	 */
	public static String formatTime(long millis) {
		// A new formatter is made on each call, so no SimpleDateFormat instance is shared between
		// threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
	}
}
