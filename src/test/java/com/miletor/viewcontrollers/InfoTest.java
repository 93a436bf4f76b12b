/*
 * Robolectric tests drive the info tab (tab 2) of the activity started by AppTest. Each test lists
 * that tab's rows through the adapter and clicks one row's clickable view. The click either opens
 * a link intent, shows a page in the same tab, opens a settings screen in the tab, or starts a
 * separate volume or delete activity. The activity, the preferences and the shown dialogs are
 * shared by the helpers, and idle() follows each click before the resulting view, intent or dialog
 * is checked. The delete tests build the started delete screen themselves from its intent and then
 * drive its own list.
 */
package com.miletor.viewcontrollers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.FileUtils;
import com.android.utils.Utils;
import com.miletor.sq.AppTest;
import com.miletor.sq.DeleteAudioFiles;
import com.miletor.sq.DeleteZipFiles;
import com.miletor.sq.FiftyLanguagesApp;
import com.miletor.sq.R;
import com.miletor.sq.VolumePreferencesActivity2;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** The info tab (tab 2) from the start, with Deutsch as native and English as learning language. */
public class InfoTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		start("DE", "EN");
	}

	/**
	 * The tab must be selected and idled before its list exists to look up. Callers keep the
	 * returned ListView and later compare it by identity after Back.
	 */
	private ListView infoTab() {
		activity.setCurrentTabIndex(2);
		idle();
		return tab(2).findViewById(R.id.list_view);
	}

	/** The rows' texts (each adapter here answers getItem with the row's label). */
	private static List<String> items(ListView list) {
		List<String> items = new ArrayList<String>();
		// The adapter null check is made on every pass, so a list whose adapter is not set yet
		// gives an empty list instead of throwing. The all-languages deletion uses that emptiness
		// as its completion signal.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			items.add((String) list.getAdapter().getItem(i));
		}
		return items;
	}

	private static void click(ListView list, String label) {
		// Rows are found by label, not position, so the test does not depend on where a row sits;
		// a missing label fails with the label as the message.
		int i = items(list).indexOf(label);
		assertTrue(label, i >= 0);
		// A fresh row view is built from the adapter and its clickable_view is clicked. This fires
		// the row's own listener without the ListView having to be laid out.
		list.getAdapter().getView(i, null, list).findViewById(R.id.clickable_view).performClick();
		idle();
	}

	private String text(int id) {
		return activity.getString(id);
	}

	private static void press(int buttonId) {
		// Acts on the latest dialog only, so it must be called right after the dialog meant has
		// been shown.
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
		idle();
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.message_text_view)).getText().toString();
	}

	private void assertViewOpened(String url) {
		// getNextStartedActivity removes the intent it returns, so consecutive calls check the
		// links in the order they were opened; a click that started nothing gives null and fails
		// here.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	private String webUrl() {
		return shadowOf((WebView) tab(2).findViewById(R.id.web_view)).getLastLoadedUrl();
	}

	private String title() {
		return ((TextView) tab(2).findViewById(R.id.title_text_view)).getText().toString();
	}

	private String openHelp(ListView list, Locale locale) {
		Locale before = Locale.getDefault();
		// The default locale decides which help page is chosen, so it is set only around the
		// click.
		Locale.setDefault(locale);
		try {
			click(list, text(R.string.help));
		} finally {
			// Restoring in finally keeps a failing click from leaving the locale changed for later
			// tests.
			Locale.setDefault(before);
		}
		assertEquals(text(R.string.help), title());
		String url = webUrl();
		// Going back to the list lets the next openHelp call find the Help row again.
		activity.onBackPressed();
		idle();
		return url;
	}

	@Test
	public void infoRowsOpenLinksAndPages() throws Exception {
		ListView list = infoTab();
		assertEquals(Arrays.asList("Grammatik: English", text(R.string.pronunciation), text(R.string.delete_file_menu_title),
				text(R.string.delete_zip_file_menu_title), text(R.string.volume_setting_menu_title), text(R.string.transliteration_setting_menu_title),
				text(R.string.text_size_settings), text(R.string.help), text(R.string.buy_book), text(R.string.impressum), text(R.string.disclaimer)),
				items(list));

		click(list, "Grammatik: English");
		assertViewOpened("http://" + Constants.BASE_URL.replaceFirst("^[a-zA-Z]+://", "") + "/grammar/EN-DE.html");
		click(list, text(R.string.disclaimer));
		assertViewOpened(Constants.DISCLAIMER_URL);
		click(list, text(R.string.buy_book));
		assertViewOpened(Constants.BUY_BOOK_URL);

		click(list, text(R.string.pronunciation));
		assertEquals(text(R.string.pronunciation), title());
		// Pronunciation loads a bundled asset page named after the learning language code, EN.
		assertEquals("file:///android_asset/pronunciataion/EN.htm", webUrl());
		activity.onBackPressed();
		idle();

		// The first format fills the first two placeholders with https and a fresh %s, leaving one
		// slot for the language code: formatting it with "de" gives the German page, with "en" the
		// English one.
		String help = String.format(Locale.ENGLISH, Constants.FIFTY_LANGUAGES_HELP_FILE_URL, "https", "%s");
		assertEquals(String.format(help, "de"), openHelp(list, Locale.GERMANY));
		// A device language with no help page falls back to the English one.
		assertEquals(String.format(help, "en"), openHelp(list, Locale.JAPAN));

		click(list, text(R.string.impressum));
		assertEquals(text(R.string.impressum), title());
		// The imprint is loaded as inline data with a base URL rather than from a URL, so the
		// check searches the loaded data.
		assertTrue(shadowOf((WebView) tab(2).findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data.contains("Imprint"));
		activity.onBackPressed();
		idle();
		// The same ListView instance after Back shows that the original list was restored, not
		// rebuilt.
		assertEquals(list, tab(2).findViewById(R.id.list_view));
	}

	@Test
	public void textSizeIsAppliedToOpenScreens() throws Exception {
		ListView list = infoTab();
		click(list, text(R.string.text_size_settings));
		View settings = tab(2);
		SeekBar others = settings.findViewById(R.id.seek_bar_others);
		// Each bar starts at 50, the neutral position.
		assertEquals(50, others.getProgress());

		others.setProgress(100);
		((SeekBar) settings.findViewById(R.id.seek_bar_native_language)).setProgress(0);
		// Beyond the end: the bar stops at its maximum, the largest factor.
		((SeekBar) settings.findViewById(R.id.seek_bar_learning_language)).setProgress(500);
		idle();
		// The stored factors follow 0.5 + progress / 100: 100 gives 1.5, 0 gives 0.5, and 500 is
		// clipped to the maximum 150, giving 2.0.
		assertEquals(1.5f, prefs().getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 0), 0.001f);
		assertEquals(0.5f, prefs().getFloat(Constants.KEY_FONT_FACTOR_NATIVE_LANGUAGE, 0), 0.001f);
		assertEquals(2f, prefs().getFloat(Constants.KEY_FONT_FACTOR_LEARNING_LANGUAGE, 0), 0.001f);
		TextView label = settings.findViewById(R.id.label_native_language);
		// The label shows the factor as a percent: 0.5 becomes 50 %.
		assertEquals("Native language: 50 %", label.getText().toString());

		activity.onBackPressed();
		idle();
		// The info screen listened while it was under the settings.
		assertEquals(activity.getTextSize3() * 1.5f, ((TextView) tab(2).findViewById(R.id.title_text_view)).getTextSize(), 0.5f);
		// The row label uses the others factor too: getTextSize5() times 1.5.
		TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.list_label);
		assertEquals(activity.getTextSize5() * 1.5f, row.getTextSize(), 0.5f);

		click(list, text(R.string.text_size_settings));
		// Reopening reads the stored 2.0 back as progress 150, confirming the clip at the maximum.
		assertEquals(150, ((SeekBar) tab(2).findViewById(R.id.seek_bar_learning_language)).getProgress());
	}

	@Test
	public void transliterationSettingIsStored() throws Exception {
		ListView list = infoTab();
		click(list, text(R.string.transliteration_setting_menu_title));
		CheckBox box = tab(2).findViewById(R.id.check_box_transliteration);
		// The box is checked although the key is absent, so checked is the default when nothing is
		// stored.
		assertTrue(box.isChecked());
		assertFalse(prefs().contains("KEY_SHOW_TRANSLITERATION"));

		box.performClick();
		// The default passed is true, so this passes only if false was actually written.
		assertFalse(prefs().getBoolean("KEY_SHOW_TRANSLITERATION", true));
		activity.onBackPressed();
		idle();
		click(list, text(R.string.transliteration_setting_menu_title));
		assertFalse(((CheckBox) tab(2).findViewById(R.id.check_box_transliteration)).isChecked());
	}

	@Test
	public void volumeWarningOpensSettingsWhichApplyTheVolume() throws Exception {
		ListView list = infoTab();
		AudioManager am = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		File file = FileUtils.getLocalFile(activity, "EN", 1);
		// Registers 100 ms of media for the first EN lesson file so playFile can play it under
		// Robolectric.
		ShadowMediaPlayer.addMediaInfo(source(file), new ShadowMediaPlayer.MediaInfo(100, 0));

		// A volume in the middle is no reason to warn.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);
		// The latest dialog is remembered; if it is still the latest after playing, no warning
		// appeared.
		Dialog before = ShadowDialog.getLatestDialog();
		Utils.playFile(file, activity, null);
		idle();
		assertEquals(before, ShadowDialog.getLatestDialog());

		Utils.init(activity);
		// A volume of 1 step is low enough to make playFile show the warning.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		Utils.playFile(file, activity, null);
		idle();
		assertEquals(text(R.string.system_volume_is_low), message(ShadowDialog.getLatestDialog()));
		press(R.id.button_left);
		// The stored preference is 100 / max in integer division; a maximum of 15 would store 6.
		assertEquals(100 / max, prefs().getInt("volumePreference", -1));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VolumePreferencesActivity2.class.getName(), intent.getComponent().getClassName());

		VolumePreferencesActivity2 volume = Robolectric.buildActivity(VolumePreferencesActivity2.class, intent).setup().get();
		SeekBar bar = volume.findViewById(R.id.sb_volume);
		// The volume screen starts from the stored preference.
		assertEquals(100 / max, bar.getProgress());
		((CheckBox) volume.findViewById(R.id.cb_volume_on)).performClick();
		bar.setProgress(60);
		idle();
		// The percent is mapped back to stream steps by 60 * max / 100, rounding down; 60 with a
		// maximum of 15 gives 9.
		assertEquals(60 * max / 100, am.getStreamVolume(AudioManager.STREAM_MUSIC));

		// The info row opens the same screen.
		click(list, text(R.string.volume_setting_menu_title));
		assertEquals(VolumePreferencesActivity2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private Activity openDeleteScreen(ListView list, int rowText, Class<? extends Activity> type) throws Exception {
		click(list, text(rowText));
		// The delete row's intent is awaited instead of read at once, since it may be started only
		// after the click returns.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		assertNotNull(intent.getStringExtra(Constants.KEY_LANG_INFO));
		// Robolectric records started activities without launching them, so the screen is built
		// from the intent here.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps a language row, answers the confirmation with button, waits for the deletion. */
	private void delete(ListView list, String language, int button, BooleanSupplier done) throws Exception {
		click(list, language);
		// The count of shown dialogs before the press is the index the next dialog, the spinner,
		// will take.
		int shown = ShadowDialog.getShownDialogs().size();
		press(button);
		// Waits for the deletion's own condition first, then for the spinner.
		waitFor(done);
		// the spinner, the first dialog after the confirmation, is dismissed once the list is reloaded
		waitFor(() -> ShadowDialog.getShownDialogs().size() == shown || !ShadowDialog.getShownDialogs().get(shown).isShowing());
	}

	@Test
	public void deleteAudioFilesOfOneLanguageOrAll() throws Exception {
		ListView info = infoTab();
		// Stores lesson file 3 for FR and ES and sets their download flags, so the screen finds
		// them besides EN and DE.
		for (String code : new String[] { "FR", "ES" }) {
			File f = FileUtils.getLocalFile(activity, code, 3);
			f.getParentFile().mkdirs();
			assertTrue(f.createNewFile());
			prefs().edit().putBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + code, true).commit();
		}
		Activity screen = openDeleteScreen(info, R.string.delete_file_menu_title, DeleteAudioFiles.class);
		ListView list = screen.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter() != null);
		String all = text(R.string.all);
		// English and Deutsch from the downloads of the chosen pair.
		assertEquals(Arrays.asList(all, "English", "Deutsch", "Français", "Español"), items(list));

		// Cancel deletes nothing.
		delete(list, "Español", R.id.button_right, () -> true);
		// The file is still there after Cancel.
		assertTrue(FileUtils.getLocalFile(activity, "ES", 3).exists());

		// Deleting a language is done once its whole folder, the file with an empty name, is gone.
		delete(list, "Español", R.id.button_left, () -> !FileUtils.getFiftyLangFile(activity, "ES", "").exists());
		assertEquals(Arrays.asList(all, "English", "Deutsch", "Français"), items(list));
		assertFalse(prefs().getBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + "ES", true));
		// Deleting one language leaves another language's download flag untouched.
		assertTrue(prefs().getBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + "FR", false));

		// After deleting all, the adapter holds no rows, which items reports as an empty list.
		delete(list, all, R.id.button_left, () -> items(list).isEmpty());
		assertFalse(FileUtils.getLocalFile(activity, "EN", 1).exists());
		assertFalse(FileUtils.getLocalFile(activity, "FR", 3).exists());
		assertFalse(prefs().getBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + "EN", true));
	}

	@Test
	public void deleteAudioFilesWithNoneStoredSaysSoAndCloses() throws Exception {
		ListView info = infoTab();
		// Removing everything under ROOT/sq before opening the screen leaves no audio files to
		// list.
		Utils.deleteAll(new File(FiftyLanguagesApp.ROOT, "sq"));
		Activity screen = openDeleteScreen(info, R.string.delete_file_menu_title, DeleteAudioFiles.class);
		waitFor(() -> text(R.string.no_lesson_files_in_sd_card).equals(message(ShadowDialog.getLatestDialog())));
		press(R.id.button_center);
		// The center button both closes the message and finishes the screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void deleteZipFilesOfOneLanguageOrAll() throws Exception {
		ListView info = infoTab();
		// The EN zip is already present after the start sequence.
		assertTrue(FileUtils.getFiftyLangFile("EN01.zip", activity).exists());
		// The FR, bilingual and unrelated zips are created empty; only their names matter.
		for (String name : new String[] { "FR01.zip", "FR02.zip", "DEIT-001.zip", "notes.zip" }) {
			assertTrue(FileUtils.getFiftyLangFile(name, activity).createNewFile());
		}
		Activity screen = openDeleteScreen(info, R.string.delete_zip_file_menu_title, DeleteZipFiles.class);
		ListView list = screen.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter() != null);
		// DEIT-001.zip is a bilingual zip of its second language, Italian.
		assertEquals(Arrays.asList(text(R.string.all), "English", "Deutsch", "Français", "Italiano"), items(list));

		delete(list, "Français", R.id.button_left, () -> !FileUtils.getFiftyLangFile("FR01.zip", activity).exists());
		// The single Français row deletes every FR zip, here both 01 and 02.
		assertFalse(FileUtils.getFiftyLangFile("FR02.zip", activity).exists());
		delete(list, "Italiano", R.id.button_left, () -> !FileUtils.getFiftyLangFile("DEIT-001.zip", activity).exists());
		delete(list, "English", R.id.button_left, () -> !FileUtils.getFiftyLangFile("EN10.zip", activity).exists());
		// DEmp3.zip survives the English deletion, so it counts as a Deutsch zip.
		assertTrue(FileUtils.getFiftyLangFile("DEmp3.zip", activity).exists());
		// With one language left, row 0 is that language, not "all".
		assertEquals(Arrays.asList("Deutsch"), items(list));
		delete(list, "Deutsch", R.id.button_left, () -> !FileUtils.getFiftyLangFile("DEmp3.zip", activity).exists());
		// A file that is no language's zip stays; the unzipped files stay too.
		assertTrue(FileUtils.getFiftyLangFile("notes.zip", activity).exists());
		assertTrue(FileUtils.getLocalFile(activity, "EN", 1).exists());
		// With no zip of any language left, the screen shows the same no-files message as the
		// audio screen.
		waitFor(() -> text(R.string.no_lesson_files_in_sd_card).equals(message(ShadowDialog.getLatestDialog())));
		press(R.id.button_center);
		assertTrue(screen.isFinishing());
	}
}
