/*
 * Builds the menu rows once in the constructor, then maps a tapped row back to its screen through
 * the row's string id in onRowClick. The alphabet row exists only when the database has alphabet
 * info for the learning language, and that same JSON object is kept for openAlphabet. The text
 * size is held in size; setTextSizes recomputes it when the font factor changes, and the adapter
 * applies it to each row as the list is redrawn.
 */
package com.miletor.viewcontrollers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.sq.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The home menu of tab 0: one row per screen that only this menu opens, and a last row back to
 * the language chooser. args holds KEY_USERS_SELECTED_LANGUAGE_ID (FiftyLangTRM).
 */
public class ExtrasMenuViewController extends AbstractViewController {

	/**
	 * The order of adds is the list order, and a clicked position indexes this list.
	 */
	private final List<Row> rows = new ArrayList<Row>();
	private Bundle args;
	private JSONObject alphabetInfo;
	private TextView titleTextView;
	private ArrayAdapter<Row> adap;
	private float size;

	public ExtrasMenuViewController(AbstractTabRootManager tabRootManager, Bundle b) {
		super(tabRootManager, R.layout.extras_menu);
		try {
			// Most screens get a copy, new Bundle(args), so puts or removes made there leave args
			// unchanged; the lessons screen gets args itself.
			args = b;
			rows.add(new Row(R.string.language_quiz_and_world));
			rows.add(new Row(R.string.emergency_numbers));
			rows.add(new Row(R.string.lessons));
			rows.add(new Row(R.string.listening_comprehension_numbers));
			rows.add(new Row(R.string.vocabulary_games));
			alphabetInfo = getActivity().getDatabaseAccessor().getAlphabetInfo(Utils.getLearingLanguageCode());
			// Without alphabet info the row is left out and the rows after it move up one
			// position.
			if (alphabetInfo != null) {
				rows.add(new Row(R.string.alphabet));
			}
			rows.add(new Row(R.string.change_languages));

			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setText(getActivity().getString(R.string.home_menu_title, Utils.getLearingLanguageName()));
			ListView listView = (ListView) findViewById(R.id.list_view);
			listView.setAdapter(adap = new ArrayAdapter<Row>(getActivity(), R.layout.extras_menu_row, rows) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					TextView row = (TextView) super.getView(position, convertView, parent);
					// size is read at draw time, so after setTextSizes redraws the list the
					// existing rows take the new size.
					row.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
					return row;
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The switch goes on the row's string id rather than the position, so the
					// optional alphabet row shifting positions changes nothing.
					onRowClick(rows.get(position).titleId);
				}
			});
			setTextSizes();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onRowClick(int titleId) {
		switch (titleId) {
		case R.string.language_quiz_and_world:
			pushViewController(new LanguageQuizMenu1ViewController(getTabRootManager(), new Bundle(args)));
			break;
		case R.string.emergency_numbers:
			chooseEmergencyNumbersContinent();
			break;
		case R.string.lessons:
			pushViewController(new LessonIndexsViewController(getTabRootManager(), args));
			break;
		case R.string.listening_comprehension_numbers:
			pushViewController(new ListeningComprehensionViewController(getTabRootManager(), new Bundle(args)));
			break;
		case R.string.vocabulary_games:
			pushViewController(new VocabularyTestListViewController(getTabRootManager(), new Bundle(args)));
			break;
		case R.string.alphabet:
			openAlphabet(alphabetInfo);
			break;
		case R.string.change_languages:
			pushViewController(new ChooseLearningAndNativeLanguageViewController(getTabRootManager()));
			break;
		}
	}

	/**
	 * The continents in the order of json/EmergencyNumbers.json (and of the world menu); the
	 * chosen position and name open that continent's countries.
	 */
	private void chooseEmergencyNumbersContinent() {
		// which is passed on as the position: 0 is Africa through 5 South America, and 6 is the
		// all entry.
		final String[] continents = new String[] { StringUtils.getStringAfrica(), StringUtils.getStringAsia(),
				StringUtils.getStringAustralia(), StringUtils.getStringEurope(), StringUtils.getStringNorthAmerica(),
				StringUtils.getStringSouthAmerica(), getString(R.string.all) };
		new AlertDialog.Builder(getActivity()).setTitle(R.string.choose_continent)
				.setItems(continents, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						pushViewController(new EmergencyNumbersCountriesViewController(getTabRootManager(), which,
								continents[which]));
					}
				}).show();
	}

	/**
	 * The learning language's alphabet as getAlphabetInfo gives it (letter count, images per
	 * letter, phonetics); its sounds, and with them the quiz, exist when it names an audiosUrl.
	 */
	private void openAlphabet(JSONObject info) {
		try {
			List<String> phonetics = new ArrayList<String>();
			// A missing "phonetics", "count" or "numberOfImages" throws and is caught, so no
			// screen opens; a missing audiosUrl gives "" through optString, which means no sounds.
			JSONArray array = info.getJSONArray("phonetics");
			for (int i = 0; i < array.length(); i++) {
				phonetics.add(array.getString(i));
			}
			pushViewController(new AlphabetMenuViewController(getTabRootManager(), info.getInt("count"),
					info.getInt("numberOfImages"), info.optString("audiosUrl").length() > 0, phonetics));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setTextSizes() {
		float factor = getActivity().getOtherTextFontSizeFactor();
		size = getActivity().getTextSize5() * factor;
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getTextSize3() * factor);
		// Redraws the rows so getView applies the new size.
		adap.notifyDataSetChanged();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// Only the other-text factor matters here, since the menu shows no words of either
			// language.
			if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
				setTextSizes();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ArrayAdapter shows an item through toString, so a row displays its title, resolved once when
	 * the row is made.
	 */
	private class Row {
		final String title;
		final int titleId;

		Row(int titleId) {
			this.title = getString(titleId);
			this.titleId = titleId;
		}

		@Override
		public String toString() {
			return title;
		}
	}
}
