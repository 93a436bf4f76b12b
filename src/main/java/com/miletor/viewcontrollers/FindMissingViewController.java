/*
 * Builds the letter grid and text views in the constructor and loads the word pairs off the UI
 * thread with loadWords. It then drives the game on the main thread through showWord,
 * letterClicked and nextWord. The per-word state (positions, found, filled, letters, used,
 * wrongLetter) is reset by showWord and read by the grid adapter and by letterClicked. isBusy
 * gates taps while the words load and during the pause before the next word. loadWords and
 * showScore are static and take their context as arguments.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.sq.FiftyLanguagesActivity;
import com.miletor.sq.R;
import com.zalnotor.db.DatabaseAccessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Vocabulary game: a word of the learning language with some letters hidden (the positions
 * Utils.getWrittenTestPostions gives) and its native word as the question. The user taps the
 * hidden letters among the offered ones, each filling a blank it belongs in; each tap counts as
 * right or wrong. A finished word shows green and the next one follows; after the last the score
 * is shown.
 */
public class FindMissingViewController extends AbstractViewController {

	/**
	 * Passed to loadWords as max, so a game has at most ten words, or fewer when there are fewer
	 * pairs.
	 */
	static final int WORD_COUNT = 10;
	/**
	 * Most decoy letters taken from another word per round; only characters that pass the isLetter
	 * check are added, so a round can get fewer.
	 */
	private static final int EXTRA_LETTERS = 2;
	/**
	 * Milliseconds the finished word stays green before nextWord runs.
	 */
	private static final long NEXT_WORD_DELAY = 1500;

