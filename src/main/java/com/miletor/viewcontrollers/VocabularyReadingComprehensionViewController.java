package com.miletor.viewcontrollers;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.sq.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reading comprehension on the words of one topic: each word of the topic once, in a random
 * order, is shown in the learning language; the user picks its native meaning among four. Right
 * answers move on, wrong ones are counted and may be tried again; the score closes the test.
 */
public class VocabularyReadingComprehensionViewController extends AbstractViewController {

	/** Both languages' rows of the topic ([0] word id, [1] text, [2] image, [3] transliteration), paired by index. */
	protected List<String[]> targetWords = new ArrayList<String[]>();
	protected List<String[]> nativeWords = new ArrayList<String[]>();
	protected String languageCode1, languageCode2;
	private TextView titleTextView, successCountView, errorCountView;
	private TextView[] options;
	/** The order of the questions (indices into the word lists) and the question shown. */
	private int[] order;
	/**
	 * count indexes order and so names the question shown; correctIndex is the option position
	 * that holds the right answer.
	 */
	private int count, successCount, errorCount, correctIndex;
	/**
	 * True while the words load and during the one-second feedback after a tap; option taps are
	 * ignored then.
	 */
	private boolean isBusy;

	public VocabularyReadingComprehensionViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		this(tabRootManager, args, R.layout.vocabulary_reading_comprehension);
	}

	/**
	 * Subclasses pass their own layout, which must hold every view id looked up here.
	 */
	protected VocabularyReadingComprehensionViewController(AbstractTabRootManager tabRootManager, final Bundle args, int layoutResId) {
		super(tabRootManager, layoutResId);
		try {
			languageCode1 = Utils.getLearingLanguageCode();
			languageCode2 = Utils.getUserNativeLanguageCode();
			float textSize3 = getActivity().getTextSize3() * getActivity().getOtherTextFontSizeFactor();
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			successCountView = (TextView) findViewById(R.id.success_count);
			errorCountView = (TextView) findViewById(R.id.error_count);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3);
			successCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3);
			errorCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3);

			// The option font factor follows the option language, so a subclass offering
			// learning-language options gets the learning factor.
			boolean learning = languageCode1.equals(getOptionLanguageCode());
			float optionSize = getActivity().getTextSize4()
					* (learning ? getActivity().getLearningLangFontSizeFactor() : getActivity().getNativeLangFontSizeFactor());
			options = new TextView[] { (TextView) findViewById(R.id.text_view1), (TextView) findViewById(R.id.text_view2),
					(TextView) findViewById(R.id.text_view3), (TextView) findViewById(R.id.text_view4) };
			for (int i = 0; i < options.length; i++) {
				final int index = i;
				options[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, optionSize);
				options[i].setTypeface(Utils.getTypeface(getActivity(), getOptionLanguageCode()));
				options[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						optionClicked(index, v);
					}
				});
			}

			// no answer is taken until the words are loaded and shown
			isBusy = true;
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
						String topicId = args.getString(Constants.KEY_TOPICS_ID);
						boolean translit = getSharedPreferences().getBoolean("KEY_SHOW_TRANSLITERATION", true);
						targetWords = getActivity().getDatabaseAccessor().getVocabularyWords(topicId, languageCode1, translit);
						nativeWords = getActivity().getDatabaseAccessor().getVocabularyWords(topicId, languageCode2, translit);
						// One index per word of the topic; its length is the number of questions.
						order = Utils.uniqueNumberGenerator(0, targetWords.size() - 1, targetWords.size());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						// After a failed load, or for a topic without words, nothing is shown and
						// isBusy stays true, so no tap is taken.
						if (order != null && order.length > 0) {
							showData();
						}
						spinnerProgressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The language of the four choices: the native one here. */
	protected String getOptionLanguageCode() {
		return languageCode2;
	}

	/** Shows what the question asks about: the word in the learning language. */
	protected void showQuestion(int word) {
		String[] target = targetWords.get(word);
		TextView wordView = (TextView) findViewById(R.id.top_text_view);
		wordView.setTypeface(Utils.getTypeface(getActivity(), languageCode1));
		wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getTextSize4() * getActivity().getLearningLangFontSizeFactor());
		wordView.setText(target[1]);
		TextView transView = (TextView) findViewById(R.id.list_trans_top);
		List<String> cirullic = Arrays.asList(Constants.CIRULLIC);
		boolean showTransliteration = !cirullic.contains(languageCode1) || !cirullic.contains(languageCode2);
		transView.setText(target[3]);
		transView.setVisibility(showTransliteration && target[3] != null ? View.VISIBLE : View.GONE);
	}

	/** Whether an answer may be given now. */
	protected boolean canAnswer() {
		return true;
	}

	/** The word of the question shown, as an index into the word lists. */
	protected int getCurrentWord() {
		// Valid only while count < order.length; count is advanced only where that bound is
		// checked.
		return order[count];
	}

	private void showData() {
		int word = getCurrentWord();
		List<String[]> optionWords = languageCode1.equals(getOptionLanguageCode()) ? targetWords : nativeWords;
		// up to three other words of the topic, the right one put in at a random place
		int others = Math.min(options.length - 1, targetWords.size() - 1);
		List<String> choices = new ArrayList<String>();
		// Draws from 0..size-2 skip the question's own index, because those at or above it are
		// shifted up one. Example: for word 2 of 5, draws 0, 1, 2, 3 map to 0, 1, 3, 4.
		for (int other : Utils.uniqueNumberGenerator(0, targetWords.size() - 2, others)) {
			choices.add(optionWords.get(other < word ? other : other + 1)[1]);
		}
		// Ranges over 0..others, so the right answer may also land after all the others.
		correctIndex = (int) (Math.random() * (others + 1));
		choices.add(correctIndex, optionWords.get(word)[1]);
		for (int i = 0; i < options.length; i++) {
			options[i].setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
			options[i].setVisibility(i < choices.size() ? View.VISIBLE : View.GONE);
			options[i].setText(i < choices.size() ? choices.get(i) : null);
		}
		titleTextView.setText((count + 1) + "/" + order.length);
		showQuestion(word);
		// Cleared last, only once the options and the question are in place.
		isBusy = false;
	}

	private void optionClicked(int i, final View v) {
		// canAnswer is the subclass hook; the listening test refuses until the word was heard.
		if (isBusy || !canAnswer()) {
			return;
		}
		// Set before the delay so further taps during the feedback are dropped.
		isBusy = true;
		final boolean isCorrect = i == correctIndex;
		if (isCorrect) {
			successCountView.setText(Integer.toString(++successCount));
			v.setBackgroundResource(R.drawable.button_fill_in_the_blank_background_success);
		} else {
			errorCountView.setText(Integer.toString(++errorCount));
			v.setBackgroundResource(R.drawable.button_fill_in_the_blank_background_error);
		}
		// the colour stays a second; then the next question, the score, or the same question again
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// A wrong answer keeps the question and the option order; only the colour is
					// reset, and count does not move.
					if (!isCorrect) {
						v.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
						isBusy = false;
					} else if (++count < order.length) {
						showData();
					} else {
						showScore();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000);
	}

	private void showScore() {
		// right answers among all answers, e.g. 8 right and 2 wrong: 80 / 100
		FindMissingViewController.showScore(getActivity(), this, successCount, errorCount);
	}
}
