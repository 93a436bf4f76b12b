/*
 * Checks that downloaded content reaches the right folders, served by the local content server
 * that the inherited `content` field controls. Choosing a language pair fetches lesson, alphabet
 * and vocabulary zips, unzips them into per-language folders, keeps the zips and records what
 * arrived in preferences. Further cases cover re-unzipping from a kept zip while the server is
 * stopped, failures that leave nothing half-written, cancelling from the progress dialog, and the
 * single-file download callback. Several tests stop and restart the server to force the offline
 * and failed paths.
 */
package com.miletor.sq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;

import com.android.utils.Constants;
import com.android.utils.DownloadCompleteListener;
import com.android.utils.DownloadInfo;
import com.android.utils.FileUtils;
import com.android.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** J3: the content downloads after the languages are chosen; the single-file download path. */
public class DownloadsTest extends AppTest {

	@Before
	public void setUp() {
		// Constants keeps the base URL it read when its class loaded. If that happened before the
		// server's address was set, every download would go elsewhere.
		assertEquals("Constants loaded before sq.content.url was set", content.getBaseUrl(), Constants.BASE_URL);
	}

	/**
	 * Resolves a file inside a content folder of the app's storage, using the application context
	 * so it also works before the activity exists.
	 */
	private static File file(String folder, String name) {
		return FileUtils.getFiftyLangFile(RuntimeEnvironment.getApplication(), folder, name);
	}

