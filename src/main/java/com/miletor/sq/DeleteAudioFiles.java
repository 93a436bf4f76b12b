/*
 * Screen that lists the languages whose audio folders exist on storage and deletes one language's
 * folder or all of them. onCreate parses the language table from the intent extra on a background
 * task, building allLanguages and a code-to-row map, and listFiles then keeps only the codes
 * FileUtils reports as folders. Tapping a row opens a confirmation, and confirming starts
 * deleteFiles, which clears the stored download flags, removes the folders, rescans and refreshes
 * the adapter. The adapter, both tasks and the dialogs all share the languages list, where index 0
 * is the "All" row whenever it holds more than one folder.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;

public class DeleteAudioFiles extends Activity {

	/**
	 * Binds each entry of the outer languages list to a row, using row[1] as the display name and
	 * row[2] as the language code.
	 */
	public class EfficientAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			// Returns 0 until the background task in onCreate has created the list.
			return languages != null ? languages.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return languages != null ? languages.get(position)[1] : null;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are unused, so every row reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A recycled row keeps its child views in its tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_rect_imaged_list_content, null);

				// Creates a ViewHolder and stores references to the child
				// views
				holder = new ViewHolder();
				holder.clickableView = convertView.findViewById(R.id.clickable_view);
				holder.imageView = (ImageView) convertView.findViewById(R.id.flag_image);
				holder.languageName = (TextView) convertView.findViewById(R.id.language_label);

				convertView.setClickable(true);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}
			// The flag is a raw resource named after the lowercased code, e.g. "HI" looks up raw
			// "hi" and the All row looks up "all". When getIdentifier finds nothing it returns 0,
			// and the image view is then left unchanged.
			String flagName = languages.get(position)[2].toLowerCase();
			int resId = context.getResources().getIdentifier(flagName, "raw", getClass().getPackage().getName());
			if (resId != 0) {
				holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
			}

			// The typeface is picked per language code so that each script can render.
			holder.languageName.setTypeface(Utils.getTypeface(context, languages.get(position)[2]));
			holder.languageName.setText((languages.get(position)[1]));

			// A new listener is created on every bind so that it captures this position, and it is
			// set on both the row and its inner clickable view.
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onListItemClick(position);
				}
			};
			convertView.setOnClickListener(listener);
			holder.clickableView.setOnClickListener(listener);

			// size is the base list text size scaled by the saved font factor in onCreate.
			holder.languageName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			TextView languageName;
			View clickableView;
		}

	}

	private EfficientAdapter adap;
	/**
	 * Shown rows: the allFiles row first when more than one folder exists, then one row per
	 * existing folder.
	 */
	private List<String[]> languages;
	/**
	 * Lookup from language code (row[2]) to its full row; a duplicate code keeps the last row
	 * parsed.
	 */
	private Map<String, String[]> codeToLanguaegMap;
	/**
	 * Every language from the intent extra, whether or not its folder exists.
	 */
	private List<String[]> allLanguages;
	public static final String TYPE_ALL = "-100";

	/**
	 * Row for the "All" entry; doInBackground replaces its name with the localized string.
	 */
	private String[] allFiles = new String[] { TYPE_ALL, "All", "all" };
	private SharedPreferences sharedPreference;
	private TextView titleTextView;
	private float size;
	private float textSize5;
	private float textSize3;
	private ListView listView;
	private float textSize1;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.rd_delete_files);

		sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
		textSize1 = getResources().getDimensionPixelSize(R.dimen.text_size_1);
		textSize3 = getResources().getDimensionPixelSize(R.dimen.text_size_3);
		textSize5 = getResources().getDimensionPixelSize(R.dimen.text_size_5);
		// Scale factor for the text size, 1 by default, e.g. a 30 px text_size_5 with factor 1.2
		// gives 36 px.
		float sizeFontFactor = sharedPreference.getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 1f);
		this.size = textSize5 * sizeFontFactor;

		listView = (ListView) this.findViewById(R.id.list_view);

		titleTextView = (TextView) findViewById(R.id.title_text_view);
		titleTextView.setText(getString(R.string.delete_file_title));
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeFontFactor * textSize1);
			new AsyncTask<String, String, String>() {

			private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

			@Override
			protected void onPreExecute() {
				spinnerProgressDialog = DialogUtils.getProgressDialog(DeleteAudioFiles.this);
				spinnerProgressDialog.show();
			};

			@Override
			protected String doInBackground(String... strings) {
				try {
					// The adapter can be created before the lists because getCount and getItem
					// tolerate a null languages.
					adap = new EfficientAdapter(DeleteAudioFiles.this);

					allFiles[1] = getString(R.string.all);
					languages = new Vector<String[]>();
					codeToLanguaegMap = new HashMap<String, String[]>();
					allLanguages = new ArrayList<String[]>();
					
					// Expects a JSON array of three-string arrays [x, display name, code]. A
					// missing extra or malformed entry throws into the catch below before
					// listFiles runs, so languages stays empty and onPostExecute shows the
					// no-files alert.
					String langInfo = getIntent().getStringExtra(Constants.KEY_LANG_INFO);
					JSONArray json = new JSONArray(langInfo);
					int length = json.length();
					for(int i = 0; i < length; i++){
						JSONArray lang = json.getJSONArray(i);
						String[] row = new String[3];
						row[0] = lang.getString(0);
						row[1] = lang.getString(1);
						row[2] = lang.getString(2);
						// Only the display name is reshaped for these scripts. The code in row[2]
						// stays raw because it serves as the map key and the folder name.
						if("AR".equals(row[2])){
							row[1] = ArabicHandler.formatArabic(row[1]);
						}else if("UR".equals(row[2])){
							row[1] = UrduHandler.formatUrdu(row[1]);
						}else if("HE".equals(row[2])){
							row[1] = HebrewHandler.formatHebrew(row[1]);
						}else if("HI".equals(row[2])){
							row[1] = HindiHandler.formatHindi(row[1]);
						}else if("BN".equals(row[2])){
							row[1] = BanglaHandler.formatBangla(row[1]);
						}else if("MR".equals(row[2])){
							row[1] = MarathiHandler.formatMarathi(row[1]);
						}else if("TE".equals(row[2])){
							row[1] = TeluguHandler.format(row[1]);
						}
						allLanguages.add(row);
					}
					for (int i = 0; i < allLanguages.size(); i++) {
						codeToLanguaegMap.put(allLanguages.get(i)[2], allLanguages.get(i));
					}
				// Fills languages here, on the worker thread, before the adapter is attached in
				// onPostExecute.
				listFiles();
				} catch (Exception e) {
					Log.i("DREG","INFO:"+ Utils.getException(e));
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String s) {
				try {
					spinnerProgressDialog.dismiss();
					// With no language folders on storage, the screen shows an alert whose button
					// closes the activity.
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
	 * A tap only asks for confirmation, and deletion starts from the dialog's confirm button.
	 */
	protected void onListItemClick(int position) {
		buildAlertMessageDelete(position);

	}

	/**
	 * Runs the deletion for one row, where position indexes languages as shown when the dialog was
	 * opened.
	 */
	private void deleteFiles(final int position) {
		try {
		AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {

			private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

			@Override
			protected void onPreExecute() {
					try {
				spinnerProgressDialog = DialogUtils.getProgressDialog(DeleteAudioFiles.this);
				spinnerProgressDialog.setTitle(StringUtils.getStringDeleting());
				spinnerProgressDialog.setMessage(StringUtils.getStringTakeTime());
				spinnerProgressDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
			};

			@Override
			protected String doInBackground(String... params) {
					try {
						SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(DeleteAudioFiles.this);
					// languages has more than one entry only when listFiles added the All row, so
					// position 0 then means delete everything.
					if ((position == 0) && languages.size() > 1) {
							List<String> list = new ArrayList<String>();
							// All clears the flags for every known language, including those
							// without a folder, then deletes the folders in one call.
							for (int i = 0,size = allLanguages.size(); i < size; i++) {
							String languageCoe = allLanguages.get(i)[2];
							list.add(languageCoe);
							Utils.markLessonsNotInSDCard(sharedPreference, languageCoe);
							Utils.markVocabularyAudioNotInSDCard(sharedPreference, languageCoe);
								// commit writes synchronously, which is acceptable on this worker
								// thread.
								sharedPreference.edit().putBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + languageCoe, false).commit();
						}
							FileUtils.deleteLanguageFolders(list);
						} else {
							// For a single row, only that code's flags and folder are touched.
							String languageCoe = languages.get(position)[2];
							Utils.markLessonsNotInSDCard(sharedPreference, languageCoe);
							Utils.markVocabularyAudioNotInSDCard(sharedPreference, languageCoe);
							sharedPreference.edit().putBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + languageCoe, false).commit();
							FileUtils.deleteFolder(languageCoe);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

			@Override
			protected void onPostExecute(String s) {
					try {
						// Rescanning rebuilds languages on the UI thread, right before the adapter
						// is notified. The All row disappears once at most one folder is left.
						listFiles();
						adap.notifyDataSetChanged();
							spinnerProgressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			};

		asyncTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void buildAlertMessageDelete(final int p) {
		// The message is the delete-all text for the All row, the literal "Bengali" for code BN
		// instead of its reshaped name, or else the row's display name formatted into the zip
		// message.
		DialogUtils.showAlertMessage(this, (p == 0) && languages.size() > 1 ? getString(R.string.message_delete_all_zio_confirmation)
				: "BN".equals(languages.get(p)[2]) ? String.format(getString(R.string.message_delete_zip_confirmation), "Bengali") : String.format(getString(R.string.message_delete_zip_confirmation),
						languages.get(p)[1]), new DialogUtils.OnDialogButtonClickListener() {
			@Override
			public void onClick(Dialog dialog) {
				dialog.dismiss();
				deleteFiles(p);
			}
		}, new DialogUtils.OnDialogButtonClickListener() {
			@Override
			public void onClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Confirms deleting the language at the first index of list; cancelling here closes the
	 * activity instead of only the dialog.
	 */
	private void buildAlertMessageDeleteMonoLangual(final List<Integer> list) {
		DialogUtils.showAlertMessage(this, "BN".equals(languages.get(list.get(0))[2]) ? StringUtils.getStringDeleteConfirmation("Bengali") : StringUtils
				.getStringDeleteConfirmation(languages.get(list.get(0))[1]), new DialogUtils.OnDialogButtonClickListener() {
			@Override
			public void onClick(Dialog dialog) {
				dialog.dismiss();
				deleteFiles(list.get(0));
			}
		}, new DialogUtils.OnDialogButtonClickListener() {
			@Override
			public void onClick(Dialog dialog) {
				dialog.dismiss();
				finish();
			}
		});
	}

	/**
	 * Rebuilds languages from storage, e.g. folders for AR and HI give [All, AR row, HI row],
	 * while only AR gives [AR row].
	 */
	private void listFiles() {
		try {
			List<String> list = new ArrayList<String>();
			int size = allLanguages.size();
			for (int i = 0; i < size; i++) {
			list.add(allLanguages.get(i)[2]);
		}
			// The codes of every known language are passed, and the returned codes are mapped back
			// to rows below in the returned order.
			List<String> listLanguageFolders = FileUtils.listLanguageFolders(list);
		// Cleared in place so the adapter keeps reading the same list object after a rescan.
		languages.clear();

			if (listLanguageFolders.size() > 1) {
			languages.add(allFiles);
		}
			if (listLanguageFolders.size() > 0) {
				for (int i = 0; i < listLanguageFolders.size(); i++) {
					// Each returned folder code is mapped back to its full row. The row is looked
					// up by the code stored in row[2].
					languages.add(codeToLanguaegMap.get(listLanguageFolders.get(i)));
			}
		}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A fresh adapter is attached after a configuration change so that rows are inflated again,
	 * while languages itself stays unchanged.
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
	 * Shown when no language folder exists; its single button dismisses the dialog and finishes
	 * the activity.
	 */
	private void showNoMP3FilesInSDCardAlert() {

		DialogUtils.showAlertMessage(this, getString(R.string.no_lesson_files_in_sd_card), new DialogUtils.OnDialogButtonClickListener() {
			@Override
			public void onClick(Dialog dialog) {
				dialog.dismiss();
				finish();
			}
		});
	}
}
