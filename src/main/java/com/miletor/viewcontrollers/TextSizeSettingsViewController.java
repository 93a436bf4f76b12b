/*
 * For each of the three font keys, builds a label and a slider set from the stored factor, which
 * is 1 when unset. A slider move writes its key, and onSharedPreferenceChanged redraws the
 * matching label from the new value, so the labels follow the preference rather than the slider.
 * KEYS, LABELS, LABEL_IDS and SEEK_BAR_IDS are parallel arrays indexed alike.
 */
package com.miletor.viewcontrollers;

import android.content.SharedPreferences;
import android.util.TypedValue;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.utils.Constants;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.sq.R;

/**
 * Three sliders for the font factors (other texts, native language, learning language). Each move
 * writes its float preference; every open screen, this one included, resizes in its
 * onSharedPreferenceChanged.
 */
public class TextSizeSettingsViewController extends AbstractViewController
{
	/** Slider 0..MAX_PROGRESS maps to the factor MIN_FACTOR + progress / 100, so 0.5 .. 2.0. */
	private static final float MIN_FACTOR = 0.5f;
	/**
	 * 150 steps of 0.01 above MIN_FACTOR reach 2.0.
	 */
	private static final int MAX_PROGRESS = 150;

	private static final String[] KEYS = { Constants.KEY_FONT_FACTOR_OTHETRS, Constants.KEY_FONT_FACTOR_NATIVE_LANGUAGE, Constants.KEY_FONT_FACTOR_LEARNING_LANGUAGE };
	private static final int[] LABELS = { R.string.text_size_others, R.string.text_size_native_language, R.string.text_size_learning_language };
	private static final int[] LABEL_IDS = { R.id.label_others, R.id.label_native_language, R.id.label_learning_language };
	private static final int[] SEEK_BAR_IDS = { R.id.seek_bar_others, R.id.seek_bar_native_language, R.id.seek_bar_learning_language };

	private TextView titleTextView;
	/**
	 * One label per key, found in the constructor and redrawn by showFactor.
	 */
	private TextView[] labels = new TextView[KEYS.length];
	private float textSize3;
	/**
	 * Base size of the labels, scaled by each label's own factor.
	 */
	private float textSize5;

	public TextSizeSettingsViewController(AbstractTabRootManager tabRootManager)
	{
		super(tabRootManager, R.layout.text_size_settings);

		try
		{
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();

			titleTextView = (TextView) getView().findViewById(R.id.title_text_view);
			// The title follows the other-texts factor; onSharedPreferenceChanged keeps it
			// current.
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * getActivity().getOtherTextFontSizeFactor());

			for (int i = 0; i < KEYS.length; i++)
			{
				final String key = KEYS[i];
				// An unset key reads as 1, which puts the slider at progress 50.
				float factor = getSharedPreferences().getFloat(key, 1f);

				labels[i] = (TextView) getView().findViewById(LABEL_IDS[i]);
				showFactor(i, factor);

				SeekBar seekBar = (SeekBar) getView().findViewById(SEEK_BAR_IDS[i]);
				seekBar.setMax(MAX_PROGRESS);
				// Example: a stored 1.2 gives round(0.7 * 100) = 70, and progress 70 writes back
				// 0.5 + 0.70 = 1.2.
				seekBar.setProgress(Math.round((factor - MIN_FACTOR) * 100));
				// Attached after setProgress, so opening the screen writes nothing.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
						// Written on every progress change, whether fromUser or not; the change
						// listener then redraws the label.
						getSharedPreferences().edit().putFloat(key, MIN_FACTOR + progress / 100f).apply();
					}

					public void onStartTrackingTouch(SeekBar seekBar)
					{
					}

					public void onStopTrackingTouch(SeekBar seekBar)
					{
					}
				});
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The label of a slider is its own sample: it reads "Native language: 120 %" at the size the
	 * factor gives.
	 */
	private void showFactor(int index, float factor)
	{
		// The percent is the factor times 100, rounded, so 1.2 gives 120.
		labels[index].setText(String.format(getString(R.string.text_size_value), getString(LABELS[index]), Math.round(factor * 100)));
		// The label size scales with its own factor, not with the other-texts factor.
		labels[index].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize5 * factor);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		try
		{
			for (int i = 0; i < KEYS.length; i++)
			{
				// Only the label of the changed key is redrawn; other keys match none.
				if (KEYS[i].equals(key))
				{
					showFactor(i, sharedPreferences.getFloat(key, 1f));
				}
			}
			if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key))
			{
				// The title reads the new factor from the preferences passed in.
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * sharedPreferences.getFloat(key, 1f));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
