/*
 * Runs a loop of rounds over a word list loaded off the main thread. The constructor routes the
 * surface's circle taps to circleTapped and starts the load; the load's result starts the first
 * round through showRound. showRound fills roundWords, sets answer and clears isBusy. A right tap
 * in circleTapped sets isBusy again, so taps are ignored until the delayed next round or the
 * score. count serves as both the question number and the index of the word being asked.
 */
package com.miletor.viewcontrollers;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.sq.R;
import com.ui.CircleClickListener;
import com.ui.CustomSurfaceView;
import com.ui.WordCircle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Vocabulary game: words of the learning language drift in circles on a CustomSurfaceView and
 * the native word of one of them is the question; the user taps its circle. A right tap counts
 * and the next words come; a wrong one counts and the question stays. After the last question
 * the score is shown.
 */
public class CatchTheWordViewController extends AbstractViewController {

	/**
	 * At most this many circles per round, fewer when the list is shorter: three words give three
	 * circles.
	 */
	private static final int CIRCLE_COUNT = 4;
	/**
	 * A circle that still collides after this many placements is kept where its last try left it.
	 */
	private static final int PLACING_TRIES = 50;
	/**
	 * Milliseconds the success background stays before the next round or the score.
	 */
	private static final long NEXT_ROUND_DELAY = 1000;

	private List<String[]> words;
	private final List<String[]> roundWords = new ArrayList<String[]>();
	/**
	 * 0-based question number; the asked word is words[count % words.size()], so with 5 words
	 * question 7 asks word 2.
	 */
	private int count;
	/**
	 * Index in roundWords of the asked word; circleTapped compares the tapped index with it.
	 */
	private int answer;
	private int rightCount, wrongCount;
	/**
	 * Starts true so that taps made while the words are still loading are ignored.
	 */
	private boolean isBusy = true;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private CustomSurfaceView surfaceView;
	private TextView titleTextView, successCountView, errorCountView, questionTextView;
	private float textSize3, textSize4;

