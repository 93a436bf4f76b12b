package com.android.utils;

import java.util.Locale;

/**
 * Server addresses, language-code lists and preference keys. Every URL is built from BASE_URL when
 * the class loads, so setting the property afterwards changes nothing.
 */
public class Constants {

	/**
	 * Every content URL hangs on this base. It is the system property "sq.content.url" (for
	 * example "http://127.0.0.1:8080"), read once when this class loads; without the property it
	 * is a placeholder host.
	 */
	public static final String BASE_URL = System.getProperty("sq.content.url", "https://content.sq.example");

	// Format arguments: language code, zip number 1..10. Example: EN, 3 gives ".../zip/EN03.zip".
	public static final String SOUND_ZIP_URL = BASE_URL + "/zip/%s%02d.zip";
	// Format argument: language code. Example: ".../zip/ENmp3.zip".
	public static final String VOCABULARY_AUDIO_URL = BASE_URL + "/zip/%smp3.zip";
	// Format arguments: scheme ("https" or "http"), then the help language ("en", "pt_br").
	public static final String FIFTY_LANGUAGES_HELP_FILE_URL = "%s://" + BASE_URL.replaceFirst("^[a-zA-Z]+://", "") + "/help/%s.html";

	/**
	 * These pages have fixed paths on the content server and are the same for every language.
	 */
	public static final String EMERGENCY_TELEPHONE_NUMBER_URL = BASE_URL + "/pages/emergency_numbers.html";
	public static final String MEMOGAME_URL = BASE_URL + "/pages/memo_game.html";
	public static final String DISCLAIMER_URL = BASE_URL + "/pages/disclaimer.html";
	public static final String BUY_BOOK_URL = BASE_URL + "/pages/buy_book.html";

	// Codes written in Cyrillic: transliteration is hidden when both chosen languages are in it.
	public static final String[] CIRULLIC = {"RU", "UK", "BG", "SR", "MK", "BE"};
	// Codes whose vocabulary audio the content server holds.
	public static final String[] VOCABULARY_AUDIOS = {"EN", "DE", "FR", "ES", "IT", "PT", "RU", "AR"};
	// Upper-case codes of languages written right to left.
	public static final String[] RTL_CODES = {"AR", "FA", "HE", "UR"};
	// Languages the online help exists in; "PT" also has a Brazilian page.
	public static final String[] ONLINE_HELP = {"EN", "DE", "FR", "ES", "IT", "PT", "RU", "AR"};
	// The default codes of the other-languages slots; the two chosen languages are left out of them.
	public static final String[] OTHER_LANGUAGES = {"EN", "DE", "FR", "ES", "IT", "PT", "RU", "AR"};
	// Openings of the lesson list at which the review is asked for.
	public static final int[] RATING_PROMPT_INDEXES = {3, 10, 30};

