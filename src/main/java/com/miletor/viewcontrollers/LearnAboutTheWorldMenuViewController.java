/*
 * Lists the six continents plus an All row and, on a tap, sends the row's position and label to
 * one of two screens chosen by the dispatch type in the incoming bundle. The quiz path adds the
 * continent keys to the received bundle and passes it on. The learn path first checks location
 * permission, which can end the tap, and then works on a copy. When the font factor preference
 * changes, the title is resized and the adapter's shared size field is updated before the list
 * refreshes.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.StringUtils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.sq.R;

import java.util.Vector;

public class LearnAboutTheWorldMenuViewController extends AbstractViewController {


    private ListView listView;
    private TextView titleTextView;
    /**
     * Seven rows in fixed order, position 0 Africa through 5 South America and 6 All; these
     * positions are the continent index sent onward.
     */
    private Vector items = new Vector();
    private View v;
    private Bundle args;
    private EfficientAdapter adap;
    private float size;
    private float textSize3;
    private float textSize5;
    /**
     * Bundle key naming which screen a tap opens; it is read with default 0, so a bundle without
     * it takes the quiz path.
     */
    public static final String KEY_CONTINENT_DISPATCH_TYPE = "CONTINENT_DISPATCH_TYPE";
    public static final int DISPATCH_TYPE_QUIZ = 0;
    public static final int DISPATCH_TYPE_LEARN = 1;

    public LearnAboutTheWorldMenuViewController(AbstractTabRootManager parentTabRootObject, Bundle bundle) {
        super(parentTabRootObject, R.layout.rd_learn_about_the_world_menu);

        try {
            textSize3 = getActivity().getTextSize3();
            textSize5 = getActivity().getTextSize5();
            float factor = getActivity().getOtherTextFontSizeFactor();
            // Row label size in pixels, read by the adapter on each bind.
            size = textSize5 * factor;
            args = bundle;
            v = getView();

            listView = (ListView) v.findViewById(R.id.list_view);
            titleTextView = (TextView) v.findViewById(R.id.title_text_view);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);

            items.add(new ListItem(R.drawable.continent_africa, StringUtils.getStringAfrica()));
            items.add(new ListItem(R.drawable.continent_asia, StringUtils.getStringAsia()));
            items.add(new ListItem(R.drawable.continent_australia, StringUtils.getStringAustralia()));
            items.add(new ListItem(R.drawable.continent_europe, StringUtils.getStringEurope()));
            items.add(new ListItem(R.drawable.continent_north_america, StringUtils.getStringNorthAmerica()));
            items.add(new ListItem(R.drawable.continent_south_america, StringUtils.getStringSouthAmerica()));
            // The All row takes its label from a string resource, not StringUtils.
            items.add(new ListItem(R.drawable.continent_all, getString(R.string.all)));

            adap = new EfficientAdapter(getActivity());
            listView.setAdapter(adap);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        try {
            // A fresh adapter makes the list inflate new rows for the new configuration.
            adap = new EfficientAdapter(getActivity());
            listView.setAdapter(adap);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void onListItemClick(int position) {

        // A value other than 0 or 1 matches neither branch, so the tap does nothing.
        int dispatchType = args.getInt(KEY_CONTINENT_DISPATCH_TYPE, 0);
        if (dispatchType == DISPATCH_TYPE_QUIZ) {
            // Quiz path: the received bundle itself gains the continent keys and goes on, so it
            // still carries the quiz menu indices the second quiz menu put there.
            args.putInt(Constants.KEY_CONTINENT_INDEX, position);
            // The name sent is the label as displayed, from StringUtils or the string resource.
            args.putString(Constants.KEY_CONTINENT_NAME, ((ListItem) (items.get(position))).lable);
            pushViewController(new LanguageQuizViewController(getTabRootManager(), args));
        } else {
            if (dispatchType == DISPATCH_TYPE_LEARN) {
                // When this check returns true the tap ends here and no screen is pushed.
                if (getActivity().isPermissionRequiredAndRequestLocation()) {
                    return;
                }
                // The learn path writes into a copy, so the continent keys never stick to args and
                // each later tap starts from the received values.
                Bundle bundle = new Bundle(args);
                bundle.putInt(Constants.KEY_CONTINENT_INDEX, position);
                bundle.putString(Constants.KEY_CONTINENT_NAME, ((ListItem) (items.get(position))).lable);
                pushViewController(new LearnAboutTheWorldViewController(getTabRootManager(), bundle));
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        try {
            // Only the other-text font factor key matters; the title is resized now and the rows
            // on their next bind.
            if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
                float factor = getActivity().getOtherTextFontSizeFactor();
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
                size = textSize5 * factor;
                adap.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * One row: a drawable resource id and its label.
     */
    class ListItem {
        int imageId;
        String lable;

        public ListItem(int id, String lable) {
            imageId = id;
            this.lable = lable;
        }
    }

    /**
     * Binds items to rd_learn_about_the_world_menu_list_content rows, reading the outer items and
     * size fields at bind time.
     */
    public class EfficientAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private Context context;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            this.context = context;
        }

        public int getCount() {
            if (items != null) {
                return items.size();
            }
            return 0;
        }

        public Object getItem(int position) {
            if (items != null) {
                return ((ListItem) items.get(position)).lable;
            }
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Only a fresh row is inflated and gets its child views cached in a ViewHolder tag;
            // recycled rows reuse it.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.rd_learn_about_the_world_menu_list_content, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
                holder.listLable = (TextView) convertView.findViewById(R.id.list_label);
                holder.clickableView = convertView.findViewById(R.id.clickable_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // The continent bitmap is decoded from its resource again on every bind.
            holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), ((ListItem) items.get(position)).imageId));
            holder.listLable.setText(((ListItem) items.get(position)).lable);
            // A new listener on each bind captures this position, so a recycled row reports the
            // continent it now shows.
            OnClickListener listener = new OnClickListener() {

                public void onClick(View v) {
                    onListItemClick(position);

                }
            };
            holder.clickableView.setOnClickListener(listener);
            // Set on each bind so rows take a new size after notifyDataSetChanged.
            holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            TextView listLable;
            View clickableView;
        }

    }


}
