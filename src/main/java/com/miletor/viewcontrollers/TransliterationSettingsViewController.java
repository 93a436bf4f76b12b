/*
 * Shows the stored flag in a check box and writes every change back to the preferences. The title
 * and the check box use the other-texts factor and are resized when that key changes.
 */
package com.miletor.viewcontrollers;

import android.content.SharedPreferences;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.utils.Constants;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.sq.R;

/**
 * One check box for "KEY_SHOW_TRANSLITERATION" (default true). Screens read the value when they load
 * their words, so a change shows on the next load.
 */
public class TransliterationSettingsViewController extends AbstractViewController
{
	/**
	 * The same string FindMissingViewController.loadWords reads as a literal; the two must stay
	 * equal.
	 */
	public static final String KEY_SHOW_TRANSLITERATION = "KEY_SHOW_TRANSLITERATION";

	private TextView titleTextView;
	private CheckBox checkBox;
	private float textSize3;
	private float textSize5;

	public TransliterationSettingsViewController(AbstractTabRootManager tabRootManager)
	{
		super(tabRootManager, R.layout.transliteration_settings);

		try
		{
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();

			titleTextView = (TextView) getView().findViewById(R.id.title_text_view);
			checkBox = (CheckBox) getView().findViewById(R.id.check_box_transliteration);
			setSizes();

			// The box is set before the listener is attached, so showing the stored value writes
			// nothing.
			checkBox.setChecked(getSharedPreferences().getBoolean(KEY_SHOW_TRANSLITERATION, true));
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// Writing this key also reaches onSharedPreferenceChanged, which ignores it
					// here.
					getSharedPreferences().edit().putBoolean(KEY_SHOW_TRANSLITERATION, isChecked).apply();
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void setSizes()
	{
		// The title and the check box text both scale by the other-texts factor, each from its own
		// base size.
		float factor = getActivity().getOtherTextFontSizeFactor();
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
		checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize5 * factor);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		try
		{
			if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key))
			{
				setSizes();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
