/*
 * Robolectric tests walk the lesson part of the app: the index of ten ranges, the grid of ten
 * lessons in a range, the lesson options, and the word list of a header row plus 20 words. They
 * also cover play-all with its chime, the word list settings, the other-languages popup, the
 * pronunciation check and the numbers listening test. Every test starts from start("DE", "EN")
 * with each media file reporting 100 ms, so playback advances only as the looper time is moved on.
 * Navigation goes home menu, range row, grid cell, then lesson options, and Back or the menu
 * dialog's buttons climb these levels again. Results are checked on screen and also in the
 * DatabaseAccessor tables, the shared preferences or the score table.
 */
package com.miletor.viewcontrollers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.android.utils.Constants;
import com.android.utils.FileUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.miletor.sq.AppTest;
import com.miletor.sq.FiftyLanguagesActivity;
import com.miletor.sq.R;
import com.zalnotor.db.DatabaseAccessor;
import com.zalnotor.db.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** J8-J15 from the start: native Deutsch, learning English, then the home menu rows. */
public class LessonsTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		// every file "plays" 100 ms of looper time
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// the queued content downloads finish first, so lesson audio of EN is stored
		start("DE", "EN");
	}

	private int id(String name) {
		// Resolves a view id by name, so the numbered popup views tv_code_1 to tv_code_6 and
		// view_flag_1 to view_flag_6 can be reached in a loop.
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	/** Home menu, range 0, the lesson at grid position p, then its word list (header + 20 words). */
	private void openWordList(int p) throws InterruptedException {
		home(R.string.lessons);
		row(R.id.list_view, 10, 0).performClick();
		row(R.id.gridview, 10, p).performClick();
		top().findViewById(R.id.button_word_list).performClick();
		// The word list counts as loaded once its 21 rows, a header plus 20 words, are present.
		rows(R.id.list_view, 21);
	}

	private void menu(int button) {
		top().findViewById(R.id.button_menu).performClick();
		// The menu button opens a dialog, and the chosen button is clicked in that latest dialog.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		idle();
	}

	private File lessonFile(String code, int index) {
		return FileUtils.getLocalFile(activity, code, index);
	}

	private boolean purchaseShown() {
		// Every shown dialog is scanned, not only the latest, so the purchase dialog is found even
		// if another was shown after it; it must also still be showing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView title = dialog.findViewById(R.id.title_text_view);
			if (dialog.isShowing() && title != null && activity.getString(R.string.purchase_title).equals(title.getText().toString())) {
				return true;
			}
		}
		return false;
	}

	private DatabaseAccessor db() {
		return activity.getDatabaseAccessor();
	}

	/** [0] title (native, Deutsch), [1] sort number of lesson n. */
	private String[] lesson(int n) {
		// Lesson titles are read on the native DE side; index 1 is the sort number used as the key
		// for word list progress.
		return db().getLessonName(db().getLanguageId("DE"), "DE", n);
	}

	private String sortNo(int n) {
		return lesson(n)[1];
	}

	@Test
	public void j8_theLessonIndexShowsTenRangesWithTheirStars() throws Exception {
		// lesson 1 seen to the end, lesson 2 half: range 0 holds (100 + 50) / 10 = 15
		db().setWordListValue("EN", sortNo(1), 20);
		// 10 of 20 words seen gives lesson 2 a progress of 50.
		db().setWordListValue("EN", sortNo(2), 10);
		home(R.string.lessons);
		ListAdapter ranges = rows(R.id.list_view, 10);
		for (int p : new int[] { 0, 1, 9 }) {
			View row = ranges.getView(p, null, null);
			// Each range label runs p*10+1 to p*10+10 in three digits; p = 9 gives "091-100".
			assertEquals(String.format("%03d-%03d", p * 10 + 1, p * 10 + 10), text(row, R.id.lesson_index));
			// Only range 0 holds lessons with progress, so the others show 0 stars.
			assertEquals(p == 0 ? 15 : 0, ((RatingBar) row.findViewById(R.id.rating_bar)).getProgress());
			assertEquals(1, ((ViewAnimator) row.findViewById(R.id.view_flipper)).getDisplayedChild());
		}
		assertFalse("start count 1 + visit 1: no purchase dialog yet", purchaseShown());

		// the next visit makes 1 + 2 = 3: unlicensed, the purchase dialog shows
		activity.onBackPressed();
		home(R.string.lessons);
		rows(R.id.list_view, 10);
		// The third visit with no license shows the purchase dialog.
		assertTrue(purchaseShown());
	}

	@Test
	public void j9_theLessonListShowsPicturesTitlesAndProgressAndGoesBack() throws Exception {
		db().setWordListValue("EN", sortNo(3), 10);
		home(R.string.lessons);
		row(R.id.list_view, 10, 0).performClick();
		ListAdapter lessons = rows(R.id.gridview, 10);
		// The grid title names the range, "001-010" for range 0.
		assertEquals(String.format(activity.getString(R.string.lesson_n), "001-010"), text(top(), R.id.title_text_view));
		for (int p : new int[] { 0, 2, 9 }) {
			View cell = lessons.getView(p, null, null);
			assertEquals(lesson(p + 1)[0], text(cell, R.id.lesson_label));
			assertNotNull(((ImageView) cell.findViewById(R.id.lesson_image)).getDrawable());
			// Lesson 3 sits at grid position 2; 10 of 20 words gives 50.
			assertEquals(p == 2 ? 50 : 0, ((RatingBar) cell.findViewById(R.id.rating_bar)).getProgress());
		}
		// Goes back from the grid to the index, whose choose-a-lesson view is checked.
		top().findViewById(R.id.button_go_to_lseeon_index).performClick();
		idle();
		assertNotNull(top().findViewById(R.id.tv_choose_a_lesson));
	}

	@Test
	public void theThirdOpeningOfALessonListAsksForAReviewThroughTheStore() throws Exception {
		home(R.string.lessons);
		for (int opening = 1; opening <= 3; opening++) {
			row(R.id.list_view, 10, 0).performClick();
			rows(R.id.gridview, 10);
			// The review request is logged under DREG, and only on the third opening.
			assertEquals(opening == 3, ShadowLog.getLogsForTag("DREG").stream().anyMatch(l -> l.msg.startsWith("ReviewInfo")));
			top().findViewById(R.id.button_go_to_lseeon_index).performClick();
			idle();
		}
		assertTrue(ShadowLog.getLogsForTag("DREG").stream().anyMatch(l -> "COMPLETED.".equals(l.msg)));
		// The start counter ends at 3 after these openings.
		assertEquals(3, Utils.getValue(Constants.KEY_APP_START_COUNTER, 0));
	}

	@Test
	public void j10_lessonOptionsOpenTheWordListOneLevelDownAndItsMenuGoesBack() throws Exception {
		home(R.string.lessons);
		row(R.id.list_view, 10, 0).performClick();
		row(R.id.gridview, 10, 2).performClick();
		// The options title pairs the number 3 with lesson 3's native title.
		assertEquals(String.format(activity.getString(R.string.lesson_number), "3", lesson(3)[0]), text(top(), R.id.title_text_view));
		top().findViewById(R.id.button_word_list).performClick();
		// Row 0 of the word list is the header showing the lesson title.
		assertEquals(lesson(3)[0], text(rows(R.id.list_view, 21).getView(0, null, null), R.id.tv_category));
		// The menu's contents button climbs back to the grid, and its index button climbs back to
		// the index.
		menu(R.id.button_go_to_contents);
		assertNotNull("back(2): the lesson list", top().findViewById(R.id.gridview));

		row(R.id.gridview, 10, 1).performClick();
		top().findViewById(R.id.button_word_list).performClick();
		rows(R.id.list_view, 21);
		menu(R.id.button_go_to_lseeon_index);
		assertNotNull("back(3): the lesson index", top().findViewById(R.id.tv_choose_a_lesson));

		// the lesson's listening comprehension, full screen until Back
		row(R.id.list_view, 10, 0).performClick();
		row(R.id.gridview, 10, 0).performClick();
		top().findViewById(R.id.button_listening_comprehension).performClick();
		// The listening test shows its first question as 1/10 and hides the tab header until Back.
		waitFor(() -> "1/10".equals(text(top(), R.id.title_text_view)));
		assertEquals(View.GONE, activity.findViewById(R.id.tab_header_pane).getVisibility());
		activity.onBackPressed();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_header_pane).getVisibility());
		assertNotNull(top().findViewById(R.id.button_word_list));
	}

	@Test
	public void j11_aWordPlaysStoredOrDownloadedFirstAndProgressIsSavedOnBack() throws Exception {
		openWordList(0);
		ListAdapter words = rows(R.id.list_view, 21);
		View first = words.getView(1, null, null);
		// Adapter row 1 is word 1, since row 0 is the header.
		assertEquals(db().getAWordListData("EN", sortNo(1), "1")[0], text(first, R.id.top_word_text));
		// Recording stays disabled until the word has been played once.
		assertFalse(first.findViewById(R.id.record_sound_button).isEnabled());
		first.findViewById(R.id.play_sound_button).performClick();
		// played gives -1 for a file not played, so any value of 0 or more means it was played.
		assertTrue(played(lessonFile("EN", 0)) >= 0);
		assertTrue(words.getView(1, null, null).findViewById(R.id.record_sound_button).isEnabled());

		// a file not stored is fetched from the content server, then played
		File second = lessonFile("EN", 1);
		// Deleting word 2's stored file makes its play button download it before playing.
		assertTrue(second.delete());
		words.getView(2, null, null).findViewById(R.id.play_sound_button).performClick();
		waitFor(() -> played(second) >= 0);
		assertTrue(second.length() > 0);

		AdapterView<?> list = top().findViewById(R.id.list_view);
		// Selecting row 20, the last word, and letting time pass marks the whole list as seen.
		list.setSelection(20);
		idleFor(100);
		activity.onBackPressed();
		// Two Backs lead from the word list through the options to the grid.
		activity.onBackPressed();
		ListAdapter lessons = rows(R.id.gridview, 10);
		waitFor(() -> ((RatingBar) lessons.getView(0, null, null).findViewById(R.id.rating_bar)).getProgress() == 100);
		int[] progress = new int[10];
		db().getAllProgressValue("EN", progress);
		// Lesson 1 at 100 makes range 0 hold 100 / 10 = 10.
		assertEquals(10, progress[0]);
	}

	@Test
	public void j11_j13_playAllWarnsThenPlaysEveryWordAndTheChimeBeforeTheNextLesson() throws Exception {
		openWordList(0);
		// settings: half a second between words
		menu(R.id.button_settings);
		((SeekBar) top().findViewById(R.id.seek_bar_pause)).setProgress(1);
		// Pause progress maps to half seconds: 1 gives 0.5 s, and 5 gives 2.5 s further on.
		assertEquals(0.5f, prefs().getFloat(WordlistPreferencesViewController.PAUSE_DURATION_KEY, 1), 0);
		activity.onBackPressed();

		menu(R.id.button_play_all);
		Dialog warning = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.driving_warning), text(warning, R.id.message_text_view));
		warning.findViewById(R.id.button_center).performClick();
		// After 150 ms the first word's 100 ms are over but its 500 ms pause is not, so word 2 has
		// not played.
		idleFor(150);
		assertEquals("the first word is over, its pause is not", -1, played(lessonFile("EN", 1)));
		// 21 rounds of 600 ms give each of the 20 words its 100 ms plus 500 ms pause, with room
		// for the chime.
		for (int i = 0; i < 21; i++) {
			idleFor(600);
		}
		File chime = FileUtils.getFiftyLangFile("klang.mp3", activity);
		// The chime file klang.mp3 must have been downloaded with content.
		assertTrue(chime.length() > 0);
		// Index 20 is word 1 of lesson 2, since lesson n word k has index (n - 1) * 20 + k - 1.
		File next = lessonFile("EN", 20);
		waitFor(() -> { idleFor(150); return played(next) >= 0; });
		for (int i = 1; i < 20; i++) {
			// Each word is played after the one before it.
			assertTrue(played(lessonFile("EN", i - 1)) < played(lessonFile("EN", i)));
		}
		assertTrue(played(lessonFile("EN", 19)) < played(chime) && played(chime) < played(next));
		// Play-all moved the word list on to lesson 2.
		assertEquals(lesson(2)[0], text(rows(R.id.list_view, 21).getView(0, null, null), R.id.tv_category));

		menu(R.id.button_play_all);
		int count = players.size();
		idleFor(1000);
		// A second play-all stops playback: no new players appear within a second.
		assertEquals("stopped", count, players.size());
	}

	@Test
	public void j13_wordListSettingsWriteWhatTheWordListReadsAndListensTo() throws Exception {
		openWordList(0);
		menu(R.id.button_settings);
		View settings = top();
		// The pause label starts at 1 second.
		assertEquals(String.format(activity.getString(R.string.pause_duration), 1f), text(settings, R.id.label_pause));
		((SeekBar) settings.findViewById(R.id.seek_bar_pause)).setProgress(5);
		assertEquals(2.5f, prefs().getFloat(WordlistPreferencesViewController.PAUSE_DURATION_KEY, 1), 0);
		assertEquals(String.format(activity.getString(R.string.pause_duration), 2.5f), text(settings, R.id.label_pause));
		((SeekBar) settings.findViewById(R.id.seek_bar_learning_language)).setProgress(100);
		// The learning-language factor uses the same mapping as the text size screen: 100 gives
		// 1.5.
		assertEquals(1.5f, prefs().getFloat(Constants.KEY_FONT_FACTOR_LEARNING_LANGUAGE, 1), 0.001);
		settings.findViewById(R.id.check_box_transliteration).performClick();
		assertFalse(prefs().getBoolean("KEY_SHOW_TRANSLITERATION", true));

		activity.onBackPressed();
		View word = rows(R.id.list_view, 21).getView(1, null, null);
		// Back on the word list, the word text is getTextSize3() times 1.5.
		assertEquals(activity.getTextSize3() * 1.5f, ((TextView) word.findViewById(R.id.top_word_text)).getTextSize(), 0.5);
	}

	@Test
	public void j12_theOtherLanguagesPopupShowsSixSlotsADetailAndChangesASlot() throws Exception {
		List<String> offered = new ArrayList<String>();
		for (String[] language : db().getLanguageCodes()) {
			// The code is matched against a string of the six slot defaults and the DE and EN
			// pair, so those are left out of the offer.
			if (!"FR ES IT PT RU AR DE EN".contains(language[1])) {
				offered.add(language[1]);
			}
		}
		openWordList(0);
		rows(R.id.list_view, 21).getView(1, null, null).findViewById(R.id.other_languages_button).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		String[] slots = { "FR", "ES", "IT", "PT", "RU", "AR" };
		for (int i = 0; i < 6; i++) {
			// The six slots start as FR, ES, IT, PT, RU and AR, each with a flag.
			assertEquals(slots[i], text(popup, id("tv_code_" + (i + 1))));
			assertNotNull(((ImageView) popup.findViewById(id("view_flag_" + (i + 1)))).getDrawable());
		}
		String nativeWord = text(popup, R.id.tv_text);

		popup.findViewById(R.id.button_next).performClick();
		// Next moves the popup on to another word.
		assertFalse(nativeWord.equals(text(popup, R.id.tv_text)));
		// Flag 2, Spanish, opens the detail for the current word, now word 2.
		popup.findViewById(R.id.view_flag_2).performClick();
		assertEquals(View.VISIBLE, popup.findViewById(R.id.layout_secondary).getVisibility());
		assertEquals(db().getAWordListData("ES", sortNo(1), "2")[0],
				text(popup, R.id.tv_other_language));
		popup.findViewById(R.id.play_sound_button).performClick();
		// The detail's play button plays Spanish word 2, file index 1.
		waitFor(() -> played(lessonFile("ES", 1)) >= 0);
		// close leaves the detail first, then the popup
		popup.findViewById(R.id.button_close).performClick();
		// The first close only leaves the detail, so the popup stays shown.
		assertEquals(View.VISIBLE, popup.findViewById(R.id.layout_main).getVisibility());
		assertTrue(popup.isShowing());

		popup.findViewById(R.id.button_change_1).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The picker offers exactly the languages found above.
		assertEquals(offered.size(), picker.getListView().getAdapter().getCount());
		shadowOf(picker).clickOnItem(0);
		idle();
		assertEquals(offered.get(0), text(popup, R.id.tv_code_1));
		// The change is stored as a JSON list of replaced slot codes, here FR mapped to the chosen
		// code.
		assertEquals("[{\"k\":\"FR\",\"v\":\"" + offered.get(0) + "\"}]", prefs().getString("KEY_OTHER_LANG_PREF", null));
		popup.findViewById(R.id.button_close).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void j14_checkPronunciationAsksForTheMicrophoneThenRecordsStopsAndPlaysBack() throws Exception {
		openWordList(0);
		ListAdapter words = rows(R.id.list_view, 21);
		words.getView(1, null, null).findViewById(R.id.play_sound_button).performClick();
		// Playing the word first enables its record button.
		idleFor(200);
		words.getView(1, null, null).findViewById(R.id.record_sound_button).performClick();
		assertEquals(FiftyLanguagesActivity.REQUEST_RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestCode);
		// Without the permission only the request is made, and no dialog with a start button
		// appears.
		assertNull("no dialog without the permission", ShadowDialog.getLatestDialog().findViewById(R.id.start_button));

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		words.getView(1, null, null).findViewById(R.id.record_sound_button).performClick();
		Dialog check = ShadowDialog.getLatestDialog();
		View start = check.findViewById(R.id.start_button), stop = check.findViewById(R.id.stop_button),
				replay = check.findViewById(R.id.replay_button);
		assertEquals(text(words.getView(1, null, null), R.id.top_word_text), text(check, R.id.top_text_view));
		assertFalse(stop.isEnabled());
		start.performClick();
		// Start enables stop and disables itself.
		assertTrue(stop.isEnabled() && !start.isEnabled());
		stop.performClick();
		assertTrue(replay.isEnabled());
		replay.performClick();
		// Replay plays the recording REC/output.mp3 first.
		assertEquals(source(FileUtils.getFiftyLangFile(activity, "REC", "output.mp3")), last());
		idleFor(150);
		// After the recording's 100 ms, the lesson's own word plays.
		assertEquals("then the lesson's own word", source(lessonFile("EN", 0)), last());
		idleFor(150);
		assertTrue("replay again, or a second take", replay.isEnabled() && start.isEnabled());
		check.findViewById(R.id.button_close).performClick();
		assertFalse(check.isShowing());
	}

	@Test
	public void j15_numbersTestCountsAnswersAndSavesTheScoreUnderAName() throws Exception {
		home(R.string.listening_comprehension_numbers);
		waitFor(() -> "1/10".equals(text(top(), R.id.title_text_view)));
		assertEquals(View.GONE, activity.findViewById(R.id.tab_header_pane).getVisibility());
		// The numbers test hides the tab header and locks the screen to portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		// Each row gives [0] the number and [1] its written answer.
		List<String[]> numbers = db().getNumberTestData(db().getLanguageId("EN"), "EN", true);
		int[] options = { R.id.text_view1, R.id.text_view2, R.id.text_view3, R.id.text_view4 };

		top().findViewById(R.id.text_view1).performClick();
		// Clicking an answer before listening shows a toast and counts nothing.
		assertEquals("answering before listening", StringUtils.getStringListenSoundFirst(), toast());
		for (int question = 0; question < 10; question++) {
			top().findViewById(R.id.top_image_button).performClick();
			DataSource heard = last();
			idleFor(150);
			String answer = null;
			for (String[] number : numbers) {
				// The heard number is found by matching the last played source against each
				// number's file at index number * 20; number 3 would be file 60.
				if (heard.equals(source(lessonFile("EN", Integer.parseInt(number[0]) * 20)))) {
					answer = number[1];
				}
			}
			View right = null, wrong = null;
			for (int id : options) {
				// The option with the answer text is right; any other one is kept as the wrong
				// option.
				if (text(top(), id).equals(answer)) {
					right = top().findViewById(id);
				} else {
					wrong = top().findViewById(id);
				}
			}
			if (question == 0) {
				// offline, with the wrong answer's sound not stored: told once, and the test goes on
				for (String[] number : numbers) {
					if (number[1].equals(((TextView) wrong).getText().toString())) {
						// The wrong option's sound file is removed so that, while offline,
						// clicking it cannot fetch it.
						assertTrue(lessonFile("EN", Integer.parseInt(number[0]) * 20).delete());
					}
				}
				network(false);
				wrong.performClick();
				assertEquals(activity.getString(R.string.message_go_online), toast());
				network(true);
				// The wrong click still counts as one error.
				assertEquals("1", text(top(), R.id.error_count));
				idleFor(1000);
			}
			right.performClick();
			assertEquals(Integer.toString(question + 1), text(top(), R.id.success_count));
			assertEquals(answer, text(top(), R.id.bottom_text_view));
			idleFor(150);
			assertEquals("the answer stays three seconds", answer, text(top(), R.id.bottom_text_view));
			// After the three seconds the next question is shown.
			idleFor(3000);
			if (question < 9) {
				assertEquals((question + 2) + "/10", text(top(), R.id.title_text_view));
			}
		}

		// After the tenth question a dialog asks for the player's name.
		Dialog name = ShadowDialog.getLatestDialog();
		EditText field = name.findViewById(R.id.name_field);
		field.setText("");
		name.findViewById(R.id.button_left).performClick();
		assertEquals("an empty name", activity.getString(R.string.please_enter_your_name), toast());
		assertTrue(name.isShowing());
		field.setText("Anna");
		name.findViewById(R.id.button_left).performClick();
		idle();
		assertFalse(name.isShowing());
		assertTrue(activity.findViewById(R.id.tab_header_2).isSelected());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_header_pane).getVisibility());
		assertTrue(prefs().getLong(Constants.KEY_SCORE_DATA_CHANGED_TIME, 0) > 0);
		DatabaseHelper helper = new DatabaseHelper(activity.getApplicationContext());
		Cursor score = helper.getReadableDatabase().rawQuery("SELECT name, score, code, lesson_index FROM score", null);
		assertTrue(score.moveToFirst());
		// Ten right answers out of eleven, the extra being the wrong click in question 1, make
		// 90.9, stored as 91 %.
		assertEquals("10 of 11, rounded", "Anna|91 %|EN|0", score.getString(0) + "|" + score.getString(1) + "|" + score.getString(2) + "|" + score.getString(3));
		assertFalse(score.moveToNext());
		score.close();
		helper.close();
	}
}
