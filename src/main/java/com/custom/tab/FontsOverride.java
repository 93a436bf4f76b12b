package com.custom.tab;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Puts a font from the assets in place of one of the platform's typefaces, named as its static
 * field in Typeface ("DEFAULT", "SERIF", "MONOSPACE" ...), so views that use it draw the given font.
 */
public final class FontsOverride {

	public static void setDefaultFont(Context context, String defaultFontName, String defaultFontPath) {
		// The asset is loaded first, so a missing path throws here before any field is touched.
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), defaultFontPath);
		try {
			Field field = Typeface.class.getDeclaredField(defaultFontName);
			field.setAccessible(true);
			field.set(null, typeface);
		} catch (Exception e) {
			// a final field that cannot be set here: register the font under the family name
			// instead, which Typeface.create(name, style) and android:fontFamily look up
			replaceSystemFont(defaultFontName, typeface);
		}
	}

	@SuppressWarnings("unchecked")
	private static void replaceSystemFont(String defaultFontName, Typeface typeface) {
		try {
			// Keys are family names as in android:fontFamily: "SANS_SERIF" becomes "sans-serif".
			Field field = Typeface.class.getDeclaredField("sSystemFontMap");
			field.setAccessible(true);
			((Map<String, Typeface>) field.get(null)).put(defaultFontName.toLowerCase(java.util.Locale.ENGLISH).replace('_', '-'), typeface);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
