/*
 * Shows the second step of the language quiz menu: the four show options (flag, country, capital,
 * language), minus the one already picked in the first menu, under a title naming that pick. The
 * first-menu index comes in the bundle and decides both which row is removed and which title is
 * shown. On a tap, that index and the chosen second-menu index are written back into the same
 * bundle, which then opens the continent menu in quiz mode. Row label size follows the other-text
 * font factor through the size field, which the adapter reads on every bind.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.StringUtils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.sq.R;

import java.util.Vector;

public class LanguageQuizMenu2ViewController extends AbstractViewController {

    private ListView listView;
    private TextView titleTextView;
    /**
     * Rows in display order; after construction it holds the options left once the first-menu
     * choice is removed, plus one extra row when that choice was 3.
     */
    private Vector items = new Vector();
    private View v;
    /**
     * Bundle received from the previous menu; it is kept, changed in onListItemClick and passed on
     * itself, so keys added here reach the later screens.
     */
    private Bundle args;
    private EfficientAdapter adap;
    /**
     * Row label size in pixels, textSize5 times the font factor; getView reads it on each bind, so
     * notifyDataSetChanged is enough to apply a new value.
     */
    private float size;
    private float textSize3;
    private float textSize5;
    /**
     * Full option index picked in the first menu, 0 to 3; the row with this index is the one
     * missing from the list.
     */
    private int selectedIndexMenu1;

    public LanguageQuizMenu2ViewController(AbstractTabRootManager parentTabRootObject, Bundle bundle) {
        super(parentTabRootObject, R.layout.rd_lan_quiz_menu2);

        // A failure anywhere in setup is printed and swallowed, so the controller can exist with a
        // list that has no adapter.
        try {
            textSize3 = getActivity().getTextSize3();
            textSize5 = getActivity().getTextSize5();
            float factor = getActivity().getOtherTextFontSizeFactor();
            size = textSize5 * factor;
            args = bundle;
            v = getView();

            listView = (ListView) v.findViewById(R.id.list_view);
            titleTextView = (TextView) v.findViewById(R.id.title_text_view);
            // The title uses the larger textSize3 base, in pixels, scaled by the same factor.
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);

            items.add(new ListItem(R.drawable.show_flag, StringUtils.getStringShowFlag()));
            items.add(new ListItem(R.drawable.show_country, StringUtils.getStringShowCountry()));
            items.add(new ListItem(R.drawable.show_capital, StringUtils.getStringShowCapital()));
            items.add(new ListItem(R.drawable.show_language, StringUtils.getStringShowLanguage()));

            selectedIndexMenu1 = args.getInt(Constants.KEY_LAN_QUIZ_MENU1_SELECTED_INDEX, -1);
            // The key must hold 0 to 3: for the default -1 or any other value, Vector.remove
            // throws, the catch below takes it, and the list never gets an adapter.
            items.remove(selectedIndexMenu1);

            switch (selectedIndexMenu1) {
                case 0:
                    titleTextView.setText(StringUtils.getStringFindFlag());
                    break;

                case 1:
                    titleTextView.setText(StringUtils.getStringFindCountry());
                    break;

                case 2:
                    titleTextView.setText(StringUtils.getStringFindCapital());

                    break;

                case 3:
                    titleTextView.setText(StringUtils.getStringFindLanguage());
                    // The language row was just removed, leaving flag, country and capital, so
                    // this row lands at position 3, which onListItemClick maps to index 4.
                    items.add(new ListItem(R.drawable.show_language, StringUtils.getStringShowText()));
                    break;
            }

            // Created only after items is complete, because the adapter reads the outer items
            // vector directly.
            adap = new EfficientAdapter(getActivity());
            listView.setAdapter(adap);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        try {
            // A fresh adapter makes the list drop its recycled rows and inflate new ones for the
            // new configuration.
            adap = new EfficientAdapter(getActivity());
            listView.setAdapter(adap);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs from a row's clickable view with its list position; it marks the dispatch as quiz so
     * the continent menu opens the quiz, and stores both menu indices in the shared bundle.
     */
    protected void onListItemClick(int position) {

        args.putInt(LearnAboutTheWorldMenuViewController.KEY_CONTINENT_DISPATCH_TYPE, LearnAboutTheWorldMenuViewController.DISPATCH_TYPE_QUIZ);
        args.putInt(Constants.KEY_LAN_QUIZ_MENU1_SELECTED_INDEX, selectedIndexMenu1);
        // map the list position back to the full option index, skipping the one chosen in menu 1
        if (position < selectedIndexMenu1) {
            args.putInt(Constants.KEY_LAN_QUIZ_MENU2_SELECTED_INDEX, position);
        } else {
            // Example: with menu-1 index 1 the rows are flag, capital, language, so position 0
            // gives 0, 1 gives 2 and 2 gives 3.
            args.putInt(Constants.KEY_LAN_QUIZ_MENU2_SELECTED_INDEX, position + 1);
        }
        pushViewController(new LearnAboutTheWorldMenuViewController(getTabRootManager(), args));

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        try {
            // Only the other-text font factor key matters; the title is resized at once and the
            // rows on their next bind.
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
     * One row: a drawable resource id and the label shown beside it.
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
     * Binds items to rd_listview_content rows, reading the outer items and size fields at bind
     * time so their current values apply.
     */
    public class EfficientAdapter extends BaseAdapter implements Filterable {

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
            // Only a fresh row is inflated and gets its three child views cached in a ViewHolder
            // tag; recycled rows reuse that holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.rd_listview_content, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
                holder.listLable = (TextView) convertView.findViewById(R.id.list_label);
                holder.clickableView = convertView.findViewById(R.id.clickable_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // The bitmap is decoded from its resource again on every bind; nothing caches it.
            holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), ((ListItem) items.get(position)).imageId));
            holder.listLable.setText(((ListItem) items.get(position)).lable);
            // A new listener on each bind captures this position, so a recycled row reports the
            // item it now shows.
            OnClickListener listener = new OnClickListener() {

                public void onClick(View v) {
                    onListItemClick(position);

                }
            };
            holder.clickableView.setOnClickListener(listener);
            holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

            // Removes any listener on the row itself, so taps act only through clickableView.
            convertView.setOnClickListener(null);
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            TextView listLable;
            View clickableView;
        }

        public Filter getFilter() {
            return null;
        }

    }

}
