/*
 * Lets the user delete downloaded language zip files, one language at a time or all at once.
 * onCreate reads a JSON list of languages from the launching intent on a background thread and
 * reshapes some display names for their script. listFiles then scans for zip files and fills
 * languages with one row per language that has files. It adds a leading All row when two or more
 * languages do. EfficientAdapter draws languages, and tapping a row asks for confirmation.
 * deleteFiles then removes the matching files in the background and listFiles rebuilds the list.
 * When no language has files, an alert closes the activity.
 */
package com.miletor.sq;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.DialogUtils.OnDialogButtonClickListener;
import com.android.utils.DialogUtils.SpinnerProgressDialog;
import com.android.utils.FileUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.android.utils.lang.ArabicHandler;
import com.android.utils.lang.BanglaHandler;
import com.android.utils.lang.HebrewHandler;
import com.android.utils.lang.HindiHandler;
import com.android.utils.lang.MarathiHandler;
import com.android.utils.lang.TeluguHandler;
import com.android.utils.lang.UrduHandler;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;

public class DeleteZipFiles extends Activity {

	/**
	 * Put in slot 0 of the synthetic All row, the slot where language rows carry the first value
	 * of each JSON entry.
	 */
	public static final String TYPE_ALL = "-100";

	/**
	 * Every language from the intent's JSON, each stored as [first value, display name, code], in
	 * JSON order. listFiles walks this list, so rows on screen follow the same order.
	 */
	private List<String[]> allLanguages;
	/**
	 * Rows currently shown, rebuilt by listFiles. Index 0 holds allFiles only when more than one
	 * language has files, which is why both delete paths test indexClicked == 0 together with
	 * size() > 1.
	 */
	private List<String[]> languages;
	/**
	 * Row for deleting every language. Slot 1 is replaced by the localized R.string.all text in
	 * onCreate. Slot 2, "all", is what getView lowercases for the raw flag lookup and passes to
	 * Utils.getTypeface.
	 */
	private String[] allFiles = { TYPE_ALL, "All", "all" };
	private EfficientAdapter adap;
	/**
	 * Maps a code (slot 2) to its allLanguages entry. If a code appears twice in the JSON, the
	 * later entry wins.
	 */
	private Map<String, String[]> codeToLanguaegMap;

	/**
	 * Row text size in pixels: text_size_5 times the saved font factor, e.g. 30px * 1.2 = 36px.
	 */
	private float size;
	private SharedPreferences sharedPreference;
	private ListView listView;
	private TextView titleTextView;

