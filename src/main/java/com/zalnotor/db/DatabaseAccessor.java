package com.zalnotor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.utils.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Every read and write of the content database. Ids are handed out as decimal strings. Lesson
 * progress is stored per learning code and sort number as the highest word row seen (0..20) and
 * read back as a percentage (0..100): per lesson, and per range of ten lessons as their average.
 */
public class DatabaseAccessor {

	/**
	 * Progress cap: 20 word rows make 100%.
	 */
	private static final int WORDS_PER_LESSON = 20;

	private static final int LESSONS_PER_RANGE = 10;

	private final DatabaseHelper helper;

	/**
	 * The helper opens through the application context, so FiftyLanguagesApp.getDatabasePath
	 * places the file.
	 */
	public DatabaseAccessor(Context context) {
		helper = new DatabaseHelper(context.getApplicationContext());
	}

	/**
	 * Every column is read as text, and SQL NULL gives null in the row; the cursor is closed even
	 * when reading fails.
	 */
	private List<String[]> query(String sql, String... args) {
		List<String[]> rows = new ArrayList<String[]>();
		Cursor cursor = helper.getWritableDatabase().rawQuery(sql, args);
		try {
			int columns = cursor.getColumnCount();
			while (cursor.moveToNext()) {
				String[] row = new String[columns];
				for (int i = 0; i < columns; i++) {
					row[i] = cursor.getString(i);
				}
				rows.add(row);
			}
		} finally {
			cursor.close();
		}
		return rows;
	}

