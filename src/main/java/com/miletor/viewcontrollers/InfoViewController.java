/*
 * Shows a settings and information menu as a list of icon-and-label rows, and routes each tap by
 * the row's drawable id. A tap either pushes another view controller, opens a browser or activity
 * intent, or loads language info in the background before opening a file-deletion screen. The
 * constructor computes text sizes, binds the adapter and fills the shared items vector through
 * loadListData. The adapter reads that vector and the size field on every bind. A preference
 * change either rebuilds the rows (language keys) or rescales the text (font factor key).
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.sq.DeleteAudioFiles;
import com.miletor.sq.DeleteZipFiles;
import com.miletor.sq.R;
import com.miletor.sq.VolumePreferencesActivity2;

import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

public class InfoViewController extends AbstractViewController
{

	private View rootView;
	private TextView titleTextView;
	private ListView listView;

	/**
	 * Rows backing the adapter, cleared and refilled in place by loadListData so the bound adapter
	 * instance can stay the same.
	 */
	private Vector<ListItem> items = new Vector<ListItem>();
	private EfficientAdapter adap;
	/**
	 * Taken from the latest grammar lookup; the grammar row's click handler builds its browser URI
	 * from this value.
	 */
	private String grammarUrl;
	private String grammarTitle;
	private boolean isGrammarShowing;
	private boolean isPronunciataionShowing;
	private float textSize3;
	private float textSize5;
	/**
	 * Pixel text size applied to every row label in getView; recomputed whenever the font factor
	 * preference changes.
	 */
	private float size;

	public InfoViewController(AbstractTabRootManager tabRootManager)
	{
		super(tabRootManager, R.layout.rd_info);

		try
		{
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();

			float factor = getActivity().getOtherTextFontSizeFactor();

			// For example, textSize5 of 20px with factor 1.5 gives 30px row labels.
			size = textSize5 * factor;

			rootView = getView();

			listView = (ListView) rootView.findViewById(R.id.list_view);
			titleTextView = (TextView) rootView.findViewById(R.id.title_text_view);

			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * textSize3);
			// The adapter is assigned before loadListData runs, because that method ends by
			// calling notifyDataSetChanged on it.
			listView.setAdapter(adap = new EfficientAdapter(getActivity()));

			loadListData();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * A fresh adapter makes the list inflate all rows again, while the items vector and size are
	 * kept.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		try
		{

			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		try
		{

			// Either language code decides which optional rows exist, so the whole list is
			// rebuilt.
			if (Constants.KEY_USERS_SELECTED_LANGUAGE_CODE.equals(key) || Constants.KEY_LEARNING_LANGUAGE_CODE.equals(key))
			{
				loadListData();
			}
			else if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key))
			{
				// Both sizes are derived from the base sizes stored at construction, so repeated
				// factor changes replace the scaling rather than compounding it.
				float factor = getActivity().getOtherTextFontSizeFactor();

				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
				size = textSize5 * factor;

				adap.notifyDataSetChanged();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void loadListData()
	{
		try
		{
			// Cleared first so that repeated loads don't append duplicate rows.
			items.clear();
			String userLanguageCode = Utils.getUserNativeLanguageCode();
			String learningLaguageCode = Utils.getLearingLanguageCode();
			isGrammarShowing = false;
			isPronunciataionShowing = false;
			// If either language code is missing, neither optional row is considered and only the
			// nine fixed rows appear.
			if (userLanguageCode != null && learningLaguageCode != null)
			{
				Map<String, String> grammarData = getActivity().getDatabaseAccessor().getGrammarData(learningLaguageCode, userLanguageCode);
				grammarTitle = grammarData.get(Constants.KEY_GRAMMAR_TITLE);
				grammarUrl = grammarData.get(Constants.KEY_GRAMMAR_URL);

				// The grammar row needs both a title and a URL for this language pair.
				if (grammarTitle != null && grammarUrl != null)
				{
					items.add(new ListItem(R.drawable.grammar, grammarData.get(Constants.KEY_GRAMMAR_TITLE)));
					isGrammarShowing = true;

				}
				// Pronunciation entry only when an asset page exists for the learning language
				String[] fileNames = getActivity().getResources().getAssets().list("pronunciataion");
				// For example, a learning language code "de" shows the row only if "de.htm" is
				// listed in that asset folder.
				if (Arrays.asList(fileNames).contains(learningLaguageCode + ".htm"))
				{
					items.add(new ListItem(R.drawable.pronunciation, getString(R.string.pronunciation)));
					isPronunciataionShowing = true;
				}
			}

			// The fixed rows always follow any optional rows, in this order.
			items.add(new ListItem(R.drawable.mp3, getString(R.string.delete_file_menu_title)));
			items.add(new ListItem(R.drawable.zip, getString(R.string.delete_zip_file_menu_title)));
			items.add(new ListItem(R.drawable.loudness, getString(R.string.volume_setting_menu_title)));
			items.add(new ListItem(R.drawable.transliteration, getString(R.string.transliteration_setting_menu_title)));
			items.add(new ListItem(R.drawable.text_size, getString(R.string.text_size_settings)));
			items.add(new ListItem(R.drawable.help, getString(R.string.help)));
			items.add(new ListItem(R.drawable.book, getString(R.string.buy_book)));
			items.add(new ListItem(R.drawable.imprint, getString(R.string.impressum)));
			items.add(new ListItem(R.drawable.disclaimer, getString(R.string.disclaimer)));
			adap.notifyDataSetChanged();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Routes by imageId rather than position, because the optional grammar and pronunciation rows
	 * shift the positions of the rows after them; an id with no case does nothing.
	 */
	protected void onListItemClick(int position, int imageId)
	{
		switch (imageId)
		{
			case R.drawable.imprint:
			{
				try
				{
					Bundle bundle = new Bundle();
					// The imprint row passes web view type 1; the pronunciation row passes 2, and
					// the help row passes 3 together with a target URL and title.
					bundle.putInt("WEB_VIEW_TYPE", 1);
					pushViewController(new ShowWebViewController(getTabRootManager(), bundle));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			}

			case R.drawable.text_size:
			{
				try
				{
					pushViewController(new TextSizeSettingsViewController(getTabRootManager()));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			}

			case R.drawable.transliteration:
			{
				try
				{
					pushViewController(new TransliterationSettingsViewController(getTabRootManager()));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			}

			case R.drawable.grammar:
			{
				try
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + grammarUrl));
					getActivity().startActivity(intent);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			}
			case R.drawable.pronunciation:
			{
				try
				{
					Bundle bundle = new Bundle();
					bundle.putInt("WEB_VIEW_TYPE", 2);
					pushViewController(new ShowWebViewController(getTabRootManager(), bundle));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			}
			case R.drawable.disclaimer:
			{
				try
				{
					Uri uri = Uri.parse(Constants.DISCLAIMER_URL);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					getActivity().startActivity(it);

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;

			}
			case R.drawable.mp3:
			{
				try
				{
					showDeleteFileOption(false);

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			}
			case R.drawable.zip:
			{
				try
				{
					showDeleteFileOption(true);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			}
			case R.drawable.help:
			{
				try
				{
					Bundle bundle = new Bundle();
					bundle.putInt("WEB_VIEW_TYPE", 3);
					bundle.putString("KEY_TARGET_URL", Utils.getHelpURL());
					bundle.putString("KEY_TITLE ", getString(R.string.help));
					pushViewController(new ShowWebViewController(getTabRootManager(), bundle));

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			}
			case R.drawable.loudness:
			{
				try
				{
					Intent volumeSettingsIntent = new Intent(getActivity(), VolumePreferencesActivity2.class);
					getActivity().startActivity(volumeSettingsIntent);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				break;
			}
			case R.drawable.book:
			{

				try
				{
					Uri uri = Uri.parse(Constants.BUY_BOOK_URL);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);

					getActivity().startActivity(it);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;

			}
		}
	}

	/**
	 * Shows a spinner, reads the language info off the main thread, then opens DeleteZipFiles or
	 * DeleteAudioFiles with that info as an extra.
	 */
	private void showDeleteFileOption(final boolean isZipFileDeleteRequest)
	{
		AsyncTask<String, String, String> loadingTask = new AsyncTask<String, String, String>()
		{

			private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

			private String fileInfo;

			@Override
			protected void onPreExecute()
			{
				spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
				spinnerProgressDialog.show();
			}

			@Override
			protected String doInBackground(final String... params)
			{
				try
				{
					// If the lookup throws, fileInfo stays null and onPostExecute still starts the
					// activity with a null extra.
					fileInfo = getActivity().getDatabaseAccessor().getLanguageInfo();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(final String result)
			{
				try
				{
					Class<?> className = isZipFileDeleteRequest ? DeleteZipFiles.class : DeleteAudioFiles.class;

					Intent intent = new Intent(getActivity(), className);
					intent.putExtra(Constants.KEY_LANG_INFO, fileInfo);
					getActivity().startActivity(intent);

					spinnerProgressDialog.dismiss();

				}
				catch (Exception e)
				{
					DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
				}

			}

		};
		loadingTask.execute();

	}

	/**
	 * Binds each row from the outer items vector and size field, and sends taps on the row's
	 * clickable view back to onListItemClick.
	 */
	public class EfficientAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		private Context context;

		public EfficientAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Inflates and caches child views only for new rows; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.rd_listview_content, null);

				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
				holder.listLable = (TextView) convertView.findViewById(R.id.list_label);
				holder.clickableView = convertView.findViewById(R.id.clickable_view);
				convertView.setTag(holder);
			}
			else
			{

				holder = (ViewHolder) convertView.getTag();
			}

			// The row bitmap is decoded from the drawable resource on every bind.
			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), items.get(position).imageId));
			holder.listLable.setText(items.get(position).lable);

			// A new listener is made on every bind, so a recycled row reports its current position
			// and image id.
			View.OnClickListener clickListiner = new View.OnClickListener()
			{
				public void onClick(View v)
				{
					onListItemClick(position, items.get(position).imageId);
				}
			};

			holder.clickableView.setOnClickListener(clickListiner);

			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

			// Clears any row-level listener so that only clickableView handles taps.
			convertView.setOnClickListener(null);

			return convertView;
		}

		class ViewHolder
		{
			ImageView imageView;
			TextView listLable;
			View clickableView;

		}

		public int getCount()
		{
			return items != null ? items.size() : 0;

		}

		public Object getItem(int position)
		{
			return items != null ? items.get(position).lable : null;

		}

		public long getItemId(int position)
		{
			// Every row reports id 0; no caller here relies on the ids.
			return 0;
		}
	}

	/**
	 * One menu row: the drawable id doubles as the row's action key in onListItemClick.
	 */
	class ListItem
	{
		int imageId;
		String lable;

		public ListItem(int imageId, String lable)
		{
			super();
			this.imageId = imageId;
			this.lable = lable;
		}
	}
}
