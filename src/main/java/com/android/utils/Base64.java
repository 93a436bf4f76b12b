package com.android.utils;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding), on the platform's codec.
 */
public class Base64 {

	/**
	 * One line, no line breaks.
	 */
	public static String encode(byte[] data) {
		// With DEFAULT the codec would break lines every 76 characters and end with a newline.
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/**
	 * Accepts line breaks in the input; throws IllegalArgumentException on bad Base64.
	 */
	public static byte[] decode(String data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}
