package com.android.utils.lang;

import java.text.Normalizer;

/**
 * Bengali. Conjuncts and the split vowel signs (o, au) are formed by the platform's text layout;
 * NFC composes a vowel sign typed in two parts (e + aa) into the single sign the layout expects.
 */
public class BanglaHandler {

	public static String formatBangla(String text) {
		// A null text throws NullPointerException from Normalizer.
		return Normalizer.normalize(text, Normalizer.Form.NFC);
	}
}
