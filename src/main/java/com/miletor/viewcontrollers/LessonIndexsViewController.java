/*
 * Lists ten lesson ranges, each row showing its label, a rating bar fed from the static PROGRESS
 * array, and a flipper set to child 1 or child 0. The constructor and onResume both fill PROGRESS
 * on a background thread through the database accessor, then set or refresh the adapter on the UI
 * thread. Tapping a row writes the range index and label into the shared bundle and pushes
 * LessonListViewController. While unifiedNativeAd is non-null, the adapter puts the ad in row 0
 * and shifts every lesson row down by one. Preference changes update the licence flag and the text
 * sizes.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.utils.Constants;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.sq.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class LessonIndexsViewController extends AbstractViewController{

	public static final String LESSON_INDEX_KEY = "LESSON_INDEX";
	public static final String LESSON_STRING_KEY = "LESSON_STRING_KEY";
	/**
	 * Position i labels the ten lessons with sort numbers i*10+1 to i*10+10, matching the range
	 * the next screen loads.
	 */
	private static final String[] LESSON_INDEXES = new String[]{"001-010", "011-020", "021-030", "031-040", "041-050", "051-060", "061-070", "071-080", "081-090", "091-100"};
	/**
	 * Parallel to LESSON_INDEXES, one flag per range; ranges 0, 3 and 6 are marked true.
	 */
	private static final boolean[] FREE_INDEXES = new boolean[]{true, false, false, true,false,	false, true, false, false, false};
	
	private boolean isLicensed, isActivated;
	private String learningLangugaeCode, learningLangugaeName;
	private TextView tvChooseALesson;
	private ListView listView;
    private Bundle b;
    private TextView titleTextView;
    /**
     * size is the row label text size in pixels (textSize3 times the font factor), kept so getView
     * can apply a later factor change.
     */
    private float size, textSize2, textSize3;
    private View mainViewContainer, mainView;
    private EfficientAdapter adap;
    /**
     * Static, so every instance shares it; getAllProgressValue fills it in place with one value
     * per range, which getView passes to RatingBar.setProgress.
     */
    private static final int[] PROGRESS = new int[] {0,0,0,0,0,0,0,0,0,0};

    public LessonIndexsViewController(AbstractTabRootManager tabRootManager, Bundle b) {
        super(tabRootManager, R.layout.rd_lesson_indexs);

        try {
            this.b = b;

            textSize2 = getActivity().getTextSize2();
            textSize3 = getActivity().getTextSize3();

            float textFactor = getActivity().getOtherTextFontSizeFactor();
            size = textSize3*textFactor;

            mainView = findViewById(R.id.main_view);
            mainViewContainer = findViewById(R.id.main_view_container);
            listView = (ListView)findViewById(R.id.list_view);

            titleTextView = (TextView)findViewById(R.id.title_text_view);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3*textFactor);

            tvChooseALesson = (TextView) findViewById(R.id.tv_choose_a_lesson);
            tvChooseALesson.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2*textFactor);

            learningLangugaeCode = Utils.getLearingLanguageCode();
            learningLangugaeName = Utils.getLearingLanguageName();

            isLicensed = getActivity().isLicensed();
            // isActivated is one of three flags in getView, any of which puts a row on the
            // flipper's child 1.
            isActivated = true;

            adap = new EfficientAdapter(getActivity());

            // The database read runs off the UI thread, and the adapter is set only in
            // onPostExecute, so the first draw already sees PROGRESS filled.
            new AsyncTask<String, String, String>(){

                @Override
                protected String doInBackground(String... params) {
                    try{
                        getActivity().getDatabaseAccessor().getAllProgressValue(learningLangugaeCode, PROGRESS);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    try{
                    	if (!getActivity().isLicensed()){
                    		// For example, a start count of 4 plus an updated counter of 2 gives
                    		// 6, and 6 % 3 == 0 shows the purchase dialog.
                    		int counter = getActivity().getStartCount() + getActivity().updateCounter();
                    		if (counter % 3 == 0){
                    			getActivity().showPurchaseDialog(LessonIndexsViewController.this);
                    		}
                    	}
                    	
                        listView.setAdapter(adap);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }.execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

	@Override
	public void onResume() {
		super.onResume();

		try {
	        // Reloads progress each time the screen comes back, so ratings changed on deeper
	        // screens show once notifyDataSetChanged rebuilds the rows.
	        new AsyncTask<String, String, String>(){

                @Override
                protected String doInBackground(String... params) {
                    try{
                        getActivity().getDatabaseAccessor().getAllProgressValue(learningLangugaeCode, PROGRESS);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    try{
                        adap.notifyDataSetChanged();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }.execute();        	
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// Both weights come from integer resources, so resource qualifiers can give different
			// splits per orientation.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mainViewContainer.getLayoutParams();
			params.weight = getResources().getInteger(R.integer.list_hori);
			mainViewContainer.setLayoutParams(params);

			params = (LinearLayout.LayoutParams) mainView.getLayoutParams();
			params.weight = getResources().getInteger(R.integer.list_verti);
			mainView.setLayoutParams(params);
		}catch (Exception e){
			e.printStackTrace();
		}
		

	}

    protected void onListItemClick(int position) {

        // The bundle received in the constructor is changed and passed on, so keys set by earlier
        // screens travel down the stack with these two.
        b.putInt(LESSON_INDEX_KEY, position);
        b.putString(LESSON_STRING_KEY, LESSON_INDEXES[position]);
        pushViewController(new LessonListViewController(getTabRootManager(), b));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try{
            // The list is redrawn only when the licence turns on; turning off just updates the
            // field.
            if("IN_APP_PURCHASED_ITEM_CHANGED_TIME".equals(key)){
                boolean changed = getActivity().isLicensed();
        		if (changed != isLicensed){
        			isLicensed = changed;
        			
        			if (isLicensed){
        				adap.notifyDataSetChanged();
        			}
        		}

            } else if(Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)){
                // Label sizes are recomputed from the stored base sizes, so repeated changes never
                // compound the factor.
                float factor = getActivity().getOtherTextFontSizeFactor();
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3*factor);
                tvChooseALesson.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2*factor);

                size = textSize3*factor;
                adap.notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * When null there is no ad row and list positions equal lesson indexes.
     */
    private NativeAd unifiedNativeAd;

	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Gives 10 rows without an ad and 11 with one.
			return (unifiedNativeAd == null ? LESSON_INDEXES.length : LESSON_INDEXES.length + 1);
		}

		/**
		 * While an ad is held, every position returns null rather than a label.
		 */
		public Object getItem(int position) {
			if (unifiedNativeAd == null){
				return LESSON_INDEXES[position];
			} else {
				return null;
			}
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * convertView is ignored, so each call inflates a fresh row and the holder is built only
		 * for this call.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			View ret = null;

			if (unifiedNativeAd != null && position == 0){
				   // The returned row is the ad_unified layout, while adView is inflated on its
				   // own and filled from the held ad by Utils.populateNativeAdView.
				   ret = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_unified, parent, false);

	               NativeAdView adView = (NativeAdView) LayoutInflater.from(parent.getContext())
	                   .inflate(R.layout.ad_native_light, null);
	               Utils.populateNativeAdView(unifiedNativeAd, adView);  
			} else {
	            ret = mInflater.inflate(R.layout.rd_lesson_index_content,
	                    null);            
	            ret.setClickable(true);

	            holder = new ViewHolder();
	            holder.lessonIndex = (TextView) ret.findViewById(R.id.lesson_index);
	            holder.ratingBar = (RatingBar) ret.findViewById(R.id.rating_bar);
                holder.viewFlipper = (ViewFlipper) ret.findViewById(R.id.view_flipper);

	            // When an ad is shown it takes the first row, so lesson rows shift by one
	            int newPos = position;
	            if (unifiedNativeAd != null) {
	            	// With an ad, list position 3 becomes newPos 2, which shows "021-030" and
	            	// PROGRESS[2].
	            	newPos--;
	            }
	            	
	            holder.lessonIndex.setText(LESSON_INDEXES[newPos]);
	            holder.ratingBar.setProgress(PROGRESS[newPos]);

	            // Any one of the licence, activation or per-range free flag picks child 1 and
	            // black text; otherwise child 0 and grey text.
	            if (isLicensed || isActivated || FREE_INDEXES[newPos]){
	                holder.viewFlipper.setDisplayedChild(1);
	                holder.lessonIndex.setTextColor(0xFF000000);
	            } else {
                    holder.viewFlipper.setDisplayedChild(0);
	                holder.lessonIndex.setTextColor(0xFF999999);
	            }

	            // The listener captures the lesson index, not the list position, so the ad row
	            // offset never reaches onListItemClick.
	            final int index = newPos;
	            ret.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						onListItemClick(index);
					}
				});

	            holder.lessonIndex.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}
            
            return ret;
		}

        class ViewHolder {
            TextView lessonIndex;
            RatingBar ratingBar;
            ViewFlipper viewFlipper;
        }
	}
	
	
}
