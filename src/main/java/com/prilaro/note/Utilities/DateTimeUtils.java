/*
 * Converts between seconds and milliseconds, and between epoch timestamps and date strings, in the
 * default time zone.
 */
package com.prilaro.note.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils {

	/**
	 * The cast truncates toward zero, so 1999 ms becomes 1 s and -1999 ms becomes -1 s.
	 */
	public long convertMilsecondToSecond(long time){
		return (long)(time/1000.0);
	}

	public long convertSecondToMilsecond(long time){
		return (long)(time*1000.0);
	}

	/**
	 * Expects seconds, not milliseconds. An input of 0 formats as "1970.01.01" when the zone is
	 * UTC.
	 */
	public static String secondsToDateString(long time){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
		String dateString = dateFormat.format(new Date(time*1000));
		return dateString;
	}

	/**
	 * Returns 0 when the string does not match the pattern, which cannot be told apart from the
	 * epoch itself.
	 */
	public static long dateTimeStringToMillis(String date){
		long timestamp = 0;

		try {
			timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timestamp;
	}

}
