/*
 * Robolectric tests that drive the vocabulary tab: the topic list, a topic's menu, the words list,
 * the slides, the reading and listening quizzes, and the other-languages popup. setUp gives every
 * media file a 100 ms length and starts the app with German as the native language and English as
 * the learning language. The EN and DE vocabulary pictures and sounds are therefore stored before
 * each test begins. The helpers topics and open move to tab 1 and into the first topic. vocab
 * builds the stored path of a sound and words reads a topic's rows from the database. The tests
 * check playback through played, read as a play-order index with -1 for a file that never played,
 * and through the players list.
 */
package com.miletor.viewcontrollers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.android.utils.FileUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.miletor.sq.AppTest;
import com.miletor.sq.R;
import com.miletor.store.PurchaseStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.taptwo.android.widget.ViewFlow;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** J12 (topics and words), J16-J20 from the start: native Deutsch, learning English, then tab 1. */
public class VocabularyTest extends AppTest {

	/**
	 * The four answer views of the reading and listening quizzes; each quiz loop scans all four
	 * for the one whose text equals the expected answer.
	 */
	private static final int[] OPTIONS = { R.id.text_view1, R.id.text_view2, R.id.text_view3, R.id.text_view4 };

	/**
	 * Both steps run before every test, so each idleFor wait later on is measured against a 100 ms
	 * play length; 150 ms, for example, is enough for one file to finish.
	 */
	@Before
	public void setUp() throws Exception {
		// every file "plays" 100 ms of looper time
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// the queued downloads (vocabulary pictures, EN and DE vocabulary audio) finish first
		start("DE", "EN");
	}

	@Override
	protected View top() {
		// Every lookup through top() in this class reads tab 1, where the topics, the topic menus
		// and the quizzes are shown.
		return tab(1);
	}

	/** Tab 1: the four seed topics. */
	private ListAdapter topics() throws InterruptedException {
		activity.findViewById(R.id.tab_header_1).performClick();
		// Idling after the header click lets the list fill before rows asks for exactly four rows,
		// one per seed topic.
		idle();
		return rows(R.id.listview, 4);
	}

	/** Topic 0 (Animals) with sound mode off, then the menu row. */
	private void open(int menuRow) throws InterruptedException {
		topics();
		// The j16 test shows that sound mode starts on; turning it off here makes the topic's menu
		// open at once instead of after the topic's sound.
		top().findViewById(R.id.sound_button).performClick();
		// The same list view then holds the topic's menu. In the tests that call open, menuRow 0
		// gives the slides, 1 the words list, 2 reading and 3 listening.
		row(R.id.listview, 4, 0).findViewById(R.id.clickable_view).performClick();
		row(R.id.listview, 4, menuRow).findViewById(R.id.clickable_view).performClick();
	}

	private File vocab(String code, String format, int id) {
		// The format is appended after "%svocab_", so code fills the first slot and id the second.
		// vocab("EN", "x%02d", 2) names ENvocab_x02.mp3, a topic sound, and vocab("EN", "%04d", 2)
		// names ENvocab_0002.mp3, a word sound.
		return FileUtils.getFiftyLangFile(activity, code, String.format(Locale.ENGLISH, "%svocab_" + format + ".mp3", code, id));
	}

	private List<String[]> words(String code) {
		// The rows of topic "1" in one language. The tests take column 0 as the sound id and
		// column 1 as the shown word. They pair EN row i with DE row i, so both lists must come
		// back in the same order.
		return activity.getDatabaseAccessor().getVocabularyWords("1", code, true);
	}

