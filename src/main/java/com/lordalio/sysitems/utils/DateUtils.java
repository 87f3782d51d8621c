/*
 * Supplies new formatters for the two date text forms, both in the JVM's default time zone and
 * locale.
 */
package com.lordalio.sysitems.utils;

import java.text.SimpleDateFormat;

public class DateUtils {

	/**
	 * Date and time. A new instance per call, since SimpleDateFormat is not thread-safe.
	 */
	public static SimpleDateFormat getDateFormatter() {
		// HH is the 24-hour clock, so 3 pm prints as 15:00:00.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Date only. A new instance per call, since SimpleDateFormat is not thread-safe.
	 */
	public static SimpleDateFormat getSimpleDateFormatter() {
		return new SimpleDateFormat("yyyy-MM-dd");
	}
}
