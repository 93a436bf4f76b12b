/*
 * Drives the first-start journey through the real activity under Robolectric. The chooser lists
 * languages from the database; tapping a native language and then a learning one stores both in
 * preferences and opens the home menu. Further tests cover the tab bar, Back across chooser and
 * tabs, permission requests and purchase licensing. Helpers search the decor view for shown text:
 * `listed` builds each list row from the adapter so rows scrolled out of view still count, and
 * `tapRow` clicks one through the list with its position. Each test starts from `setUp`'s fresh
 * start, and any recorded purchases are cleared afterwards.
 */
package com.miletor.sq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.android.utils.Constants;
import com.android.utils.Utils;
import com.miletor.store.PurchaseStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class StartTest extends AppTest {

	/**
	 * Rows from the database accessor, where index 1 is the language code and index 2 the display
	 * name; the asserts compare them with the stored code and name.
	 */
	private List<String[]> languages;

	@Before
	public void setUp() {
		// A fresh start shows the native-language chooser. idleFor(100) lets posted UI work run
		// before the first assertion.
		start();
		languages = activity.getDatabaseAccessor().getLanguageCodes();
		idleFor(100);
	}

	@After
	public void clearPurchases() {
		// PurchaseStore is called statically, so its purchases outlive a test unless they are
		// cleared here.
		PurchaseStore.clearPurchases();
	}

	private List<String> texts() {
		// Reuses Launch's walk, so only views that are shown contribute text.
		return Launch.shownTexts(activity.getWindow().getDecorView());
	}

	/**
	 * Depth-first search for the first TextView whose text matches exactly. Unlike shownList it
	 * does not check visibility, because the rows it searches are built directly from the adapter.
	 */
	private static TextView find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The row with this text in the list shown (scrolled into view or not), or null. */
	private View listed(String text) {
		ListView list = shownList(activity.getWindow().getDecorView());
		for (int position = 0; list != null && position < list.getCount(); position++) {
			// Passing a null convertView builds a fresh row at any position, whether or not the
			// list has laid it out.
			View row = list.getAdapter().getView(position, null, list);
			if (find(row, text) != null) {
				// The position travels in the tag because performItemClick needs it together with
				// the row.
				row.setTag(position);
				return row;
			}
		}
		return null;
	}

	private void tapRow(String text) {
		View row = listed(text);
		// The message lists the texts on screen, to show what was offered when a row is missing.
		assertNotNull(text + " not in the list shown: " + texts(), row);
		ListView list = shownList(activity.getWindow().getDecorView());
		list.performItemClick(row, (Integer) row.getTag(), 0);
		idleFor(100);
	}

	/**
	 * Returns the first shown ListView in depth-first order; a hidden group ends the search of its
	 * branch.
	 */
	private static ListView shownList(View view) {
		if (view instanceof ListView && view.isShown()) {
			return (ListView) view;
		}
		if (view instanceof android.view.ViewGroup && view.isShown()) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ListView list = shownList(group.getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	private void choose(String[] nativeLanguage, String[] learningLanguage) {
		// Names are tapped native first, then learning, in the order the chooser asks.
		tapRow(nativeLanguage[2]);
		tapRow(learningLanguage[2]);
	}

	private String homeTitle(String[] learningLanguage) {
		// The home title embeds the learning language's display name.
		return activity.getString(R.string.home_menu_title, learningLanguage[2]);
	}

	@Test
	public void j1_startShowsTheTabsAndFirstTheChooser() {
		List<String> texts = texts();
		assertTrue(texts.contains("Home"));
		assertTrue(texts.contains("Vocabulary"));
		assertTrue(texts.contains("Info"));
		assertTrue(activity.findViewById(R.id.tab_header_0).isSelected());
		assertTrue(texts.contains(activity.getString(R.string.choose_native_language)));
		// The later tests use rows 0 to 3, so the list must be at least that long.
		assertTrue(languages.size() >= 8);
		assertTrue(texts.contains(languages.get(0)[2]));
		assertTrue(texts.contains(languages.get(1)[2]));
	}

	@Test
	public void j2_choosingBothLanguagesShowsTheHomeMenuAndStoresThem() {
		String[] nativeLanguage = languages.get(0), learningLanguage = languages.get(1);
		tapRow(nativeLanguage[2]);
		assertTrue(texts().contains(activity.getString(R.string.choose_learning_language)));
		// Once chosen as native, a language vanishes from the learning list.
		assertFalse("the native language is not offered to learn", texts().contains(nativeLanguage[2]));
		tapRow(learningLanguage[2]);

		assertTrue(texts().contains(homeTitle(learningLanguage)));
		assertNotNull(listed(activity.getString(R.string.change_languages)));
		assertEquals(nativeLanguage[1], prefs().getString(Constants.KEY_USERS_SELECTED_LANGUAGE_CODE, null));
		assertEquals(learningLanguage[1], prefs().getString(Constants.KEY_LEARNING_LANGUAGE_CODE, null));
		assertEquals(learningLanguage[2], prefs().getString(Constants.KEY_LEARNING_LANGUAGE_NAME, null));
		// The static getters in Utils must agree with what was written to preferences.
		assertEquals(nativeLanguage[1], Utils.getUserNativeLanguageCode());
		assertEquals(learningLanguage[1], Utils.getLearingLanguageCode());
	}

	@Test
	public void chosenLanguagesOpenTheHomeMenuOnTheNextStart() {
		choose(languages.get(0), languages.get(1));
		// A second start reads the stored pair and skips the chooser.
		start();
		idleFor(100);
		assertTrue(texts().contains(homeTitle(languages.get(1))));
		assertFalse(texts().contains(activity.getString(R.string.choose_native_language)));
	}

	@Test
	public void backWhileChoosingTheLearningLanguageReturnsToTheNativeOne() {
		tapRow(languages.get(0)[2]);
		// Back at the learning step returns to the native step instead of closing the activity.
		activity.onBackPressed();
		idleFor(100);
		assertTrue(texts().contains(activity.getString(R.string.choose_native_language)));
		assertTrue(texts().contains(languages.get(0)[2]));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void j4_changingTheLanguagesReloadsTheHomeMenuForTheNewPair() {
		choose(languages.get(0), languages.get(1));
		tapRow(activity.getString(R.string.change_languages));
		assertTrue(texts().contains(activity.getString(R.string.choose_native_language)));
		// A second pair, rows 2 and 3, replaces the first.
		choose(languages.get(2), languages.get(3));

		assertTrue(texts().contains(homeTitle(languages.get(3))));
		assertEquals(languages.get(2)[1], prefs().getString(Constants.KEY_USERS_SELECTED_LANGUAGE_CODE, null));
		assertEquals(languages.get(3)[1], prefs().getString(Constants.KEY_LEARNING_LANGUAGE_CODE, null));
		assertEquals(languages.get(3)[1], Utils.getLearingLanguageCode());
		// the tab's stack was rebuilt: the home menu is its only screen, so Back closes the app
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void changingTheLanguagesKeepsTheOtherTabs() {
		choose(languages.get(0), languages.get(1));
		// Tab 2 shows the delete-files menu; it must survive a language change made on tab 0.
		activity.setCurrentTabIndex(2);
		idleFor(100);
		assertTrue(texts().contains(activity.getString(R.string.delete_file_menu_title)));
		activity.setCurrentTabIndex(0);
		tapRow(activity.getString(R.string.change_languages));
		choose(languages.get(2), languages.get(3));
		activity.setCurrentTabIndex(2);
		idleFor(100);
		// Only tab 0 is reloaded for the new pair; tab 2 does not show the home menu.
		assertFalse(texts().contains(homeTitle(languages.get(3))));
		assertTrue(texts().contains(activity.getString(R.string.delete_file_menu_title)));
	}

	@Test
	public void backFromTheChooserKeepsThePair() {
		choose(languages.get(0), languages.get(1));
		tapRow(activity.getString(R.string.change_languages));
		// Back from a reopened chooser drops the change, so the old learning language stays in
		// force.
		activity.onBackPressed();
		idleFor(100);
		assertTrue(texts().contains(homeTitle(languages.get(1))));
		assertEquals(languages.get(1)[1], Utils.getLearingLanguageCode());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void j5_tabsSwitchAndBackPopsThenCloses() {
		choose(languages.get(0), languages.get(1));
		ViewAnimator content = (ViewAnimator) activity.findViewById(R.id.tab_content);

		// A header click switches the ViewAnimator's child and moves the selection to that header.
		activity.findViewById(R.id.tab_header_1).performClick();
		idleFor(100);
		assertEquals(1, content.getDisplayedChild());
		assertTrue(activity.findViewById(R.id.tab_header_1).isSelected());
		assertFalse(activity.findViewById(R.id.tab_header_0).isSelected());
		assertFalse(texts().contains(homeTitle(languages.get(1))));

		activity.findViewById(R.id.tab_header_0).performClick();
		idleFor(100);
		assertEquals(0, content.getDisplayedChild());
		assertTrue(texts().contains(homeTitle(languages.get(1))));

		tapRow(activity.getString(R.string.change_languages));
		assertFalse(texts().contains(homeTitle(languages.get(1))));
		// The first Back pops the chooser opened from the home menu. The second, with the home
		// menu as the tab's root, finishes the activity.
		activity.onBackPressed();
		idleFor(100);
		assertTrue(texts().contains(homeTitle(languages.get(1))));
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void setCurrentTabIndexAndTheTabWidgetCalls() {
		ViewAnimator content = (ViewAnimator) activity.findViewById(R.id.tab_content);
		activity.setCurrentTabIndex(2);
		assertEquals(2, content.getDisplayedChild());
		assertTrue(activity.findViewById(R.id.tab_header_2).isSelected());
		activity.hideTabWidget();
		// Hiding the tab widget removes the whole header pane from layout, not just its contents.
		assertEquals(View.GONE, activity.findViewById(R.id.tab_header_pane).getVisibility());
		activity.showTabWidget();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_header_pane).getVisibility());
		assertTrue(activity.getTabContentWidth() > 0);
		assertTrue(activity.getTabContentHeight() > 0);
	}

	@Test
	public void permissionsAreAskedForUntilGranted() {
		// While a permission is not granted, each check requests it and returns true; the shadow
		// records the request code.
		assertTrue(activity.isPermissionRequiredAndRequestRecordAudio());
		assertEquals(FiftyLanguagesActivity.REQUEST_RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertTrue(activity.isPermissionRequiredAndRequestLocation());
		// After both permissions are granted, neither check asks again.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
		assertFalse(activity.isPermissionRequiredAndRequestRecordAudio());
		assertFalse(activity.isPermissionRequiredAndRequestLocation());
	}

	@Test
	public void j33_unlicensedThePurchaseDialogShowsAndBuyingLeavesItUnpaid() {
		choose(languages.get(0), languages.get(1));
		assertFalse(activity.isLicensed());

		// LessonIndexs and VocabularyTopics call this on every third count while unlicensed
		activity.showPurchaseDialog(null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.purchase_title), ((TextView) dialog.findViewById(R.id.title_text_view)).getText().toString());
		// The left button buys, and the test store leaves the purchase unpaid.
		dialog.findViewById(R.id.button_left).performClick();
		idleFor(100);

		assertFalse(dialog.isShowing());
		assertFalse(activity.isLicensed());
		assertFalse(prefs().contains("IN_APP_PURCHASED_ITEM_CHANGED_TIME"));
		// A new activity must also find no licence, so no paid state was kept anywhere.
		activity = Robolectric.buildActivity(FiftyLanguagesActivity.class).setup().get();
		assertFalse(activity.isLicensed());
	}

	@Test
	public void onlyARecordedPurchaseLicensesTheLearningLanguage() {
		choose(languages.get(0), languages.get(1));
		// A purchase of the native language's product does not license learning; only the learning
		// language's product id does.
		PurchaseStore.recordPurchase(Utils.getProductId(languages.get(0)[1]));
		assertFalse(activity.isLicensed());
		PurchaseStore.recordPurchase(Utils.getProductId(languages.get(1)[1]));
		assertTrue(activity.isLicensed());
	}
}