	/**
	 * Pairs from loadWords, [0] the learning word and [1] the native word; null until the
	 * background load finishes.
	 */
	private List<String[]> words;
	/**
	 * Index into words of the word on screen; nextWord advances it and ends the game once it
	 * reaches words.size().
	 */
	private int count;
	/**
	 * Indices of the hidden letters in the current word; found has one flag per entry, in the same
	 * order.
	 */
	private int[] positions;
	private boolean[] found;
	/**
	 * How many entries of found are true; the word is done when it equals positions.length.
	 */
	private int filled;
	/**
	 * Backing list of the grid adapter, one string per cell; used holds a flag per cell at the
	 * same index, true once that cell filled a blank.
	 */
	private final List<String> letters = new ArrayList<String>();
	private final List<Boolean> used = new ArrayList<Boolean>();
	/**
	 * Grid index of the last wrong tap, drawn red by getView; -1 for none, and cleared by a right
	 * tap or a new word.
	 */
	private int wrongLetter = -1;
	private int rightCount, wrongCount;
	/**
	 * Starts true so nothing can be tapped before the first word is shown; set again while a
	 * finished word waits for the next.
	 */
	private boolean isBusy = true;
	/**
	 * Runs the delayed nextWord on the main thread, where the views and the game state are used.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private TextView titleTextView, successCountView, errorCountView, questionTextView, wordTextView;
	private ArrayAdapter<String> adap;
	private float textSize3, textSize4;

	public FindMissingViewController(AbstractTabRootManager tabRootManager, final Bundle args) {
		super(tabRootManager, R.layout.find_missing);
		try {
			textSize3 = getActivity().getTextSize3();
			textSize4 = getActivity().getTextSize4();
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			successCountView = (TextView) findViewById(R.id.success_count);
			errorCountView = (TextView) findViewById(R.id.error_count);
			questionTextView = (TextView) findViewById(R.id.question_text);
			wordTextView = (TextView) findViewById(R.id.word_text_view);
			// The word and the question use the typefaces of their own languages; grid cells copy
			// the word's typeface in getView.
			wordTextView.setTypeface(Utils.getTypeface(getActivity(), Utils.getLearingLanguageCode()));
			questionTextView.setTypeface(Utils.getTypeface(getActivity(), Utils.getUserNativeLanguageCode()));

			GridView gridView = (GridView) findViewById(R.id.letters_grid);
			adap = new ArrayAdapter<String>(getActivity(), R.layout.find_missing_letter, letters) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// A used cell stays green even if it is also wrongLetter; red is drawn only
					// for an unused cell that was the last wrong tap.
					TextView cell = (TextView) super.getView(position, convertView, parent);
					cell.setTypeface(wordTextView.getTypeface());
					// The size reads the learning-language factor on every bind, so
					// notifyDataSetChanged is enough to apply a new factor.
					cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * getActivity().getLearningLangFontSizeFactor());
					cell.setBackgroundResource(used.get(position) ? R.drawable.button_fill_in_the_blank_background_success
							: position == wrongLetter ? R.drawable.button_fill_in_the_blank_background_error
									: R.drawable.button_fill_in_the_blank_background);
					return cell;
				}
			};
			gridView.setAdapter(adap);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					letterClicked(position);
				}
			});
			setTextSizes();

			// The database reads run in the background; onPostExecute then sets words and starts
			// the first word on the UI thread.
			new AsyncTask<String, String, List<String[]>>() {
				@Override
				protected List<String[]> doInBackground(String... params) {
					return loadWords(getActivity(), args, WORD_COUNT);
				}

				@Override
				protected void onPostExecute(List<String[]> result) {
					words = result;
					// With no words only the alert shows; isBusy stays true and the grid stays
					// empty.
					if (words.isEmpty()) {
						DialogUtils.showAlertMessage(getActivity(), getString(R.string.no_word_found));
					} else {
						showWord();
					}
				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Up to max random words of the bundle's topic (Constants.KEY_TOPICS_ID), or of all topics
	 * when it has none: [0] the learning word, [1] its native word, paired by list position.
	 */
	static List<String[]> loadWords(FiftyLanguagesActivity activity, Bundle args, int max) {
		// Pairs from every chosen topic are gathered here, shuffled, then cut to max.
		List<String[]> all = new ArrayList<String[]>();
		try {
			// The same preference the transliteration setting screen writes; it is passed to every
			// database query.
			boolean translit = activity.getSharedPreferences().getBoolean("KEY_SHOW_TRANSLITERATION", true);
			String learning = Utils.getLearingLanguageCode(), nativeCode = Utils.getUserNativeLanguageCode();
			DatabaseAccessor db = activity.getDatabaseAccessor();
			List<String> topicIds = new ArrayList<String>();
			// A topic id in the bundle limits the game to that topic; otherwise column 0 of each
			// vocabulary topic row is taken as its id.
			if (args != null && args.getString(Constants.KEY_TOPICS_ID) != null) {
				topicIds.add(args.getString(Constants.KEY_TOPICS_ID));
			} else {
				for (String[] topic : db.getVocabularyTopics(nativeCode, learning, translit)) {
					topicIds.add(topic[0]);
				}
			}
			for (String topicId : topicIds) {
				List<String[]> learningWords = db.getVocabularyWords(topicId, learning, translit);
				List<String[]> nativeWords = db.getVocabularyWords(topicId, nativeCode, translit);
				// The two lists are paired by index and the loop stops at the shorter one, so a
				// topic with 12 learning and 11 native rows gives 11 pairs.
				for (int i = 0; i < learningWords.size() && i < nativeWords.size(); i++) {
					all.add(new String[] { learningWords.get(i)[1], nativeWords.get(i)[1] });
				}
			}
			Collections.shuffle(all);
		} catch (Exception e) {
			// On a failure the pairs gathered so far are kept, unshuffled if the failure came
			// before the shuffle.
			e.printStackTrace();
		}
		// The subList is copied into its own list; with 37 pairs and max 10, the first 10 shuffled
		// pairs are returned.
		return all.size() > max ? new ArrayList<String[]>(all.subList(0, max)) : all;
	}

	private void showWord() {
		String word = words.get(count)[0];
		positions = Utils.getWrittenTestPostions(word, 2, 4);
		// found starts all false, so every hidden position shows as a blank.
		found = new boolean[positions.length];
		filled = 0;
		wrongLetter = -1;
		letters.clear();
		used.clear();
		// Each hidden position adds its own letter, so the grid holds every letter the word needs,
		// and a letter hidden twice appears twice.
		for (int position : positions) {
			letters.add(String.valueOf(word.charAt(position)));
			used.add(false);
		}
		// a few letters of another word, so the last hidden letter is not the only one left
		String other = words.get((count + 1) % words.size())[0];
		for (int n : Utils.uniqueNumberGenerator(0, other.length() - 1, Math.min(EXTRA_LETTERS, other.length()))) {
			if (Character.isLetter(other.charAt(n))) {
				letters.add(String.valueOf(other.charAt(n)));
				used.add(false);
			}
		}
		// Only letters is shuffled; used is all false at this point, so its order needs no
		// matching shuffle.
		Collections.shuffle(letters);
		// The adapter wraps the letters list itself, so this redraws the grid with the new cells.
		adap.notifyDataSetChanged();
		titleTextView.setText((count + 1) + "/" + words.size());
		questionTextView.setText(words.get(count)[1]);
		wordTextView.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
		showFilled();
		isBusy = false;
	}

