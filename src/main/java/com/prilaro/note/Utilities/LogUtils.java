package com.prilaro.note.Utilities;

import android.util.Log;

/**
 * Logging helpers.
 */
public class LogUtils {

	/**
	 * Longest piece logged in one line; logcat cuts longer lines.
	 */
	private static final int CHUNK_SIZE = 3000;

	/**
	 * Logs a long message in pieces of at most CHUNK_SIZE characters.
	 */
	public static void splitAndLog(String tag, String msg) {
		// A null msg becomes the text "null"; an empty msg logs nothing.
		String text = String.valueOf(msg);
		// For example, 7000 characters log as 3000, 3000 and 1000.
		for (int start = 0; start < text.length(); start += CHUNK_SIZE) {
			Log.i(tag, text.substring(start, Math.min(text.length(), start + CHUNK_SIZE)));
		}
	}
}
