package com.miletor.viewcontrollers;

import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.sq.R;

import java.util.Locale;

/**
 * Lists the languages with their flags: the user picks the native language, then the one to learn.
 * The pair is stored and KEY_RESET_LANGUAGES_CODE written, so FiftyLangTRM shows the home menu.
 */
public class ChooseLearningAndNativeLanguageViewController extends AbstractViewController {

	private TextView titleTextView;
	private ArrayAdapter<String[]> adap;
	/** The chosen native language's row ([1] code, [2] name), null while it is being chosen. */
	private String[] nativeLanguage;
	private float size;

	public ChooseLearningAndNativeLanguageViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.choose_language);
		try {
			float factor = getActivity().getOtherTextFontSizeFactor();
			size = getActivity().getTextSize5() * factor;
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getTextSize3() * factor);
			ListView listView = (ListView) findViewById(R.id.list_view);
			listView.setAdapter(adap = new LanguageAdapter());
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onLanguageClick(adap.getItem(position));
				}
			});
			// The chooser always starts with the native language.
			showLanguages(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists every language but the native one once that is chosen.
	 */
	private void showLanguages(String[] chosenNativeLanguage) {
		nativeLanguage = chosenNativeLanguage;
		titleTextView.setText(nativeLanguage == null ? R.string.choose_native_language : R.string.choose_learning_language);
		// The list is filled again from the database at each step.
		adap.clear();
		for (String[] row : getActivity().getDatabaseAccessor().getLanguageCodes()) {
			// Rows are compared by code ([1]), so the learning language can't be the native one.
			if (nativeLanguage == null || !nativeLanguage[1].equals(row[1])) {
				adap.add(row);
			}
		}
	}

	private void onLanguageClick(String[] row) {
		if (nativeLanguage == null) {
			showLanguages(row);
			return;
		}
		// The reset key is written last, so whoever hears it reads the whole new pair.
		Utils.setUserNativeLanguageCode(nativeLanguage[1]);
		Utils.setLearingLanguageCode(row[1]);
		Utils.setLearingLanguageName(row[2]);
		// FiftyLangTRM listens to this key and rebuilds its screens for the new pair
		Utils.putValue(Constants.KEY_RESET_LANGUAGES_CODE, System.currentTimeMillis());
	}

	/**
	 * Back while the learning language is chosen returns to the native one.
	 */
	@Override
	public boolean onBackPressed() {
		if (nativeLanguage != null) {
			showLanguages(null);
			return true;
		}
		return super.onBackPressed();
	}

	private class LanguageAdapter extends ArrayAdapter<String[]> {

		LanguageAdapter() {
			super(getActivity(), R.layout.choose_language_row, R.id.language_label);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super fills the label with the array's toString; it is replaced with the name below.
			View row = super.getView(position, convertView, parent);
			String[] language = getItem(position);
			TextView label = (TextView) row.findViewById(R.id.language_label);
			label.setText(language[2]);
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			label.setTypeface(Utils.getTypeface(getActivity(), language[1]));
			ImageView flag = (ImageView) row.findViewById(R.id.flag_image);
			// Lower-casing in English keeps codes such as "TR" from changing under a Turkish
			// locale. A missing flag shows no image.
			int flagId = getActivity().getResourceID("raw", language[1].toLowerCase(Locale.ENGLISH), 0);
			flag.setImageBitmap(flagId == 0 ? null : BitmapFactory.decodeResource(getResources(), flagId));
			return row;
		}
	}
}
