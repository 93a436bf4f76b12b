package com.miletor.sq;

import android.Manifest;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewAnimator;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.utils.Canceller;
import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.DownloadInfo;
import com.android.utils.FileUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabActivity;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.store.PurchaseStore;
import com.miletor.viewcontrollers.InfoViewController;
import com.miletor.viewcontrollers.VocabularyTopicsViewController;
import com.zalnotor.db.DatabaseAccessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The launcher: three tabs, each a FiftyLangTRM. Tab 0 holds the language chooser, then the home
 * menu; tab 1 the vocabulary topics; tab 2 the info screen.
 */
public class FiftyLanguagesActivity extends AbstractTabActivity {

	/**
	 * The request codes travel with the permission request, and the answer comes back with the
	 * same code, which tells microphone and location apart.
	 */
	public static final int REQUEST_RECORD_AUDIO = 1;
	public static final int REQUEST_LOCATION = 2;

	private static final String KEY_START_COUNT = "KEY_START_COUNT";
	private static final String KEY_VISIT_COUNTER = "KEY_VISIT_COUNTER";
	/**
	 * The key holds the time of the purchase rather than a flag, so every purchase writes a value
	 * different from the last.
	 */
	private static final String KEY_PURCHASE_CHANGED_TIME = "IN_APP_PURCHASED_ITEM_CHANGED_TIME";

	private static final int[] TAB_HEADER_IDS = { R.id.tab_header_0, R.id.tab_header_1, R.id.tab_header_2 };

