package com.android.utils.lang;

import java.text.Normalizer;

/**
 * Hebrew. The platform's text layout orders the line right to left; NFC turns the precomposed
 * presentation forms (U+FB1D..U+FB4F, e.g. a letter with dagesh) into letter plus mark, the form
 * the fonts and the layout expect.
 */
public class HebrewHandler {

	public static String formatHebrew(String text) {
		// These forms are composition exclusions, so NFC never rebuilds them.
		return Normalizer.normalize(text, Normalizer.Form.NFC);
	}
}
