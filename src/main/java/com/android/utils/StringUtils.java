/*
 * Turns resource ids and language codes into display text for code that has no Activity of its
 * own. init stores the application context in a static field, and every getter afterwards reads
 * its string resource through it, so init must run before any getter. getFormattedString needs no
 * context and picks a script handler by language code.
 */
package com.android.utils;

import android.content.Context;

import com.android.utils.lang.ArabicHandler;
import com.android.utils.lang.BanglaHandler;
import com.android.utils.lang.HebrewHandler;
import com.android.utils.lang.HindiHandler;
import com.android.utils.lang.MarathiHandler;
import com.android.utils.lang.TeluguHandler;
import com.android.utils.lang.UrduHandler;
import com.miletor.sq.R;

/**
 * The app's texts that code outside an Activity needs. They are string resources, read through
 * the application context given to init (the start activity calls it next to Utils.init).
 */
public class StringUtils {

	/**
	 * Null until init runs, and any getter called before then throws a NullPointerException.
	 * Holding the application context keeps no Activity alive through this static field.
	 */
	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	private static String get(int resId) {
		return context.getString(resId);
	}

	/**
	 * The text as the script of the language needs it; languages without a handler get it unchanged.
	 */
	public static String getFormattedString(String text, String languageCode) {
		// Codes are matched exactly and case-sensitively: "ar", an unknown code or null all fall
		// through to the unchanged text.
		if ("AR".equals(languageCode)) {
			return ArabicHandler.formatArabic(text);
		} else if ("UR".equals(languageCode)) {
			// Urdu here and Marathi below reuse the Arabic and Hindi handlers, so a change to
			// either of those also changes these languages.
			return UrduHandler.formatUrdu(text);
		} else if ("HE".equals(languageCode)) {
			// Hebrew, Devanagari, Bengali and Telugu text is only brought to NFC; Arabic and Urdu
			// also have presentation forms mapped back to letters.
			return HebrewHandler.formatHebrew(text);
		} else if ("HI".equals(languageCode)) {
			return HindiHandler.formatHindi(text);
		} else if ("BN".equals(languageCode)) {
			return BanglaHandler.formatBangla(text);
		} else if ("MR".equals(languageCode)) {
			return MarathiHandler.formatMarathi(text);
		} else if ("TE".equals(languageCode)) {
			return TeluguHandler.format(text);
		}
		// For example "EN" returns the very same String object that was passed in.
		return text;
	}

	public static String getStringDeleting() {
		return get(R.string.utils_deleting);
	}

	public static String getStringTakeTime() {
		return get(R.string.utils_take_time);
	}

	/**
	 * The language name is the format argument of the resource text, substituted by
	 * Context.getString(int, Object...) as String.format would.
	 */
	public static String getStringDeleteConfirmation(String languageName) {
		return context.getString(R.string.utils_delete_confirmation, languageName);
	}

	public static String getStringServerDown() {
		return get(R.string.utils_server_down);
	}

	public static String getStringListenSoundFirst() {
		return get(R.string.utils_listen_sound_first);
	}

	public static String getStringSessionCompleted() {
		return get(R.string.utils_session_completed);
	}

	/**
	 * The score arrives already formatted as a String and is substituted the same way.
	 */
	public static String getStringYourScore(String score) {
		return context.getString(R.string.utils_your_score, score);
	}

	public static String getStringSoundWillBeAvailableSoon() {
		return get(R.string.utils_sound_available_soon);
	}

	public static String getStringLearnAboutWorldInstruction() {
		return get(R.string.utils_learn_about_world_instruction);
	}

	public static String getStringShareMessage() {
		return get(R.string.utils_share_message);
	}

	public static String getStringSaveResultConfirmation() {
		return get(R.string.utils_save_result_confirmation);
	}

	public static String getStringGoOnlineForAllFeatures() {
		return get(R.string.utils_go_online_for_all_features);
	}

	public static String getStringLearnAboutWorld() {
		return get(R.string.utils_learn_about_world);
	}

	/**
	 * Each getter from here on is a one-line resource lookup through get, so it shares the init
	 * requirement.
	 */
	public static String getStringFindFlag() {
		return get(R.string.utils_find_flag);
	}

	public static String getStringFindCountry() {
		return get(R.string.utils_find_country);
	}

	public static String getStringFindCapital() {
		return get(R.string.utils_find_capital);
	}

	public static String getStringFindLanguage() {
		return get(R.string.utils_find_language);
	}

	public static String getStringShowFlag() {
		return get(R.string.utils_show_flag);
	}

	public static String getStringShowCountry() {
		return get(R.string.utils_show_country);
	}

	public static String getStringShowCapital() {
		return get(R.string.utils_show_capital);
	}

	public static String getStringShowLanguage() {
		return get(R.string.utils_show_language);
	}

	public static String getStringShowText() {
		return get(R.string.utils_show_text);
	}

	public static String getStringAfrica() {
		return get(R.string.utils_africa);
	}

	public static String getStringAsia() {
		return get(R.string.utils_asia);
	}

	public static String getStringAustralia() {
		return get(R.string.utils_australia);
	}

	public static String getStringEurope() {
		return get(R.string.utils_europe);
	}

	public static String getStringNorthAmerica() {
		return get(R.string.utils_north_america);
	}

	public static String getStringSouthAmerica() {
		return get(R.string.utils_south_america);
	}

	public static String getStringSlides() {
		return get(R.string.utils_slides);
	}

	public static String getStringListWords() {
		return get(R.string.utils_list_words);
	}

	public static String getStringReadingComprehension() {
		return get(R.string.utils_reading_comprehension);
	}

	public static String getStringListeningComprehension() {
		return get(R.string.utils_listening_comprehension);
	}
}
