/*
 * Runs an alphabet screen with two tabs: a swipeable page per letter, with a grid of all letters
 * to jump from, and a listening quiz. The constructor builds the letter list from numbered file
 * names, wires both tabs and the options popup, and loads the quiz only the first time its tab
 * opens. In the quiz, ten letters are drawn at random. For each letter, the correct image sits in
 * one of four slots beside three random wrong ones. Play-all steps through every page by chaining
 * sound-completion callbacks with delayed posts, and the isAllPlaying flag can stop the chain at
 * any step.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.FileUtils;
import com.android.utils.ImageUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.android.utils.animation.AnimationFactory;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.sq.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.taptwo.android.widget.ViewFlow;

public class AlphabetMenuViewController extends AbstractViewController {
	
	/**
	 * Every asset name starts with this and the learning language code. With code "de" and letter
	 * 3, the formats below give "alphabet_de03a.png", "alphabet_de03b.png", "alphabet_de03c.png"
	 * and "alphabet_de03.mp3".
	 */
	public static final String ALPHABET_PREFIX = "alphabet_%s";
	public static final String ALPHABET_IMAGE_1_FORMAT = ALPHABET_PREFIX + "%02da.png";
	public static final String ALPHABET_IMAGE_2_FORMAT = ALPHABET_PREFIX + "%02db.png";
	public static final String ALPHABET_IMAGE_3_FORMAT = ALPHABET_PREFIX + "%02dc.png";
	public static final String ALPHABET_MP3_FORMAT = ALPHABET_PREFIX + "%02d.mp3";
	
	/**
	 * mode 0 means the page shows its first image; other values select image b or c in
	 * onViewFlowItemClick.
	 */
	public static final int MODE_FIRST_IMAGE = 0;
	
	/**
	 * One entry per letter, filled once in the constructor. Both adapters, autoPlay and the page
	 * click handler all index into this same list by position.
	 */
	private Vector<AlphabetListItem> viewFlowItems = new Vector<AlphabetListItem>();
	/**
	 * The ten quiz questions drawn by loadData; currentIndex walks through them.
	 */
	private Vector<ListItem> items = new Vector<ListItem>();
	/**
	 * When true, tapping a page or quiz slot also plays its sound. The options popup flips it, and
	 * starting play-all forces it back on.
	 */
	private boolean isPlayingMode;
	/**
	 * Read at run time by autoPlayLater and the page adapter, so setting it false stops a pending
	 * step and restores the page buttons on the next redraw.
	 */
	private boolean isAllPlaying;
	private String learningLanguageCode;
	private ViewFlow viewFlow;	
	private GridView gridView;
	private View listContainer;
	private View gridContainer;

	/**
	 * Index of the image currently shown on the page the user is looking at. It is shared by all
	 * pages, which is why switching pages resets it.
	 */
	private int mode;
	private ViewFlowAdapter adap;
	private GridAdapter gridAdapter;
	/**
	 * Two entries: the correct answer's image file name, then its sound file name.
	 */
	private String[] correctData;
	/**
	 * Three [image, sound] pairs for the wrong answers, built alongside correctData.
	 */
	private List<String[]> incorrectData;
	private RelativeLayout relativeLayout1;
	private RelativeLayout relativeLayout2;
	private RelativeLayout relativeLayout3;
	private RelativeLayout relativeLayout4;
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;
	/**
	 * Zero-based question number, from 0 to 9.
	 */
	private int currentIndex;
	/**
	 * Which of the four slots, 0 to 3, holds the correct image.
	 */
	private int correctWordIndex;
	private int correctPressed;
	private int inCorrectPressed;
	/**
	 * Set while a tap's background delay runs, so extra taps on the slots are ignored.
	 */
	private boolean isBusy;
	private TextView titleTextView;
	/**
	 * Becomes true only when the prompt sound finishes playing. showWords clears it for each new
	 * question.
	 */
	private boolean isListened;
	private List<String> mPhonetics;
	/**
	 * Side length in pixels of the square quiz images. loadData replaces this default with the
	 * measured slot size.
	 */
	private int ivWidth = 100;
	private float textSize5;
	private float factor;
	private ViewAnimator mainViewAnimator;
	private ViewAnimator alphabetViewAnimator;
	private Button topPlayButton = null;
	/**
	 * Sound file name for each quiz slot, kept in the same order as the images so a tap on slot n
	 * plays ids[n].
	 */
	private final String[] ids = new String[4];
	private View tab1;
	private View tab2;
	private TextView tvSerial;
	/**
	 * Makes sure loadData runs only the first time the quiz tab opens.
	 */
	private boolean hasInitilized;
	private int mCount;
	private int mNumberOfImages;
	private float textSize3;
	private float textSize0;
	/**
	 * Pause in milliseconds between sounds during play-all.
	 */
	private long pauseDuratio;

	/**
	 * Builds the whole screen. mCount is the number of letters and mNumberOfImages the number of
	 * images per letter. mPhonetics gives the text shown under each page by position. Any
	 * exception is printed and leaves the screen partly wired.
	 */
	public AlphabetMenuViewController(AbstractTabRootManager tabRootManager,
			int mCount, int mNumberOfImages,
			final boolean isAlphabetAudiosAvailable, List<String> mPhonetics) {
		super(tabRootManager, R.layout.rd_alphabet_menu);

		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			textSize0 = getActivity().getTextSize0();
			factor = getActivity().getOtherTextFontSizeFactor();

			// The preference is stored in seconds, so 1.5 becomes 1500 ms; with no preference the
			// pause is 1000 ms.
			pauseDuratio = (long) (getSharedPreferences().getFloat("PAUSE_DURATION_KEY", 1.0f) * 1000);

			this.mCount = mCount;
			this.mNumberOfImages = mNumberOfImages;
			this.mPhonetics = mPhonetics;
			hasInitilized = false;
			
			mainViewAnimator = (ViewAnimator) findViewById(R.id.view_flipper);
			
			// Without audio there is no quiz, so the tab bar is hidden; the quiz tab is also
			// disabled further down.
			if (!isAlphabetAudiosAvailable) {
				findViewById(R.id.inner_tab_container).setVisibility(View.GONE);
			}
			
			tab1 = findViewById(R.id.tab_1);
			tab2 = findViewById(R.id.tab_2);
			
			titleTextView = (TextView)findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
			
			tvSerial = (TextView) findViewById(R.id.tv_serial);
			tvSerial.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize5 * factor);
			
			alphabetViewAnimator = (ViewAnimator) findViewById(R.id.main_view_flipper);
			viewFlow = (ViewFlow) findViewById(R.id.viewflow);
			gridView = (GridView)findViewById(R.id.gridview);
			
			listContainer = findViewById(R.id.list_container);
			// The grid view itself is the second face of the flip animation that toggleView runs.
			gridContainer = gridView;
			
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getNativeLangFontSizeFactor() * textSize3);
			
			learningLanguageCode = Utils.getLearingLanguageCode();
			
			relativeLayout1 = (RelativeLayout)findViewById(R.id.relative_layout_1);
			relativeLayout2 = (RelativeLayout)findViewById(R.id.relative_layout_2);
			relativeLayout3 = (RelativeLayout)findViewById(R.id.relative_layout_3);
			relativeLayout4 = (RelativeLayout)findViewById(R.id.relative_layout_4);
			imageView1 = (ImageView)findViewById(R.id.image_1);
			imageView2 = (ImageView)findViewById(R.id.image_2);
			imageView3 = (ImageView)findViewById(R.id.image_3);
			imageView4 = (ImageView)findViewById(R.id.image_4);
			topPlayButton = (Button)findViewById(R.id.top_image_button);
			
			// The title is looked up again and sized with the other-text factor, which replaces
			// the native-language size set above; the title ends at textSize3 * factor.
			titleTextView = (TextView)findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
			
			tab1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tab1.setSelected(true);
					tab2.setSelected(false);
					mainViewAnimator.setDisplayedChild(0);
				}
			});
			
			// Shows the quiz tab. The first time it opens, it also loads a new quiz, so the image
			// slots already exist when loadData measures them.
			tab2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isAlphabetAudiosAvailable) {
						tab2.setSelected(true);
						tab1.setSelected(false);
						mainViewAnimator.setDisplayedChild(1);
						
						if (!hasInitilized) {
							hasInitilized = true;
							loadData();
						}
					}
				}
			});
			
			tab1.setSelected(true);
			tab2.setSelected(false);
			
			if (!isAlphabetAudiosAvailable) {
				tab2.setEnabled(false);
			}

			mainViewAnimator.setDisplayedChild(0);
			
			mode = MODE_FIRST_IMAGE;
			
			// The letter view stays hidden until the posted runnable below switches it to child 1
			// and shows it.
			alphabetViewAnimator.setVisibility(View.INVISIBLE);
			
			// Opens a full-screen transparent popup anchored under the options button. It offers
			// play-all or stop, sound on or off, and a list/grid toggle.
			findViewById(R.id.button_switch).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					
					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(LayoutInflater.from(getActivity()).inflate(R.layout.rd_alphabet_option_menu, null));
					dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					dialog.setCancelable(true);
					
					View mainContainer = dialog.findViewById(R.id.main_container);
					View visibleContainer = dialog.findViewById(R.id.visible_container);
					final Button muteButton = (Button)dialog.findViewById(R.id.button_toggle_mute);
					Button viewButton = (Button)dialog.findViewById(R.id.button_toggle_view);
					Button playAllButton = (Button)dialog.findViewById(R.id.button_play_all);
					
					// The list/grid toggle is offered only while the letters tab is showing.
					if (mainViewAnimator.getDisplayedChild() == 0)
					{
						viewButton.setVisibility(View.VISIBLE);
					}
					else
					{
						viewButton.setVisibility(View.GONE);
					}
					
					if (isPlayingMode)
					{
						muteButton.setText(getString(R.string.sound_off));
					}
					else
					{
						muteButton.setText(getString(R.string.sound_on));
					}
					
					// The icons are twice the default button text size in pixels. The popup shows
					// the stop icon and label while play-all runs, otherwise the play-all ones.
					int size = getActivity().getResources().getDimensionPixelSize(R.dimen.text_size_button_default) * 2;
					
					BitmapDrawable bd1 = new BitmapDrawable(getResources(), ImageUtils.getResizeImage(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_playall),size , size));
					BitmapDrawable bd2 = new BitmapDrawable(getResources(), ImageUtils.getResizeImage(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_stop),size , size));
					
					if (isAllPlaying)
					{
						playAllButton.setCompoundDrawablesWithIntrinsicBounds(bd2, null, null, null);
					}
					else
					{
						playAllButton.setCompoundDrawablesWithIntrinsicBounds(bd1, null, null, null);
					}
					
					if (isAllPlaying)
					{
						playAllButton.setText(getString(R.string.stop));
					}
					else
					{
						playAllButton.setText(getString(R.string.play_all));
					}
					
					// The popup is dismissed before play-all starts or stops, so the next popup
					// shows the new state.
					playAllButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
							startStopPlayAll();
						}
					});
					
					muteButton.setVisibility(isAlphabetAudiosAvailable ? View.VISIBLE : View.GONE);
					// Flipping isPlayingMode changes only future taps; the label is recomputed
					// each time the popup opens.
					muteButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							isPlayingMode = !isPlayingMode;
							dialog.dismiss();
						}
					});
					
					viewButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							toggleView();
							dialog.dismiss();
						}
					});
					
					((LinearLayout.LayoutParams)visibleContainer.getLayoutParams()).topMargin = view.getTop() + view.getHeight();
					((LinearLayout.LayoutParams)visibleContainer.getLayoutParams()).leftMargin  = view.getLeft();
					
					((LinearLayout.LayoutParams)dialog.findViewById(R.id.iv_arrow).getLayoutParams()).leftMargin = (view.getWidth() - getActivity().getResources().getDimensionPixelSize(R.dimen.popupmenu_arrow_size)) / 2;
					
					// The popup fills the screen, so a tap anywhere outside its menu lands on this
					// container and closes it.
					mainContainer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
					
					dialog.show();
				}
			});
			
			// File numbers are 1-based: the item at index 0 uses number 01, index 9 uses 10.
			for (int i=0; i< mCount; i++)
			{
				viewFlowItems.add(new AlphabetListItem(
						String.format(Locale.ENGLISH, ALPHABET_IMAGE_1_FORMAT, learningLanguageCode, (i+1)),
						String.format(Locale.ENGLISH, ALPHABET_IMAGE_2_FORMAT, learningLanguageCode, (i+1)),
						String.format(Locale.ENGLISH, ALPHABET_IMAGE_3_FORMAT, learningLanguageCode, (i+1)),
						String.format(Locale.ENGLISH, ALPHABET_MP3_FORMAT, learningLanguageCode, (i+1))));
			}
			
			adap = new ViewFlowAdapter(getActivity());
			viewFlow.setAdapter(adap);
			viewFlow.setSelection(0);
			// Swiping stops at the first and last page; only the next and previous buttons wrap
			// around.
			viewFlow.setCyclic(false);
			
			// Every page switch returns the shared image mode to the first image and redraws, so
			// no page opens on image b or c.
			viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
				@Override
				public void onSwitched(View view, int position) {
					if (mode != MODE_FIRST_IMAGE)
					{
						mode = MODE_FIRST_IMAGE;
						adap.notifyDataSetChanged(); 
					}
				}
			});
			
			gridAdapter = new GridAdapter(getActivity());
			gridView.setAdapter(gridAdapter);
			
			alphabetViewAnimator.setDisplayedChild(0);
			// Posted so the switch to child 1 and the reveal happen after the current layout pass,
			// with child 1 as the starting view.
			alphabetViewAnimator.post(new Runnable() {
				@Override
				public void run() {
					alphabetViewAnimator.setDisplayedChild(1);
					alphabetViewAnimator.setVisibility(View.VISIBLE);
				}
			});
			
			topPlayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					playButtonClicked();
				}
			});
			
			// One listener serves all four quiz slots and tells them apart by view id. Any
			// exception is only printed.
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (!isBusy)
						{
							// A slot can be answered only after the prompt sound has played to the
							// end; until then a toast asks the user to listen first.
							if (isListened)
							{
								switch (v.getId()) {
								case R.id.relative_layout_1:
									if (isPlayingMode)
									{
										Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), learningLanguageCode, ids[0]), getActivity(), new MediaPlayer.OnCompletionListener() {
											@Override
											public void onCompletion(MediaPlayer mp) {
											}
										});
									}
									
									// The tapped slot is correct only if its index equals
									// correctWordIndex. The border turns green or red, and animate
									// scores the answer.
									boolean isCorrect = correctWordIndex == 0; 
									
									if (isCorrect)
									{
										relativeLayout1.setBackgroundResource(R.drawable.green_bordered_background_gray);
									}
									else
									{
										relativeLayout1.setBackgroundResource(R.drawable.red_bordered_background_gray);
									}
									animate(imageView1,(isCorrect ? 3000 : 100), isCorrect);
									break;
									
								case R.id.relative_layout_2:
									if (isPlayingMode)
									{
										Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), learningLanguageCode, ids[1]), getActivity(), new MediaPlayer.OnCompletionListener() {
											@Override
											public void onCompletion(MediaPlayer mp) {
											}
										});
									}
									
									isCorrect = correctWordIndex == 1; 
									
									if (isCorrect)
									{
										relativeLayout2.setBackgroundResource(R.drawable.green_bordered_background_gray);
									}
									else
									{
										relativeLayout2.setBackgroundResource(R.drawable.red_bordered_background_gray);
									}
									animate(imageView2,(isCorrect ? 3000 : 100), isCorrect);
									break;
									
								case R.id.relative_layout_3:
									if (isPlayingMode)
									{
										Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), learningLanguageCode, ids[2]), getActivity(), new MediaPlayer.OnCompletionListener() {
											@Override
											public void onCompletion(MediaPlayer mp) {
											}
										});
									}
									
									isCorrect = correctWordIndex == 2; 
									
									if (isCorrect)
									{
										relativeLayout3.setBackgroundResource(R.drawable.green_bordered_background_gray);
									}
									else
									{
										relativeLayout3.setBackgroundResource(R.drawable.red_bordered_background_gray);
									}
									animate(imageView3,(isCorrect ? 3000 : 100), isCorrect);
									break;
									
								case R.id.relative_layout_4:
									if (isPlayingMode)
									{
										Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), learningLanguageCode, ids[3]), getActivity(), new MediaPlayer.OnCompletionListener() {
											@Override
											public void onCompletion(MediaPlayer mp) {
											}
										});
									}
									
									isCorrect = correctWordIndex == 3; 
									
									if (isCorrect)
									{
										relativeLayout4.setBackgroundResource(R.drawable.green_bordered_background_gray);
									}
									else
									{
										relativeLayout4.setBackgroundResource(R.drawable.red_bordered_background_gray);
									}
									animate(imageView4,(isCorrect ? 3000 : 100), isCorrect);
									break;

								default:
									break;
								}
							}
							else
							{
								DialogUtils.showToast(getActivity(), StringUtils.getStringListenSoundFirst(), Toast.LENGTH_SHORT);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			
			relativeLayout1.setOnClickListener(onClickListener);
			relativeLayout2.setOnClickListener(onClickListener);
			relativeLayout3.setOnClickListener(onClickListener);
			relativeLayout4.setOnClickListener(onClickListener);
			
			// Sound is on and the first prompt is unheard by default.
			isPlayingMode = true;
			isListened = false;
			
			showSerial();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Toggles play-all. Stopping clears the flag, returns to page 0 and halts the current sound.
	 * Starting switches sound on and begins at page 0.
	 */
	private void startStopPlayAll()
	{
		try {
			if (isAllPlaying)
			{
				isAllPlaying = false;
				viewFlow.setSelection(0);
				Utils.stopPlaying();
			}
			else
			{
				isAllPlaying = true;
				isPlayingMode = true;
				
				// If child 1 is showing, play-all first flips away from it and waits 1000 ms,
				// which covers the 500 ms flip; otherwise it waits 500 ms.
				if (alphabetViewAnimator.getDisplayedChild() == 1)
				{
					toggleView();
					autoPlayLater(0, 1000);
				}
				else
				{
					autoPlayLater(0, 500);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows page pos and plays its sound. When the sound ends, it schedules pos + 1 after the
	 * stored pause. Past the last page it ends play-all and returns to page 0. With 26 letters,
	 * the call for pos 26 is the one that stops.
	 */
	public void autoPlay(final int pos)
	{
		try {
			if (pos < viewFlowItems.size())
			{
				viewFlow.setSelection(pos);
				AlphabetListItem alphabetListItem = viewFlowItems.get(pos);
				
				Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), learningLanguageCode, alphabetListItem.soundFileName), getActivity(), new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						try {
							// Going through autoPlayLater means a stop pressed during the sound or
							// the pause ends the chain here.
							autoPlayLater(pos + 1, pauseDuratio);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			else
			{
				isAllPlaying = false;
				viewFlow.setSelection(0);
				Utils.stopPlaying();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Plays item pos after delay milliseconds, without holding the UI thread, if play-all is still
	 * on by then.
	 */
	private void autoPlayLater(final int pos, long delay)
	{
		// The flag is checked when the runnable fires, not when it is posted, so a stop between
		// the two cancels the step.
		viewFlow.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isAllPlaying) {
					autoPlay(pos);
				}
			}
		}, delay);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// Column count comes from an integer resource, so it follows the new orientation's
			// resource values.
			gridView.setNumColumns(getResources().getInteger(R.integer.alphabet_grid_view_column));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Flips between the two children of the letter view with a 500 ms left-right animation. The
	 * image mode is reset first, so the pages show their first image.
	 */
	private void toggleView()
	{
		try {
			if (mode != MODE_FIRST_IMAGE)
			{
				mode = MODE_FIRST_IMAGE;
				adap.notifyDataSetChanged();
			}
			
			// The factory returns the out animation at index 0 and the in animation at index 1.
			Animation[] animations = AnimationFactory.flipAnimation(listContainer, gridContainer, AnimationFactory.FlipDirection.LEFT_RIGHT, 500, null);
			alphabetViewAnimator.setOutAnimation(animations[0]);
			alphabetViewAnimator.setInAnimation(animations[1]);
			
			animations[1].setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				// The animations are removed when the flip ends, so any later setDisplayedChild
				// call outside this method switches without animating.
				@Override
				public void onAnimationEnd(Animation animation) {
					try {
						alphabetViewAnimator.setOutAnimation(null);
			            alphabetViewAnimator.setInAnimation(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			if (alphabetViewAnimator.getDisplayedChild() == 0)
			{
				alphabetViewAnimator.setDisplayedChild(1);
			}
			else
			{
				alphabetViewAnimator.setDisplayedChild(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles a tap on a page image. If the letter has more than one image, it cycles the image
	 * shown; then it plays the letter's sound when sound is on.
	 */
	protected void onViewFlowItemClick(View view, int pos)
	{
		try
		{
			final int position = pos;
			final View finalView = view;
			
			AlphabetListItem item = null;
			
			if (viewFlowItems != null && viewFlowItems.size() > pos)
			{
				item = viewFlowItems.get(pos);
			}
			
			// The shared mode advances modulo the image count. With 3 images, successive taps show
			// a, b, c, a; with 2 images, a, b, a.
			if (mNumberOfImages > 1)//need to show another image
			{
				mode++;
				mode = mode % mNumberOfImages;
				
				String imageFileName = item.imageFileName1;
				
				// Only modes 0 to 2 are mapped; any other mode keeps the first image name chosen
				// above.
				switch (mode) {
				case 0:
					imageFileName = item.imageFileName1;
					break;
					
				case 1:
					imageFileName = item.imageFileName2;
					break;
					
				case 2:
					imageFileName = item.imageFileName3;
					break;
				}
				
				((ImageView)view).setImageBitmap(BitmapFactory.decodeFile(FileUtils.getFiftyLangFile(getActivity(), learningLanguageCode, imageFileName).getAbsolutePath()));
			}
			
			if (isPlayingMode)
			{
				Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), learningLanguageCode, item.soundFileName), getActivity(), new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// The chain continues only while play-all is on and another page follows;
						// it moves forward and repeats this handler for the next position on the
						// same view.
						if (isAllPlaying && (position+1) < viewFlowItems.size())
						{
							moveNext(position);
							onViewFlowItemClick(finalView, (position+1));
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A grid tap selects that letter's page and then flips to the other view.
	 */
	protected void onGridItemClick(int pos)
	{
		final int position = pos;
		try {
			viewFlow.setSelection(position);
			toggleView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Moves forward one page and wraps past the end: with 26 pages, pos 25 goes to page 0.
	 */
	private void moveNext(int pos)
	{
		int position = pos + 1;
		
		try
		{
			if (position >= adap.getCount())
			{
				position = 0;//first position
			}
			
			viewFlow.setSelection(position);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Moves back one page and wraps before the start: pos 0 goes to the last page, 25 of 26.
	 */
	private void movePrevious(int pos)
	{
		int position = pos - 1;
		
		try {
			if (position < 0)
			{
				position = adap.getCount()-1;//last position
			}
			
			viewFlow.setSelection(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * File names for one letter: up to three images and one sound, all built from the same number.
	 */
	class AlphabetListItem
	{
		String imageFileName1;
		String imageFileName2;
		String imageFileName3;
		String soundFileName;
		
		public AlphabetListItem(String imageFileName1, String imageFileName2, String imageFileName3, String soundFileName)
		{
			this.imageFileName1 = imageFileName1;
			this.imageFileName2 = imageFileName2;
			this.imageFileName3 = imageFileName3;
			this.soundFileName = soundFileName;
		}
	}
	
	/**
	 * Feeds the grid with the first image of each letter, read from the same list as the pager.
	 */
	public class GridAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;

		public GridAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}
		
		class ViewHolder {
			ImageView imageView;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// A new cell is inflated only when no recycled view is given; otherwise the holder
			// stored in its tag is reused.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_alphabet_gridview_content, null);
				holder = new ViewHolder();
				
				holder.imageView = (ImageView)convertView.findViewById(R.id.list_image);
				
				convertView.setClickable(true);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			
			AlphabetListItem item = (AlphabetListItem)getItem(position);
			
			holder.imageView.setImageBitmap(BitmapFactory.decodeFile(FileUtils.getFiftyLangFile(context, learningLanguageCode, item.imageFileName1).getAbsolutePath()));
			
			// The click listener is set on every bind, so a recycled cell always reports its
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onGridItemClick(position);
				}
			});

			return convertView;
		}

		@Override
		public int getCount() {
			if (viewFlowItems != null)
			{
				return viewFlowItems.size();
			}
			
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (viewFlowItems != null)
			{
				return viewFlowItems.get(position);
			}
			
			return null;
		}

		/**
		 * Item ID.
		 * 
		 * @param position
		 *            where to find the item
		 * @return item id
		 */
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}
	}
	
	/**
	 * Feeds the pager: one page per letter, with its first image, its phonetic text and
	 * next/previous buttons.
	 */
	public class ViewFlowAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;

		public ViewFlowAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}
		
		class ViewHolder {
			ImageView imageView;
			TextView phoneticsView;
			View nextView;
			View prevView;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;

			try {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.rd_alphabet_content, null);
					holder = new ViewHolder();
					
					holder.imageView = (ImageView)convertView.findViewById(R.id.list_image);
					holder.phoneticsView = (TextView)convertView.findViewById(R.id.tv_phonetics);
					holder.nextView = convertView.findViewById(R.id.button_next);
					holder.prevView = convertView.findViewById(R.id.button_prev);
					
					// Text size is applied only when a page is inflated; recycled pages keep the
					// size they were made with.
					holder.phoneticsView.setTextSize(textSize0 * factor);
					
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder)convertView.getTag();
				}
				
				AlphabetListItem item = (AlphabetListItem)getItem(position);
				
				holder.imageView.setImageBitmap(BitmapFactory.decodeFile(FileUtils.getFiftyLangFile(context, learningLanguageCode, item.imageFileName1).getAbsolutePath()));

				// During play-all the navigation buttons are hidden and image taps do nothing, so
				// the user cannot move the pager out of step with the chain.
				if (isAllPlaying)
				{
					holder.nextView.setVisibility(View.INVISIBLE);
					holder.prevView.setVisibility(View.INVISIBLE);
					
					holder.imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				}
				else
				{
					holder.nextView.setVisibility(View.VISIBLE);
					holder.prevView.setVisibility(View.VISIBLE);
					
					holder.imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							onViewFlowItemClick(view, position);
						}
					});
					
					holder.nextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							moveNext(position);
						}
					});
					
					holder.prevView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							movePrevious(position);
						}
					});
				}
				
				// Phonetic text is matched by position; pages beyond the end of the list hide the
				// field but keep its space.
				if (mPhonetics.size() > position)
				{
					holder.phoneticsView.setText(mPhonetics.get(position));
					holder.phoneticsView.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.phoneticsView.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		public int getCount() {
			if (viewFlowItems != null)
			{
				return viewFlowItems.size();
			}
			
			return 0;
		}
		
		public int getPosition(AlphabetListItem item)
		{
			return viewFlowItems.indexOf(item);
		}

		@Override
		public Object getItem(int position) {
			// A non-empty list is needed to return an item; an empty list returns null.
			if (viewFlowItems != null && viewFlowItems.size() > 0)
			{
				return viewFlowItems.get(position);
			}
			
			return null;
		}

		/**
		 * Item ID.
		 * 
		 * @param position
		 *            where to find the item
		 * @return item id
		 */
		public long getItemId(int position) {
			return 0;
		}
	}

	/**
	 * Reacts only to the other-text font factor. It resizes the title and counter and redraws the
	 * pages.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			if ((Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)))
			{
				factor = getActivity().getOtherTextFontSizeFactor();
				
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
				tvSerial.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize5 * factor);
				
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * One quiz question: its 1-based letter number as a string, plus its image and sound names.
	 * The number is kept so the wrong answers can exclude it.
	 */
	class ListItem
	{
		String index;
		String imageFileName;
		String soundFileName;
		
		public ListItem(String index, String imageFileName, String soundFileName)
		{
			this.index = index;
			this.imageFileName = imageFileName;
			this.soundFileName = soundFileName;
		}
	}
	
	/**
	 * Shows progress out of a fixed total of ten; with currentIndex 3 the text is "4/10".
	 */
	private void showSerial() throws Exception {
		tvSerial.setText(String.format(Locale.ENGLISH, "%d/%d", currentIndex + 1, 10));
	}
	
	/**
	 * Counts the answer as right or wrong, locks the slots and runs a background step of at least
	 * one second. A right answer also prepares the next question; after the tenth, the score is
	 * shown.
	 */
	private final void animate(final ImageView imageView, final int pause, final boolean isCorrect)
	{
		try {
			if (isCorrect)
			{
				correctPressed++;
			}
			else
			{
				inCorrectPressed++;
			}
			
			showSerial();
			
			this.isBusy = true;
			
			AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {
				
				boolean hasMoreExercise;
				
				@Override
				protected String doInBackground(String... params) {
					
					try {
						long start = System.currentTimeMillis();
						
						if (isCorrect)
						{
							// Questions 0 to 9 make ten in all; a right answer at index 9 ends the
							// session instead of advancing.
							hasMoreExercise = currentIndex < 9;
							
							if (hasMoreExercise)
							{
								currentIndex++;
								
								String correctNumber = items.get(currentIndex).index;
								
								correctData = new String[2];
								correctData[0] = items.get(currentIndex).imageFileName;
								correctData[1] = items.get(currentIndex).soundFileName;
								
								List<String> list = new ArrayList<String>();
								
								// Draws three distinct numbers, each different from the correct
								// one. The loop ends only once three such numbers exist, so it
								// relies on mCount being at least 4.
								while (true) 
								{
									if (list.size() < 3)
									{
										// Math.random() is in [0, 1), so this yields 1 to mCount;
										// with mCount 26, a draw of 0.999 gives 26.97, which
										// truncates to 26.
										int randomNumber = (int) ((Math.random() * mCount) + 1);
										
										String number = Integer.toString(randomNumber);
										
										if (!number.equals(correctNumber) && !list.contains(number)) {
											list.add(number);
										}
									}
									else
									{
										break;
									}
								}
								
								List<String[]> incorrectList = new ArrayList<String[]>();
								
								for (int i=0; i<list.size(); i++) {
									int incorrectNumber = Integer.parseInt(list.get(i));
									String[] incorrectData = new String[2];
									incorrectData[0] = String.format(Locale.ENGLISH, AlphabetMenuViewController.ALPHABET_IMAGE_1_FORMAT, learningLanguageCode, incorrectNumber);
									incorrectData[1] = String.format(Locale.ENGLISH, AlphabetMenuViewController.ALPHABET_MP3_FORMAT, learningLanguageCode, incorrectNumber);
									
									incorrectList.add(incorrectData);
								}
								
								incorrectData = incorrectList;
							}
						}
						
						long end = System.currentTimeMillis();
						long dif = end - start;
						
						// Sleeps out the rest of one second, so the coloured border stays visible
						// before the next question appears or the slots unlock. If the work took
						// 300 ms, the task sleeps 700 ms.
						if (1000 - dif > 0)
						{
							Thread.sleep(1000 - dif);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					return null;
				}
				
				@Override
				protected void onPostExecute(String result) {
					try {
						
						if (isCorrect)
						{
							if (hasMoreExercise)
							{
								// With three wrong answers, this picks a slot from 0 to 3.
								correctWordIndex = (int)((Math.random()*(incorrectData.size()+1)));
								showWords();
								showSerial();
							}
							else
							{
								// Score is the share of right taps out of all taps, rounded down.
								// With 10 right and 5 wrong it is 1000 / 15 = 66, shown as "66 /
								// 100". The slots stay locked until the dialog closes the screen.
								showAlertMessage(getActivity(), StringUtils.getStringSessionCompleted(), StringUtils.getStringYourScore(Integer.toString((correctPressed * 100) / (correctPressed + inCorrectPressed)) + " / 100"));
							}
						}
						else
						{
							// A wrong answer keeps the same question and only unlocks the slots.
							isBusy = false;
						}
						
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
	
	/**
	 * Lays out the current question. The correct answer starts in slot 0 and the wrong ones in
	 * slots 1 to 3; then the correct one is swapped into slot correctWordIndex. It also resets
	 * borders and unlocks the slots for a new listen.
	 */
	private void showWords()
	{
		try {
			relativeLayout1.setBackgroundResource(R.drawable.dark_gray_bordered_background_white);
			relativeLayout2.setBackgroundResource(R.drawable.dark_gray_bordered_background_white);
			relativeLayout3.setBackgroundResource(R.drawable.dark_gray_bordered_background_white);
			relativeLayout4.setBackgroundResource(R.drawable.dark_gray_bordered_background_white);
			
			imageView1.setTag(correctData[0]);
			imageView2.setTag(incorrectData.get(0)[0]);
			imageView3.setTag(incorrectData.get(1)[0]);
			imageView4.setTag(incorrectData.get(2)[0]);
			
			ids[0] = correctData[1];
			ids[1] = incorrectData.get(0)[1];
			ids[2] = incorrectData.get(1)[1];
			ids[3] = incorrectData.get(2)[1];
			
			// Only slot 0 and the target slot trade places. With correctWordIndex 2, slot 0 gets
			// wrong answer 1, slot 2 gets the correct one, and slots 1 and 3 keep wrong answers 0
			// and 2.
			switch (correctWordIndex) {
			case 0:
				break;
				
			case 1:
				imageView1.setTag(incorrectData.get(0)[0]);
				imageView2.setTag(correctData[0]);
				
				ids[0] = incorrectData.get(0)[1];
				ids[1] = correctData[1];
				
				break;
				
			case 2:
				imageView1.setTag(incorrectData.get(1)[0]);
				imageView3.setTag(correctData[0]);
				
				ids[0] = incorrectData.get(1)[1];
				ids[2] = correctData[1];
				
				break;
				
			case 3:
				imageView1.setTag(incorrectData.get(2)[0]);
				imageView4.setTag(correctData[0]);
				
				ids[0] = incorrectData.get(2)[1];
				ids[3] = correctData[1];
				
				break;
			}
			
			// Each image is scaled to a square of ivWidth on both sides, read from the file name
			// stored in the view's tag.
			imageView1.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(FileUtils.getFiftyLangFile(getActivity(), learningLanguageCode, (String)imageView1.getTag()).getAbsolutePath()), ivWidth, ivWidth, false));
			imageView2.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(FileUtils.getFiftyLangFile(getActivity(), learningLanguageCode, (String)imageView2.getTag()).getAbsolutePath()), ivWidth, ivWidth, false));
			imageView3.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(FileUtils.getFiftyLangFile(getActivity(), learningLanguageCode, (String)imageView3.getTag()).getAbsolutePath()), ivWidth, ivWidth, false));
			imageView4.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(FileUtils.getFiftyLangFile(getActivity(), learningLanguageCode, (String)imageView4.getTag()).getAbsolutePath()), ivWidth, ivWidth, false));
			
			isBusy = false;
			isListened = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a one-button dialog; closing it dismisses the dialog and finishes this screen.
	 */
	public void showAlertMessage(Context context, String title, String message) {
		DialogUtils.showAlertMessage(context, title, message, new DialogUtils.OnDialogButtonClickListener() {
			@Override
			public void onClick(Dialog dialog) {
				dialog.dismiss();
				finish();
			}
		});
	}
	
	/**
	 * Plays the correct slot's sound. Only when it finishes does isListened allow the slots to be
	 * answered.
	 */
	private void playButtonClicked()
	{
		try
		{
			Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), learningLanguageCode, ids[correctWordIndex]), getActivity(), new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					isListened = true;
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts a new quiz. The work is posted to the first image view so it runs after layout and
	 * the slot size can be measured.
	 */
	private void loadData() {
		imageView1.post(new Runnable() {
			@Override
			public void run() {
				try {
					// The smaller side is used, so the square image fits the slot in both
					// directions.
					ivWidth = Math.min(imageView1.getWidth(), imageView1.getHeight());

					currentIndex = 0;
					correctPressed = 0;
					inCorrectPressed = 0;

					items.clear();

					List<String> list = new ArrayList<String>();
					
					// Draws ten distinct letter numbers from 1 to mCount; the loop ends only when
					// ten exist, so it relies on mCount being at least 10.
					while (true) 
					{
						if (list.size() < 10)
						{
							int randomNumber = (int) ((Math.random() * mCount) + 1);
							String number = Integer.toString(randomNumber);
							
							if (!list.contains(number)) {
								list.add(number);
							}
						}
						else
						{
							break;
						}
					}
					
					for (int i=0; i< list.size(); i++) {
						String index = list.get(i);
						
						items.add(new ListItem(index, 
								String.format(Locale.ENGLISH, AlphabetMenuViewController.ALPHABET_IMAGE_1_FORMAT, learningLanguageCode, Integer.parseInt(index)), 
								String.format(Locale.ENGLISH, AlphabetMenuViewController.ALPHABET_MP3_FORMAT, learningLanguageCode, Integer.parseInt(index))
								));
					}
					
					// The first question is built here the same way the background task builds
					// later ones: the correct pair from the item, plus three wrong numbers that
					// differ from it.
					if (items.size() > 0)
					{
						String correctNumber = items.get(currentIndex).index;
						
						correctData = new String[2];
						correctData[0] = items.get(currentIndex).imageFileName;
						correctData[1] = items.get(currentIndex).soundFileName;
						
						list = new ArrayList<String>();
						
						while (true) 
						{
							if (list.size() < 3)
							{
								int randomNumber = (int) ((Math.random() * mCount) + 1);
								String number = Integer.toString(randomNumber);
								
								if (!number.equals(correctNumber) && !list.contains(number)) {
									list.add(number);
								}
							}
							else
							{
								break;
							}
						}
						
						List<String[]> incorrectList = new ArrayList<String[]>();
						
						for (int i=0; i<list.size(); i++) {
							int incorrectNumber = Integer.parseInt(list.get(i));
							String[] incorrectData = new String[2];
							incorrectData[0] = String.format(Locale.ENGLISH, AlphabetMenuViewController.ALPHABET_IMAGE_1_FORMAT, learningLanguageCode, incorrectNumber);
							incorrectData[1] = String.format(Locale.ENGLISH, AlphabetMenuViewController.ALPHABET_MP3_FORMAT, learningLanguageCode, incorrectNumber);
							
							incorrectList.add(incorrectData);
						}
						
						incorrectData = incorrectList;
						
						// pick which of the four slots holds the correct answer
						correctWordIndex = (int)((Math.random()*(incorrectData.size()+1)));
						showWords();
					}
					else
					{
						// With no questions, the four slots are disabled and a no-word message is
						// shown.
						relativeLayout1.setEnabled(false);
						relativeLayout2.setEnabled(false);
						relativeLayout3.setEnabled(false);
						relativeLayout4.setEnabled(false);
						
						DialogUtils.showAlertMessage(getActivity(), getString(R.string.no_word_found));
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
