/*
 * Shows the first language-quiz menu as five fixed rows. Row 0 opens the learn-about-the-world
 * menu, either directly or, when the device is offline, from the offline alert. Rows 1 to 4 store
 * their index in the caller's bundle and push the second quiz menu with that same bundle. Only a
 * font factor preference change is handled, and it rescales the title and row labels.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.sq.R;

import java.util.Vector;

public class LanguageQuizMenu1ViewController extends AbstractViewController
{
	private View rootView;
	private TextView titleTextView;
	private ListView listView;
	private Vector<ListItem> items = new Vector<ListItem>();
	private EfficientAdapter adap;
	/**
	 * The caller's bundle, written to and passed on to each pushed controller, so keys set here
	 * stay visible to later screens.
	 */
	private Bundle args;
	private float textSize3;
	private float textSize5;
	private float size;

	public LanguageQuizMenu1ViewController(AbstractTabRootManager tabRootManager, Bundle bundle)
	{
		super(tabRootManager, R.layout.rd_lan_quiz_menu1);
		try
		{
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();

			float factor = getActivity().getOtherTextFontSizeFactor();

			size = textSize5 * factor;

			args = bundle;
			rootView = getView();
			listView = (ListView) rootView.findViewById(R.id.list_view);
			titleTextView = (TextView) rootView.findViewById(R.id.title_text_view);

			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * textSize3);
			// Row order matters: onListItemClick treats position 0 as the world menu and positions
			// 1 to 4 as quiz indices 0 to 3.
			items.add(new ListItem(R.drawable.learn_about_world, StringUtils.getStringLearnAboutWorld()));
			items.add(new ListItem(R.drawable.find_flag, StringUtils.getStringFindFlag()));
			items.add(new ListItem(R.drawable.find_country, StringUtils.getStringFindCountry()));
			items.add(new ListItem(R.drawable.find_capital, StringUtils.getStringFindCapital()));
			items.add(new ListItem(R.drawable.find_language, StringUtils.getStringFindLanguage()));
			listView.setAdapter(adap = new EfficientAdapter(getActivity()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	protected void onListItemClick(int position)
	{
		if (position == 0)
		{
			// Online devices go straight to the world menu; offline ones first see an alert.
			if (Utils.isDeviceOnline(getActivity()))
			{
				showLearnAboutTheWorldMenu();
			}
			else
			{
				showOfflineAlert();
			}
		}
		else

		{
			// Quiz entries follow the first row, so their index is shifted by one
			args.putInt(Constants.KEY_LAN_QUIZ_MENU1_SELECTED_INDEX, position - 1);
			// For example, tapping the capital row (position 3) stores index 2 before pushing the
			// next menu.
			pushViewController(new LanguageQuizMenu2ViewController(getTabRootManager(), args));
		}
	}

	private void showLearnAboutTheWorldMenu()
	{
		// Marks the pushed menu as the learn dispatch type, in the same shared bundle.
		args.putInt(LearnAboutTheWorldMenuViewController.KEY_CONTINENT_DISPATCH_TYPE, LearnAboutTheWorldMenuViewController.DISPATCH_TYPE_LEARN);
		pushViewController(new LearnAboutTheWorldMenuViewController(getTabRootManager(), args));
	}

	private void openWirelessSettings()
	{

		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		getActivity().startActivity(intent);

	}

	private void showOfflineAlert()
	{
		// The first listener dismisses the alert and opens the wireless settings; the second
		// dismisses it and opens the world menu anyway.
		DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringGoOnlineForAllFeatures(), new DialogUtils.OnDialogButtonClickListener()
		{
			@Override
			public void onClick(Dialog dialog)
			{
				dialog.dismiss();
				openWirelessSettings();
			}
		}, new DialogUtils.OnDialogButtonClickListener()
		{
			@Override
			public void onClick(Dialog dialog)
			{
				dialog.dismiss();
				showLearnAboutTheWorldMenu();
			}
		});
	}

	/**
	 * A fresh adapter makes the list inflate all rows again; the items vector is kept.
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

	/**
	 * Binds the five fixed rows; it declares Filterable, but getFilter returns null.
	 */
	public class EfficientAdapter extends BaseAdapter implements Filterable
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

			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), items.get(position).imageId));
			holder.listLable.setText(items.get(position).lable);

			// A new listener is made on every bind, so a recycled row reports the position it now
			// shows.
			View.OnClickListener clickListiner = new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					onListItemClick(position);
				} 
			}; 

			holder.clickableView.setOnClickListener(clickListiner);
			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

			// Clears any row-level listener so that only clickableView responds to taps.
			convertView.setOnClickListener(null);

			return convertView;
		}

		public Filter getFilter()
		{
			return null;
		}



		public int getCount()
		{
			return items != null ? items.size() : 0;
		}

		public Object getItem(int position)
		{
			return items != null ? items.get(position).lable : null;

		}

		/**
		 * Every row reports id 0.
		 */
		public long getItemId(int position)
		{
			return 0;
		}

		class ViewHolder
		{
			ImageView imageView;
			TextView listLable;
			View clickableView;
		}
	}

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

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		try
		{
			// Any key other than the font factor is ignored, since these rows use fixed strings.
			if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key))
			{
				float factor = getActivity().getOtherTextFontSizeFactor();

				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
				// The new size is computed from the stored base sizes, so repeated changes do not
				// compound.
				size = textSize5 * factor;

				adap.notifyDataSetChanged();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
