/*
 * Shows and edits the word-list preferences: a pause slider, three font-factor sliders and a
 * transliteration checkbox. Each control is set from SharedPreferences first and only then given a
 * listener that writes back on every change. SeekBarListener turns a slider step into a float as
 * min + progress / perUnit. onSharedPreferenceChanged then redraws labels and text sizes from the
 * stored values, so what is shown follows what was written.
 */
package com.miletor.viewcontrollers;

import android.content.SharedPreferences;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.utils.Constants;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.sq.R;

/**
 * The settings the word list reads and listens to: the pause between words of play all
 * ("PAUSE_DURATION_KEY", float seconds, default 1), the three font factors and whether
 * transliteration is shown (read when a word list loads).
 */
public class WordlistPreferencesViewController extends AbstractViewController {

	public static final String PAUSE_DURATION_KEY = "PAUSE_DURATION_KEY";

	/** Pause slider: 0..MAX_PAUSE_STEPS steps of 1 / PAUSE_STEPS_PER_SECOND s, so 0 .. 5 s. */
	private static final float PAUSE_STEPS_PER_SECOND = 2f;
	private static final int MAX_PAUSE_STEPS = 10;
	/** Font sliders as in TextSizeSettingsViewController: factor = MIN_FACTOR + progress / 100, 0.5 .. 2.0. */
	private static final float MIN_FACTOR = 0.5f;
	private static final int MAX_PROGRESS = 150;

	/**
	 * KEYS, LABELS, LABEL_IDS and SEEK_BAR_IDS are parallel: index i of each describes the same
	 * slider, so an entry must be added to all four at the same place.
	 */
	private static final String[] KEYS = { Constants.KEY_FONT_FACTOR_OTHETRS, Constants.KEY_FONT_FACTOR_NATIVE_LANGUAGE, Constants.KEY_FONT_FACTOR_LEARNING_LANGUAGE };
	private static final int[] LABELS = { R.string.text_size_others, R.string.text_size_native_language, R.string.text_size_learning_language };
	private static final int[] LABEL_IDS = { R.id.label_others, R.id.label_native_language, R.id.label_learning_language };
	private static final int[] SEEK_BAR_IDS = { R.id.seek_bar_others, R.id.seek_bar_native_language, R.id.seek_bar_learning_language };

	private TextView titleTextView, pauseLabel;
	private TextView[] labels = new TextView[KEYS.length];
	private CheckBox transliterationCheckBox;
	/**
	 * Base pixel sizes, kept so that each factor change rescales from them rather than from the
	 * last size set.
	 */
	private float textSize3, textSize5;

	public WordlistPreferencesViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.wordlist_preferences);

		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			pauseLabel = (TextView) findViewById(R.id.label_pause);
			transliterationCheckBox = (CheckBox) findViewById(R.id.check_box_transliteration);

			float pause = getSharedPreferences().getFloat(PAUSE_DURATION_KEY, 1);
			SeekBar pauseBar = (SeekBar) findViewById(R.id.seek_bar_pause);
			pauseBar.setMax(MAX_PAUSE_STEPS);
			// Stored seconds become steps: 1 s gives 2, and a stored 2.3 s gives round(4.6) = 5,
			// so the bar sits at 2.5 s while the label shows 2.3 until the bar is moved.
			pauseBar.setProgress(Math.round(pause * PAUSE_STEPS_PER_SECOND));
			showPause(pause);
			// Listeners are attached after the stored values are shown, so opening writes nothing.
			pauseBar.setOnSeekBarChangeListener(new SeekBarListener(PAUSE_DURATION_KEY, 0, PAUSE_STEPS_PER_SECOND));

			for (int i = 0; i < KEYS.length; i++) {
				float factor = getSharedPreferences().getFloat(KEYS[i], 1f);
				labels[i] = (TextView) findViewById(LABEL_IDS[i]);
				showFactor(i, factor);
				SeekBar seekBar = (SeekBar) findViewById(SEEK_BAR_IDS[i]);
				seekBar.setMax(MAX_PROGRESS);
				// Factor to progress: 1.0 gives 50 and 2.0 gives 150; the SeekBar clamps a value
				// outside 0.5..2.0, while its label still shows the stored percentage.
				seekBar.setProgress(Math.round((factor - MIN_FACTOR) * 100));
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(KEYS[i], MIN_FACTOR, 100f));
			}

			transliterationCheckBox.setChecked(getSharedPreferences().getBoolean(TransliterationSettingsViewController.KEY_SHOW_TRANSLITERATION, true));
			transliterationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					getSharedPreferences().edit().putBoolean(TransliterationSettingsViewController.KEY_SHOW_TRANSLITERATION, isChecked).apply();
				}
			});
			// Uses the activity's current other-text factor; showFactor has already sized the
			// factor labels by their own factors.
			setOtherTextSizes(getActivity().getOtherTextFontSizeFactor());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showPause(float seconds) {
		pauseLabel.setText(String.format(getString(R.string.pause_duration), seconds));
	}

	private void showFactor(int index, float factor) {
		// Each factor label previews itself: a factor of 1.25 shows as 125 and is drawn at
		// textSize5 × 1.25.
		labels[index].setText(String.format(getString(R.string.text_size_value), getString(LABELS[index]), Math.round(factor * 100)));
		labels[index].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize5 * factor);
	}

	private void setOtherTextSizes(float factor) {
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
		pauseLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize5 * factor);
		transliterationCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize5 * factor);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// Each display reads the value just stored under the key, with the same defaults as
			// the constructor.
			if (PAUSE_DURATION_KEY.equals(key)) {
				showPause(sharedPreferences.getFloat(key, 1));
			}
			for (int i = 0; i < KEYS.length; i++) {
				if (KEYS[i].equals(key)) {
					showFactor(i, sharedPreferences.getFloat(key, 1f));
				}
			}
			// For the other-text key, the loop above has already updated its own label; here the
			// title, pause label and checkbox are resized as well.
			if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
				setOtherTextSizes(sharedPreferences.getFloat(key, 1f));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Writes min + progress / perUnit as the float preference key. */
	private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
		private final String key;
		private final float min, perUnit;

		SeekBarListener(String key, float min, float perUnit) {
			this.key = key;
			this.min = min;
			this.perUnit = perUnit;
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Float division, since perUnit is a float: pause step 3 gives 1.5 s and font progress
			// 75 gives 1.25. The write happens whether or not the user made the change.
			getSharedPreferences().edit().putFloat(key, min + progress / perUnit).apply();
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
}
