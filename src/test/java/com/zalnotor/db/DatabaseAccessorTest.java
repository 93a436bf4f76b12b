/*
 * Robolectric tests of DatabaseAccessor against the database it builds from its seed, reading
 * results back through the same accessor or straight through DatabaseHelper. Each test makes a new
 * accessor in setUp and, as the first test checks, starts with no database file, so writes in one
 * test never show up in another. Lessons are addressed by language id and code plus a sort number,
 * which the sortNo helper reads from the English lesson names. The progress test uses a second
 * accessor to show that progress lives in the database and not in the accessor object.
 */
package com.zalnotor.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.android.utils.Constants;
import com.miletor.sq.FiftyLanguagesApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAccessorTest {

	/**
	 * getCountryData takes these names; each returned country must name its continent in column
	 * 12.
	 */
	private static final String[] CONTINENTS = {"Africa", "Asia", "Oceania", "Europe", "North America", "South America"};

	private FiftyLanguagesApp app;
	private DatabaseAccessor accessor;

	@Before
	public void setUp() {
		app = (FiftyLanguagesApp) RuntimeEnvironment.getApplication();
		accessor = new DatabaseAccessor(app);
	}

	/**
	 * Returns null for a code the seed lacks, as everyLanguageCodeIsUpperCase checks with "XX".
	 */
	private String id(String code) {
		return accessor.getLanguageId(code);
	}

	/**
	 * Element 1 of getLessonName is the sort number that word lists and progress are keyed by;
	 * lesson is 1-based.
	 */
	private String sortNo(int lesson) {
		return accessor.getLessonName(id("EN"), "EN", lesson)[1];
	}

	@Test
	public void databaseIsCreatedWhereTheAppPlacesItAndAnswersFromTheSeed() {
		File expected = app.getDatabasePath(DatabaseHelper.DATABASE_NAME);
		// The file must not exist yet, so the database is created by the first query and not by
		// the constructor.
		assertFalse(expected.exists());

		// getLanguageCodes is ordered by id, so index id-1 finds a language's row, assuming ids
		// run from 1 without gaps; element 2 is the language's own name.
		assertEquals("Deutsch", accessor.getLanguageCodes().get(Integer.parseInt(id("DE")) - 1)[2]);

		assertTrue(expected.exists());
		assertEquals(expected.getAbsolutePath(), new DatabaseHelper(app).getReadableDatabase().getPath());
		assertFalse(DatabaseHelper.DATABSE_FILE_PATTERN.matcher("other.db").find());
	}

	@Test
	public void everyLanguageCodeIsUpperCaseAndListedForTheDeleteScreens() throws Exception {
		List<String[]> languages = accessor.getLanguageCodes();
		assertTrue(languages.size() >= 8);
		// The JSON rows come in the same order as getLanguageCodes, with the name at index 1 and
		// the code at index 2.
		JSONArray info = new JSONArray(accessor.getLanguageInfo());
		assertEquals(languages.size(), info.length());
		for (int i = 0; i < languages.size(); i++) {
			String code = languages.get(i)[1];
			assertTrue(code, code.matches("[A-Z]{2}"));
			assertEquals(languages.get(i)[0], id(code));
			assertEquals(code, info.getJSONArray(i).getString(2));
			assertEquals(languages.get(i)[2], info.getJSONArray(i).getString(1));
		}
		assertNull(id("XX"));
	}

	@Test
	public void firstRangeHasTenLessonsOfTwentyWordsInEveryLanguage() {
		Vector<String[]> lessons = accessor.getLessonInfos(id("DE"), "DE", 1, 10);
		assertEquals(10, lessons.size());
		Set<String> sortNos = new HashSet<String>();
		for (int p = 0; p < 10; p++) {
			String[] lesson = lessons.get(p);
			// Element 5 is progress, "0" on a fresh database.
			assertEquals("0", lesson[5]);
			// Set.add returns false on a repeat, so this fails if two lessons share a sort number.
			assertTrue(sortNos.add(lesson[3]));
			String[] name = accessor.getLessonName(id("DE"), "DE", p + 1);
			assertEquals(lesson[2], name[0]);
			assertEquals(lesson[3], name[1]);
			for (String[] language : accessor.getLanguageCodes()) {
				// The target list includes German itself, and each pair must give exactly 20
				// words.
				Vector<String[]> words = accessor.getWordListData(id("DE"), language[0], name[1], "DE", language[1], true);
				assertEquals(20, words.size());
				for (int i = 0; i < 20; i++) {
					assertNotEquals("S", words.get(i)[3]);
				}
				// getAWordListData takes a 1-based position as text, so p = 0 asks for "1" and
				// must match row 0's target text at index 1.
				assertEquals(words.get(p)[1], accessor.getAWordListData(language[1], name[1], Integer.toString(p + 1))[0]);
			}
		}
		// Index 0 holds the source-language text, here the second German word of lesson 2.
		assertEquals("Mutter", accessor.getWordListData(id("DE"), id("EN"), sortNo(2), "DE", "EN", true).get(1)[0]);
	}

	@Test
	public void transliterationIsGivenOnlyWhenAskedFor() {
		String[] word = accessor.getWordListData(id("EN"), id("RU"), sortNo(1), "EN", "RU", true).get(0);
		assertEquals("я", word[1]);
		assertEquals("ya", word[2]);
		// With the transliteration flag false, index 2 is null even for Russian.
		assertNull(accessor.getWordListData(id("EN"), id("RU"), sortNo(1), "EN", "RU", false).get(0)[2]);
		// A target without transliteration gives null even when asked for it.
		assertNull(accessor.getWordListData(id("RU"), id("DE"), sortNo(1), "RU", "DE", true).get(0)[2]);
		assertEquals("ya", accessor.getAWordListData("RU", sortNo(1), "1")[1]);

		// For vocabulary topics the transliteration sits at index 5, and for vocabulary words at
		// index 3.
		assertNotNull(accessor.getVocabularyTopics("EN", "AR", true).get(0)[5]);
		assertNull(accessor.getVocabularyTopics("EN", "AR", false).get(0)[5]);
		assertNull(accessor.getVocabularyWords("1", "AR", false).get(0)[3]);
	}

	@Test
	public void progressIsStoredAsTheHighestRowSeenAndReadBackAsPercent() {
		String sortNo = sortNo(3);
		// Only the highest value is kept, so writing 4 after 10 leaves 10, which is 50 percent of
		// a 20-word lesson.
		accessor.setWordListValue("DE", sortNo, 10);
		accessor.setWordListValue("DE", sortNo, 4);

		DatabaseAccessor reopened = new DatabaseAccessor(app);
		Map<String, String[]> map = new HashMap<String, String[]>();
		// The lessons are listed through English while progress is read for DE, which shows that
		// progress depends only on the language code and the sort number.
		for (String[] lesson : reopened.getLessonInfos(id("EN"), "EN", 1, 10)) {
			map.put(lesson[3], lesson);
		}
		reopened.loadAllProgressValue(map, "DE", 1, 10);
		assertEquals("50", map.get(sortNo)[5]);
		assertEquals("0", map.get(sortNo(4))[5]);

		reopened.setWordListValue("DE", sortNo(1), 21);
		int[] progress = new int[10];
		// getAllProgressValue fills the array by lesson index. The FR call below sets progress[0]
		// back to 0, so each call overwrites the array rather than adding to it.
		reopened.getAllProgressValue("DE", progress);
		assertEquals(15, progress[0]);
		assertEquals(0, progress[1]);
		reopened.getAllProgressValue("FR", progress);
		assertEquals(0, progress[0]);
	}

	@Test
	public void scoreIsStored() {
		accessor.saveScore("Ann", "70 %", "DE", "0");

		// The score is read through a separate helper to check the stored columns. A count of 1
		// shows a fresh database has no other score rows.
		Cursor cursor = new DatabaseHelper(app).getReadableDatabase().rawQuery("SELECT name, score, code, lesson_index FROM score", null);
		try {
			assertTrue(cursor.moveToFirst());
			assertEquals("Ann", cursor.getString(0));
			assertEquals("70 %", cursor.getString(1));
			assertEquals("DE", cursor.getString(2));
			assertEquals("0", cursor.getString(3));
			assertEquals(1, cursor.getCount());
		} finally {
			cursor.close();
		}
	}

	@Test
	public void numberTestHasFortyRowsWithDistinctOptionsPerQuestion() {
		for (String[] language : accessor.getLanguageCodes()) {
			List<String[]> rows = accessor.getNumberTestData(language[0], language[1], true);
			// Forty rows hold four blocks of ten: row q + 10 * block is option block of question
			// q.
			assertEquals(40, rows.size());
			for (int q = 0; q < 10; q++) {
				Set<String> options = new HashSet<String>();
				for (int block = 0; block < 4; block++) {
					String[] row = rows.get(q + block * 10);
					// Keeps row[0] under 100.
					assertTrue(Integer.parseInt(row[0]) * 20 < 2000);
					assertTrue(options.add(row[1]));
				}
			}
		}
	}

	@Test
	public void vocabularyListsPairUpAcrossLanguages() {
		List<String[]> topics = accessor.getVocabularyTopics("EN", "DE", true);
		assertTrue(topics.size() >= 3);
		for (int p = 0; p < topics.size(); p++) {
			String topicId = topics.get(p)[0];
			Integer.parseInt(topicId);
			// getAVocabularyTopic takes a 0-based position; its element 0 must equal the topic's
			// DE name at index 2.
			assertEquals(topics.get(p)[2], accessor.getAVocabularyTopic("DE", p)[0]);
			List<String[]> english = accessor.getVocabularyWords(topicId, "EN", true);
			assertTrue(english.size() >= 4);
			for (String[] language : accessor.getLanguageCodes()) {
				List<String[]> words = accessor.getVocabularyWords(topicId, language[1], true);
				assertEquals(english.size(), words.size());
				for (int i = 0; i < words.size(); i++) {
					// Every language must give the same word ids at index 0 and the same value at
					// index 2, in the English order.
					assertEquals(english.get(i)[0], words.get(i)[0]);
					assertEquals(english.get(i)[2], words.get(i)[2]);
					Integer.parseInt(words.get(i)[0]);
					// getAVocabularyWord also takes a 0-based index, unlike getAWordListData.
					assertEquals(words.get(i)[1], accessor.getAVocabularyWord(topicId, language[1], i)[0]);
				}
			}
		}
	}

	@Test
	public void everyContinentHasCountriesWithPositionAndAnthem() {
		int total = 0;
		for (String continent : CONTINENTS) {
			List<String[]> countries = accessor.getCountryData(continent);
			assertTrue(continent, countries.size() >= 4);
			for (String[] country : countries) {
				assertEquals(13, country.length);
				// Columns 6 and 7 must parse as numbers, since they hold the country's position.
				Double.parseDouble(country[6]);
				Double.parseDouble(country[7]);
				assertTrue(country[12].contains(continent));
				assertFalse(country[10].isEmpty());
			}
			total += countries.size();
		}
		List<String[]> all = accessor.getCountryData("ALL");
		// Column 12 is matched with contains, so a country listed under two continents counts
		// twice, which makes the total at least the size of the ALL list.
		assertTrue(total >= all.size());
		List<String[]> anthems = accessor.getAnthemData();
		assertEquals(all.size(), anthems.size());
		for (int i = 0; i < all.size(); i++) {
			// Anthem rows follow the ALL order; the country id plus column 11 must equal the
			// anthem id plus its column 2.
			assertEquals(all.get(i)[0] + "." + all.get(i)[11], anthems.get(i)[0] + "." + anthems.get(i)[2]);
		}
	}

	@Test
	public void alphabetInfoNamesTheZipsAndAtLeastTenLetters() throws Exception {
		for (String[] language : accessor.getLanguageCodes()) {
			JSONObject info = accessor.getAlphabetInfo(language[1]);
			assertEquals(Constants.BASE_URL + "/zip/alphabet_" + language[1] + "_images.zip", info.getString("imagesUrl"));
			assertEquals(Constants.BASE_URL + "/zip/alphabet_" + language[1] + "_audios.zip", info.getString("audiosUrl"));
			assertTrue(info.getInt("count") >= 10);
			// count must equal the number of phonetics entries, and every language has 3 images
			// per letter.
			assertEquals(info.getInt("count"), info.getJSONArray("phonetics").length());
			assertEquals(3, info.getInt("numberOfImages"));
		}
		assertNull(accessor.getAlphabetInfo("XX"));
	}

	@Test
	public void grammarUrlHasNoSchemeAndAMissingPairGivesAnEmptyMap() {
		Map<String, String> grammar = accessor.getGrammarData("DE", "EN");
		assertEquals("Grammar: Deutsch", grammar.get(Constants.KEY_GRAMMAR_TITLE));
		String url = grammar.get(Constants.KEY_GRAMMAR_URL);
		assertEquals(Constants.BASE_URL.replaceFirst("^[a-zA-Z]+://", "") + "/grammar/DE-EN.html", url);
		assertFalse(url.contains("://"));
		// A pair with no grammar page gives an empty map, not null.
		assertTrue(accessor.getGrammarData("DE", "DE").isEmpty());
	}
}