	/** The row or page shows the stored picture of that name. */
	private void assertPicture(String name, View view) {
		File file = FileUtils.getFiftyLangFile(activity, "VOCAB", "vocab_" + name);
		// A non-empty file proves the picture was stored; the shadow bitmap's source path then
		// shows the image view was decoded from that very file.
		assertTrue(file.length() > 0);
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.list_image)).getDrawable()).getBitmap();
		assertEquals(file.getAbsolutePath(), shadowOf(bitmap).getCreatedFromPath());
	}

	@Test
	public void j16_topicsShowPicturesAndNamesAndSoundModePlaysTheTopicBeforeItsMenu() throws Exception {
		ListAdapter topics = topics();
		View first = topics.getView(0, null, null);
		assertEquals("Animals", text(first, R.id.list_label_top));
		assertEquals("Tiere", text(first, R.id.list_label_bottom));
		assertPicture("topic_animals.png", first);

		// sound mode is on: a (double) tap plays the topic, then one menu opens a second later
		View fruit = topics.getView(1, null, null).findViewById(R.id.clickable_view);
		fruit.performClick();
		fruit.performClick();
		// The first file played is the Fruit topic's sound (id 2), and the menu has not opened yet
		// at this point.
		assertEquals(0, played(vocab("EN", "x%02d", 2)));
		// 150 ms outlasts the 100 ms sound, and waitFor then polls through the delay before the
		// menu opens.
		idleFor(150);
		waitFor(() -> "Obst".equals(text(top(), R.id.title_text_view)));
		ListAdapter menu = rows(R.id.listview, 4);
		// Row 3 of a topic menu is listening comprehension, the row that open(3) relies on.
		assertEquals(StringUtils.getStringListeningComprehension(), menu.getItem(3));
		activity.onBackPressed();
		// After a single Back the topic list with its sound button is on top again, so the double
		// tap pushed only one menu.
		assertNotNull("one menu only", top().findViewById(R.id.sound_button));

		// a topic sound not stored is downloaded first
		File clothes = vocab("EN", "x%02d", 3);
		// With the sound deleted, the play button must fetch it, so played(clothes) turns
		// non-negative only after the download ends and playback starts.
		assertTrue(clothes.delete());
		topics.getView(2, null, null).findViewById(R.id.play_sound_button).performClick();
		waitFor(() -> played(clothes) >= 0);
		idleFor(150);
		waitFor(() -> "Kleidung".equals(text(top(), R.id.title_text_view)));
		activity.onBackPressed();

		// offline, a topic sound not stored: told to go online, and the topic opens all the same
		assertTrue(vocab("EN", "x%02d", 4).delete());
		network(false);
		topics.getView(3, null, null).findViewById(R.id.clickable_view).performClick();
		// The toast is read straight after the click, with no idle in between.
		assertEquals(activity.getString(R.string.message_go_online), toast());
		network(true);
		waitFor(() -> "Schule".equals(text(top(), R.id.title_text_view)));
		activity.onBackPressed();

		// sound mode off: the menu opens at once, nothing plays
		top().findViewById(R.id.sound_button).performClick();
		topics.getView(3, null, null).findViewById(R.id.clickable_view).performClick();
		assertEquals("Schule", text(top(), R.id.title_text_view));
		// Only the Fruit and Clothes sounds made players; the offline tap and this tap with sound
		// mode off added none.
		assertEquals(2, players.size());
	}

	@Test
	public void j16_j33_onTheThirdCountTheTopicsAskForThePurchaseAndTheStoreStaysUnpaid() throws Exception {
		// start 1 + the lesson index's visit 1: no dialog; the topics' visit makes 1 + 2
		home(R.string.lessons);
		// Waiting for the lesson list's adapter makes sure that visit is counted before the topics
		// are opened.
		waitFor(() -> ((AdapterView<?>) tab(0).findViewById(R.id.list_view)).getAdapter() != null);
		// Keeping the dialog shown before lets the next assertion tell that opening the topics
		// showed a new one.
		Dialog before = ShadowDialog.getLatestDialog();
		topics();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != before && dialog.isShowing());
		assertEquals(activity.getString(R.string.purchase_title), text(dialog, R.id.title_text_view));
		// button_left declines; the checks after it show no license and no EN product recorded as
		// bought.
		dialog.findViewById(R.id.button_left).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isLicensed());
		assertFalse(PurchaseStore.isPurchased(Utils.getProductId("EN")));
	}

	@Test
	public void j12_theTopicsPopupShowsSixSlotsADetailPlaysItAndChangesASlot() throws Exception {
		topics().getView(0, null, null).findViewById(R.id.other_languages_button).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals("Tiere", text(popup, R.id.tv_text));
		// The six slots start as FR, ES, IT, PT, RU, AR, in the order of tv_code_1 to tv_code_6.
		int[] codes = { R.id.tv_code_1, R.id.tv_code_2, R.id.tv_code_3, R.id.tv_code_4, R.id.tv_code_5, R.id.tv_code_6 };
		String[] slots = { "FR", "ES", "IT", "PT", "RU", "AR" };
		for (int i = 0; i < 6; i++) {
			assertEquals(slots[i], text(popup, codes[i]));
		}
		// On the first topic there is nothing before it, so the previous button is invisible, and
		// next moves to topic 1, Obst.
		assertEquals(View.INVISIBLE, popup.findViewById(R.id.button_prev).getVisibility());
		popup.findViewById(R.id.button_next).performClick();
		assertEquals("Obst", text(popup, R.id.tv_text));

		// view_flag_5 is the fifth slot, RU; tapping it opens the detail with the word and its
		// transliteration.
		popup.findViewById(R.id.view_flag_5).performClick();
		assertEquals(View.VISIBLE, popup.findViewById(R.id.layout_secondary).getVisibility());
		assertEquals("Фрукты", text(popup, R.id.tv_other_language));
		assertEquals("Frukty", text(popup, R.id.tv_other_transliteration));
		// the slot's sound is fetched (only the two chosen languages are stored), played, no menu follows
		popup.findViewById(R.id.play_sound_button).performClick();
		waitFor(() -> played(vocab("RU", "x%02d", 2)) >= 0);
		// 1500 ms outlasts the 100 ms sound and any delayed menu, so the sound button still on top
		// shows that no menu opened.
		idleFor(1500);
		assertNotNull(top().findViewById(R.id.sound_button));

		// close leaves the detail first, then the popup
		popup.findViewById(R.id.button_close).performClick();
		assertTrue(popup.isShowing());
		// button_change_1 replaces the first slot, FR. The picker offers a single language, and
		// choosing it puts NL in that slot. The replacement is saved as a JSON pair from FR to NL.
		popup.findViewById(R.id.button_change_1).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, picker.getListView().getAdapter().getCount());
		shadowOf(picker).clickOnItem(0);
		idle();
		assertEquals("NL", text(popup, R.id.tv_code_1));
		assertEquals("[{\"k\":\"FR\",\"v\":\"NL\"}]", prefs().getString("KEY_OTHER_LANG_PREF", null));
		popup.findViewById(R.id.button_close).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void j12_j17_wordsListPlayAndTheirPopup() throws Exception {
		// Menu row 1 opens the words list of Animals, eight words.
		open(1);
		ListAdapter list = rows(R.id.list_view, 8);
		View dog = list.getView(0, null, null);
		assertEquals("dog", text(dog, R.id.list_label_top));
		assertEquals("Hund", text(dog, R.id.list_label_bottom));
		assertPicture("dog.png", dog);
		list.getView(1, null, null).findViewById(R.id.play_sound_button).performClick();
		// Row 1's play button plays EN word sound 2, the first file played in this test.
		assertEquals(0, played(vocab("EN", "%04d", 2)));

		list.getView(0, null, null).findViewById(R.id.other_languages_button).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals("Hund", text(popup, R.id.tv_text));
		popup.findViewById(R.id.view_flag_5).performClick();
		assertEquals("собака", text(popup, R.id.tv_other_language));
		assertEquals("sobaka", text(popup, R.id.tv_other_transliteration));
		popup.findViewById(R.id.button_cross).performClick();
		// button_mic_3 belongs to the third slot, IT in the default order, and plays the IT sound
		// of word 1, dog.
		popup.findViewById(R.id.button_mic_3).performClick();
		waitFor(() -> played(vocab("IT", "%04d", 1)) >= 0);
		popup.findViewById(R.id.button_close).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void j17_playAllWarnsPlaysEveryWordWithThePauseAndATapStopsIt() throws Exception {
		// the pause the word-list settings write (seconds)
		prefs().edit().putFloat("PAUSE_DURATION_KEY", 0.2f).commit();
		open(1);
		rows(R.id.list_view, 8);
		top().findViewById(R.id.button_play_all).performClick();
		// Play all first shows the driving warning, and button_center starts the run.
		Dialog warning = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.driving_warning), text(warning, R.id.message_text_view));
		warning.findViewById(R.id.button_center).performClick();
		idleFor(150);
		// At 150 ms the first word has ended but its 200 ms pause has not, so word 2 has not
		// started.
		assertEquals("the first word is over, its pause is not", -1, played(vocab("EN", "%04d", 2)));
		// Eight 300 ms steps cover the eight words, each with its pause.
		for (int i = 0; i < 8; i++) {
			idleFor(300);
		}
		for (int id = 1; id <= 8; id++) {
			// Word id n is played at index n-1, so the run keeps id order from 1 to 8.
			assertEquals(id - 1, played(vocab("EN", "%04d", id)));
		}

		// a tap on a word while all play stops the run and plays only that word
		top().findViewById(R.id.button_play_all).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_center).performClick();
		idleFor(150);
		// Row 5 is word 6. count is taken right after the tap, and the 1000 ms wait that follows
		// adds no player, so the run stopped. The last source is word 6.
		rows(R.id.list_view, 8).getView(5, null, null).findViewById(R.id.clickable_view).performClick();
		int count = players.size();
		idleFor(1000);
		assertEquals(count, players.size());
		assertEquals(source(vocab("EN", "%04d", 6)), players.get(count - 1).getDataSource());
	}

	private static void swipe(View view, float dx) {
		// A synthetic drag at y 20 from x 200: down, a move halfway, then up at 200+dx, 10 ms
		// apart. A negative dx moves to the next page and a positive dx to the previous one.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200 + dx / 2, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200 + dx, 20, 0));
	}

	@Test
	public void j18_slidesShowPictureWordAndMeaningPlayAndSwipe() throws Exception {
		open(0);
		ViewFlow flow = top().findViewById(R.id.viewflow);
		// The flow holds one child, the current page, so getChildAt(0) is always the page on show.
		waitFor(() -> flow.getChildCount() == 1);
		assertEquals("Tiere", text(top(), R.id.title_text_view));
		View page = flow.getChildAt(0);
		assertEquals("dog", text(page, R.id.list_label_top));
		assertEquals("Hund", text(page, R.id.list_label_bottom));
		assertPicture("dog.png", page);
		page.findViewById(R.id.play_sound_button).performClick();
		assertEquals(0, played(vocab("EN", "%04d", 1)));

		// the first page has none before it
		swipe(flow, 300);
		assertEquals(0, flow.getSelectedItemPosition());
		swipe(flow, -300);
		assertEquals(1, flow.getSelectedItemPosition());
		page = flow.getChildAt(0);
		assertEquals("cat", text(page, R.id.list_label_top));
		assertEquals("Katze", text(page, R.id.list_label_bottom));
		assertPicture("cat.png", page);
		// Ten more left swipes from page 1 stop at position 7, the last of the eight words.
		for (int i = 0; i < 10; i++) {
			swipe(flow, -300);
		}
		assertEquals(7, flow.getSelectedItemPosition());
	}

	@Test
	public void j19_readingShowsEachWordOnceAndCountsRightAndWrong() throws Exception {
		open(2);
		// The title 1/8 shows the first of eight questions.
		waitFor(() -> "1/8".equals(text(top(), R.id.title_text_view)));
		List<String[]> english = words("EN"), german = words("DE");
		Set<String> asked = new HashSet<String>();
		for (int question = 0; question < 8; question++) {
			String word = text(top(), R.id.top_text_view);
			asked.add(word);
			String meaning = null;
			// The shown English word is looked up by index in the EN list, and the DE row at the
			// same index gives the expected meaning.
			for (int i = 0; i < english.size(); i++) {
				if (english.get(i)[1].equals(word)) {
					meaning = german.get(i)[1];
				}
			}
			// right is the option equal to the meaning; wrong ends up as the last other option.
			View right = null, wrong = null;
			for (int id : OPTIONS) {
				if (text(top(), id).equals(meaning)) {
					right = top().findViewById(id);
				} else {
					wrong = top().findViewById(id);
				}
			}
			if (question == 0) {
				// a wrong choice is counted and the same word stays
				wrong.performClick();
				right.performClick();
				assertEquals("0", text(top(), R.id.success_count));
				assertEquals("1", text(top(), R.id.error_count));
				idleFor(1100);
				assertEquals(word, text(top(), R.id.top_text_view));
			}
			right.performClick();
			assertEquals(Integer.toString(question + 1), text(top(), R.id.success_count));
			idleFor(1100);
		}
		// Eight distinct words in eight questions means no word was asked twice.
		assertEquals(8, asked.size());
		Dialog score = ShadowDialog.getLatestDialog();
		// Eight right out of nine answers is 88.9, shown as 88, so the fraction is cut, not
		// rounded.
		assertEquals(StringUtils.getStringYourScore("88 / 100"), text(score, R.id.message_text_view));
		score.findViewById(R.id.button_center).performClick();
		idle();
		// Closing the score returns to the topic's four-row menu.
		assertEquals(4, rows(R.id.listview, 4).getCount());
	}

	@Test
	public void j20_listeningPlaysTheNativeWordAndTakesTheLearningWordOnlyOnceHeard() throws Exception {
		// The DE sound of word 3 is deleted so the quiz has to fetch it; the final check shows it
		// was played.
		File fetched = vocab("DE", "%04d", 3);
		assertTrue(fetched.delete());
		open(3);
		waitFor(() -> "1/8".equals(text(top(), R.id.title_text_view)));
		top().findViewById(R.id.text_view1).performClick();
		// An answer before the sound was heard only toasts and leaves the success count at 0.
		assertEquals(StringUtils.getStringListenSoundFirst(), toast());
		assertEquals("0", text(top(), R.id.success_count));
		List<String[]> english = words("EN");
		for (int question = 0; question < 8; question++) {
			int before = players.size();
			top().findViewById(R.id.top_image_button).performClick();
			waitFor(() -> players.size() > before);
			// The native DE sound plays; the wait for a new player plus 150 ms lets it run before
			// last() is read.
			idleFor(150);
			DataSource heard = last();
			String answer = null;
			for (String[] word : english) {
				// The heard source is matched against the DE file of each word's id, and that
				// row's English word, column 1, becomes the answer.
				if (heard.equals(source(vocab("DE", "%04d", Integer.parseInt(word[0]))))) {
					answer = word[1];
				}
			}
			for (int id : OPTIONS) {
				if (text(top(), id).equals(answer)) {
					top().findViewById(id).performClick();
				}
			}
			assertEquals(Integer.toString(question + 1), text(top(), R.id.success_count));
			idleFor(1100);
		}
		assertTrue(played(fetched) >= 0);
		assertEquals("0", text(top(), R.id.error_count));
		// With eight right and no errors the score is 100 / 100.
		assertEquals(StringUtils.getStringYourScore("100 / 100"), text(ShadowDialog.getLatestDialog(), R.id.message_text_view));
	}
}
