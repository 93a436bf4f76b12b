/*
 * Reads the quiz kind and the continent from the bundle, wires four option views, and loads the
 * continent's countries in the background behind a spinner. Rows missing either value are left out
 * of items. showQuestion then builds a question, and optionClicked scores a tap and schedules the
 * next question on the main handler. onDestroy drops any pending question. items, options and
 * correctIndex are shared by these methods, and isBusy blocks taps until a question is on screen
 * and while an answer is colored.
 */
package com.miletor.viewcontrollers;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.sq.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Quiz on the countries of one continent. The question shows one thing of a country (the "show"
 * index of menu 2) and the options are the thing to find (the "find" index of menu 1) of that
 * country and of up to three others; a tap counts as right or wrong, then the next question comes.
 */
public class LanguageQuizViewController extends AbstractViewController {

	/** Same order as the continent menu rows, as in LearnAboutTheWorldViewController. */
	private static final String CONTINENTS[] = new String[] { "Africa", "Asia",
			"Oceania", "Europe", "North America", "South America", "ALL" };
	/**
	 * Country-row column of each quiz index: 0 flag (its id), 1 country, 2 capital, 3 language,
	 * 4 text.
	 */
	private static final int COLUMNS[] = new int[] { 0, 1, 4, 5, 9 };
	/**
	 * The quiz index that means flag; a flag is shown as an image decoded from the row's column 0
	 * instead of as text.
	 */
	private static final int FLAG = 0;
	/**
	 * Number of option views in the layout; fewer are shown when there are not enough distinct
	 * values.
	 */
	private static final int OPTION_COUNT = 4;
	/**
	 * Milliseconds the colored answer stays before showQuestion runs again.
	 */
	private static final long NEXT_QUESTION_DELAY = 1000;

	/**
	 * Three parallel id arrays; option i uses entry i of each.
	 */
	private static final int OPTION_IDS[] = new int[] { R.id.option_1, R.id.option_2, R.id.option_3, R.id.option_4 };
	private static final int OPTION_IMAGE_IDS[] = new int[] { R.id.option_image_1, R.id.option_image_2, R.id.option_image_3, R.id.option_image_4 };
	private static final int OPTION_TEXT_IDS[] = new int[] { R.id.option_text_1, R.id.option_text_2, R.id.option_text_3, R.id.option_text_4 };

