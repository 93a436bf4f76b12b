/*
 * Shows a list of three vocabulary games and starts the one picked. The constructor reads font
 * sizes, sizes the title, builds the adapter and the ordered items, then sets the adapter on the
 * list. Clicking row 0 or 2 pushes a game controller with the received Bundle, while row 1 asks
 * the system to open Constants.MEMOGAME_URL in another activity. Title and labels both scale with
 * the other-text font factor, so one preference key updates both; exceptions are printed and
 * otherwise ignored.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.Constants;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.sq.R;

import java.util.Vector;

public class VocabularyTestListViewController extends AbstractViewController {

	private Vector<ListItem> items = new Vector<ListItem>();
	private Bundle args;
	private View rootView;
	private ListView listView;
	private TextView titleTextView;
	private EfficientAdapter adap;

	private float textSize3, textSize5;
	private float size;

	public VocabularyTestListViewController(AbstractTabRootManager tabRootManager, Bundle b) {
		super(tabRootManager, R.layout.rd_vocabulary_test_list);
		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			float otherFontSizeFactor = getActivity().getOtherTextFontSizeFactor();
			size = textSize5 * otherFontSizeFactor;
			args = b;
			rootView = getView();
			listView = (ListView) rootView.findViewById(R.id.list_view);
			titleTextView = (TextView) rootView.findViewById(R.id.title_text_view);
			// Unlike the menu screen, the title here uses the other-text factor, not the
			// native-language one.
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSize3 * otherFontSizeFactor);
			// Creating the adapter before the items exist is fine because it reads the outer items
			// live, and setAdapter runs only after the three adds.
			adap = new EfficientAdapter(getActivity());
			items.add(new ListItem(R.drawable.find_the_missing_word,
					getString(R.string.find_missing)));
			items.add(new ListItem(R.drawable.memogame,
					getString(R.string.memo_game)));
			items.add(new ListItem(R.drawable.catch_the_word,
					getString(R.string.catch_the_word)));
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Positions follow the add order: 0 find the missing word, 1 memo game, 2 catch the word; any
	 * other position does nothing.
	 */
	protected void onListItemClick(int position) {
		try {
			switch (position) {
			case 0:
				pushViewController(new FindMissingViewController(
						getTabRootManager(), args));
				break;
			case 1:
				// The memo game opens in an external viewer instead of being pushed, so this
				// screen stays on top of the tab stack; if no activity can handle the URL, the
				// exception is caught and printed.
				getActivity().startActivity(new Intent(
						Intent.ACTION_VIEW, Uri.parse(Constants.MEMOGAME_URL)));
				break;
			case 2:
				pushViewController(new CatchTheWordViewController(getTabRootManager(), args));
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		try {

			// One key drives both the title and the labels; the native-language font key is
			// ignored by this screen.
			if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
				float otherTextFontFactor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSize3 * otherTextFontFactor);
				size = textSize5 * otherTextFontFactor;
				adap.notifyDataSetChanged();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pairs a drawable resource id with the label text shown for one row.
	 */
	class ListItem {
		int imageId;
		String lable;

		public ListItem(int imageId, String lable) {
			this.imageId = imageId;
			this.lable = lable;
		}
	}

	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public int getCount() {
			return items != null ? items.size() : 0;
		}

		public Object getItem(int position) {
			return items != null ? (items.get(position)).lable : null;
		}

		/**
		 * Every row reports id 0; nothing here tells rows apart by id.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// On first use a row is inflated and its child views cached in the tag; recycled rows
			// reuse that holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_listview_content,
						null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.list_image);
				holder.listLable = (TextView) convertView
						.findViewById(R.id.list_label);
				holder.clickableView = convertView
						.findViewById(R.id.clickable_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The icon is decoded from resources on every bind, with no caching.
			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), items.get(position).imageId));
			holder.listLable.setText(items.get(position).lable);
			// A fresh listener captures this call's position so a recycled row reports its current
			// position, not the one it had before.
			OnClickListener l = new OnClickListener() {

				public void onClick(View v) {
					onListItemClick(position);
				}
			};
			holder.clickableView.setOnClickListener(l);
			holder.listLable
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			// Clears any listener on the row root, leaving clickable_view as the only view that
			// reacts to clicks.
			convertView.setOnClickListener(null);
			return convertView;
		}

		class ViewHolder {
			TextView listLable;
			ImageView imageView;
			View clickableView;
		}

	}

}
