package com.prilaro.note.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting helpers.
 */
public class DateTools {

	/**
	 * Formats a time in milliseconds with a SimpleDateFormat pattern, in the default time zone.
	 */
	public static String timestampToStr(long millis, String pattern) {
		// A new formatter on every call, so threads share none; SimpleDateFormat is not
		// thread-safe.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}
}
