package com.android.utils.lang;

import java.text.Normalizer;

/**
 * Arabic script. The platform's text layout joins the letters and orders the line right to left,
 * so the text only needs its letters in their nominal form: legacy presentation forms
 * (U+FB50..U+FDFF, U+FE70..U+FEFE, e.g. a final-form letter stored pre-shaped) are mapped back to
 * the letters they show, and the marks are composed (NFC).
 */
public class ArabicHandler {

	public static String formatArabic(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= '\uFB50' && c <= '\uFDFF') || (c >= '\uFE70' && c <= '\uFEFE')) {
				// NFKC is applied only to these characters, so nothing else is
				// compatibility-folded. One form can become several letters: a lam-alef ligature
				// gives two.
				sb.append(Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFKC));
			} else {
				sb.append(c);
			}
		}
		return Normalizer.normalize(sb, Normalizer.Form.NFC);
	}
}
