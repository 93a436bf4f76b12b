/*
 * Shows the lesson's number and word as the title, with two buttons. Each button pushes a new
 * controller onto the tab stack with the same bundle this screen got. The title and button sizes
 * follow the other-texts factor, both at construction and whenever that preference changes.
 */
package com.miletor.viewcontrollers;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.sq.R;

/**
 * What can be done with one lesson of the list: its word list, one level down (the word list's
 * back(2) returns to the lesson list, back(3) to the lesson index), and the listening
 * comprehension, which saves its score under the bundle's LESSON_INDEX. Both get the bundle
 * LessonListViewController filled.
 */
public class LessonOptionsViewController extends AbstractViewController {

	/**
	 * The bundle from the lesson list, kept for the click listeners and handed on to both pushed
	 * screens.
	 */
	private Bundle args;
	private TextView titleTextView;
	private Button wordListButton, listeningButton;
	private float textSize3, textSizeButtonDefault;

	public LessonOptionsViewController(AbstractTabRootManager tabRootManager, Bundle bundle) {
		super(tabRootManager, R.layout.lesson_options);

		try {
			this.args = bundle;
			textSize3 = getActivity().getTextSize3();
			textSizeButtonDefault = getActivity().getTextSizeButtonDefault();

			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setTypeface(Utils.getTypeface());
			// The title formats the lesson id and lesson word from the bundle into the
			// lesson_number string.
			titleTextView.setText(String.format(getString(R.string.lesson_number),
					args.getString(LessonListViewController.LESSON_ID_KEY),
					args.getString(LessonListViewController.LESSON_WORD_KEY)));

			wordListButton = (Button) findViewById(R.id.button_word_list);
			wordListButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Each tap builds a new controller from the kept bundle.
					pushViewController(new WordListViewController(getTabRootManager(), args));
				}
			});

			listeningButton = (Button) findViewById(R.id.button_listening_comprehension);
			listeningButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pushViewController(new ListeningComprehensionViewController(getTabRootManager(), args));
				}
			});

			// The sizes are set once the views exist; later changes of the factor come through
			// onSharedPreferenceChanged.
			setTextSizes();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setTextSizes() {
		// Only the other-texts factor applies; the title and the buttons scale from their own base
		// sizes.
		float factor = getActivity().getOtherTextFontSizeFactor();
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
		wordListButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeButtonDefault * factor);
		listeningButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeButtonDefault * factor);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// Native and learning factors don't affect this screen.
			if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
				setTextSizes();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