	@Test
	public void choosingLanguagesDownloadsTheContentIntoItsFolders() throws Exception {
		start();
		choose("EN", "DE");

		// The dialog opened by the choice is the download progress, known by its progress bar.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertNotNull(progress.findViewById(R.id.progress_bar));
		waitForDialogGone(progress);

		// Lesson audio arrives only for the learning language DE. EN, the native language, gets
		// vocabulary audio but no lesson files.
		assertTrue(file("DE", "DE-B0000.mp3").length() > 0);
		assertTrue(file("DE", "DE-B1999.mp3").exists());
		assertTrue(file("DE", "alphabet_DE01a.png").exists());
		assertTrue(file("DE", "alphabet_DE30c.png").exists());
		assertTrue(file("DE", "alphabet_DE30.mp3").exists());
		assertTrue(file("DE", "DEvocab_0001.mp3").exists());
		assertTrue(file("DE", "DEvocab_x04.mp3").exists());
		assertTrue(file("EN", "ENvocab_0001.mp3").exists());
		assertTrue(file("VOCAB", "vocab_dog.png").exists());
		assertFalse(file("EN", "EN-B0000.mp3").exists());
		// the zips stay in the app folder under the URL's name
		assertTrue(FileUtils.getFiftyLangFile("DE03.zip", activity).exists());
		assertTrue(FileUtils.getFiftyLangFile("alphabet_DE_images.zip", activity).exists());

		// The vocabulary-images flag is one key, while vocabulary audio gets one key per language,
		// formed by appending the code.
		assertTrue(prefs().getBoolean(Constants.KEY_VOCAB_FILES_DOWNLOAD, false));
		assertTrue(prefs().getBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + "DE", false));
		assertTrue(prefs().getBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + "EN", false));
		// The lesson status is a JSON object keyed by the lesson number as a string; keys 0 to 9
		// must all be true here.
		for (int lesson = 0; lesson < 10; lesson++) {
			assertTrue(Utils.getDownloadedLessonsStatus(prefs(), "DE").optBoolean(Integer.toString(lesson)));
		}

		// the next start finds everything stored: nothing is fetched, no progress is shown
		content.stop();
		start();
		Dialog latest = ShadowDialog.getLatestDialog();
		// Either no dialog was opened after the first one, or the newest dialog has no progress
		// bar.
		assertTrue(latest == progress || latest.findViewById(R.id.progress_bar) == null);
	}

	@Test
	public void unmarkedContentIsUnzippedAgainFromTheKeptZip() throws Exception {
		start();
		List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
		// Zip 2 of FR's sound files with an empty prefix and no preference key, unpacked into the
		// FR folder.
		infos.add(new DownloadInfo(String.format(Constants.SOUND_ZIP_URL, "FR", 2), "", null, "FR"));
		activity.downloadAndUnzipFiles(infos);
		waitForDialogGone(ShadowDialog.getLatestDialog());
		assertTrue(file("FR", "FR-B0399.mp3").exists());

		// as the audio deletion leaves it: folder gone and lesson unmarked, zip kept; no server
		Utils.markLessonsNotInSDCard(prefs(), "FR");
		FileUtils.deleteFolder("FR");
		// With the server stopped, the second run can only succeed by unzipping the zip kept from
		// the first run.
		content.stop();
		activity.downloadAndUnzipFiles(infos);
		waitForDialogGone(ShadowDialog.getLatestDialog());
		assertTrue(file("FR", "FR-B0399.mp3").exists());
		assertTrue(Utils.getDownloadedLessonsStatus(prefs(), "FR").optBoolean("1"));
	}

	@Test
	public void failedDownloadsAreSkippedAndTheAppKeepsRunning() throws Exception {
		// Storing both language codes up front skips the chooser, so the start begins downloading
		// IT content at once.
		prefs().edit().putString(Constants.KEY_USERS_SELECTED_LANGUAGE_CODE, "EN")
				.putString(Constants.KEY_LEARNING_LANGUAGE_CODE, "IT").commit();
		// The server is down before the start, so every download of that start fails.
		content.stop();
		start();
		waitForDialogGone(ShadowDialog.getLatestDialog());

		assertFalse(activity.isFinishing());
		assertFalse(file("IT", "IT-B0000.mp3").exists());
		assertFalse(prefs().getBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + "IT", false));
		assertFalse(prefs().getBoolean(Constants.KEY_VOCAB_FILES_DOWNLOAD, false));
		// no half files are left for the next try; unknown content is a 404 and skipped too
		String[] left = FileUtils.getFileList((dir, name) -> name.endsWith(".zip") || name.endsWith(".part"));
		assertTrue(left == null || left.length == 0);
		// Restarts on the port in BASE_URL because Constants keeps that URL for the rest of the
		// run.
		content.start(URI.create(Constants.BASE_URL).getPort());
		List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
		infos.add(new DownloadInfo(String.format(Constants.SOUND_ZIP_URL, "XX", 1), "", null, "XX"));
		// The IT vocabulary audio must still arrive and set its flag after the unknown XX zip
		// fails earlier in the same list.
		infos.add(new DownloadInfo(String.format(Constants.VOCABULARY_AUDIO_URL, "IT"), "ITvocab_", Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + "IT", "IT"));
		activity.downloadAndUnzipFiles(infos);
		waitForDialogGone(ShadowDialog.getLatestDialog());
		assertTrue(file("IT", "ITvocab_0001.mp3").exists());
		assertTrue(prefs().getBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + "IT", false));
	}

	@Test
	public void theProgressButtonCancelsTheRest() throws Exception {
		start();
		List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
		// Ten zips, so the cancel click lands before the list can finish.
		for (int n = 1; n <= 10; n++) {
			infos.add(new DownloadInfo(String.format(Constants.SOUND_ZIP_URL, "ES", n), "", null, "ES"));
		}
		activity.downloadAndUnzipFiles(infos);
		Dialog progress = ShadowDialog.getLatestDialog();
		progress.findViewById(R.id.button_center).performClick();
		waitForDialogGone(progress);
		// The tenth zip's lesson key "9" stays unmarked and its last file is absent.
		assertFalse(Utils.getDownloadedLessonsStatus(prefs(), "ES").optBoolean("9"));
		assertFalse(file("ES", "ES-B1999.mp3").exists());
	}

	@Test
	public void singleFileDownloadTellsSuccessOrExceptionOnTheMainThread() throws Exception {
		File dest = file("DE", "DE-B0465.mp3");
		// The listener fills this from the download's callback while waitFor polls it, so the
		// value is shared through an atomic reference.
		AtomicReference<Object> result = new AtomicReference<Object>();
		DownloadCompleteListener listener = new DownloadCompleteListener() {
			public void success() {
				// Records whether success ran on the main looper rather than only that it ran.
				result.set(Looper.myLooper() == Looper.getMainLooper() ? "main" : "other");
			}

			public void exception(Exception e) {
				result.set(e);
			}
		};
		FileUtils.downloadFile(RuntimeEnvironment.getApplication(), dest, listener, Constants.getLessonFileURL("DE", 465));
		waitFor(() -> result.get() != null);
		assertEquals("main", result.get());
		// The server answers this lesson file with the stub placeholder, so the sizes must match
		// byte for byte.
		assertEquals(new File("stubs/content/placeholder.mp3").length(), dest.length());

		result.set(null);
		// Vocabulary audio 9999 is not served, so the exception path runs and nothing may remain
		// at the destination.
		File missing = file("DE", "DEvocab_9999.mp3");
		FileUtils.downloadFile(RuntimeEnvironment.getApplication(), missing, listener, Constants.getVocabSingleAudioUrl("DE", 9999));
		waitFor(() -> result.get() != null);
		assertTrue(result.get() instanceof Exception);
		assertFalse(missing.exists());
	}
}
