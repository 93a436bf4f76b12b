/*
 * Builds the vocabulary menu for one topic: the constructor reads font sizes from the activity,
 * titles the screen with the topic name from the Bundle, and fills an ordered list of
 * icon-and-label entries, three always and a fourth only for native languages listed in
 * Constants.VOCABULARY_AUDIOS. The inner adapter renders those entries and sends each click on a
 * row's clickable view to onListItemClick, which pushes the matching controller with the same
 * Bundle. The shared size field holds the label text size; preference changes recompute it and ask
 * the adapter to redraw, while configuration changes install a fresh adapter. Exceptions in setup
 * and handlers are printed and otherwise ignored.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.sq.R;

import java.util.Arrays;
import java.util.Vector;

public class VocabularyMenuViewController extends AbstractViewController {

	/**
	 * Each entry's index here is the position onListItemClick switches on, so the add order must
	 * match its cases 0 to 3.
	 */
	private Vector<ListItem> items = new Vector<ListItem>();
	private Bundle args;
	private Button buttonBuy;
	private View rootView;
	private ListView listView;
	private TextView titleTextView = null;
	private EfficientAdapter adap;

	private float textSize3, textSize5;
	/**
	 * Label text size in pixels, textSize5 times the other-text font factor; getView reads it on
	 * every bind, so a new value shows only after the rows rebind.
	 */
	private float size;

	public VocabularyMenuViewController(AbstractTabRootManager tabRootManager,
			Bundle b) {
		super(tabRootManager, R.layout.rd_vocabulary_menu);
		// All setup sits in one try, so a failure at any step leaves the later steps undone, for
		// example items unfilled or no adapter on the list.
		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			float otherFontSizeFactor = getActivity()
					.getOtherTextFontSizeFactor();
			size = textSize5 * otherFontSizeFactor;
			args = b;
			rootView = getView();
			listView = (ListView) rootView.findViewById(R.id.listview);
			buttonBuy = (Button) rootView.findViewById(R.id.button_buy);
			titleTextView = (TextView) rootView
					.findViewById(R.id.title_text_view);
			// The title is scaled by the native-language factor, while the list labels use the
			// other-text factor.
			titleTextView.setText(args.getString(Constants.KEY_TOPICS_NAME));
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSize3 * getActivity().getNativeLangFontSizeFactor());
			String nativeLanguageCode = Utils.getUserNativeLanguageCode();
			// Only for these codes does the title switch to Utils.getTypeface(); any other code
			// keeps the layout's default typeface.
			if ("KA".equals(nativeLanguageCode) || "HI".equals(nativeLanguageCode)
					|| "AR".equals(nativeLanguageCode) || "FA".equals(nativeLanguageCode)
					|| "UR".equals(nativeLanguageCode) || "HE".equals(nativeLanguageCode)
					|| "MR".equals(nativeLanguageCode) || "TE".equals(nativeLanguageCode)
					|| "BN".equals(nativeLanguageCode) || "TH".equals(nativeLanguageCode)) {
				titleTextView.setTypeface(Utils.getTypeface());
			}
			items.add(new ListItem(R.drawable.vocab_images, StringUtils
					.getStringSlides()));
			items.add(new ListItem(R.drawable.vocab_wordlist, StringUtils
					.getStringListWords()));
			items.add(new ListItem(R.drawable.vocab_reading_com, StringUtils
					.getStringReadingComprehension()));
			// With the code listed there are four entries and case 3 is reachable; otherwise
			// getCount is 3 and case 3 can never fire.
			if (Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(
					nativeLanguageCode)) {
				items.add(new ListItem(R.drawable.vocab_listening_com, StringUtils
						.getStringListeningComprehension()));
			}
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
			
			// The buy button is hidden unconditionally on this screen.
			buttonBuy.setVisibility(View.GONE);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// A new adapter makes the list rebind every row, reapplying the current size and
			// decoding the icons again.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Positions follow the order of items: 0 slides, 1 word list, 2 reading, 3 listening; each
	 * pushed controller gets the same args Bundle, and any other position does nothing.
	 */
	protected void onListItemClick(int position) {
		switch (position) {
		case 0:
			pushViewController(new VocabularyWordsSlidesViewController(
					getTabRootManager(), args));
			break;
		case 1:
			pushViewController(new VocabularyWordsViewController(
					getTabRootManager(), args));
			break;
		case 2:
			pushViewController(new VocabularyReadingComprehensionViewController(
					getTabRootManager(), args));
			break;
		case 3:
			pushViewController(new VocabularyListeningComprehensionViewController(
					getTabRootManager(), args));
			break;

		default:
			break;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		try {

			// Only the title depends on this factor, so the list is not refreshed.
			if (Constants.KEY_FONT_FACTOR_NATIVE_LANGUAGE.equals(key)) {
				float languageFactor = getActivity().getNativeLangFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSize3 * languageFactor);
			}

			else if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
				// The other-text factor changes only the labels: for example textSize5 of 20 px
				// and a factor of 1.5 give size 30 px, and notifyDataSetChanged makes visible rows
				// pick it up.
				float otherTextFontFactor = getActivity().getOtherTextFontSizeFactor();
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

	/**
	 * Reads the outer items and size live on each call, so it holds no copy of the data.
	 */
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

		public long getItemId(int position) {
			// Every row reports id 0; nothing here tells rows apart by id.
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// On first use a row is inflated and its child views cached in the tag; a recycled row
			// reuses that holder and skips the lookups.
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
			ListItem item = items.get(position);
			// The icon bitmap is decoded from resources on every bind, with no caching.
			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), item.imageId));
			holder.listLable.setText(item.lable);
			// A new listener on each bind captures this call's position, replacing the one left by
			// a recycled row so the click reports the row now shown.
			OnClickListener l = new OnClickListener() {

				public void onClick(View v) {
					onListItemClick(position);
				}
			};
			holder.clickableView.setOnClickListener(l);
			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			// Clears any listener on the row root, so only clickable_view reacts to clicks.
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