	public CatchTheWordViewController(AbstractTabRootManager tabRootManager, final Bundle args) {
		super(tabRootManager, R.layout.catch_the_word);
		try {
			textSize3 = getActivity().getTextSize3();
			textSize4 = getActivity().getTextSize4();
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			successCountView = (TextView) findViewById(R.id.success_count);
			errorCountView = (TextView) findViewById(R.id.error_count);
			questionTextView = (TextView) findViewById(R.id.question_text);
			questionTextView.setTypeface(Utils.getTypeface(getActivity(), Utils.getUserNativeLanguageCode()));
			setTextSizes();

			surfaceView = (CustomSurfaceView) findViewById(R.id.surface_view);
			surfaceView.setDPIFactor(Utils.getDPIFactor(getActivity()));
			surfaceView.setCircleClickListener(new CircleClickListener() {
				public void circleClicked(int index) {
					circleTapped(index);
				}
			});

			new AsyncTask<String, String, List<String[]>>() {
				@Override
				protected List<String[]> doInBackground(String... params) {
					return FindMissingViewController.loadWords(getActivity(), args, Integer.MAX_VALUE);
				}

				@Override
				protected void onPostExecute(List<String[]> result) {
					words = result;
					// Fewer than two words leaves no wrong choice, so no round starts and isBusy
					// stays true.
					if (words == null || words.size() < 2) {
						DialogUtils.showAlertMessage(getActivity(), getString(R.string.no_word_found));
					} else {
						showRound();
					}
				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * New circles for the next question: its word and others at random, placed apart where the
	 * surface has room. Waits for the surface to be laid out.
	 */
	private void showRound() {
		// Before layout the surface has no size to place circles in, so this retries every 100 ms
		// until it has one.
		if (surfaceView.getWidth() == 0 || surfaceView.getHeight() == 0) {
			surfaceView.postDelayed(new Runnable() {
				public void run() {
					showRound();
				}
			}, 100);
			return;
		}
		roundWords.clear();
		// picked.length caps roundWords at the question word plus the other picked words, skipping
		// the question's own index if it is drawn; with 10 words, count 3 and picked {2,7,1,8},
		// roundWords gets words 3, 2, 7 and 1.
		int[] picked = Utils.uniqueNumberGenerator(0, words.size() - 1, Math.min(CIRCLE_COUNT, words.size()));
		// the question word is count's, so every word is asked once in turn
		roundWords.add(words.get(count % words.size()));
		for (int n : picked) {
			if (roundWords.size() < picked.length && n != count % words.size()) {
				roundWords.add(words.get(n));
			}
		}
		Collections.shuffle(roundWords);
		// Arrays use identity for equals, so indexOf finds the very row added first, even if
		// another row has the same words.
		answer = roundWords.indexOf(words.get(count % words.size()));

		Typeface typeface = Utils.getTypeface(getActivity(), Utils.getLearingLanguageCode());
		float fontSize = getActivity().getTextSize5() * getActivity().getLearningLangFontSizeFactor();
		float density = Utils.getDPIFactor(getActivity());
		// the drawing thread moves the circles while it holds the holder
		synchronized (surfaceView.getHolder()) {
			List<WordCircle> circles = surfaceView.getWordCircles();
			circles.clear();
			for (String[] word : roundWords) {
				// Each try adds a circle and tests the newest one against the others; on a
				// collision it is removed and placed again, and the last try keeps it anyway.
				for (int i = 0; i < PLACING_TRIES; i++) {
					surfaceView.addWordCircle(word[0], typeface, fontSize, Color.BLACK, 2 * density, getResources().getColor(R.color.title_bar));
					if (i == PLACING_TRIES - 1 || !surfaceView.isCollidewithAny(circles.get(circles.size() - 1))) {
						break;
					}
					circles.remove(circles.size() - 1);
				}
			}
		}
		surfaceView.setActive(true);
		surfaceView.invalidate();
		// The game runs WORD_COUNT questions whatever the list size, and with fewer words they are
		// asked again through count % words.size().
		titleTextView.setText((count + 1) + "/" + FindMissingViewController.WORD_COUNT);
		questionTextView.setText(roundWords.get(answer)[1]);
		questionTextView.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
		isBusy = false;
	}

	private void circleTapped(int index) {
		if (isBusy) {
			return;
		}
		// A wrong tap leaves isBusy false, so the same question can be tried again.
		if (index == answer) {
			isBusy = true;
			successCountView.setText(Integer.toString(++rightCount));
			questionTextView.setBackgroundResource(R.drawable.button_fill_in_the_blank_background_success);
			handler.postDelayed(new Runnable() {
				public void run() {
					// count is raised first so that both the check and the next round use the next
					// question's index.
					if (++count < FindMissingViewController.WORD_COUNT) {
						showRound();
					} else {
						surfaceView.setActive(false);
						FindMissingViewController.showScore(getActivity(), CatchTheWordViewController.this, rightCount, wrongCount);
					}
				}
			}, NEXT_ROUND_DELAY);
		} else {
			errorCountView.setText(Integer.toString(++wrongCount));
			questionTextView.setBackgroundResource(R.drawable.button_fill_in_the_blank_background_error);
		}
	}

	private void setTextSizes() {
		float factor = getActivity().getOtherTextFontSizeFactor();
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
		successCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
		errorCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
		// The question shows the native word, so it uses the native-language factor; the circles
		// take the learning factor only when the next round builds them.
		questionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * getActivity().getNativeLangFontSizeFactor());
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key) || Constants.KEY_FONT_FACTOR_NATIVE_LANGUAGE.equals(key)) {
				setTextSizes();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Stops the surface so that it no longer moves the circles once the screen is gone.
		surfaceView.setActive(false);
		super.onDestroy();
	}
}
