/*
 * Shows the countries of one continent from the bundled emergency-numbers JSON as a list of flag
 * and name rows, and opens a detail controller for the tapped country. The constructor loads the
 * asset, keeps the continent array picked by position, sizes the title and computes the row text
 * size. The inner adapter reads that shared array and size on every row bind. A tap on a row's
 * clickable view pushes an EmergencyNumbersViewController built from that country's JSON object.
 * Font-factor preference changes rescale the title and refresh the rows, and configuration changes
 * replace the adapter.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.sq.R;

import org.json.JSONArray;

public class EmergencyNumbersCountriesViewController extends AbstractViewController {
	private View rootView;
	private EfficientAdapter efficientAdapter;

	/**
	 * One element of the top-level asset array; each entry is a country object read by the keys
	 * flag_id and country here, and handed whole to the detail controller.
	 */
	private JSONArray   targetContinent;
	private ListView listView;
	private TextView titleTextView;
	private float textSize3;
	private float textSize5;
	/**
	 * Row label size in pixels, kept equal to textSize5 times the font factor; for example 30
	 * times 1.2 gives 36.
	 */
	private float size;

	public EmergencyNumbersCountriesViewController(AbstractTabRootManager tabRootManager, int position, String title) {
		super(tabRootManager, R.layout.rd_emergency_numbers_countries);
		try{										
			// The whole file is parsed on each construction and position indexes its top level, so
			// the asset must be an array of arrays. Any read or parse failure jumps to the catch
			// and leaves the later fields unset.
			JSONArray array = new JSONArray(new String(Utils.getAssetsFileData( getActivity(),  "json/EmergencyNumbers.json" )));
			targetContinent = array.getJSONArray(position);
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			float factor  = getActivity().getOtherTextFontSizeFactor();
			size = textSize5 * factor;

			rootView = getView();
			rootView.findViewById(R.id.button_wikipedia).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.EMERGENCY_TELEPHONE_NUMBER_URL));
						getActivity().startActivity(intent);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			listView = (ListView) rootView.findViewById(R.id.list_view);
			titleTextView = (TextView) rootView.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3*factor);
			titleTextView.setText(title);
			efficientAdapter = new EfficientAdapter(getActivity());
			listView.setAdapter(efficientAdapter);
			
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration config) 
	{
		try{
			// A new adapter makes the list drop its recycled rows and inflate them again under the
			// new configuration.
			efficientAdapter = new EfficientAdapter(getActivity());
			listView.setAdapter(efficientAdapter);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onListItemClick(int countryPosition) 
	{
		try{
			// countryPosition is the adapter row index, which maps one to one onto the index in
			// targetContinent.
			pushViewController(new EmergencyNumbersViewController(getTabRootManager(), targetContinent.getJSONObject(countryPosition)));

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Bitmap getBitmapFromResourceID(int id)
	{
		Bitmap bitmap=null;
		try{
			bitmap=BitmapFactory.decodeResource (getActivity().getResources(),id);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	private int getResourceID(String id)
	{

		// The raw resource name is "f" plus flag_id, for example "12" becomes "f12", looked up
		// under the Java package of the activity class; getIdentifier returns 0 when nothing
		// matches.
		return getActivity().getResources().getIdentifier("f"+id, "raw",
				getActivity().getClass().getPackage().getName());

	}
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
			try{
				ViewHolder holder;
				if (convertView == null) {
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
				// Image, text, listener and size are all set on every bind, because a recycled row
				// still holds the values of the position it showed before.
				holder.imageView.setImageBitmap(getBitmapFromResourceID(getResourceID(targetContinent.getJSONObject(position).getString("flag_id"))));
				holder.listLable.setText(targetContinent.getJSONObject(position).getString("country"));
				
				// Built per bind so the captured position is the row's current one; only
				// clickableView gets it, and the row's own listener is cleared below.
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onListItemClick(position);
					}
				};
				holder.clickableView.setOnClickListener(listener);

				// Setting size here is what lets notifyDataSetChanged after a font change resize
				// rows already on screen.
				holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

				convertView.setOnClickListener(null);
			}catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;

		}
		public int getCount() 
		{
			return targetContinent.length();
		}
		public Object getItem(int position) 
		{
			Object item=null;
			try{
				item = targetContinent.get(position);
			}catch (Exception e) 
			{
				e.printStackTrace();
			}
			return item;
		}
		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder 
		{
			ImageView imageView;
			TextView listLable;
			View clickableView;
		}
	}

	class ListItem{
		int imageId;
		String lable;
		public ListItem(int imageId,String lable){
			this.imageId = imageId;
			this.lable = lable;
		}
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
	{
		try{
			// Only the font-factor key triggers a rescale; other preference keys are ignored.
			if(Constants.KEY_FONT_FACTOR_OTHETRS.equals(key))
			{
				float factor  = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3*factor);
				size = textSize5 * factor;
				efficientAdapter.notifyDataSetChanged();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}


}
