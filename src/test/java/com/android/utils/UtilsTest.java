/*
 * Exercises the utility classes under Robolectric: playback stopping on phone calls, the volume
 * settings screen, encryption, hashing and Base64, HTTP fetches, logging, downloads and file
 * cleanup, accounts, square layout measuring, random position helpers and compression. setUp
 * resets process-wide state with AppTest.freshProcess, initializes Utils and StringUtils, and
 * starts a local HTTP server that answers /files/EN-B0001.mp3 with a short body and answers any
 * other path with 404. base holds the server's address and tearDown stops the server. Background
 * work is awaited with AppTest.waitFor, which also runs the main looper between checks.
 */
package com.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.miletor.sq.AppTest.source;
import static com.miletor.sq.AppTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View.MeasureSpec;
import android.widget.CheckBox;
import android.widget.SeekBar;

import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.miletor.sq.AppTest;
import com.miletor.sq.R;
import com.miletor.sq.VolumePreferencesActivity2;
import com.sun.net.httpserver.HttpServer;
import com.zalnotor.ui.SquareLinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FilenameFilter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private Application app;
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppTest.freshProcess();
		Utils.init(app);
		StringUtils.init(app);
		// The server binds the port that AppTest.contentPort reads from sq.content.url, the same
		// port the AppTest content server uses.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", AppTest.contentPort()), 0);
		server.createContext("/", exchange -> {
			byte[] body = "sound data".getBytes(StandardCharsets.UTF_8);
			boolean found = exchange.getRequestURI().getPath().equals("/files/EN-B0001.mp3");
			// A length of -1 tells the HTTP server there is no body, so a 404 is sent with nothing
			// after the headers.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			if (found) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			// Closing the exchange ends the response on both paths; the try block closed the body
			// stream only when the file was found.
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Writes three bytes to the lesson file and registers media info for its path (60000 ms long,
	 * no preparation delay), so that Utils.playFile can prepare and start it; the assertion makes
	 * sure playback is running before a test tries to stop it.
	 */
	private MediaPlayer play() throws Exception {
		File file = FileUtils.getFiftyLangFile(app, "EN", "EN-B0001.mp3");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		ShadowMediaPlayer.addMediaInfo(source(file), new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlayer mp = Utils.playFile(file, app, null);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
		return mp;
	}

	// J6: a call state broadcast makes PhoneListener listen; a ringing call then stops playback.
	@Test
	public void ringingCallStopsPlayback() throws Exception {
		MediaPlayer mp = play();
		// The first broadcast comes with no ringing state, so it may only start the listener, and
		// playback must go on.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("an idle line stops nothing", ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		// The listener is kept so the test can check that a second broadcast does not register
		// another one.
		Object listening = shadowOf(tm).getListener();
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertSame("one listener, however many broadcasts", listening, shadowOf(tm).getListener());
		// Setting the call state notifies the registered listener right away, so the player
		// reaches END with no looper idle in between.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
	}

	@Test
	public void outgoingCallStopsPlayback() throws Exception {
		MediaPlayer mp = play();
		// The outgoing call broadcast alone ends the player once the main looper has run the
		// receiver.
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
	}

	// J7's settings screen: the level only reaches the stream while the box is on.
	@Test
	public void volumeSettingsAreAppliedWhileOn() {
		AudioManager am = app.getSystemService(AudioManager.class);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The stream starts at its maximum, so any change made by the settings screen shows up as
		// a lower value.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
		VolumePreferencesActivity2 a = Robolectric.buildActivity(VolumePreferencesActivity2.class).setup().get();
		CheckBox box = a.findViewById(R.id.cb_volume_on);
		SeekBar bar = a.findViewById(R.id.sb_volume);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

		// While the box is off, moving the bar stores the level but leaves the stream at its
		// maximum.
		bar.setProgress(40);
		assertEquals(40, prefs.getInt("volumePreference", -1));
		assertEquals(max, am.getStreamVolume(AudioManager.STREAM_MUSIC));

		box.setChecked(true);
		assertTrue(prefs.getBoolean("KEY_IS_VOLUME_PRE_ON", false));
		// Checking the box applies the stored level as a percentage of the maximum; for a maximum
		// of 15 that would be 40 * 15 / 100 = 6 after integer division.
		assertEquals(40 * max / 100, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		bar.setProgress(100);
		assertEquals(max, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	// J34
	@Test
	public void encryptionRoundTripAndHmac() throws Exception {
		SharedPreferences prefs = app.getSharedPreferences("keys", 0);
		// Before any keys are generated, encrypt returns null instead of throwing.
		assertNull(EncryptionUtils.encrypt(prefs, "no keys yet"));
		EncryptionUtils.generateAndSaveKeys(prefs);
		assertNotNull(EncryptionUtils.getPublicKey(prefs));
		String secret = EncryptionUtils.encrypt(prefs, "Grüße, 42");
		// The decoded length equals the key size in bytes, 2048 / 8 = 256, whatever the length of
		// the plaintext.
		assertEquals("one 2048-bit RSA block", 256, Base64.decode(secret).length);
		assertEquals("Grüße, 42", EncryptionUtils.decrypt(prefs, secret));
		// A sender holding only the public key writes a message that the key owner opens.
		javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA");
		rsa.init(javax.crypto.Cipher.ENCRYPT_MODE, EncryptionUtils.getPublicKey(prefs));
		assertEquals("Hallo", EncryptionUtils.decrypt(prefs, Base64.encode(rsa.doFinal("Hallo".getBytes(StandardCharsets.UTF_8)))));
		// The string forms must hold the encoded key bytes one char per byte, which is what
		// reading them back as ISO-8859-1 recovers.
		assertArrayEquals(EncryptionUtils.getPublicKey(prefs).getEncoded(), EncryptionUtils.getPublicKeyAsString(prefs).getBytes(StandardCharsets.ISO_8859_1));
		assertArrayEquals(EncryptionUtils.getPrivateKey(prefs).getEncoded(), EncryptionUtils.getPrivateKeyAsString(prefs).getBytes(StandardCharsets.ISO_8859_1));
		// RFC 4231, test case 2: the message comes first, the key second.
		byte[] mac = EncryptionUtils.getHashWithHmac256("what do ya want for nothing?", "Jefe");
		// hex writes each byte as two lowercase digits, so the digest can be compared as a string.
		assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843", hex(mac));

		// The encoded string ends with = padding; the round trip of non-ASCII text shows encoding
		// and decoding use the same charset, and input that is not Base64 gives null instead of an
		// exception.
		assertEquals("aGVsbG8gd29ybGQ=", Utils.getEncodedString("hello world"));
		assertEquals("Grüße", Utils.getDecodedString(Utils.getEncodedString("Grüße")));
		assertNull(Utils.getDecodedString("not base64!"));
	}

	// J35
	@Test
	public void httpResponseAndVolleyRequest() throws Exception {
		// The served path gives its body bytes back unchanged, and a 404 gives null.
		assertArrayEquals("sound data".getBytes(StandardCharsets.UTF_8), HttpUtils.getHttpResponse(base + "/files/EN-B0001.mp3"));
		assertNull(HttpUtils.getHttpResponse(base + "/files/missing.mp3"));

		AtomicReference<String> answer = new AtomicReference<String>();
		// The success listener and the error listener both write into the same reference, so
		// waitFor ends on either outcome and the assertion shows which one happened.
		HttpUtils.addToRequestQueue(app, Request.Method.GET, base + "/files/EN-B0001.mp3",
				answer::set, error -> answer.set("error " + error), null);
		waitFor(() -> answer.get() != null);
		assertEquals("sound data", answer.get());
	}

	// J36
	@Test
	public void logAppendsToTheLogFile() throws Exception {
		// The log file is deleted first, so the startsWith check sees only this test's lines at
		// the start.
		FileUtils.getLogFile().delete();
		LogUtils.log("first");
		LogUtils.log("second");
		LogUtils.log(app, new IllegalStateException("third"));
		// Each call adds one line, and the exception form writes the class name and then the
		// message; startsWith leaves room for anything written after the third line.
		assertTrue(new String(Files.readAllBytes(FileUtils.getLogFile().toPath()), StandardCharsets.UTF_8).startsWith("first\nsecond\njava.lang.IllegalStateException: third\n"));
	}

	@Test
	public void downloadsListsAndDeletesInTheAppFolder() throws Exception {
		// Lesson 465 is padded to four digits in the file name and placed in the language folder
		// under sq.
		File lesson = FileUtils.getLocalFile(app, "EN", 465);
		assertTrue(lesson.getPath().endsWith("/sq/EN/EN-B0465.mp3"));
		AtomicReference<String> result = new AtomicReference<String>();
		DownloadCompleteListener listener = new DownloadCompleteListener() {
			public void success() {
				// The listener records which thread called it, and the test expects success to be
				// delivered on the main thread.
				result.set(Looper.myLooper() == Looper.getMainLooper() ? "ok on main" : "ok elsewhere");
			}

			public void exception(Exception e) {
				result.set("failed");
			}
		};
		// The target is the local file for lesson 465 while the URL serves the lesson 1 body, so
		// the download writes whatever it fetches to the file it is given.
		FileUtils.downloadFile(app, lesson, listener, base + "/files/EN-B0001.mp3");
		waitFor(() -> result.get() != null);
		assertEquals("ok on main", result.get());
		assertEquals("sound data", new String(Files.readAllBytes(lesson.toPath()), StandardCharsets.UTF_8));

		File missing = FileUtils.getLocalFile(app, "DE", 1);
		result.set(null);
		// A 404 must be reported through exception and must leave no file behind.
		FileUtils.downloadFile(app, missing, listener, base + "/files/nothing.mp3");
		waitFor(() -> result.get() != null);
		assertEquals("failed", result.get());
		assertFalse(missing.exists());

		List<String> codes = Arrays.asList("DE", "EN", "FR");
		// Only EN has a folder at this point, because the failed DE download created none.
		assertEquals(Arrays.asList("EN"), FileUtils.listLanguageFolders(codes));
		FileUtils.deleteLanguageFolders(codes);
		assertTrue(FileUtils.listLanguageFolders(codes).isEmpty());

		// The same raw resource is copied under two names, one shaped like a language zip and one
		// not, so the filter can be seen to pick only the first.
		FileUtils.copyRAWtoSDCard(app, R.raw.klang, FileUtils.getFiftyLangFile("EN03.zip", app));
		FileUtils.copyRAWtoSDCard(app, R.raw.klang, FileUtils.getFiftyLangFile("klang.mp3", app));
		FilenameFilter zips = (dir, name) -> Utils.isLanguageDependingZipFile(name);
		assertEquals(Arrays.asList("EN03.zip"), Arrays.asList(FileUtils.getFileList(zips)));
		// deleteFiles removes only the files the filter accepts, so the mp3 keeps its content.
		FileUtils.deleteFiles(zips);
		assertEquals(0, FileUtils.getFileList(zips).length);
		assertTrue(FileUtils.getFiftyLangFile("klang.mp3", app).length() > 0);
	}

	// J37
	@Test
	public void accountsCancellerAndSquareLayout() throws Exception {
		// With no accounts the result is null; after two are added, only the one of type
		// com.google is returned, even though the other was added first.
		assertNull(AccountUtils.getGoogleAccount(app));
		shadowOf(AccountManager.get(app)).addAccount(new Account("other@mail.example", "com.example"));
		shadowOf(AccountManager.get(app)).addAccount(new Account("learner@mail.example", "com.google"));
		assertEquals("learner@mail.example", AccountUtils.getGoogleAccount(app));

		Canceller canceller = new Canceller();
		assertFalse(canceller.isCanclled());
		canceller.cancel();
		assertTrue(canceller.isCanclled());

		SquareLinearLayout square = new SquareLinearLayout(app);
		// Width exactly 300 and height at most 200 give 200 for both sides, the smaller of the
		// bounds.
		square.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST));
		assertEquals(200, square.getMeasuredWidth());
		assertEquals(200, square.getMeasuredHeight());
		// With the width at most 300 and the height unbounded, the height follows the width to
		// 300.
		square.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		assertEquals(300, square.getMeasuredHeight());
		square.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		assertEquals(100, square.getMeasuredWidth());

		// Too small an image only grows: 10x40 with a minimum of 20 becomes 20x40.
		File image = new File(app.getCacheDir(), "small.png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(10, 40, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", image);
		android.graphics.Bitmap bitmap = ImageUtils.getBitmap(image, 20);
		assertEquals(20, bitmap.getWidth());
		assertEquals(40, bitmap.getHeight());
	}

	@Test
	public void numberGeneratorsAndWrittenTestPositions() throws Exception {
		// Ten numbers from 1 to 10 must each appear once, so the sorted array is exactly 1 to 10;
		// asking for more numbers than the range holds gives null.
		int[] all = Utils.uniqueNumberGenerator(1, 10, 10);
		Arrays.sort(all);
		assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, all);
		assertNull(Utils.uniqueNumberGenerator(1, 3, 4));
		// Unlike the unsorted form, asking for 20 values from a range of five gives all five in
		// order instead of null.
		int[] sorted = Utils.uniqueNumberGeneratorSorted(5, 9, 20);
		assertArrayEquals(new int[] {5, 6, 7, 8, 9}, sorted);

		String text = "ab, cd-ef gh ij";
		// The positions are random, so fifty rounds check the rules many times: 3 to 4 positions,
		// each on a letter, none repeated, in rising order.
		for (int round = 0; round < 50; round++) {
			int[] pos = Utils.getWrittenTestPostions(text, 3, 4);
			assertTrue(pos.length >= 3 && pos.length <= 4);
			Set<Integer> seen = new HashSet<Integer>();
			for (int i = 0; i < pos.length; i++) {
				assertTrue(Character.isLetter(text.charAt(pos[i])));
				assertTrue(seen.add(pos[i]));
				assertTrue(i == 0 || pos[i] > pos[i - 1]);
			}
		}
	}

	@Test
	public void compressionHashesAndOtherLanguages() throws Exception {
		// Repeating the text twenty times makes input that compresses well, so the packed form
		// must be shorter.
		byte[] text = "Lesson one: Hello! Lesson two: Goodbye! ".repeat(20).getBytes(StandardCharsets.UTF_8);
		byte[] packed = Utils.compress(text);
		assertTrue(packed.length < text.length);
		assertArrayEquals(text, Utils.decompress(packed));

		assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.getMD5("abc"));
		// Both MD5 helpers must give the same lowercase hex digest.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.getMd5Hash("abc"));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Utils.getSHA256("abc"));

		// With EN as the learning language and DE as the native one, the list of other languages
		// has six codes and contains neither of them.
		Utils.setLearingLanguageCode("EN");
		Utils.setUserNativeLanguageCode("DE");
		String[] others = Utils.getOtherLanguagesCodes(PreferenceManager.getDefaultSharedPreferences(app));
		assertEquals(6, others.length);
		assertFalse(Arrays.asList(others).contains("EN") || Arrays.asList(others).contains("DE"));
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