	private float textSize1;
	private float textSize3;
	private float textSize5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.rd_delete_files);

			sharedPreference = PreferenceManager
					.getDefaultSharedPreferences(this);
			textSize1 = this.getResources().getDimensionPixelSize(
					R.dimen.text_size_1);
			textSize3 = this.getResources().getDimensionPixelSize(
					R.dimen.text_size_3);
			textSize5 = this.getResources().getDimensionPixelSize(
					R.dimen.text_size_5);

			// Defaults to 1, which leaves the dimension sizes unchanged. It scales both the title
			// here and, through size, every row.
			float factorOfLanguage = sharedPreference.getFloat(
					Constants.KEY_FONT_FACTOR_OTHETRS, 1f);

			size = textSize5 * factorOfLanguage;

			listView = (ListView) findViewById(R.id.list_view);

			titleTextView = (TextView) findViewById(R.id.title_text_view);

			titleTextView.setText(getString(R.string.delete_zip_file_title));

			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorOfLanguage * textSize1);

			// Parsing and the file scan run off the UI thread behind a spinner. The adapter is
			// attached to the list only afterwards, in onPostExecute.
			new AsyncTask<String, String, String>() {

				SpinnerProgressDialog spinnerProgressDialog;

				@Override
				protected void onPreExecute() {
					spinnerProgressDialog = DialogUtils
							.getProgressDialog(DeleteZipFiles.this);

					spinnerProgressDialog.show();
				}

				@Override
				protected String doInBackground(String... params) {

					try {
						DeleteZipFiles.this.adap = new EfficientAdapter(
								DeleteZipFiles.this);

						allFiles[1] = getString(R.string.all);

						languages = new Vector<String[]>();
						codeToLanguaegMap = new HashMap<String, String[]>();
						allLanguages = new ArrayList<String[]>();

						// Expects a JSON array of arrays, each holding at least three strings. If
						// the extra is missing or malformed, the exception is logged, listFiles is
						// skipped, and languages stays empty, so onPostExecute shows the no-files
						// alert.
						String jsonString = getIntent().getStringExtra(Constants.KEY_LANG_INFO);

						JSONArray jsonArray = new JSONArray(jsonString);
						JSONArray oneLanguageJsonArray = null;
						String[] oneLanguageList = null;
						int length = jsonArray.length();

						for (int len = 0; len < length; len++) {
							oneLanguageJsonArray = jsonArray.getJSONArray(len);
							oneLanguageList = new String[3];

							oneLanguageList[0] = oneLanguageJsonArray.getString(0); 
							oneLanguageList[1] = oneLanguageJsonArray.getString(1); 
							oneLanguageList[2] = oneLanguageJsonArray.getString(2); 

							// Names in these scripts pass through the matching handler before
							// display. The code in slot 2 is left untouched, so lookups by code
							// still work.
							if ("AR".equals(oneLanguageList[2])) {
								oneLanguageList[1] = ArabicHandler
										.formatArabic(oneLanguageList[1]);
							} else if ("UR".equals(oneLanguageList[2])) {
								oneLanguageList[1] = UrduHandler
										.formatUrdu(oneLanguageList[1]);
							} else if ("HE".equals(oneLanguageList[2])) {
								oneLanguageList[1] = HebrewHandler
										.formatHebrew(oneLanguageList[1]);
							} else if ("HI".equals(oneLanguageList[2])) {
								oneLanguageList[1] = HindiHandler
										.formatHindi(oneLanguageList[1]);
							} else if ("BN".equals(oneLanguageList[2])) {
								oneLanguageList[1] = BanglaHandler
										.formatBangla(oneLanguageList[1]);
							} else if ("MR".equals(oneLanguageList[2])) {
								oneLanguageList[1] = MarathiHandler
										.formatMarathi(oneLanguageList[1]);
							} else if ("TE".equals(oneLanguageList[2])) {
								oneLanguageList[1] = TeluguHandler
										.format(oneLanguageList[1]);
							}

							allLanguages.add(oneLanguageList);
						}

						// Must be filled before listFiles, which turns found codes back into full
						// rows through this map.
						for (int len = 0; len < allLanguages.size(); len++) {
							codeToLanguaegMap.put(allLanguages.get(len)[2],
									allLanguages.get(len));
						}

						listFiles();
					} catch (Exception e) {
						Log.i("DREG", "INFO:" + Utils.getException(e));
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						spinnerProgressDialog.dismiss();

						if (languages.size() == 0) {
							showNoMP3FilesInSDCardAlert();

						} else {
							listView.setAdapter(adap);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from each row's click listener with that row's adapter position.
	 */
	protected void onListItemClick(final int indexClicked) {

		buildAlertMessageDelete(indexClicked);

	}

	/**
	 * Deletes in the background. The All row removes every language-dependent zip; any other row
	 * removes only files matching its code, e.g. a row with code "FR" passes "FR" to
	 * Utils.isLanguageDependingZipFile.
	 */
	private void deleteFiles(final int indexClicked) {

		try {
			new AsyncTask<String, String, String>() {

				SpinnerProgressDialog spinnerProgressDialog;

				@Override
				protected void onPreExecute() {

					try {
						spinnerProgressDialog = DialogUtils
								.getProgressDialog(DeleteZipFiles.this);
						spinnerProgressDialog.setTitle(StringUtils
								.getStringDeleting());
						spinnerProgressDialog.setMessage(StringUtils
								.getStringTakeTime());

						spinnerProgressDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected String doInBackground(String... params) {
					try {
						if (indexClicked == 0 && languages.size() > 1) {
							FileUtils
									.deleteFiles(new FilenameFilter() {

										@Override
										public boolean accept(File dir,
												String name) {
											return Utils
													.isLanguageDependingZipFile(name);
										}
									});
						} else {
							// Read into a final local so the anonymous filter below can use it.
							final String code = languages.get(indexClicked)[2];

							FileUtils
									.deleteFiles(new FilenameFilter() {

										@Override
										public boolean accept(File dir,
												String name) {
											return Utils
													.isLanguageDependingZipFile(
															name, code);
										}
									});
						}

					} catch (Exception ioe) {
						ioe.printStackTrace();
					}
					return null;
				}

				protected void onPostExecute(String result) {
					try {
						// Rebuilds languages on the UI thread, right before the adapter is
						// notified.
						listFiles(); // Reload files
						adap.notifyDataSetChanged();
						spinnerProgressDialog.dismiss();

						// If the last files are gone, this alert closes the activity.
						if (languages.size() == 0) {
							showNoMP3FilesInSDCardAlert();
						}
					} catch (Exception e) {
						e.printStackTrace();

					}
				}
			}.execute();

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Builds the confirmation text. The All row gets the delete-all message; other rows get their
	 * display name formatted into the per-language message, except code "BN", which uses the plain
	 * word Bengali. OK deletes and cancel only dismisses.
	 */
	private void buildAlertMessageDelete(final int indexClicked) {

		String messageToDisplay;

		if (indexClicked == 0 && languages.size() > 1) {

			messageToDisplay = getString(R.string.message_delete_all_zio_confirmation);
		}else if("BN".equals(languages.get(indexClicked)[2])){
			messageToDisplay = String.format(
					getString(R.string.message_delete_zip_confirmation),
					"Bengali");
		} else {
			messageToDisplay = String.format(
					getString(R.string.message_delete_zip_confirmation),
					languages.get(indexClicked)[1]);
		}

		DialogUtils.showAlertMessage(this, messageToDisplay,
				new OnDialogButtonClickListener() {

					@Override
					public void onClick(Dialog dailog) {

						dailog.dismiss();

						deleteFiles(indexClicked);

					}
				}, new OnDialogButtonClickListener() {

					@Override
					public void onClick(Dialog dailog) {

						dailog.dismiss();
					}
				});
	}

	/**
	 * Same confirmation for the first index in indexList, except that cancelling also finishes the
	 * activity.
	 */
	private void buildAlertMessageDeleteMonoLangual(
			final List<Integer> indexList) {

		String messageToDisplay;

		if("BN".equals(languages.get(indexList.get(0))[2])){
			messageToDisplay = StringUtils.getStringDeleteConfirmation("Bengali");
		}else{
			messageToDisplay = StringUtils
					.getStringDeleteConfirmation(languages.get(indexList.get(0))[1]);
		}
		DialogUtils.showAlertMessage(this, messageToDisplay,
				new OnDialogButtonClickListener() {

					@Override
					public void onClick(Dialog dailog) {

						dailog.dismiss();

						deleteFiles(indexList.get(0));

					}
				}, new OnDialogButtonClickListener() {

					@Override
					public void onClick(Dialog dailog) {

						dailog.dismiss();
						finish();
					}
				});
	}

	/**
	 * One directory listing is taken. Then, for each language in allLanguages order, the first
	 * matching file adds its code and the break stops the search, so a language with ten zips
	 * still yields one row.
	 */
	private void listFiles() {
		try {

			List<String> tempLanguages = new ArrayList<String>();

			String[] fileList = FileUtils
					.getFileList(new FilenameFilter() {

						@Override
						public boolean accept(File dir, String name) {
							return Utils.isLanguageDependingZipFile(name);
						}
					});

			// A null listing leaves tempLanguages empty, so languages is cleared and callers show
			// the no-files alert.
			if (fileList != null) {
				int fileLength = fileList.length;

				int languageListLength = allLanguages.size();

				String langaugeCode = null;

				for (int languageListIterator = 0; languageListIterator < languageListLength; languageListIterator++) {
					langaugeCode = allLanguages.get(languageListIterator)[2];

					for (int fileListIterator = 0; fileListIterator < fileLength; fileListIterator++) {
						if (Utils.isLanguageDependingZipFile(
								fileList[fileListIterator], langaugeCode)) {
							tempLanguages.add(langaugeCode);
							break;
						}
					}

				}
			}

			languages.clear();

			// E.g. two languages with files give three rows with All at index 0; a single language
			// gives one row and no All row.
			if (tempLanguages.size() > 1) {
				languages.add(allFiles);
			}

			if (tempLanguages.size() > 0) {
				for (int index = 0; index < tempLanguages.size(); index++) {
					languages.add(codeToLanguaegMap.get(tempLanguages
							.get(index)));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the activity's languages list on every call and keeps no copy, so notifyDataSetChanged
	 * after listFiles is enough to refresh the list.
	 */
	public class EfficientAdapter extends BaseAdapter implements Filterable {
		private LayoutInflater mInflater;

		private Context context;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		/**
		 * The number of items in the list is the number of languages that
		 * have zip files.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return (DeleteZipFiles.this.languages == null) ? 0
					: DeleteZipFiles.this.languages.size();
		}

		/**
		 * Returns the display name of the language at the given position.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return (DeleteZipFiles.this.languages == null) ? null
					: DeleteZipFiles.this.languages.get(position)[1];
		}

		/**
		 * Items have no distinct ids; always returns 0.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no
			// need
			// to reinflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.rd_rect_imaged_list_content, null);

				// Creates a ViewHolder and store references to the children
				// views
				// We want to keep track of.
				holder = new ViewHolder();
				holder.clickableView = convertView
						.findViewById(R.id.clickable_view);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.flag_image);
				holder.languageName = (TextView) convertView
						.findViewById(R.id.language_label);

				convertView.setClickable(true);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}

			// Slot 2 names a raw resource in this class's package, e.g. "FR" looks up "fr". When
			// none exists, getIdentifier returns 0 and no bitmap is set.
			String code = DeleteZipFiles.this.languages.get(position)[2];

			code = code.toLowerCase(); // code is used to look up the raw
			// resource by name, so it is converted to
			// lowercase

			int flagDrawableId = context.getResources().getIdentifier(code,
					"raw", getClass().getPackage().getName());

			if (flagDrawableId != 0) {
				holder.imageView.setImageBitmap(BitmapFactory.decodeResource(
						context.getResources(), flagDrawableId));
			}

			holder.languageName.setTypeface(Utils.getTypeface(this.context,
					DeleteZipFiles.this.languages.get(position)[2]));

			holder.languageName
					.setText(DeleteZipFiles.this.languages.get(position)[1]);

			// A new listener is made on each bind so it captures this row's position. It is set on
			// both the row and its inner clickable view, so a tap on either starts the
			// confirmation.
			OnClickListener clickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					DeleteZipFiles.this.onListItemClick(position);
				}
			};
			convertView.setOnClickListener(clickListener);
			holder.clickableView.setOnClickListener(clickListener);

			holder.languageName
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

			return convertView;
		}

		class ViewHolder {
			TextView languageName;
			ImageView imageView;
			View clickableView;
		}

		@Override
		public Filter getFilter() {
			return null;
		}
	}

	/**
	 * Attaches a fresh adapter, which rebinds every visible row; the languages list itself is
	 * kept.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			adap = new EfficientAdapter(this);

			listView.setAdapter(adap);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The only button dismisses the alert and finishes the activity, so the screen closes once no
	 * files remain.
	 */
	private void showNoMP3FilesInSDCardAlert() {

		DialogUtils.showAlertMessage(this,
				getString(R.string.no_lesson_files_in_sd_card),
				new OnDialogButtonClickListener() {

					@Override
					public void onClick(Dialog dailog) {

						dailog.dismiss();
						finish();
					}
				});
	}

}