	private DatabaseAccessor databaseAccessor;
	private AbstractTabRootManager vocabularyTab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both utils are set up before the start count is read and written through Utils.
		Utils.init(this);
		StringUtils.init(this);
		// This runs on every onCreate, so a recreated activity, for example after rotation, counts
		// as a start too.
		Utils.putValue(KEY_START_COUNT, getStartCount() + 1);
		super.onCreate(savedInstanceState, TAB_HEADER_IDS, R.layout.main_tabs, R.id.tab_header_pane, R.id.tab_content, true);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);
		// the topics of tab 1 are built for one language pair: a new pair builds them again
		if (Constants.KEY_RESET_LANGUAGES_CODE.equals(key) && vocabularyTab != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					// The stack is cleared so no screen built for the old pair stays under the new
					// topics.
					vocabularyTab.pushViewControllerClearingAll(new VocabularyTopicsViewController(vocabularyTab));
				}
			});
		}
	}

	@Override
	public AbstractTabRootManager getTabRootManager(LayoutInflater layoutInflater, int tabId, ViewAnimator viewAnimator) {
		FiftyLangTRM trm = new FiftyLangTRM(this, layoutInflater, viewAnimator, tabId);
		// tab 1 shows VocabularyTopicsViewController, tab 2 InfoViewController
		if (tabId == 1) {
			// The tab is kept for the language reset above; it stays null until tab 1 is built,
			// hence the null check there.
			vocabularyTab = trm;
			trm.pushViewController(new VocabularyTopicsViewController(trm));
		} else if (tabId == 2) {
			trm.pushViewController(new InfoViewController(trm));
		}
		return trm;
	}

	public DatabaseAccessor getDatabaseAccessor() {
		// The accessor is created on first use and kept for the life of the activity.
		if (databaseAccessor == null) {
			databaseAccessor = new DatabaseAccessor(this);
		}
		return databaseAccessor;
	}

	/**
	 * Fetches the listed zips in the background and unzips each entry x to
	 * getFiftyLangFile(subfolder, filePrefix + x). What is marked stored is skipped: the
	 * DownloadInfo key (boolean preference), for a lesson zip the lesson mark of Utils, otherwise
	 * the zip kept in the app folder with all its entries in place. A kept zip is unzipped again
	 * without fetching it. A failed download or unzip is skipped and left unmarked; the dialog's
	 * button cancels the rest.
	 */
	public void downloadAndUnzipFiles(List<DownloadInfo> downloadInfoList) {
		try {
			final SharedPreferences preferences = getSharedPreferences();
			final List<DownloadInfo> pending = new ArrayList<DownloadInfo>();
			for (DownloadInfo info : downloadInfoList) {
				// The file name is everything after the last '/', so "a/b/EN03.zip" gives
				// "EN03.zip". A URL without '/' gives the whole string, since -1 + 1 is 0.
				String name = info.getFileUrl().substring(info.getFileUrl().lastIndexOf('/') + 1);
				boolean stored = false;
				if (info.getKey() != null) {
					stored = preferences.getBoolean(info.getKey(), false);
				} else if (Utils.getLessonZipPattern(info.getSubfolder()).matcher(name).matches()) {
					// zip n holds lesson n - 1 (EN03.zip: EN-B0400..EN-B0599, lesson 2)
					stored = Utils.getDownloadedLessonsStatus(preferences, info.getSubfolder())
							.optBoolean(Integer.toString(Integer.parseInt(name.substring(2, 4)) - 1));
				} else if (FileUtils.getFiftyLangFile(name, this).exists()) {
					// a kept zip that cannot be read counts as not stored; the worker drops it
					try {
						ZipFile zipFile = new ZipFile(FileUtils.getFiftyLangFile(name, this));
						try {
							// A kept zip starts as stored, so one with no entries counts as
							// stored; the loop stops at the first entry whose file is missing.
							stored = true;
							Enumeration<? extends ZipEntry> entries = zipFile.entries();
							while (stored && entries.hasMoreElements()) {
								ZipEntry entry = entries.nextElement();
								// Directory entries are never written out, so they don't have to
								// exist.
								stored = entry.isDirectory() || FileUtils.getFiftyLangFile(this, info.getSubfolder(),
										info.getFilePrefix() + entry.getName()).exists();
							}
						} finally {
							zipFile.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (!stored) {
					pending.add(info);
				}
			}
			// With nothing pending, no dialog is shown and no task is started.
			if (pending.isEmpty()) {
				return;
			}
			// The dialog button and the worker share this canceller; the worker checks it before
			// each zip and before each entry.
			final Canceller canceller = new Canceller();
			final DialogUtils.HorizontalProgressDialog progressDialog = DialogUtils.getProgressDialog(this, null, null,
					getString(R.string.cancel), new View.OnClickListener() {
						public void onClick(View v) {
							canceller.cancel();
							// The button is disabled after one press; the dialog stays until the
							// worker ends and dismisses it.
							v.setEnabled(false);
						}
					});
			// Progress is the index of the zip being handled, and pending.size() at the end fills
			// the bar.
			progressDialog.setMax(pending.size());
			progressDialog.show();

			new AsyncTask<Void, Integer, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					for (int i = 0; i < pending.size() && !canceller.isCanclled(); i++) {
						publishProgress(i);
						DownloadInfo info = pending.get(i);
						String name = info.getFileUrl().substring(info.getFileUrl().lastIndexOf('/') + 1);
						File zip = FileUtils.getFiftyLangFile(name, FiftyLanguagesActivity.this);
						// a fresh download is unzipped from its .part file, kept under the zip's
						// name only once all its entries are out
						File source = zip.exists() ? zip : new File(zip.getPath() + ".part");
						boolean complete = false;
						try {
							if (source != zip) {
								// Only a zip that isn't kept is fetched, and it goes into the
								// .part file.
								FileUtils.downloadFile(FiftyLanguagesActivity.this, source, info.getFileUrl());
							}
							ZipFile zipFile = new ZipFile(source);
							try {
								Enumeration<? extends ZipEntry> entries = zipFile.entries();
								while (entries.hasMoreElements() && !canceller.isCanclled()) {
									ZipEntry entry = entries.nextElement();
									if (entry.isDirectory()) {
										continue;
									}
									File out = FileUtils.getFiftyLangFile(FiftyLanguagesActivity.this, info.getSubfolder(),
											info.getFilePrefix() + entry.getName());
									// Entry names can hold folders, so the parent folders are made
									// first.
									out.getParentFile().mkdirs();
									InputStream in = zipFile.getInputStream(entry);
									OutputStream os = new FileOutputStream(out);
									try {
										byte[] buffer = new byte[8192];
										int n;
										while ((n = in.read(buffer)) != -1) {
											os.write(buffer, 0, n);
										}
									} finally {
										os.close();
										in.close();
									}
								}
								// A zip cancelled between entries stays unmarked and is redone
								// next time. The files already written stay.
								complete = !canceller.isCanclled();
							} finally {
								zipFile.close();
							}
							if (complete) {
								if (info.getKey() != null) {
									// The mark is committed from the worker thread, before the
									// .part file gets the zip's name.
									preferences.edit().putBoolean(info.getKey(), true).commit();
								} else if (Utils.getLessonZipPattern(info.getSubfolder()).matcher(name).matches()) {
									Utils.markLessonInSDCard(preferences, info.getSubfolder(), Integer.parseInt(name.substring(2, 4)) - 1);
								}
								if (source != zip) {
									// The zip is kept under its own name so a later run can unzip
									// it again without fetching it.
									source.renameTo(zip);
								}
							}
						} catch (Exception e) {
							// offline, server error or a broken zip: skipped, fetched again next time
							e.printStackTrace();
							// This also deletes a kept zip that fails, so the next run fetches it
							// afresh.
							source.delete();
						}
						// A cancelled or failed download leaves no .part file behind.
						if (!complete && source != zip) {
							source.delete();
						}
					}
					publishProgress(pending.size());
					return null;
				}

				@Override
				protected void onProgressUpdate(Integer... values) {
					try {
						progressDialog.setProgress(values[0]);
						if (values[0] < pending.size()) {
							String url = pending.get(values[0]).getFileUrl();
							progressDialog.setMessage(String.format(getString(R.string.downloading), url.substring(url.lastIndexOf('/') + 1)));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected void onPostExecute(Void result) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public float getTextSize0() {
		return getResources().getDimension(R.dimen.text_size_0);
	}

	public float getTextSize1() {
		return getResources().getDimension(R.dimen.text_size_1);
	}

	public float getTextSize2() {
		return getResources().getDimension(R.dimen.text_size_2);
	}

	public float getTextSize3() {
		return getResources().getDimension(R.dimen.text_size_3);
	}

	public float getTextSize4() {
		return getResources().getDimension(R.dimen.text_size_4);
	}

	public float getTextSize5() {
		return getResources().getDimension(R.dimen.text_size_5);
	}

	public float getTextSizeButtonDefault() {
		return getResources().getDimension(R.dimen.text_size_button_default);
	}

	public float getOtherTextFontSizeFactor() {
		// The default factor of 1 leaves text at its dimension size.
		return getSharedPreferences().getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 1f);
	}

	public float getNativeLangFontSizeFactor() {
		return getSharedPreferences().getFloat(Constants.KEY_FONT_FACTOR_NATIVE_LANGUAGE, 1f);
	}

	public float getLearningLangFontSizeFactor() {
		return getSharedPreferences().getFloat(Constants.KEY_FONT_FACTOR_LEARNING_LANGUAGE, 1f);
	}

	/**
	 * The id of resource name of type defType in this package, or fallbackResId when there is none.
	 */
	public int getResourceID(String defType, String name, int fallbackResId) {
		// getIdentifier gives 0 when no resource of that name and type exists.
		int id = getResources().getIdentifier(name, defType, getPackageName());
		return id != 0 ? id : fallbackResId;
	}

	public int getTabContentWidth() {
		// The width and height are 0 until the tab content has been laid out.
		return findViewById(R.id.tab_content).getWidth();
	}

	public int getTabContentHeight() {
		return findViewById(R.id.tab_content).getHeight();
	}

	/**
	 * True when the permission is not granted yet; it is then asked for.
	 */
	public boolean isPermissionRequiredAndRequestRecordAudio() {
		return isPermissionRequiredAndRequest(Manifest.permission.RECORD_AUDIO, REQUEST_RECORD_AUDIO);
	}

	public boolean isPermissionRequiredAndRequestLocation() {
		return isPermissionRequiredAndRequest(Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_LOCATION);
	}

	private boolean isPermissionRequiredAndRequest(String permission, int requestCode) {
		if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		// The user's answer arrives later in onRequestPermissionsResult under requestCode.
		// Returning true tells the caller the permission isn't granted yet.
		ActivityCompat.requestPermissions(this, new String[] { permission }, requestCode);
		return true;
	}

	/**
	 * How many times the app was started.
	 */
	public int getStartCount() {
		return Utils.getValue(KEY_START_COUNT, 0);
	}

	/**
	 * Counts one more visit and returns the new count.
	 */
	public int updateCounter() {
		int counter = Utils.getValue(KEY_VISIT_COUNTER, 0) + 1;
		Utils.putValue(KEY_VISIT_COUNTER, counter);
		return counter;
	}

	/**
	 * Whether the store says the learning language was bought.
	 */
	public boolean isLicensed() {
		String code = Utils.getLearingLanguageCode();
		// With no learning language chosen, the app is never licensed.
		return code != null && PurchaseStore.isPurchased(Utils.getProductId(code));
	}

	public void showPurchaseDialog(AbstractViewController avc) {
		// The product is taken when the dialog opens, so Buy buys that language even if the pair
		// changes meanwhile.
		final String productId = Utils.getProductId(Utils.getLearingLanguageCode());
		DialogUtils.showAlertMessage(this, getString(R.string.purchase_title),
				getString(R.string.purchase_message, Utils.getLearingLanguageName()),
				new DialogUtils.OnDialogButtonClickListener() {
					public void onClick(Dialog dialog) {
						dialog.dismiss();
						if (PurchaseStore.purchase(FiftyLanguagesActivity.this, productId)) {
							// the screens that ask isLicensed listen to this key
							Utils.putValue(KEY_PURCHASE_CHANGED_TIME, System.currentTimeMillis());
						}
					}
				}, null, getString(R.string.purchase_buy), getString(R.string.purchase_later));
	}
}
