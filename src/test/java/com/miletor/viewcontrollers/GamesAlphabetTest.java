/*
 * Covers the vocabulary games and the alphabet after a start with Deutsch as native and English as
 * learning. englishOf pairs each topic's German and English word lists by index, giving the right
 * answer for every German question. The find-missing test deduces the hidden letters from that
 * answer and taps wrong and right letters. The catch-the-word test reads each circle's private
 * word by reflection and taps uncovered points found by scanning the surface. The alphabet tests
 * wait for the download dialog to close and register the letter sounds with Robolectric's media
 * player. Then they check paging, mute and play-all, and score a ten-question quiz with one wrong
 * answer.
 */
package com.miletor.viewcontrollers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.android.utils.Constants;
import com.android.utils.FileUtils;
import com.android.utils.StringUtils;
import com.miletor.sq.AppTest;
import com.miletor.sq.R;
import com.ui.CustomSurfaceView;
import com.ui.WordCircle;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.taptwo.android.widget.ViewFlow;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J21-J23 from the start: native Deutsch, learning English, then the home menu rows. */
public class GamesAlphabetTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		start("DE", "EN");
	}

	private static int background(View view) {
		// The resource id the background drawable was created from, read through Robolectric's
		// shadow, so it can be compared with R.drawable ids.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** Opens a row of the vocabulary games list. */
	private void game(int label) {
		// Opens the vocabulary games list from the home menu, then the game's row by its label.
		home(R.string.vocabulary_games);
		tap(activity.getString(label));
	}

	/** The English word of each German vocabulary word. */
	private Map<String, String> englishOf() {
		Map<String, String> map = new HashMap<String, String>();
		// German and English word lists of the same topic are read in step, and entry i of one is
		// taken as the translation of entry i of the other; index 1 holds the word.
		for (String[] topic : activity.getDatabaseAccessor().getVocabularyTopics("DE", "EN", true)) {
			List<String[]> en = activity.getDatabaseAccessor().getVocabularyWords(topic[0], "EN", true);
			List<String[]> de = activity.getDatabaseAccessor().getVocabularyWords(topic[0], "DE", true);
			for (int i = 0; i < en.size(); i++) {
				map.put(de.get(i)[1], en.get(i)[1]);
			}
		}
		return map;
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and event times are both now, and no meta state is set.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void j21_findTheMissingLettersCountsRightAndWrongLetters() throws Exception {
		game(R.string.find_missing);
		View screen = top();
		// Waits up to 10 for the first question to appear.
		waitFor(10, () -> text(screen, R.id.question_text).length() > 0);
		Map<String, String> english = englishOf();
		GridView grid = screen.findViewById(R.id.letters_grid);
		int right = 0, wrong = 0;
		for (int word = 1; word <= FindMissingViewController.WORD_COUNT; word++) {
			assertEquals(word + "/10", text(screen, R.id.title_text_view));
			// The question is the German word; its English form is the expected answer.
			String answer = english.get(text(screen, R.id.question_text));
			String shown = text(screen, R.id.word_text_view);
			// The shown word has the answer's length, with an underscore for each hidden letter.
			assertEquals(answer.length(), shown.length());
			assertTrue(shown.indexOf('_') >= 0);
			// Marks grid letters already used correctly, so none is counted twice.
			boolean[] tapped = new boolean[grid.getAdapter().getCount()];
			while ((shown = text(screen, R.id.word_text_view)).indexOf('_') >= 0) {
				// Collects the answer letters under the blanks. For answer "dog" shown as "d_g",
				// blanks becomes "o".
				String blanks = "";
				for (int i = 0; i < shown.length(); i++) {
					blanks += shown.charAt(i) == '_' ? answer.charAt(i) : "";
				}
				// Each ends up as the last untapped grid letter of its kind: one that fills a
				// blank, and one that fills none.
				int fits = -1, misfit = -1;
				for (int i = 0; i < tapped.length; i++) {
					String letter = (String) grid.getAdapter().getItem(i);
					if (!tapped[i]) {
						if (blanks.contains(letter)) {
							fits = i;
						} else {
							misfit = i;
						}
					}
				}
				// a letter that belongs in no blank counts as wrong and fills nothing
				if (misfit >= 0 && wrong < 2) {
					grid.performItemClick(null, misfit, 0);
					assertEquals(Integer.toString(++wrong), text(screen, R.id.error_count));
					assertEquals(shown, text(screen, R.id.word_text_view));
					assertEquals(R.drawable.button_fill_in_the_blank_background_error, background(grid.getAdapter().getView(misfit, null, grid)));
				}
				grid.performItemClick(null, fits, 0);
				tapped[fits] = true;
				assertEquals(Integer.toString(++right), text(screen, R.id.success_count));
				assertEquals(R.drawable.button_fill_in_the_blank_background_success, background(grid.getAdapter().getView(fits, null, grid)));
			}
			assertEquals(answer, shown);
			assertEquals(R.drawable.button_fill_in_the_blank_background_success, background(screen.findViewById(R.id.word_text_view)));
			// Gives the game time to move to the next word.
			idleFor(1500);
		}
		assertEquals(2, wrong);
		Dialog score = ShadowDialog.getLatestDialog();
		// The score divides with integers: 28 right and 2 wrong give 2800 / 30 = 93.
		assertEquals(StringUtils.getStringYourScore(right * 100 / (right + wrong) + " / 100"), text(score, R.id.message_text_view));
		score.findViewById(R.id.button_center).performClick();
		idle();
		// Closing the score returns to the games list.
		assertNotNull(top().findViewById(R.id.list_view));
		assertFalse(score.isShowing());
	}

	/** A point of circle i that no circle drawn over it covers. */
	private static float[] pointOf(CustomSurfaceView surface, int i) {
		List<WordCircle> circles = surface.getWordCircles();
		// Scans the surface every 2 pixels. Circles later in the list are drawn over earlier ones,
		// so only those can cover circle i.
		for (float x = 0; x < surface.getWidth(); x += 2) {
			for (float y = 0; y < surface.getHeight(); y += 2) {
				boolean covered = false;
				for (int j = i + 1; j < circles.size(); j++) {
					covered |= circles.get(j).isInCircle(x, y);
				}
				if (circles.get(i).isInCircle(x, y) && !covered) {
					return new float[] { x, y };
				}
			}
		}
		throw new AssertionError("circle " + i + " is hidden");
	}

	/**
	 * Down and up 3 pixels apart still count as a tap, unlike the 30-pixel drag below.
	 */
	private static void tapCircle(CustomSurfaceView surface, int i) {
		float[] p = pointOf(surface, i);
		touch(surface, MotionEvent.ACTION_DOWN, p[0], p[1]);
		touch(surface, MotionEvent.ACTION_UP, p[0] + 3, p[1]);
	}

	@Test
	public void j21_catchTheWordCountsTapsOnTheCircles() throws Exception {
		game(R.string.catch_the_word);
		View screen = top();
		CustomSurfaceView surface = screen.findViewById(R.id.surface_view);
		// Each round shows four circles.
		waitFor(10, () -> surface.getWordCircles().size() == 4);
		Map<String, String> english = englishOf();
		// The circle's word is private, so it is read by reflection to find the right circle.
		Field word = WordCircle.class.getDeclaredField("word");
		word.setAccessible(true);
		for (int round = 1; round <= 2; round++) {
			assertEquals(round + "/10", text(screen, R.id.title_text_view));
			String answer = english.get(text(screen, R.id.question_text));
			// Copied so the circles of the next round can be told apart from this round's.
			List<WordCircle> circles = new ArrayList<WordCircle>(surface.getWordCircles());
			int right = -1;
			for (int i = 0; i < circles.size(); i++) {
				// Keeps the index of the circle whose word is the answer, or -1 if none matches.
				right = answer.equals(word.get(circles.get(i))) ? i : right;
			}
			// a wrong circle counts and the question stays; dragging a circle is no tap
			tapCircle(surface, (right + 1) % 4);
			// One wrong tap per round, so the error count equals the round number.
			assertEquals(Integer.toString(round), text(screen, R.id.error_count));
			assertEquals(R.drawable.button_fill_in_the_blank_background_error, background(screen.findViewById(R.id.question_text)));
			float[] p = pointOf(surface, right);
			touch(surface, MotionEvent.ACTION_DOWN, p[0], p[1]);
			touch(surface, MotionEvent.ACTION_MOVE, p[0] + 30, p[1]);
			touch(surface, MotionEvent.ACTION_UP, p[0] + 30, p[1]);
			// The drag left the success count at its value from the round before.
			assertEquals(Integer.toString(round - 1), text(screen, R.id.success_count));

			tapCircle(surface, right);
			assertEquals(Integer.toString(round), text(screen, R.id.success_count));
			assertEquals(R.drawable.button_fill_in_the_blank_background_success, background(screen.findViewById(R.id.question_text)));
			idleFor(1000);
			// After the delay the surface holds new circles, none of them from the copy.
			assertFalse(circles.contains(surface.getWordCircles().get(0)));
		}
	}

	@Test
	public void j21_theMemoGameRowOpensItsPage() {
		game(R.string.memo_game);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The memo game is opened as a page through a VIEW intent rather than inside the app.
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Constants.MEMOGAME_URL, intent.getDataString());
	}

	/** Opens the alphabet once its files are downloaded; every letter sound plays for 10 ms. */
	private View openAlphabet() throws Exception {
		// A closed latest dialog means the downloads have finished.
		waitFor(10, () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		for (int n = 1; n <= 26; n++) {
			// 26 letter sounds, each given a length of 10 ms.
			ShadowMediaPlayer.addMediaInfo(source(letter(n, ".mp3")), new ShadowMediaPlayer.MediaInfo(10, 0));
		}
		home(R.string.alphabet);
		idle();
		return top();
	}

	private File letter(int n, String end) {
		// Builds the letter's file name: n 5 with ".mp3" gives alphabet_EN05.mp3.
		return FileUtils.getFiftyLangFile(activity, "EN", String.format("alphabet_EN%02d%s", n, end));
	}

	private Dialog menu(View alphabet, int button) {
		// The switch button opens the options dialog, which is returned so its texts can be
		// checked.
		alphabet.findViewById(R.id.button_switch).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(button).performClick();
		idle();
		return menu;
	}

	@Test
	public void j22_alphabetPagesGridPlayAndMute() throws Exception {
		// A short pause between letters keeps play-all quick.
		prefs().edit().putFloat("PAUSE_DURATION_KEY", 0.02f).commit();
		View alphabet = openAlphabet();
		ViewAnimator flipper = alphabet.findViewById(R.id.main_view_flipper);
		GridView grid = alphabet.findViewById(R.id.gridview);
		ViewFlow flow = alphabet.findViewById(R.id.viewflow);
		// The alphabet opens on the grid, the second child.
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(26, grid.getAdapter().getCount());

		// the fifth letter of the grid opens its page; its picture plays its sound
		grid.getAdapter().getView(4, null, grid).performClick();
		idle();
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals("E e", text(flow, R.id.tv_phonetics));
		flow.findViewById(R.id.list_image).performClick();
		// last() is the most recent data source played.
		assertEquals(source(letter(5, ".mp3")), last());

		// next, then a swipe to the left, move two letters on
		flow.findViewById(R.id.button_next).performClick();
		assertEquals("F ef", text(flow, R.id.tv_phonetics));
		// A swipe left from x 250 to 40 moves one page on.
		touch(flow, MotionEvent.ACTION_DOWN, 250, 100);
		touch(flow, MotionEvent.ACTION_MOVE, 150, 100);
		touch(flow, MotionEvent.ACTION_MOVE, 40, 100);
		touch(flow, MotionEvent.ACTION_UP, 40, 100);
		assertEquals("G gee", text(flow, R.id.tv_phonetics));

		// muted, a picture plays nothing
		Dialog options = menu(alphabet, R.id.button_toggle_mute);
		assertEquals(activity.getString(R.string.sound_off), ((TextView) options.findViewById(R.id.button_toggle_mute)).getText().toString());
		// Counts players so that a muted tap is shown to create none.
		int made = players.size();
		flow.findViewById(R.id.list_image).performClick();
		assertEquals(made, players.size());

		// play all turns the sound on and plays every letter in turn, then returns to the first
		menu(alphabet, R.id.button_play_all);
		assertEquals("the tap returns at once; the first letter comes after half a second", made, players.size());
		// Play-all is done once 26 new players exist and the flow is back at the first letter.
		waitFor(10, () -> players.size() >= made + 26 && flow.getSelectedItemPosition() == 0);
		for (int n = 1; n <= 26; n++) {
			// Each new player plays the next letter, in alphabet order.
			assertEquals(source(letter(n, ".mp3")), players.get(made + n - 1).getDataSource());
		}
		// Toggling the view returns to the grid.
		menu(alphabet, R.id.button_toggle_view);
		assertEquals(1, flipper.getDisplayedChild());
	}

	@Test
	public void j23_alphabetQuizOfTenQuestions() throws Exception {
		View alphabet = openAlphabet();
		// The second tab holds the quiz.
		alphabet.findViewById(R.id.tab_2).performClick();
		int[] slots = { R.id.relative_layout_1, R.id.relative_layout_2, R.id.relative_layout_3, R.id.relative_layout_4 };
		int[] images = { R.id.image_1, R.id.image_2, R.id.image_3, R.id.image_4 };
		// The fourth image loading means the first question is ready.
		waitFor(10, () -> ((ImageView) alphabet.findViewById(R.id.image_4)).getDrawable() != null);
		assertEquals("1/10", text(alphabet, R.id.tv_serial));

		// answering before hearing the sound only asks to listen first
		alphabet.findViewById(slots[0]).performClick();
		assertEquals(StringUtils.getStringListenSoundFirst(), toast());
		assertEquals(R.drawable.dark_gray_bordered_background_white, background(alphabet.findViewById(slots[0])));

		for (int question = 1; question <= 10; question++) {
			// Plays the question's sound; its source identifies the right picture.
			alphabet.findViewById(R.id.top_image_button).performClick();
			DataSource sound = last();
			// Gives the 10 ms sound time to finish.
			idleFor(20);
			int right = -1;
			for (int i = 0; i < 4; i++) {
				String image = (String) alphabet.findViewById(images[i]).getTag();
				// An image tag turns into its sound by name: alphabet_EN05a.png becomes
				// alphabet_EN05.mp3.
				File file = FileUtils.getFiftyLangFile(activity, "EN", image.replace("a.png", ".mp3"));
				right = sound.equals(source(file)) ? i : right;
			}
			// Only question 1 gets a wrong answer, which the final score of 90 reflects.
			if (question == 1) {
				// a wrong picture turns red and counts; the question stays
				View wrong = alphabet.findViewById(slots[(right + 1) % 4]);
				wrong.performClick();
				assertEquals(R.drawable.red_bordered_background_gray, background(wrong));
				// Waits in real time and then runs pending main-looper work, so the next tap is
				// taken.
				Thread.sleep(1200);
				idle();
			}
			View slot = alphabet.findViewById(slots[right]);
			slot.performClick();
			assertEquals(R.drawable.green_bordered_background_gray, background(slot));
			assertEquals(question + "/10", text(alphabet, R.id.tv_serial));
			if (question < 10) {
				// Before the next question, the slot must return to its plain background.
				waitFor(10, () -> background(slot) == R.drawable.dark_gray_bordered_background_white);
			}
		}
		// The quiz ends with the session-completed dialog.
		waitFor(10, () -> ShadowDialog.getLatestDialog().isShowing()
				&& StringUtils.getStringSessionCompleted().equals(text(ShadowDialog.getLatestDialog(), R.id.title_text_view)));
		Dialog score = ShadowDialog.getLatestDialog();
		assertEquals(StringUtils.getStringYourScore("90 / 100"), text(score, R.id.message_text_view));
		score.findViewById(R.id.button_center).performClick();
		idle();
		// Closing the score shows the home list again.
		assertTrue(top().findViewById(R.id.list_view).isShown());
	}
}