	/**
	 * Quiz index (into COLUMNS) of the value to find; 0, the flag, when the bundle has none.
	 */
	private int findIndex;
	/**
	 * Quiz index of the value shown as the question; 1, the country, when the bundle has none.
	 */
	private int showIndex;
	/**
	 * Index into CONTINENTS; 0 when the bundle has none, and the last entry selects ALL.
	 */
	private int continentIndex;
	/**
	 * Rows with both values present. It is built in the background and read only after
	 * onPostExecute, so showQuestion can call equals on any row's values.
	 */
	private List<String[]> items;
	/**
	 * Rows of the current question in screen order; option view i shows options.get(i).
	 */
	private List<String[]> options = new ArrayList<String[]>();
	/**
	 * Index in options of the picked country.
	 */
	private int correctIndex;
	private int rightCount;
	private int wrongCount;
	/**
	 * True until the first question is shown and while an answer is colored.
	 */
	private boolean isBusy = true;
	private final Random random = new Random();
	/**
	 * Main-thread handler for the delayed next question.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private TextView titleTextView, rightCountView, wrongCountView, questionText;
	private ImageView questionImage;
	private View optionViews[] = new View[OPTION_COUNT];
	private ImageView optionImages[] = new ImageView[OPTION_COUNT];
	private TextView optionTexts[] = new TextView[OPTION_COUNT];
	private float textSize3;
	private float textSize4;

	public LanguageQuizViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, R.layout.language_quiz);
		try {
			// Missing bundle keys fall back to finding the flag, showing the country, on the first
			// continent.
			findIndex = args.getInt(Constants.KEY_LAN_QUIZ_MENU1_SELECTED_INDEX, 0);
			showIndex = args.getInt(Constants.KEY_LAN_QUIZ_MENU2_SELECTED_INDEX, 1);
			continentIndex = args.getInt(Constants.KEY_CONTINENT_INDEX, 0);

			textSize3 = getActivity().getTextSize3();
			textSize4 = getActivity().getTextSize4();

			titleTextView = (TextView) findViewById(R.id.title_text_view);
			rightCountView = (TextView) findViewById(R.id.success_count);
			wrongCountView = (TextView) findViewById(R.id.error_count);
			questionText = (TextView) findViewById(R.id.question_text);
			questionImage = (ImageView) findViewById(R.id.question_image);
			titleTextView.setText(args.getString(Constants.KEY_CONTINENT_NAME));

			for (int i = 0; i < OPTION_COUNT; i++) {
				final int option = i;
				optionViews[i] = findViewById(OPTION_IDS[i]);
				optionImages[i] = (ImageView) findViewById(OPTION_IMAGE_IDS[i]);
				optionTexts[i] = (TextView) findViewById(OPTION_TEXT_IDS[i]);
				optionViews[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						optionClicked(option);
					}
				});
			}
			setTextSizes(getActivity().getOtherTextFontSizeFactor());
			showCounts();

			new AsyncTask<String, String, String>() {

				private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

				@Override
				protected void onPreExecute() {
					spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
					spinnerProgressDialog.show();
				}

				@Override
				protected String doInBackground(String... params) {
					try {
						// Only countries that have both the shown and the asked value take part.
						List<String[]> rows = getActivity().getDatabaseAccessor().getCountryData(CONTINENTS[continentIndex]);
						items = new ArrayList<String[]>();
						for (String[] row : rows) {
							if (!isEmpty(getValue(row, findIndex)) && !isEmpty(getValue(row, showIndex))) {
								items.add(row);
							}
						}
					} catch (Exception e) {
						// On a failure items may stay null or hold fewer rows; showQuestion then
						// shows nothing.
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						// The spinner closes before the first question, whether or not any rows
						// were found.
						spinnerProgressDialog.dismiss();
						showQuestion();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean isEmpty(String s) {
		// Null and whitespace-only values count as missing.
		return s == null || s.trim().length() == 0;
	}

	private static String getValue(String[] row, int quizIndex) {
		// The quiz index goes through COLUMNS, so quiz index 2 reads column 4; a row too short for
		// the column gives null, which isEmpty treats as missing.
		int column = COLUMNS[quizIndex];
		return row.length > column ? row[column] : null;
	}

	/**
	 * Picks a country and up to three others with different values to find. A value that belongs
	 * to any country showing the same as the picked one is never offered as a wrong option, so
	 * exactly one option is right.
	 */
	private void showQuestion() {
		// With no usable rows nothing is shown and isBusy stays true, so taps do nothing.
		if (items == null || items.isEmpty()) {
			return;
		}
		String[] answer = items.get(random.nextInt(items.size()));
		// taken starts with the value to find of every country that shows the same value as the
		// answer, the answer's own included.
		Set<String> taken = new HashSet<String>();
		for (String[] row : items) {
			if (getValue(row, showIndex).equals(getValue(answer, showIndex))) {
				taken.add(getValue(row, findIndex));
			}
		}
		List<String[]> others = new ArrayList<String[]>(items);
		Collections.shuffle(others, random);
		options.clear();
		options.add(answer);
		for (String[] row : others) {
			// taken.add is false for a value already present, so the answer's row and any row that
			// repeats an offered or blocked value are skipped. Example: if countries A and B show
			// the same value and A is picked, B's value can't appear as a wrong option.
			if (options.size() < OPTION_COUNT && taken.add(getValue(row, findIndex))) {
				options.add(row);
			}
		}
		Collections.shuffle(options, random);
		// Arrays compare by identity, and the answer is the same array object placed in options,
		// so indexOf finds it after the shuffle.
		correctIndex = options.indexOf(answer);

		// The question is either the flag image or the text, and the other view is hidden.
		if (showIndex == FLAG) {
			questionImage.setImageBitmap(getFlag(answer));
			questionImage.setVisibility(View.VISIBLE);
			questionText.setVisibility(View.GONE);
		} else {
			questionText.setText(getValue(answer, showIndex));
			questionText.setVisibility(View.VISIBLE);
			questionImage.setVisibility(View.GONE);
		}
		for (int i = 0; i < OPTION_COUNT; i++) {
			// Clears the colors of the previous answer; views beyond options.size() are hidden.
			optionViews[i].setBackgroundResource(R.drawable.dark_gray_bordered_background_white);
			optionViews[i].setVisibility(i < options.size() ? View.VISIBLE : View.GONE);
			if (i < options.size()) {
				if (findIndex == FLAG) {
					// The country name describes a flag option for accessibility.
					optionViews[i].setContentDescription(options.get(i)[1]);
					optionImages[i].setImageBitmap(getFlag(options.get(i)));
					optionImages[i].setVisibility(View.VISIBLE);
					optionTexts[i].setVisibility(View.GONE);
				} else {
					optionTexts[i].setText(getValue(options.get(i), findIndex));
					optionTexts[i].setVisibility(View.VISIBLE);
					optionImages[i].setVisibility(View.GONE);
				}
			}
		}
		isBusy = false;
	}

	/**
	 * Taps while an answer is shown are ignored. The tapped option turns red when wrong, the right
	 * one green, and the next question follows after a second.
	 */
	private void optionClicked(int option) {
		// Taps on hidden views beyond options.size() are ignored as well.
		if (isBusy || option >= options.size()) {
			return;
		}
		// Set before scoring, so a second tap during the pause counts nothing.
		isBusy = true;
		if (option == correctIndex) {
			rightCount++;
		} else {
			wrongCount++;
			optionViews[option].setBackgroundResource(R.drawable.red_bordered_background_gray);
		}
		// The right option turns green either way, so a wrong tap leaves one red and one green
		// option.
		optionViews[correctIndex].setBackgroundResource(R.drawable.green_bordered_background_gray);
		showCounts();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					showQuestion();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, NEXT_QUESTION_DELAY);
	}

	private void showCounts() {
		// The counts go through formatted string resources with the count as argument.
		rightCountView.setText(getResources().getString(R.string.quiz_right_count, rightCount));
		wrongCountView.setText(getResources().getString(R.string.quiz_wrong_count, wrongCount));
	}

	private Bitmap getFlag(String[] row) {
		// The flag is the raw resource named f followed by the row's column 0, looked up through
		// the activity.
		return BitmapFactory.decodeResource(getResources(), getActivity().getResourceID("raw", "f" + row[0], R.drawable.pin));
	}

	/**
	 * Only the other-texts factor applies here, to the question and option texts as well.
	 */
	private void setTextSizes(float factor) {
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
		rightCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
		wrongCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
		questionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * factor);
		for (int i = 0; i < OPTION_COUNT; i++) {
			optionTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * factor);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
				setTextSizes(getActivity().getOtherTextFontSizeFactor());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Drops a pending next question, so showQuestion doesn't run after the screen is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
