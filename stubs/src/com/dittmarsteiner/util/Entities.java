// Stand-in for the HTML entity helper com.dittmarsteiner.util.Entities: hands on to commons-lang3's
// HTML 4 unescaping.
package com.dittmarsteiner.util;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * HTML entity decoding.
 */
public class Entities {

	/**
	 * Replaces HTML entities (named, decimal and hex) by their characters, e.g. "a &amp; b" gives
	 * "a & b".
	 */
	public static String decode(String text) {
		return StringEscapeUtils.unescapeHtml4(text);
	}
}
