package com.prilaro.note.enums;

/**
 * Languages the app tells apart; everything else is Others.
 */
public enum SupportedLanguage {
	/**
	 * Others, ordinal 6, is the fallback for any language not listed.
	 */
	Chinese,
	English,
	Korean,
	French,
	Spanish,
	Arabic,
	Others
}