	/**
	 * Preference keys. The string values are what is stored, so changing a value orphans saved
	 * settings. The constant names can change freely.
	 */
	public static final String KEY_LEARNING_LANGUAGE_CODE = "KEY_LEARNING_LANGUAGE_CODE";
	public static final String KEY_USERS_SELECTED_LANGUAGE_CODE = "KEY_USERS_SELECTED_LANGUAGE_CODE";
	public static final String KEY_LEARNING_LANGUAGE_NAME = "KEY_LEARNING_LANGUAGE_NAME";
	public static final String KEY_USERS_SELECTED_LANGUAGE_ID = "KEY_USERS_SELECTED_LANGUAGE_ID";
	public static final String KEY_RESET_LANGUAGES_CODE = "KEY_RESET_LANGUAGES_CODE";
	public static final String KEY_FONT_FACTOR_OTHETRS = "KEY_FONT_FACTOR_OTHETRS";
	public static final String KEY_FONT_FACTOR_NATIVE_LANGUAGE = "KEY_FONT_FACTOR_NATIVE_LANGUAGE";
	public static final String KEY_FONT_FACTOR_LEARNING_LANGUAGE = "KEY_FONT_FACTOR_LEARNING_LANGUAGE";
	// A prefix: the language code is appended.
	public static final String KEY_VOCAB_AUDIO_FILES_DOWNLOAD = "KEY_VOCAB_AUDIO_FILES_DOWNLOAD_";
	public static final String KEY_VOCAB_FILES_DOWNLOAD = "KEY_VOCAB_FILES_DOWNLOAD";
	public static final String KEY_LANG_INFO = "KEY_LANG_INFO";
	public static final String KEY_GRAMMAR_TITLE = "KEY_GRAMMAR_TITLE";
	public static final String KEY_GRAMMAR_URL = "KEY_GRAMMAR_URL";
	public static final String KEY_TOPICS_ID = "KEY_TOPICS_ID";
	public static final String KEY_TOPICS_NAME = "KEY_TOPICS_NAME";
	public static final String KEY_CONTINENT_INDEX = "KEY_CONTINENT_INDEX";
	public static final String KEY_CONTINENT_NAME = "KEY_CONTINENT_NAME";
	public static final String KEY_LAN_QUIZ_MENU1_SELECTED_INDEX = "KEY_LAN_QUIZ_MENU1_SELECTED_INDEX";
	public static final String KEY_LAN_QUIZ_MENU2_SELECTED_INDEX = "KEY_LAN_QUIZ_MENU2_SELECTED_INDEX";
	public static final String KEY_APP_START_COUNTER = "KEY_APP_START_COUNTER";
	public static final String KEY_RATING_ENABLED = "KEY_RATING_ENABLED";
	public static final String KEY_LEARN_ABOUT_WORLD_SHOW_COUNTER = "KEY_LEARN_ABOUT_WORLD_SHOW_COUNTER";
	public static final String KEY_SHOULD_DOWNLOAD_ANTHEM_FILES = "KEY_SHOULD_DOWNLOAD_ANTHEM_FILES";
	public static final String KEY_SCORE_DATA_CHANGED_TIME = "KEY_SCORE_DATA_CHANGED_TIME";
	public static final String KEY_SHOW_STEPS_INSTRUCTION = "KEY_SHOW_STEPS_INSTRUCTION";
	public static final String KEY_USER_NAME = "KEY_USER_NAME";

	/**
	 * The lesson audio of the learning language. Example: index 465 gives ".../lessons/EN/EN-B0465.mp3".
	 */
	public static String getLessonFileURL(int fileIndex) {
		// The language code is looked up on each call, not kept here.
		return getLessonFileURL(Utils.getLearingLanguageCode(), fileIndex);
	}

	public static String getLessonFileURL(String languageCode, int fileIndex) {
		// Locale.ENGLISH keeps the digits ASCII, because a locale with other digits would put them
		// into the URL. Example: DE and 7 give BASE_URL/lessons/DE/DE-B0007.mp3. An index above
		// 9999 gets more digits and is not cut.
		return String.format(Locale.ENGLISH, "%s/lessons/%s/%s-B%04d.mp3", BASE_URL, languageCode, languageCode, fileIndex);
	}

	/**
	 * The zip of all vocabulary pictures; the same for every language, so the activity is not read.
	 */
	public static String getVocabImgUrl(android.app.Activity activity) {
		return BASE_URL + "/zip/vocab_images.zip";
	}

	public static String getVocabSingleAudioUrl(String languageCode, int wordId) {
		// Example: FR and 42 give BASE_URL/vocab/FR/FRvocab_0042.mp3.
		return String.format(Locale.ENGLISH, "%s/vocab/%s/%svocab_%04d.mp3", BASE_URL, languageCode, languageCode, wordId);
	}

	public static String getVocabTopicsSingleAudioUrl(String languageCode, int fileIndex) {
		// Example: FR and 5 give BASE_URL/vocab/FR/FRvocab_x05.mp3. The x keeps these names apart
		// from the per-word files.
		return String.format(Locale.ENGLISH, "%s/vocab/%s/%svocab_x%02d.mp3", BASE_URL, languageCode, languageCode, fileIndex);
	}
}
