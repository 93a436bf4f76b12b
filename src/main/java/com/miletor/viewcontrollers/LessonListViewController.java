/*
 * Shows a grid of the lessons in one range chosen on the index screen, where range n covers sort
 * numbers n*10+1 to n*10+10. The constructor bumps a stored app start counter, may start the
 * in-app review flow, and loads the lesson rows on a background thread behind a spinner. The rows
 * are also keyed by sort number in map so progress can be loaded against them, both at start and
 * in onResume. Each cell shows an asset image named by its three-digit number, the title from
 * column 2 and a rating parsed from column 5. Tapping a cell puts that lesson's fields in the
 * shared bundle and pushes LessonOptionsViewController.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.ImageUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.sq.R;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class LessonListViewController extends AbstractViewController{
    
	public static final String LIST_INDEX_KEY = "LIST_INDEX";
	public static final String LESSON_ID_KEY = "LESSON_ID";
	public static final String LESSON_WORD_KEY = "LESSON_WORD";
	public static final String LESSON_SORT_NO_KEY = "SORT_NO";

	/**
	 * Each row is a String[]; the code reads column 0 as id, 1 as item, 2 as title, 3 as sort
	 * number and 5 as an integer rating.
	 */
	private Vector<String[]> lessons = new Vector<>();
    /**
     * size is the cell title size in pixels, textSize1 times the font factor, reapplied by the
     * adapter on every bind.
     */
    private float size, textSize2, textSize3, textSize1, textSizeButtonDefault;
    private View v;
    private int lessonIndex;
    private TextView titleTextView, tvChooseACategory;
    private Button lessonIndexButton;
    private String learningLanguageId, userNativeLanguageCode, learningLanguageCode;
    private Bundle args;
    private GridView gridView;
    /**
     * Keyed by column 3; values are the same array objects held in lessons, so the adapter reads
     * whatever the progress load leaves in them.
     */
    private Map<String, String[]> map;
    private EfficientAdapter adap;
	public LessonListViewController(AbstractTabRootManager tabRootManager, Bundle bundle) {
		super(tabRootManager, R.layout.rd_lesson_list);
		
		try {
            textSize2 = getActivity().getTextSize2();
            textSize3 = getActivity().getTextSize3();
            textSize1 = getActivity().getTextSize1();
            textSizeButtonDefault = getActivity().getTextSizeButtonDefault();

            float textFactor = getActivity().getOtherTextFontSizeFactor();
            size = textSize1*textFactor;

			v = getView();

			this.args = bundle;
			gridView = (GridView) findViewById(R.id.gridview);
			lessonIndexButton = (Button)v.findViewById(R.id.button_go_to_lseeon_index);

			// The range index chosen on the previous screen, from 0 to 9.
			lessonIndex = bundle.getInt(LessonIndexsViewController.LESSON_INDEX_KEY);

			learningLanguageId = bundle.getString(Constants.KEY_USERS_SELECTED_LANGUAGE_ID);

            learningLanguageCode = Utils.getLearingLanguageCode();
            userNativeLanguageCode = Utils.getUserNativeLanguageCode();

            // The counter goes up by one each time this screen is built, and the new value is
            // stored before the review check uses it.
            int appStartCount = Utils.getValue(Constants.KEY_APP_START_COUNTER, 0) + 1;
            Utils.putValue(Constants.KEY_APP_START_COUNTER, appStartCount);

			titleTextView = (TextView)v.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3*textFactor);
			titleTextView.setText(String.format(getString(R.string.lesson_n), bundle.getString(LessonIndexsViewController.LESSON_STRING_KEY)));

			tvChooseACategory = (TextView) v.findViewById(R.id.tv_choose_a_category);
			tvChooseACategory.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2*textFactor);

			lessonIndexButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeButtonDefault*textFactor);

            // Ask for a review when the start counter hits one of the prompt values
            for (int i=0; i<Constants.RATING_PROMPT_INDEXES.length; i++){
                if (Constants.RATING_PROMPT_INDEXES[i] == appStartCount){
                    boolean ratingEnabled = Utils.getValue(Constants.KEY_RATING_ENABLED, true);
                    if (ratingEnabled) {
                        openMarket();
                    }
                    // Stops at the first matching entry, so one construction starts at most one
                    // review request.
                    break;
                }
            }
			lessonIndexButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Returns one level, to the lesson index screen.
					back(1);
				}
			});
			
			adap = new EfficientAdapter(getActivity());

			new AsyncTask<String, String, String>(){

                private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

                @Override
                protected void onPreExecute() {
                    // The spinner is shown on the UI thread before the load and dismissed in
                    // onPostExecute once the adapter is set.
                    spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
                    spinnerProgressDialog.show();
                }

                @Override
                protected String doInBackground(String... params) {
					try{
						// For lessonIndex 2 this asks for sort numbers 21 to 30.
						lessons = getActivity().getDatabaseAccessor().getLessonInfos(learningLanguageId, userNativeLanguageCode, lessonIndex*10+1, lessonIndex*10+10);
						map = new HashMap<>();
						for (int i=0; i<lessons.size(); i++){
							String[] lesson = lessons.get(i);
							// If two rows share a sort number, the later one replaces the earlier
							// in map, while both stay in lessons.
							map.put(lesson[3], lesson);							
						}
						
						getActivity().getDatabaseAccessor().loadAllProgressValue(map, learningLanguageCode, lessonIndex*10+1, lessonIndex*10+10);
					}catch (Exception e){
						// On failure lessons keeps its earlier value, initially an empty Vector,
						// so the grid shows no cells.
						e.printStackTrace();
					}

					return null;
				}

				@Override
				protected void onPostExecute(String s) {
					try{

						if (isLandscape()){
							// If the resource value is 4, landscape gives max(3, 2) = 3 columns
							// and portrait max(2, 3) = 3; the max keeps a floor of 3 and 2.
							gridView.setNumColumns(Math.max(3, getResources().getInteger(R.integer.number_of_column_main_menu) - 2));
						} else
						{
							gridView.setNumColumns(Math.max(2, getResources().getInteger(R.integer.number_of_column_main_menu) - 1));
						}

						gridView.setAdapter(adap);
                        int percent = getActivity().getResources().getInteger(R.integer.button_drawable_precent);
                        spinnerProgressDialog.dismiss();
                        if (percent > 0){
                            // Posted so it runs after layout, when the button height is known
                            // rather than 0.
                            lessonIndexButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A button 120 px high with percent 50 gets a 60 by 60 px
                                    // arrow on its left.
                                    int arrowSize = lessonIndexButton.getHeight()*percent/100;
                                    BitmapDrawable arrowDrawable = new BitmapDrawable(getResources(), ImageUtils.getResizeImage(
                                            BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.curved_arrow),
                                            arrowSize, arrowSize)
                                    );
                                    lessonIndexButton.setCompoundDrawablesWithIntrinsicBounds(
                                            arrowDrawable,
                                            null, null, null);
                                }
                            });
                        }						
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
	        new AsyncTask<String, String, String>(){

                @Override
                protected String doInBackground(String... params) {
                    try {
                        // Reuses the map built by the first load, so the rows' arrays are reloaded
                        // before the grid is refreshed.
                        getActivity().getDatabaseAccessor().loadAllProgressValue(map, learningLanguageCode, lessonIndex*10+1, lessonIndex*10+10);
                    } catch (Exception e) {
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
			// Same column rule as the first load, rerun for the new orientation.
			if (isLandscape()){
				gridView.setNumColumns(Math.max(3, getResources().getInteger(R.integer.number_of_column_main_menu) - 2));
			} else {
				gridView.setNumColumns(Math.max(2, getResources().getInteger(R.integer.number_of_column_main_menu) - 1));
			}
			
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * position indexes lessons directly, since this grid has no extra rows.
	 */
	protected void onListItemClick(int position) {
		try {

			args.putInt(LIST_INDEX_KEY, position);
			args.putString(LESSON_ID_KEY, lessons.get(position)[0]);
			args.putString(LESSON_WORD_KEY, lessons.get(position)[2]);
			args.putString(LESSON_SORT_NO_KEY, lessons.get(position)[3]);
			// The title goes in under both LESSON_WORD_KEY and KEY_CATEGORY_NAME.
			args.putString("KEY_CATEGORY_NAME", lessons.get(position)[2]);

			pushViewController(new LessonOptionsViewController(getTabRootManager(), args));
		}catch (Exception e){
			e.printStackTrace();
		}

	}

    /**
     * Asks for confirmation first; the positive button sends the share text as text/plain through
     * a system chooser, and the other button only closes the dialog.
     */
    private void showShareOptions() {
        DialogUtils.showAlertMessage(getActivity(), getString(R.string.message_share_request),
                new DialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, StringUtils.getStringShareMessage());
                sendIntent.setType("text/plain");
                getActivity().startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
            }
        }, new DialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
            }
        }, getString(R.string.share), getString(R.string.cancel));
    }

    /**
     * The review flow is launched only when the request task succeeds; either outcome is just
     * logged, and any exception is printed and dropped.
     */
    private void openMarket(){
        try{

            ReviewManager manager = ReviewManagerFactory.create(getActivity());
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task) {
                    if (task.isSuccessful()) {
                        // We can get the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = manager.launchReviewFlow(getActivity(), reviewInfo);
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // The flow has finished.
                                Log.i("DREG", "COMPLETED.");
                            }
                        });

                        Log.i("DREG", reviewInfo.toString());
                    } else {
                        // There was some problem, continue regardless of the result.
                        Log.i("DREG", "There was some problem, continue regardless of the result.");
                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try{
            if(Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)){
                float factor = getActivity().getOtherTextFontSizeFactor();
                lessonIndexButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeButtonDefault*factor);
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3*factor);
                tvChooseACategory.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2*factor);
                size = textSize1*factor;
                adap.notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// One cell per loaded row, so an empty or failed load gives an empty grid.
			return lessons.size();
		}

		public Object getItem(int position) {
			return lessons.get(position)[1];
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			// A recycled cell keeps its holder in its tag, so lookups run only when a cell is
			// first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_lesson_list_content,
						null);

				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.lesson_image);
				holder.lessontitle = (TextView) convertView
						.findViewById(R.id.lesson_label);
				holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
				convertView.setTag(holder);
				convertView.setClickable(true);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				// Lesson images are named with a three-digit number, e.g. 007.jpg
				String imageName = Integer.toString(lessonIndex*10+position+1);
				if (imageName.length() == 1) imageName = "00" + imageName;
				else if (imageName.length() == 2) imageName = "0" + imageName;

				imageName += ".jpg";

				Bitmap bm = 
						Utils.getBitmapFromAsset(getActivity(), "lesson/"+imageName);

				holder.image.setImageBitmap(bm);
				holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
			}catch (Exception e){
				e.printStackTrace();
			}
			
			try {

				holder.lessontitle.setTypeface(Utils.getTypeface());

		        holder.lessontitle.setText(lessons.get(position)[2]);

				// The listener is set again on every bind so a recycled cell opens the lesson now
				// shown in it.
				convertView.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						onListItemClick(position);
					}
				});

				holder.lessontitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

				// If column 5 is not a number, parseInt throws, and the catch leaves the bar as it
				// was on the reused cell.
				holder.ratingBar.setProgress(Integer.parseInt(lessons.get(position)[5]));
			}catch (Exception e){
				e.printStackTrace();
			}            

			return convertView;
		}

		class ViewHolder {
			ImageView image;
			TextView lessontitle;
			RatingBar ratingBar;
		}
	}

}
