package com.android.utils.lang;

/**
 * Marathi is written in Devanagari, so it gets the same treatment as Hindi text.
 */
public class MarathiHandler {

	public static String formatMarathi(String text) {
		// Any change to the Hindi handling applies here as well.
		return HindiHandler.formatHindi(text);
	}
}
