package com.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.miletor.sq.FiftyLanguagesApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's files on external storage. Layout, under the app folder ROOT/sq:
 * <code>/</code>: downloaded zips, klang.mp3, log.txt;
 * <code>/&lt;CODE&gt;/</code>: one language's lesson, vocabulary and alphabet files;
 * <code>/VOCAB/</code>: vocabulary pictures; <code>/ANTHEM/</code>: anthems; <code>/REC/</code>: the recording.
 */
public class FileUtils {

	private static final String APP_FOLDER = "sq";
	private static final String LOG_FILE = "log.txt";

	private static File getAppFolder() {
		return new File(FiftyLanguagesApp.ROOT, APP_FOLDER);
	}

	/**
	 * Example: folder EN and file EN-B0001.mp3 give ROOT/sq/EN/EN-B0001.mp3.
	 */
	public static File getFiftyLangFile(Context context, String folder, String fileName) {
		return new File(new File(getAppFolder(), folder), fileName);
	}

	public static File getFiftyLangFile(String fileName, Context context) {
		return new File(getAppFolder(), fileName);
	}

	/**
	 * The lesson audio of the learning language. Example: index 465 of EN is EN/EN-B0465.mp3.
	 */
	public static File getLocalFile(Context context, int fileIndex) {
		return getLocalFile(context, Utils.getLearingLanguageCode(), fileIndex);
	}

	public static File getLocalFile(Context context, String languageCode, int fileIndex) {
		// This name must match the one in Constants.getLessonFileURL, so a downloaded lesson is
		// found under the name it was fetched by.
		return getFiftyLangFile(context, languageCode, String.format(Locale.ENGLISH, "%s-B%04d.mp3", languageCode, fileIndex));
	}

	public static String getAnthemFileURL(String fileName) {
		return Constants.BASE_URL + "/anthems/" + fileName;
	}

	/**
	 * The log file, in the app folder, which is made if missing so the file can be opened at once.
	 */
	public static File getLogFile() {
		File folder = getAppFolder();
		folder.mkdirs();
		return new File(folder, LOG_FILE);
	}

	public static long getExternalAvailableSpaceInMB(Context context) {
		File dir = context.getExternalFilesDir(null);
		// ROOT is used when getExternalFilesDir returns null, for example with storage
		// unavailable. The result is whole MB rounded down: 1,572,864 bytes give 1.
		return ((dir != null) ? dir : FiftyLanguagesApp.ROOT).getUsableSpace() / (1024 * 1024);
	}

	/**
	 * Copies a raw resource to the file. Failures are printed and leave no partial file.
	 */
	public static void copyRAWtoSDCard(Context context, int rawResId, File dest) {
		try {
			InputStream in = context.getResources().openRawResource(rawResId);
			try {
				copy(in, dest);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads on a thread of its own; the listener is told on the main thread.
	 */
	public static void downloadFile(final Context context, final File dest, final DownloadCompleteListener listener, final String url) {
		// The handler is bound to the main looper, so the listener runs on the main thread
		// whichever thread called.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				Exception failure = null;
				try {
					downloadFile(context, dest, url);
				} catch (Exception e) {
					failure = e;
				}
				// The copy is final because the inner Runnable can only capture final locals, and
				// failure is reassigned.
				final Exception result = failure;
				mainHandler.post(new Runnable() {
					public void run() {
						if (result == null) {
							listener.success();
						} else {
							listener.exception(result);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Downloads to the file and returns when done. Any status but 200 throws, and a failed
	 * download leaves no file behind.
	 */
	public static void downloadFile(Context context, File dest, String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// These bound a stalled server: 15 s to connect, and 30 s for each read.
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(30 * 1000);
			// HttpURLConnection does not follow a redirect that changes the protocol, so one
			// arrives here as a non-200 status and throws.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				copy(in, dest);
			} finally {
				in.close();
			}
		} finally {
			// The disconnect runs even when the status check or the copy throws.
			conn.disconnect();
		}
	}

	/**
	 * Overwrites dest. On a read or write error the partial file is deleted and the error is
	 * rethrown. The caller closes in.
	 */
	private static void copy(InputStream in, File dest) throws IOException {
		File parent = dest.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(dest);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// The close is inside the try, so an error on close also counts as a failed copy and
			// deletes the file.
			out.close();
		} catch (IOException e) {
			out.close();
			dest.delete();
			throw e;
		}
	}

	/**
	 * Deletes the files of the app folder itself (not of its subfolders) that the filter accepts.
	 */
	public static void deleteFiles(FilenameFilter filter) {
		// listFiles returns null when the folder is missing or unreadable, and nothing is deleted
		// then.
		File[] files = getAppFolder().listFiles(filter);
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					f.delete();
				}
			}
		}
	}

	/**
	 * Names in the app folder that the filter accepts; null when the folder does not exist.
	 */
	public static String[] getFileList(FilenameFilter filter) {
		return getAppFolder().list(filter);
	}

	public static void deleteLanguageFolders(List<String> languageCodes) {
		for (String code : languageCodes) {
			deleteFolder(code);
		}
	}

	/**
	 * Deletes one language's folder with everything in it.
	 */
	public static void deleteFolder(String languageCode) {
		Utils.deleteAll(new File(getAppFolder(), languageCode));
	}

	/**
	 * The given codes whose folder exists, in the given order.
	 */
	public static List<String> listLanguageFolders(List<String> languageCodes) {
		List<String> found = new ArrayList<String>();
		for (String code : languageCodes) {
			// This is false both when the folder is missing and when a plain file has that name.
			if (new File(getAppFolder(), code).isDirectory()) {
				found.add(code);
			}
		}
		return found;
	}
}
