package com.miletor.sq;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.preference.PreferenceManager;

import com.android.utils.Utils;
import com.miletor.content.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * The start the app tests share: each test is a fresh process (Utils' statics reset, app folder
 * empty) with the content stand-in on the port that "sq.content.url" names (set by surefire from
 * pom.xml; Constants reads it once per class loader), and the helpers to drive the screens.
 * The downloads a test leaves running end before the next test starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected ContentServer content;
	protected FiftyLanguagesActivity activity;
	private NetworkInfo online;
	/** Every media player made, in order. */
	protected final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void startContent() throws Exception {
		// State is reset before the server starts, so nothing from an earlier test is served or
		// kept.
		freshProcess();
		// These paths are relative to the working directory the tests run in.
		content = new ContentServer(new File("stubs/content"), new File("src/main/assets/sql"));
		content.start(contentPort());
		// Every player is recorded in creation order; played() and last() read this list.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@After
	public void stopContent() throws Exception {
		// without the server the downloads still queued fail at once
		content.stop();
		// Waiting here keeps any download of this test from running into the next one.
		waitForDownloads();
	}

	/** The port of the content stand-in. */
	public static int contentPort() {
		// The URL must name its port explicitly, or URI.getPort gives -1.
		return URI.create(System.getProperty("sq.content.url")).getPort();
	}

	/**
	 * Utils keeps its audio manager, volume listener and recorder for the process, and the app folder
	 * is outside Robolectric's per-test folders: both are made new, as in a new process.
	 */
	public static void freshProcess() throws Exception {
		// These names must match static fields of Utils. A rename makes getDeclaredField throw
		// NoSuchFieldException, and set(null, ...) works only on static fields.
		for (String name : new String[] { "audioManager", "ospcl", "mediaPlayerRec" }) {
			Field f = Utils.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		Utils.deleteAll(new File(FiftyLanguagesApp.ROOT, "sq"));
	}

	/** Waits until the background pool of the AsyncTasks (the downloads) is idle. */
	public static void waitForDownloads() throws InterruptedException {
		// This assumes AsyncTask's pool is a ThreadPoolExecutor; the cast throws otherwise.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		// This runs what the finished tasks posted back to the main thread.
		idle();
	}

	/** Starts the app (the launcher activity). */
	protected FiftyLanguagesActivity start() {
		activity = Robolectric.buildActivity(FiftyLanguagesActivity.class).setup().get();
		// This runs what the activity posted to the main looper while starting.
		idle();
		return activity;
	}

	/** Starts the app, chooses the native and the learning language and waits for their downloads. */
	protected FiftyLanguagesActivity start(String nativeCode, String learningCode) throws InterruptedException {
		start();
		choose(nativeCode, learningCode);
		// The dialog shown last after choosing is waited on until it closes.
		waitForDialogGone(ShadowDialog.getLatestDialog());
		return activity;
	}

	/** Taps the languages of these codes in the chooser, native first, as a user does. */
	protected void choose(String... codes) {
		for (String code : codes) {
			// The list is looked up again each round, as a tap may put a new screen on top. Each
			// item is a String[] with the code at index 1, and every code must be in the list.
			AdapterView<?> list = tab(0).findViewById(R.id.list_view);
			int i = 0;
			while (!code.equals(((String[]) list.getAdapter().getItem(i))[1])) {
				i++;
			}
			list.performItemClick(null, i, 0);
			idle();
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper for millis of its clock: delayed posts and played files come due. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits for done, letting the main looper and the background threads run (30 s at least). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		waitFor(0, done);
	}

	/** The same, and the main looper's clock moves on tickMillis each round. */
	public static void waitFor(long tickMillis, BooleanSupplier done) throws InterruptedException {
		// 3000 rounds of a 10 ms sleep make at least 30 s of wall time, and at most 3000 *
		// tickMillis on the looper clock.
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			idleFor(tickMillis);
			Thread.sleep(10);
		}
		// The condition is checked once more, so one met in the last round still passes.
		assertTrue("timed out", done.getAsBoolean());
	}

	public static void waitForDialogGone(Dialog dialog) throws InterruptedException {
		waitFor(() -> !dialog.isShowing());
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The screen on top of the stack of that tab. */
	protected View tab(int index) {
		ViewAnimator tabs = activity.findViewById(R.id.tab_content);
		// Each tab is a ViewAnimator of its own, and its current child is the top of that tab's
		// stack.
		return ((ViewAnimator) tabs.getChildAt(index)).getCurrentView();
	}

	/** The screen on top of the home tab. */
	protected View top() {
		return tab(0);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Dialog dialog, int id) {
		return text(dialog.getWindow().getDecorView(), id);
	}

	public static String toast() {
		return text(ShadowToast.getLatestToast().getView(), R.id.text);
	}

	/** Taps the row of the home menu with that text. */
	protected void home(int row) {
		AdapterView<?> list = tab(0).findViewById(R.id.list_view);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// row is a string resource id, matched against each item's toString.
			if (activity.getString(row).equals(list.getAdapter().getItem(i).toString())) {
				list.performItemClick(null, i, 0);
				idle();
				return;
			}
		}
		fail("no home row " + activity.getString(row));
	}

	/** Taps the row of a menu screen on top (rows with list_label and clickable_view). */
	protected void tap(String label) {
		AdapterView<?> list = top().findViewById(R.id.list_view);
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// This is a fresh row from the adapter, built with a null convertView. The click goes
			// to its clickable_view, not through the list.
			View row = adapter.getView(i, null, list);
			if (label.equals(text(row, R.id.list_label))) {
				row.findViewById(R.id.clickable_view).performClick();
				idle();
				return;
			}
		}
		fail("no row " + label);
	}

	/** Waits for the adapter of the list or grid id on the top screen to have count rows. */
	protected ListAdapter rows(int id, int count) throws InterruptedException {
		waitFor(() -> {
			AdapterView<?> list = top().findViewById(id);
			// The screen or its adapter may not exist yet.
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
		});
		return (ListAdapter) ((AdapterView<?>) top().findViewById(id)).getAdapter();
	}

	protected View row(int id, int count, int position) throws InterruptedException {
		return rows(id, count).getView(position, null, top().findViewById(id));
	}

	public static DataSource source(File file) {
		return DataSource.toDataSource(file.getAbsolutePath());
	}

	/** Position of the player asked to play the file, -1 when none was. */
	protected int played(File file) {
		for (int i = 0; i < players.size(); i++) {
			// The first player whose source is this file wins.
			if (source(file).equals(players.get(i).getDataSource())) {
				return i;
			}
		}
		return -1;
	}

	/** Takes the network away (false) or gives it back (true). */
	protected void network(boolean on) {
		ConnectivityManager net = activity.getSystemService(ConnectivityManager.class);
		if (!on) {
			// The network is saved only when going offline, so network(true) without an earlier
			// network(false) leaves no network.
			online = net.getActiveNetworkInfo();
		}
		shadowOf(net).setActiveNetworkInfo(on ? online : null);
	}

	/** What the last player made plays. */
	protected DataSource last() {
		// This throws IndexOutOfBoundsException when no player was made.
		return players.get(players.size() - 1).getDataSource();
	}
}
