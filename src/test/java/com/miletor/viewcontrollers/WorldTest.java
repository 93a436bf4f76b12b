/*
 * Robolectric tests for the world part of the home menu: the country quiz, the world map with
 * country pages and anthems, emergency numbers, and route drawing against a local directions
 * server. Expected answers come from getCountryData rows. right gathers every accepted value for
 * the question on show, and option returns the single visible option among them while checking the
 * options are distinct. openWorld goes through the location permission request, then returns the
 * map from the map fragment once its pages exist. The German native and English learning start is
 * made before every test.
 */
package com.miletor.viewcontrollers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.utils.Constants;
import com.android.utils.FileUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.miletor.directions.DirectionsServer;
import com.miletor.sq.AppTest;
import com.miletor.sq.R;
import com.zalnotor.utility.route.RouteUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.taptwo.android.widget.ViewFlow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** J24-J27 from the start: native Deutsch, learning English, then the home menu rows. */
public class WorldTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		start("DE", "EN");
	}

	private List<String[]> countries(String continent) {
		return activity.getDatabaseAccessor().getCountryData(continent);
	}

	/**
	 * Clickable options and their labels share an index, so OPTION_TEXTS[i] is the label of
	 * OPTIONS[i].
	 */
	private static final int[] OPTIONS = { R.id.option_1, R.id.option_2, R.id.option_3, R.id.option_4 };
	private static final int[] OPTION_TEXTS = { R.id.option_text_1, R.id.option_text_2, R.id.option_text_3, R.id.option_text_4 };

	/**
	 * The one shown option whose text (for flags: description) is among the right ones; the
	 * options differ and there are at least two.
	 */
	private int option(View quiz, boolean flags, HashSet<String> right) {
		// found stays -1 until a right option appears; shown counts the visible options, since
		// fewer than four may show.
		int found = -1, shown = 0;
		HashSet<String> seen = new HashSet<String>();
		for (int i = 0; i < 4; i++) {
			View option = quiz.findViewById(OPTIONS[i]);
			if (option.isShown()) {
				String value = flags ? option.getContentDescription().toString() : text(quiz, OPTION_TEXTS[i]);
				// add returns false on a repeat, so two options with the same value fail the test,
				// and a second right option fails the next assertion. For example, with right
				// {"Paris"} and Rome, Paris, Madrid in slots 0 to 2 and slot 3 hidden, the result
				// is 1 with shown 3.
				assertTrue(seen.add(value));
				assertTrue(found < 0 || !right.contains(value));
				found = right.contains(value) ? i : found;
				shown++;
			}
		}
		assertTrue(found >= 0 && shown >= 2);
		return found;
	}

	/** The values of column find of the countries whose column show holds shown. */
	private HashSet<String> right(String continent, int show, String shown, int find) {
		// Several rows can share the shown value, such as a greeting said in more than one
		// country, so every matching row adds its value. For example, right("Europe", 1, country,
		// 4) gives that country's capital.
		HashSet<String> values = new HashSet<String>();
		for (String[] row : countries(continent)) {
			if (row[show].equals(shown)) {
				values.add(row[find]);
			}
		}
		return values;
	}

	private void startQuiz(String find, String show, String continent) throws InterruptedException {
		home(R.string.language_quiz_and_world);
		tap(find);
		tap(show);
		tap(continent);
		// Polling ends once the counter text is filled and the latest dialog is closed, so the
		// first question is ready.
		waitFor(() -> text(top(), R.id.success_count).length() > 0 && ShadowDialog.getLatestDialog() != null
				&& !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(continent, text(top(), R.id.title_text_view));
	}

	@Test
	public void j24_quizCountsRightAndWrongAnswers() throws Exception {
		startQuiz(StringUtils.getStringFindCapital(), StringUtils.getStringShowCountry(), StringUtils.getStringEurope());
		View quiz = top();
		for (int question = 0; question < 3; question++) {
			int right = option(quiz, false, right("Europe", 1, text(quiz, R.id.question_text), 4));
			// (right + 1) % 4 picks another slot; a right answer in slot 3 gives slot 0.
			int wrong = (right + 1) % 4;
			quiz.findViewById(OPTIONS[wrong]).performClick();
			// a second tap while the answer shows counts nothing
			quiz.findViewById(OPTIONS[right]).performClick();
			// Only the wrong tap counts; the right tap made while the answer shows leaves success
			// at 0.
			assertEquals("Wrong: " + (question + 1), text(quiz, R.id.error_count));
			assertEquals("Right: 0", text(quiz, R.id.success_count));
			// 1000 ms lets the next question replace the answer.
			idleFor(1000);
		}
		quiz.findViewById(OPTIONS[option(quiz, false, right("Europe", 1, text(quiz, R.id.question_text), 4))]).performClick();
		assertEquals("Right: 1", text(quiz, R.id.success_count));
		assertEquals("Wrong: 3", text(quiz, R.id.error_count));
	}

	@Test
	public void j24_quizShowsTextAndFlagsPerContinent() throws Exception {
		// find the language, shown as a text in it (the fifth row, language quiz only)
		startQuiz(StringUtils.getStringFindLanguage(), StringUtils.getStringShowText(), StringUtils.getStringSouthAmerica());
		View quiz = top();
		// "Buenos días" is said in more than one country: no language of those is a wrong option
		quiz.findViewById(OPTIONS[option(quiz, false, right("South America", 9, text(quiz, R.id.question_text), 5))]).performClick();
		assertEquals("Right: 1", text(quiz, R.id.success_count));

		// Three Backs step back through the three choices made in startQuiz.
		activity.onBackPressed();
		activity.onBackPressed();
		activity.onBackPressed();
		idle();
		// find the flag of the country shown, in all countries
		tap(StringUtils.getStringFindFlag());
		tap(StringUtils.getStringShowCountry());
		tap(activity.getString(R.string.all));
		waitFor(() -> top().findViewById(R.id.option_image_1).isShown());
		quiz = top();
		// For flags the content description is compared with column 1, the same column as the
		// country shown.
		quiz.findViewById(OPTIONS[option(quiz, true, right("ALL", 1, text(quiz, R.id.question_text), 1))]).performClick();
		assertEquals("Right: 1", text(quiz, R.id.success_count));
	}

	private GoogleMap openWorld(String continent) throws InterruptedException {
		home(R.string.language_quiz_and_world);
		tap(StringUtils.getStringLearnAboutWorld());
		// no location permission yet: it is asked for and the map waits for the next tap
		View menu = top();
		tap(continent);
		// Without the permission the first tap leaves the menu on top; only the tap after the
		// grant opens the map.
		assertEquals(menu, top());
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		tap(continent);
		final View world = top();
		waitFor(() -> ((ViewFlow) world.findViewById(R.id.viewflow)).getChildCount() > 0);
		// The one-element array carries the map out of the callback, and idle lets that callback
		// run before returning.
		final GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		idle();
		return map[0];
	}

	@Test
	public void j25_worldShowsMarkersPagesAndAnthems() throws Exception {
		GoogleMap map = openWorld(StringUtils.getStringEurope());
		View world = top();
		List<String[]> europe = countries("Europe");
		assertTrue(europe.size() > 1);
		// One marker per Europe row, and my-location is on now that the permission is granted.
		assertEquals(europe.size(), map.getMarkers().size());
		assertTrue(map.isMyLocationEnabled());
		assertEquals(StringUtils.getStringEurope(), text(world, R.id.title_text_view));
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals(StringUtils.getStringLearnAboutWorldInstruction(), text(alert, R.id.message_text_view));
		alert.dismiss();

		ViewFlow flow = world.findViewById(R.id.viewflow);
		assertEquals(europe.get(0)[4], text(flow, R.id.capital_name));
		// Selecting page 1 shows the second country's capital (column 4) and languages (column 5),
		// and moves the camera to its latitude and longitude in columns 6 and 7.
		flow.setSelection(1);
		String[] second = europe.get(1);
		assertEquals(second[4], text(flow, R.id.capital_name));
		assertEquals(second[5], text(flow, R.id.language_names));
		assertEquals(new LatLng(Double.parseDouble(second[6]), Double.parseDouble(second[7])), map.getCameraPosition().target);

		// the anthems are fetched in the background; playing one plays the stored file
		for (String[] row : europe) {
			// Each anthem is stored as column 0, a dot and column 11.
			File anthem = FileUtils.getFiftyLangFile(activity, "ANTHEM", row[0] + "." + row[11]);
			waitFor(() -> anthem.length() > 0);
		}
		File anthem = FileUtils.getFiftyLangFile(activity, "ANTHEM", second[0] + "." + second[11]);
		// A 100 ms length lets the anthem end: the button shows stop while playing and play again
		// after 200 ms.
		ShadowMediaPlayer.addMediaInfo(source(anthem), new ShadowMediaPlayer.MediaInfo(100, 0));
		ImageButton play = flow.findViewById(R.id.anthem_play_button);
		play.performClick();
		idle();
		assertEquals(R.drawable.image_button_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
		idleFor(200);
		assertEquals(R.drawable.image_button_play, shadowOf(play.getDrawable()).getCreatedFromResId());

		// Back removes the map; the world opens again with the instruction alert a second time
		activity.onBackPressed();
		idle();
		assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.map));
		tap(StringUtils.getStringAsia());
		waitFor(() -> ShadowDialog.getLatestDialog() != alert && ShadowDialog.getLatestDialog().isShowing()
				&& text(ShadowDialog.getLatestDialog(), R.id.message_text_view)
						.equals(StringUtils.getStringLearnAboutWorldInstruction()));
		assertEquals(2, Utils.getValue(Constants.KEY_LEARN_ABOUT_WORLD_SHOW_COUNTER, 0));
	}

	@Test
	public void j26_emergencyNumbersOfAContinentsCountries() throws Exception {
		home(R.string.emergency_numbers);
		// closing the continent choice leaves the home menu
		ShadowDialog.getLatestDialog().cancel();
		idle();
		assertNotNull(top().findViewById(R.id.list_view));
		home(R.string.emergency_numbers);
		ListView continents = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Seven continents are offered; item 3 opens Europe, with four countries.
		assertEquals(7, continents.getAdapter().getCount());
		continents.performItemClick(null, 3, 0);
		idle();
		View list = top();
		assertEquals(StringUtils.getStringEurope(), text(list, R.id.title_text_view));
		ListView countries = list.findViewById(R.id.list_view);
		assertEquals(4, countries.getAdapter().getCount());

		List<String> names = new ArrayList<String>();
		for (int i = 0; i < countries.getAdapter().getCount(); i++) {
			View row = countries.getAdapter().getView(i, null, countries);
			names.add(text(row, R.id.list_label));
		}
		// Each expected row gives name, country code, medical, fire and police numbers.
		String[][] expected = { { "France", "+33", "15", "18", "17" }, { "Germany", "+49", "112", "112", "110" } };
		for (String[] country : expected) {
			String name = country[0];
			// Rows are found by label, so the list order is not assumed.
			int i = names.indexOf(name);
			View row = countries.getAdapter().getView(i, null, countries);
			row.findViewById(R.id.clickable_view).performClick();
			idle();
			View numbers = top();
			assertEquals(name, text(numbers, R.id.title_text_view));
			assertEquals(country[1], text(numbers, R.id.tv_country_code));
			assertEquals(country[2], text(numbers, R.id.tv_medical));
			assertEquals(country[3], text(numbers, R.id.tv_fire));
			assertEquals(country[4], text(numbers, R.id.tv_police));
			assertNotNull(((ImageView) numbers.findViewById(R.id.iv_flag)).getDrawable());
			numbers.findViewById(R.id.button_wikipedia).performClick();
			// The Wikipedia button starts an ACTION_VIEW intent for the emergency-number URL.
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(Constants.EMERGENCY_TELEPHONE_NUMBER_URL, intent.getDataString());
			activity.onBackPressed();
			idle();
		}
		// After the Backs the same list view instance is on top again.
		assertEquals(countries, top().findViewById(R.id.list_view));
	}

	@Test
	public void j27_routeBetweenTwoPoints() throws Exception {
		DirectionsServer directions = new DirectionsServer();
		// The property points route requests at the local server, whose STEPS fixes the expected
		// number of points.
		System.setProperty("sq.directions.url", directions.getUrl());
		try {
			LatLng paris = new LatLng(48.86, 2.35), berlin = new LatLng(52.52, 13.40), rome = new LatLng(41.90, 12.50);
			for (LatLng to : new LatLng[] { berlin, rome }) {
				PolylineOptions line = RouteUtils.getRoute(paris, to, "driving", 5, Color.RED);
				List<LatLng> points = line.getPoints();
				// A route of STEPS steps has STEPS + 1 points, running from Paris to the
				// destination.
				assertEquals(DirectionsServer.STEPS + 1, points.size());
				assertEquals(paris, points.get(0));
				assertEquals(to, points.get(points.size() - 1));
				assertEquals(5f, line.getWidth(), 0);
				assertEquals(Color.RED, line.getColor());
			}
			// a mode the service does not know: no route, an empty line
			assertEquals(0, RouteUtils.getRoute(paris, rome, "flying", 5, Color.RED).getPoints().size());

			GoogleMap map = openWorld(StringUtils.getStringEurope());
			RouteUtils.showRoute(map, activity, paris, berlin);
			// showRoute draws in the background, so the polyline is polled for.
			waitFor(() -> map.getPolylines().size() == 1);
			assertEquals(berlin, map.getPolylines().get(0).getPoints().get(DirectionsServer.STEPS));

			// the service is down: showRoute draws nothing
			directions.stop();
			RouteUtils.showRoute(map, activity, paris, rome);
			// With the server stopped, the 500 ms sleep and the idle give the request time to
			// fail, and the map keeps its single polyline.
			Thread.sleep(500);
			idle();
			assertEquals(1, map.getPolylines().size());
		} finally {
			// Stopping again and clearing the property keep the server and its URL out of other
			// tests.
			directions.stop();
			System.clearProperty("sq.directions.url");
		}
	}
}
