package com.android.utils.lang;

import java.text.Normalizer;

/**
 * Telugu. Conjuncts are formed by the platform's text layout; NFC composes the two-part vowel sign
 * ai (e + ai length mark) into the single sign the layout expects.
 */
public class TeluguHandler {

	public static String format(String text) {
		// Text that is already in NFC comes back unchanged.
		return Normalizer.normalize(text, Normalizer.Form.NFC);
	}
}