	/** The word with its hidden letters not yet found shown as "_". */
	private void showFilled() {
		// Example: the word house with positions {1, 3} and nothing found shows h_u_e; once the o
		// is found it shows hou_e.
		StringBuilder text = new StringBuilder(words.get(count)[0]);
		for (int i = 0; i < positions.length; i++) {
			if (!found[i]) {
				text.setCharAt(positions[i], '_');
			}
		}
		wordTextView.setText(text);
	}

	/**
	 * Handles a tap on grid cell position; a tap on a used cell, or any tap while busy, is
	 * ignored.
	 */
	private void letterClicked(int position) {
		if (isBusy || used.get(position)) {
			return;
		}
		String word = words.get(count)[0];
		int blank = 0;
		// Finds the first hidden position that is still open and holds the tapped letter. Matching
		// is by character only, so a decoy equal to an open letter fills it too. With t hidden
		// twice, each t tap fills the next open one.
		while (blank < positions.length && (found[blank] || word.charAt(positions[blank]) != letters.get(position).charAt(0))) {
			blank++;
		}
		// A match counts as right, and the cell is marked used so it can't count twice.
		if (blank < positions.length) {
			successCountView.setText(Integer.toString(++rightCount));
			used.set(position, true);
			wrongLetter = -1;
			found[blank] = true;
			filled++;
			showFilled();
			// The last blank is filled: taps are blocked, the word turns green and the next word
			// follows after NEXT_WORD_DELAY.
			if (filled == positions.length) {
				isBusy = true;
				wordTextView.setBackgroundResource(R.drawable.button_fill_in_the_blank_background_success);
				handler.postDelayed(new Runnable() {
					public void run() {
						nextWord();
					}
				}, NEXT_WORD_DELAY);
			}
		} else {
			// No open blank takes this letter: it counts as wrong, and the cell stays tappable, so
			// each repeated wrong tap adds to wrongCount.
			errorCountView.setText(Integer.toString(++wrongCount));
			wrongLetter = position;
		}
		// Redraws the cells for the new used flag or red mark.
		adap.notifyDataSetChanged();
	}

	private void nextWord() {
		// After the last word, count equals words.size() and the score dialog comes instead of a
		// next word.
		if (++count < words.size()) {
			showWord();
		} else {
			showScore(getActivity(), this, rightCount, wrongCount);
		}
	}

	/** The end of a game: the share of right taps, then the screen closes. */
	static void showScore(Context context, final AbstractViewController avc, int right, int wrong) {
		// The score is the whole-number percent of right taps: 8 right and 2 wrong give 800 / 10 =
		// 80, shown as 80 / 100. Math.max keeps the divisor at least 1, so a game with no taps
		// scores 0.
		DialogUtils.showAlertMessage(context, StringUtils.getStringSessionCompleted(),
				StringUtils.getStringYourScore((right * 100) / Math.max(1, right + wrong) + " / 100"),
				new DialogUtils.OnDialogButtonClickListener() {
					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
						avc.finish();
					}
				});
	}

	private void setTextSizes() {
		// The title and counters use the other-texts factor, the question uses the native factor,
		// and the word uses the learning factor at 1.5 times its base size.
		float factor = getActivity().getOtherTextFontSizeFactor();
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
		successCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
		errorCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
		questionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * getActivity().getNativeLangFontSizeFactor());
		wordTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * 1.5f * getActivity().getLearningLangFontSizeFactor());
		// Grid cells read their size in getView, so they are redrawn here.
		adap.notifyDataSetChanged();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// A change of any of the three font factors resizes the whole screen.
		if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key) || Constants.KEY_FONT_FACTOR_NATIVE_LANGUAGE.equals(key)
				|| Constants.KEY_FONT_FACTOR_LEARNING_LANGUAGE.equals(key)) {
			setTextSizes();
		}
	}
}
