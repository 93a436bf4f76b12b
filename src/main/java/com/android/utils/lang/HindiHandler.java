package com.android.utils.lang;

import java.text.Normalizer;

/**
 * Devanagari. Conjuncts and vowel signs are formed by the platform's text layout; the text is only
 * brought to NFC, so that the nukta letters (U+0958..U+095F) and their letter-plus-nukta spelling
 * end up alike.
 */
public class HindiHandler {

	public static String formatHindi(String text) {
		// U+0958..U+095F are composition exclusions, so NFC gives letter plus nukta, never the
		// single code.
		return Normalizer.normalize(text, Normalizer.Form.NFC);
	}
}