	private String[] first(String sql, String... args) {
		List<String[]> rows = query(sql, args);
		// Null when no row matches; any further rows are dropped.
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static String[] at(List<String[]> rows, int position) {
		// Positions out of range, negative ones included, give null.
		return (position >= 0 && position < rows.size()) ? rows.get(position) : null;
	}

	/** Clears the transliteration columns when transliteration is switched off. */
	private static <T extends List<String[]>> T translit(T rows, boolean showTranslit, int... columns) {
		// Rows are changed in place and the same list is returned; each listed column must exist
		// in every row.
		if (!showTranslit) {
			for (String[] row : rows) {
				for (int column : columns) {
					row[column] = null;
				}
			}
		}
		return rows;
	}

	private static int percent(int rowsSeen) {
		// E.g. 15 rows seen gives 75; anything above 20 gives 100.
		return Math.min(rowsSeen, WORDS_PER_LESSON) * 100 / WORDS_PER_LESSON;
	}

	// Languages

	public String getLanguageId(String code) {
		String[] row = first("SELECT id FROM language WHERE code = ?", code);
		return row == null ? null : row[0];
	}

	/** Rows: [0] id, [1] code, [2] name. */
	public List<String[]> getLanguageCodes() {
		return query("SELECT id, code, name FROM language ORDER BY id");
	}

	/** JSON array of [id, name, code] arrays. */
	public String getLanguageInfo() {
		JSONArray languages = new JSONArray();
		for (String[] row : getLanguageCodes()) {
			// The order is id, name, code, unlike the column order of getLanguageCodes.
			languages.put(new JSONArray().put(row[0]).put(row[2]).put(row[1]));
		}
		return languages.toString();
	}

	/**
	 * imagesUrl, audiosUrl, count (letters, files numbered 1..count), numberOfImages (a, b, c per
	 * letter) and phonetics (one entry per letter); null when the language has no alphabet.
	 */
	public JSONObject getAlphabetInfo(String learningCode) {
		String[] row = first("SELECT a.images, a.phonetics FROM alphabet a JOIN language l ON l.id = a.language_id WHERE l.code = ?", learningCode);
		if (row == null) {
			return null;
		}
		try {
			JSONArray phonetics = new JSONArray();
			// The regex needs the escaped bar; String.split drops trailing empty entries, so a
			// trailing bar adds no letter.
			for (String phonetic : row[1].split("\\|")) {
				phonetics.put(phonetic);
			}
			JSONObject info = new JSONObject();
			info.put("imagesUrl", Constants.BASE_URL + "/zip/alphabet_" + learningCode + "_images.zip");
			info.put("audiosUrl", Constants.BASE_URL + "/zip/alphabet_" + learningCode + "_audios.zip");
			info.put("count", phonetics.length());
			// The images column must hold a decimal integer, or NumberFormatException is thrown.
			info.put("numberOfImages", Integer.parseInt(row[0]));
			info.put("phonetics", phonetics);
			return info;
		} catch (JSONException e) {
			// Wrapped as unchecked so callers need no JSONException handling.
			throw new IllegalStateException(e);
		}
	}

	// Lessons and word lists

	/** Rows by lesson number: [0] lesson id, [1] language id, [2] title, [3] sort number, [4] code, [5] progress "0". */
	public Vector<String[]> getLessonInfos(String languageId, String nativeCode, int from, int to) {
		// from and to are both inclusive; [5] is the literal "0" until loadAllProgressValue
		// overwrites it.
		return new Vector<String[]>(query("SELECT l.number, n.language_id, n.name, l.sort_no, g.code, '0'"
				+ " FROM lesson l JOIN lesson_name n ON n.lesson = l.number JOIN language g ON g.id = n.language_id"
				+ " WHERE n.language_id = ? AND l.number BETWEEN ? AND ? ORDER BY l.number",
				languageId, Integer.toString(from), Integer.toString(to)));
	}

	/** Writes each lesson's progress percentage into [5] of the row the map holds under its sort number. */
	public void loadAllProgressValue(Map<String, String[]> map, String learningCode, int from, int to) {
		for (String[] row : query("SELECT p.sort_no, p.value FROM progress p JOIN lesson l ON l.sort_no = p.sort_no"
				+ " WHERE p.code = ? AND l.number BETWEEN ? AND ?", learningCode, Integer.toString(from), Integer.toString(to))) {
			// The map is keyed by sort number; lessons without a progress row keep "0".
			String[] lesson = map.get(row[0]);
			if (lesson != null) {
				lesson[5] = Integer.toString(percent(Integer.parseInt(row[1])));
			}
		}
	}

	/** progress[i] = average percentage of lessons i*10+1 .. i*10+10. */
	public void getAllProgressValue(String learningCode, int[] progress) {
		int[] sums = new int[progress.length];
		for (String[] row : query("SELECT l.number, p.value FROM progress p JOIN lesson l ON l.sort_no = p.sort_no WHERE p.code = ?", learningCode)) {
			// Lessons 1..10 go to range 0 and lesson 25 to range 2; lessons past the end of the
			// array are ignored.
			int range = (Integer.parseInt(row[0]) - 1) / LESSONS_PER_RANGE;
			if (range < sums.length) {
				sums[range] += percent(Integer.parseInt(row[1]));
			}
		}
		for (int i = 0; i < progress.length; i++) {
			// Always divided by ten, so lessons without progress count as 0: one lesson at 100 in
			// a range gives 10. The division is integer.
			progress[i] = sums[i] / LESSONS_PER_RANGE;
		}
	}

	/** [0] title, [1] sort number of lesson listNumber (1..100); null if there is none. */
	public String[] getLessonName(String languageId, String nativeCode, int listNumber) {
		return first("SELECT n.name, l.sort_no FROM lesson l JOIN lesson_name n ON n.lesson = l.number"
				+ " WHERE n.language_id = ? AND l.number = ?", languageId, Integer.toString(listNumber));
	}

	/** The lesson's words in order: [0] native text, [1] learning text, [2] its transliteration or null, [3] "" (the played flag). */
	public Vector<String[]> getWordListData(String languageId, String learningLanguageId, String sortNo, String nativeCode,
			String learningCode, boolean showTranslit) {
		// Native and learning words are paired by their position within the lesson.
		return translit(new Vector<String[]>(query("SELECT n.text, t.text, t.translit, ''"
				+ " FROM lesson l JOIN word n ON n.lesson = l.number JOIN word t ON t.lesson = n.lesson AND t.position = n.position"
				+ " WHERE l.sort_no = ? AND n.language_id = ? AND t.language_id = ? ORDER BY n.position",
				sortNo, languageId, learningLanguageId)), showTranslit, 2);
	}

	/** Word position1 ("1".."20") of the lesson in language code: [0] text, [1] transliteration or null. */
	public String[] getAWordListData(String code, String sortNo, String position1) {
		return first("SELECT w.text, w.translit FROM word w JOIN lesson l ON l.number = w.lesson JOIN language g ON g.id = w.language_id"
				+ " WHERE g.code = ? AND l.sort_no = ? AND w.position = ?", code, sortNo, position1);
	}

	/** Keeps the highest word row seen of the lesson for the learning code. */
	public void setWordListValue(String learningCode, String sortNo, int value) {
		String[] row = first("SELECT value FROM progress WHERE code = ? AND sort_no = ?", learningCode, sortNo);
		// Only a higher value is written; a lower one leaves the stored value as it is.
		if (row == null || Integer.parseInt(row[0]) < value) {
			ContentValues values = new ContentValues();
			values.put("code", learningCode);
			values.put("sort_no", sortNo);
			values.put("value", value);
			helper.getWritableDatabase().insertWithOnConflict("progress", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	// Number listening test

	/** 40 rows in four blocks of ten: [0] number, [1] its text, [2] transliteration or null. */
	public List<String[]> getNumberTestData(String learningLanguageId, String learningCode, boolean showTranslit) {
		return translit(query("SELECT value, text, translit FROM number WHERE language_id = ? ORDER BY position", learningLanguageId),
				showTranslit, 2);
	}

	public void saveScore(String name, String score, String learningCode, String lessonIndex) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("score", score);
		values.put("code", learningCode);
		values.put("lesson_index", lessonIndex);
		// Milliseconds since the epoch.
		values.put("time", System.currentTimeMillis());
		// Throws on failure instead of returning -1.
		helper.getWritableDatabase().insertOrThrow("score", null, values);
	}

	// Vocabulary

	/** [0] topic id, [1] native name, [2] target name, [3] image, [4] native and [5] target transliteration or null. */
	public List<String[]> getVocabularyTopics(String nativeCode, String targetCode, boolean showTranslit) {
		return translit(query("SELECT t.id, n.text, g.text, t.image, n.translit, g.translit FROM topic t"
				+ " JOIN topic_name n ON n.topic = t.id JOIN language ln ON ln.id = n.language_id"
				+ " JOIN topic_name g ON g.topic = t.id JOIN language lg ON lg.id = g.language_id"
				+ " WHERE ln.code = ? AND lg.code = ? ORDER BY t.id", nativeCode, targetCode), showTranslit, 4, 5);
	}

	/** Topic at list position position0 in language code: [0] name, [1] transliteration or null. */
	public String[] getAVocabularyTopic(String code, int position0) {
		// All topics are read and one is picked; position0 counts from 0 in id order.
		return at(query("SELECT n.text, n.translit FROM topic t JOIN topic_name n ON n.topic = t.id JOIN language l ON l.id = n.language_id"
				+ " WHERE l.code = ? ORDER BY t.id", code), position0);
	}

	/** The topic's words in order: [0] word id, [1] text, [2] image, [3] transliteration or null. */
	public List<String[]> getVocabularyWords(String topicId, String code, boolean showTranslit) {
		return translit(query("SELECT v.id, w.text, v.image, w.translit FROM vocab v JOIN vocab_word w ON w.vocab = v.id"
				+ " JOIN language l ON l.id = w.language_id WHERE v.topic = ? AND l.code = ? ORDER BY v.position", topicId, code),
				showTranslit, 3);
	}

	/** Word at list position position0 of the topic: [0] text, [1] transliteration or null. */
	public String[] getAVocabularyWord(String topicId, String code, int position0) {
		return at(query("SELECT w.text, w.translit FROM vocab v JOIN vocab_word w ON w.vocab = v.id"
				+ " JOIN language l ON l.id = w.language_id WHERE v.topic = ? AND l.code = ? ORDER BY v.position", topicId, code), position0);
	}

	// World and grammar

	/**
	 * Countries of the continent ("ALL" for every one), by name: [0] id, [1] name, [2] ISO code,
	 * [3] dialling code, [4] capital, [5] languages, [6] latitude, [7] longitude, [8] UTC offset,
	 * [9] a greeting in the country's language, [10] anthem, [11] anthem file extension, [12] continents.
	 */
	public List<String[]> getCountryData(String continent) {
		// The list is wrapped as ", " + continents + "," so only whole entries match: "Asia,
		// Europe" becomes ", Asia, Europe," which matches "%, Europe,%" but no part of a name.
		return query("SELECT id, name, iso3, dial, capital, languages, lat, lng, utc, text, anthem, anthem_ext, continents FROM country"
				+ " WHERE ? = 'ALL' OR (', ' || continents || ',') LIKE ('%, ' || ? || ',%') ORDER BY name", continent, continent);
	}

	/** [0] country id (the anthem's file name), [1] anthem, [2] file extension. */
	public List<String[]> getAnthemData() {
		return query("SELECT id, anthem, anthem_ext FROM country ORDER BY name");
	}

	/** Title and URL (without scheme) of the grammar page for the pair; empty when there is none. */
	public Map<String, String> getGrammarData(String learningCode, String nativeCode) {
		Map<String, String> grammar = new HashMap<String, String>();
		String[] row = first("SELECT title, page FROM grammar WHERE learning = ? AND native = ?", learningCode, nativeCode);
		if (row != null) {
			grammar.put(Constants.KEY_GRAMMAR_TITLE, row[0]);
			grammar.put(Constants.KEY_GRAMMAR_URL, Constants.BASE_URL.replaceFirst("^[a-zA-Z]+://", "") + "/" + row[1]);
		}
		return grammar;
	}
}
