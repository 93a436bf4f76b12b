package com.android.utils.lang;

/**
 * Urdu is written in the Arabic script, so it gets the same treatment as Arabic text.
 */
public class UrduHandler {

	public static String formatUrdu(String text) {
		// Any change to the Arabic handling applies here as well.
		return ArabicHandler.formatArabic(text);
	}
}
