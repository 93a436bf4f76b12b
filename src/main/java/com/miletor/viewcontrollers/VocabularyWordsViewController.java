/*
 * Shows one chapter's vocabulary as a list. Each row has an image, the word in the learning
 * language over its native translation, and an optional transliteration, and the word's audio can
 * be played one at a time or in sequence. The constructor sets font sizes and wires the views,
 * then starts an AsyncTask that loads the word pairs and the language list off the UI thread
 * before it installs EfficientAdapter. play() uses the local mp3 when present and otherwise
 * downloads it first, and while isAllPlaying is set its completion listener moves on to the next
 * row after a pause. OtherLanguagesClickListener opens a dialog of six extra languages kept as
 * JSON in shared preferences, chosen through LanguageListAdapter. items, languages,
 * popupFileIndex, OTHER_CODES and isAllPlaying are shared by these parts and are all touched on
 * the UI thread, except items, which the loader fills.
 */
package com.miletor.viewcontrollers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import android.widget.Toast;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.DownloadCompleteListener;
import com.android.utils.FileUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.sq.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tab controller for the vocabulary word list of one chapter; the chapter's id and name come from
 * the Bundle given to the constructor.
 */
public class VocabularyWordsViewController extends AbstractViewController {
	private Bundle args;
	private TextView titleTextView 			= null;
	/**
	 * One entry per word, in the order the database returns them; filled by the background loader
	 * and read by the adapter, play() and the other-languages popup by index.
	 */
	private Vector<ListItem> items 			= new Vector<ListItem>();
	private EfficientAdapter adap;
	private ListView listView;
	/**
	 * True while words play one after another; the completion listener and the delayed runnable
	 * both check it, so clearing it ends the chain.
	 */
	private boolean isAllPlaying;
	/**
	 * Pause between clips in milliseconds, read once from a preference stored in seconds; the
	 * default 1.0 gives 1000 ms.
	 */
	private long pauseDuratio;
	private String languageCode1, languageCode2;
	private boolean showTransliteration;
	private Button soundToggleButton;
	/**
	 * Sound toggle state; while false, play() does nothing at all.
	 */
	private boolean isPlayingMode;
	private boolean isAudioAvailable;
	/**
	 * Takes the language code and the numeric word id padded to four digits, so code "EN" with id
	 * 7 gives "ENvocab_0007.mp3".
	 */
	private String soundFileFormat;
	
	/**
	 * Pixel sizes, each a base size times a user font factor; onSharedPreferenceChanged recomputes
	 * them when the factors change.
	 */
	private float textSize3,textSize5,sizeLearning,sizeNative,transFontSize;
	private Typeface typeface1,typeface2;
	
	/**
	 * The whole setup sits in one try block, so an exception at any step is printed and the steps
	 * after it are skipped.
	 */
	public VocabularyWordsViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, R.layout.rd_vocabulary_words);
		try {
			textSize3 		= getActivity().getTextSize3();
			textSize5 		= getActivity().getTextSize5();
			getActivity().getOtherTextFontSizeFactor();
			sizeNative 		= textSize5 * getActivity().getNativeLangFontSizeFactor();
			sizeLearning 	= textSize5 * getActivity().getLearningLangFontSizeFactor();
			transFontSize	= textSize3 * getActivity().getLearningLangFontSizeFactor();
			SharedPreferences sp = getSharedPreferences();
			// Seconds become milliseconds here, so a stored 1.5 becomes 1500.
			pauseDuratio	= (long) (sp.getFloat("PAUSE_DURATION_KEY", 1.0F) * 1000);  
			
			this.args = args;
			View v = getView();
			listView 			= (ListView) v.findViewById(R.id.list_view);
			titleTextView  		= (TextView) v.findViewById(R.id.title_text_view);
			soundToggleButton	= (Button) v.findViewById(R.id.sound_button); 
			// The Bundle must carry the topic name and id; a null Bundle throws and is caught
			// below.
			titleTextView.setText(this.args.getString(Constants.KEY_TOPICS_NAME));
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * getActivity().getNativeLangFontSizeFactor());
			languageCode1 = Utils.getLearingLanguageCode();
			languageCode2 = Utils.getUserNativeLanguageCode();
			List<String> langsDiffrantChars = Arrays.asList(Constants.CIRULLIC);
			// Transliteration is shown unless both the learning and the native code are in the
			// CIRULLIC list; this flag also decides whether rows ever show the transliteration
			// view.
			showTransliteration = !langsDiffrantChars.contains(languageCode1) || !langsDiffrantChars.contains(languageCode2);
			// Audio counts as available only for learning languages listed in VOCABULARY_AUDIOS;
			// both the toggle and play() check this flag.
			isAudioAvailable = Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(languageCode1);
			soundFileFormat = "%svocab_%04d.mp3";
			typeface1 = Utils.getTypeface(getActivity(),languageCode1);
			typeface2 = Utils.getTypeface(getActivity(),languageCode2);
			// For these native language codes the title switches to the native-language typeface;
			// for any other code it keeps the default.
			if ("KA".equals(languageCode2) || "HI".equals(languageCode2) ||"AR".equals(languageCode2)
					|| "FA".equals(languageCode2) || "UR".equals(languageCode2)|| "HE".equals(languageCode2)
					|| "MR".equals(languageCode2)|| "TE".equals(languageCode2)|| "BN".equals(languageCode2)
					|| "TH".equals(languageCode2)
					) {
				titleTextView.setTypeface(typeface2);
			}
			// When audio is unavailable the toggle never changes state and only shows the message.
			soundToggleButton.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					if(isAudioAvailable) {
						isPlayingMode = !isPlayingMode;
						handleMode();
					} else {
						DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringSoundWillBeAvailableSoon());
					}
				}
			});
			// Sound starts on exactly when audio exists, and handleMode sets the matching icon.
			isPlayingMode = isAudioAvailable;
			handleMode();
			// Database reads run in doInBackground; the adapter is created only in onPostExecute
			// on the UI thread, so the list never binds rows before items is filled.
			AsyncTask<String, String, String> loader = new AsyncTask<String, String, String>() {
				private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;
				protected void onPreExecute() {
					spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
					spinnerProgressDialog.show();
				};
				@Override
				protected String doInBackground(String... params) {
					try {
						String chapterId = VocabularyWordsViewController.this.args.getString(Constants.KEY_TOPICS_ID);
						// Each row array is read as index 0 word id, 1 label, 2 image file name, 3
						// transliteration, going by how the ListItem below is built; both queries
						// pass the same transliteration preference, which defaults to true.
						List<String[]>  targetWords = getActivity().getDatabaseAccessor().getVocabularyWords(chapterId, languageCode1, VocabularyWordsViewController.this.getSharedPreferences().getBoolean("KEY_SHOW_TRANSLITERATION", true));
						List<String[]>  nativeWords = getActivity().getDatabaseAccessor().getVocabularyWords(chapterId, languageCode2, VocabularyWordsViewController.this.getSharedPreferences().getBoolean("KEY_SHOW_TRANSLITERATION", true));
						
						// Pairs words by position: nativeWords must hold the same words in the
						// same order with at least as many rows as targetWords; an index past its
						// end throws, the catch logs it, and items keeps the rows added so far.
						for (int i = 0; i < targetWords.size(); i++) {
							items.add(new ListItem(targetWords.get(i)[0], targetWords.get(i)[2], targetWords.get(i)[1], nativeWords.get(i)[1],targetWords.get(i)[3], nativeWords.get(i)[3]));
						}
						// Fills the list that showLanguageSelectionPopup filters; if an earlier
						// step throws, it stays empty.
						languages = getActivity().getDatabaseAccessor().getLanguageCodes();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The result is not read by onPostExecute.
					return null;
				}
				@Override
				protected void onPostExecute(String result) {
					try {
						adap = new EfficientAdapter(getActivity());
						listView.setAdapter(adap);						
						// The spinner shown in onPreExecute closes once the adapter is attached.
						spinnerProgressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}					
				};				
			};
			// The loader takes no parameters, so an empty array is passed.
			loader.execute(new String[0]);
			
			// The same button both starts and stops sequential playback; see startStopPlayAll.
			findViewById(R.id.button_play_all).setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					startStopPlayAll();					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops any clip still playing so audio does not go on after the controller is destroyed.
	 */
	@Override
	public void onDestroy() {
		Utils.stopPlaying();
		super.onDestroy();
	}
	/**
	 * Keeps the toggle icon in step with isPlayingMode; call it after every change to that flag.
	 */
	private void handleMode() {
		try {
			if (isPlayingMode) {
				soundToggleButton.setBackgroundResource(R.drawable.icon_sound_on);
			}else{
				soundToggleButton.setBackgroundResource(R.drawable.icon_sound_off);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Stopping clears isAllPlaying before the player is stopped, so the completion listener and
	 * any pending delayed runnable find it false and do not start the next clip. Starting first
	 * shows the driving warning, and playback from row 0 in the learning language begins only when
	 * that dialog's button is pressed.
	 */
	private void startStopPlayAll() {
		if(isAllPlaying){
			isAllPlaying = false;
			listView.setSelection(0);
			adap.notifyDataSetChanged();
			Utils.stopPlaying();
		}else{
			DialogUtils.showAlertMessage(getActivity(), getString(R.string.warning), getString(R.string.driving_warning), new DialogUtils.OnDialogButtonClickListener() {				
				@Override
				public void onClick(Dialog dialog) {
					try {
						dialog.dismiss();
						isAllPlaying = true;
						adap.notifyDataSetChanged();
						listView.setSelection(0);
						play(0, languageCode1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}		
	}
	/**
	 * Plays the clip for items[position] in the given language, preferring the local file,
	 * downloading it when the device is online, and otherwise showing a toast. The word id must
	 * parse as an int; a bad id or position throws and is caught below.
	 */
	private void play(final int position, final String languageCode) {
		try {
			if(isPlayingMode){
				if(isAudioAvailable){
					
					int id = Integer.parseInt(items.get(position).wordId);
					final File file = FileUtils.getFiftyLangFile(getActivity(), languageCode, 
							String.format(Locale.ENGLISH,soundFileFormat,languageCode,id));
					// Captures position and languageCode, so each finished clip knows which row
					// comes next. On the last row it clears isAllPlaying instead of going on.
					MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {					
						@Override
						public void onCompletion(MediaPlayer mp) {
							if(isAllPlaying){
								try{
									if (position < items.size() - 1) {
										listView.setSelection(position + 1);
										// The next clip starts after the configured pause between
										// words, without holding the UI thread, if play-all is
										// still on by then.
										listView.postDelayed(new Runnable() {
											@Override
											public void run() {
												// Checked again after the pause because the user may
												// have stopped play-all, or tapped a single row,
												// while the delay ran.
												if (isAllPlaying) {
													play(position + 1, languageCode);
												}
											}
										}, pauseDuratio);
									} else {
										isAllPlaying = false;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					};
					// The same completion listener is used for local and downloaded files, so
					// play-all continues either way.
					if(file.exists()){
						Utils.playFile(file,getActivity(),completionListener);
					} else if(Utils.isDeviceOnline(getActivity())){
						DialogUtils.showToast(getActivity(), String.format(getString(R.string.downloading), getString(R.string.audio_file)), Toast.LENGTH_SHORT);
						// The download URL is built from the same language code and word id as the
						// local file name.
						String link = Constants.getVocabSingleAudioUrl(languageCode, id);
						DownloadCompleteListener downloadCompleteListener = new DownloadCompleteListener() {							
							@Override
							public void success() {
								// Plays only if the file now exists; if it does not, nothing
								// further happens and a play-all chain stops at this row.
								if(file.exists()){
									Utils.playFile(file,getActivity(),completionListener);
								}
							}
							@Override
							public void exception(Exception e) {
								try {
									DialogUtils.showToast(getActivity(), getString(R.string.file_not_found), Toast.LENGTH_LONG);
								} catch (Exception e2) {
									e2.printStackTrace();
								}							
							}
						};
						// The download target is the same File that play() checked, so the next
						// play of this word finds it locally.
						FileUtils.downloadFile(getActivity(), file, downloadCompleteListener, link);
					} else{
						DialogUtils.showToast(getActivity(), getString(R.string.message_go_online), Toast.LENGTH_LONG);
					}
				}else{// audio files not available
					DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringSoundWillBeAvailableSoon());
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	/**
	 * Used both by list rows and by the popup's mic and play buttons, which pass other language
	 * codes; any running play-all is stopped first, so a tap always plays just the one word.
	 */
	protected void onListItemClick(int position, String languageCode) {
		if(isAllPlaying){
			Utils.stopPlaying();
			adap.notifyDataSetChanged();
			isAllPlaying = false;
		}
		play(position,languageCode);
	}

	/**
	 * One word row: the learning-language label and transliteration, the native label and
	 * transliteration, the image file name and the id used in audio file names.
	 */
	class ListItem {
		String imageFileName, targetLable,targetTransliteration, nativeLable, nativeTransliteration, wordId;
		public ListItem(String wordId, String imageFileName, String targetLable, String nativeLable, String targetTransliteration, String nativeTransliteration) {
			this.wordId = wordId;
			this.imageFileName = imageFileName;
			this.nativeLable = nativeLable;
			this.targetLable = targetLable;
			this.nativeTransliteration = nativeTransliteration;
			this.targetTransliteration = targetTransliteration;
		}
	}
	/**
	 * Binds items to list rows, reusing inflated views through ViewHolder tags; it reads the
	 * controller's typefaces, font sizes and transliteration flag at bind time.
	 */
	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;
		class ViewHolder {
			TextView listLableTop,listLableBottom,listTransTop;
			ImageView imageView;
			Button buttonOtherLanguages,buttonPlay;
			View clickableView;
		}
		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}
		/**
		 * Inflates and caches the child views only when convertView is null; on every call it
		 * rebinds the text, image, sizes and listeners for the given position, because recycled
		 * views move between positions.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder;
				if (convertView == null) {
					convertView 					= mInflater.inflate(R.layout.rd_vocabulary_words_content, null);
					holder 							= new ViewHolder();
					holder.imageView 				= (ImageView) convertView.findViewById(R.id.list_image);
					holder.buttonPlay 				= (Button) convertView.findViewById(R.id.play_sound_button);
					holder.buttonOtherLanguages		= (Button) convertView.findViewById(R.id.other_languages_button);					
					holder.listLableTop 			= (TextView) convertView.findViewById(R.id.list_label_top);
					holder.listLableBottom 			= (TextView) convertView.findViewById(R.id.list_label_bottom);
					holder.listTransTop				= (TextView) convertView.findViewById(R.id.list_trans_top);		
					// When transliteration is off, the view is hidden once at inflation and never
					// shown again, since the block below runs only when the flag is true.
					if(!showTransliteration){
						holder.listTransTop.setVisibility(View.GONE);
					} 
					holder.clickableView = convertView.findViewById(R.id.clickable_view);
					holder.listLableTop.setTypeface(typeface1);
					holder.listLableBottom.setTypeface(typeface2);
					convertView.setClickable(true);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Images live under the "VOCAB" folder as "vocab_" plus the stored name;
				// decodeFile returns null for a missing or unreadable file, which leaves the image
				// view empty.
				Bitmap b = BitmapFactory.decodeFile(FileUtils.getFiftyLangFile(context, "VOCAB",
						"vocab_" + items.get(position).imageFileName).getAbsolutePath());
				holder.imageView.setImageBitmap(b);
				holder.listLableTop.setText(items.get(position).targetLable);
				holder.listLableBottom.setText(items.get(position).nativeLable);
				
				// A word with no transliteration hides the line, so a recycled row does not keep
				// the previous word's text.
				if(showTransliteration){
					if(items.get(position).targetTransliteration != null){
						holder.listTransTop.setText(items.get(position).targetTransliteration);
						holder.listTransTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, transFontSize);
						holder.listTransTop.setVisibility(View.VISIBLE);						
					} else {
						holder.listTransTop.setVisibility(View.GONE);
					}
			}
				
				// A new listener is made on each bind so the captured position matches the row the
				// view now shows; it always plays in the learning language.
				OnClickListener onItemClickListener = new OnClickListener() {					
					@Override
					public void onClick(View v) {
						onListItemClick(position, languageCode1);	
					}
				};				
				// Sizes are applied on every bind so that notifyDataSetChanged after a font-factor
				// change resizes rows already on screen.
				holder.listLableTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
				holder.listLableBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
				holder.clickableView.setOnClickListener(onItemClickListener);
				holder.buttonPlay.setOnClickListener(onItemClickListener);
				// Each row gets a listener holding its own position; that index is the starting
				// word of the popup.
				holder.buttonOtherLanguages.setOnClickListener(new OtherLanguagesClickListener(position));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		/**
		 * Returns 0 before the loader has added anything, since items starts empty.
		 */
		public int getCount() {
			return (items == null) ? 0 : items.size();
		}
		public Object getItem(int position) {
			return (items == null) ? null : items.get(position).targetLable;
		}

		/**
		 * Every row reports id 0; nothing here relies on stable ids.
		 */
		public long getItemId(int position) {
			return 0;
		}
	}
	/**
	 * Fires on configuration changes the controller handles itself; a new adapter re-inflates
	 * every row.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {					
			// The new adapter is kept in adap, so later notifyDataSetChanged calls reach the
			// adapter the list is using.
			adap = new EfficientAdapter(getActivity());
			this.listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Rows from getLanguageCodes; index 1 is read as the language code and index 2 as its display
	 * name.
	 */
	private List<String[]> languages  = new ArrayList<String[]>(); 
	/**
	 * Index of the word shown in the popup; prev/next change it, and the mic, play and flag
	 * listeners read it at click time, so they always act on the word currently shown.
	 */
	private int popupFileIndex;
	/**
	 * Codes for the popup's slots; setCodes and the edit buttons read indices 0 to 5, so it must
	 * hold at least six entries.
	 */
	private String[] OTHER_CODES;
	/**
	 * Builds and drives the popup for one row: a main layout with six language slots and prev/next
	 * navigation, and a secondary layout that shows the word in one chosen language.
	 */
	public class OtherLanguagesClickListener implements OnClickListener{
		private int fIndex;
		private Dialog dialog;

		private TextView  tvCode1,tvCode2,tvCode3,tvCode4,tvCode5,tvCode6,tvOtherLanguage,tvOthertransliteration;
		private ImageView viewFlag,viewFlag1,viewFlag2,viewFlag3,viewFlag4,viewFlag5,viewFlag6;
		private View viewEdit1,viewEdit2,viewEdit3,viewEdit4,viewEdit5,viewEdit6;
		private View viewMic1,viewMic2,viewMic3,viewMic4,viewMic5,viewMic6;
		private View viewPre,viewNext;
		private View mainLayout,secondaryLayout;
		private TextView tvText;
		private Button buttonPlay;
		
		public OtherLanguagesClickListener(int fIndex) {
			this.fIndex = fIndex;
		}
		@Override
		public void onClick(View v) {
			try {
				// Starts the popup at the row that was tapped; later navigation changes only
				// popupFileIndex, not fIndex.
				popupFileIndex = fIndex;
				dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar);
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.play_sound_language_selection, null);
				dialog.setContentView(view);
				dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				// Not cancelable, so it closes only through button_close.
				dialog.setCancelable(false);
				mainLayout = dialog.findViewById(R.id.layout_main);
				secondaryLayout = dialog.findViewById(R.id.layout_secondary);	
				tvText = (TextView)dialog.findViewById(R.id.tv_text);
				tvText.setTypeface(typeface2);
				tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
				tvText.setText(items.get(popupFileIndex).nativeLable);

				viewEdit1 = dialog.findViewById(R.id.button_change_1);
				viewFlag1 = (ImageView) dialog.findViewById(R.id.view_flag_1);
				tvCode1 = (TextView) dialog.findViewById(R.id.tv_code_1);
				viewMic1 = dialog.findViewById(R.id.button_mic_1);
				
				viewEdit2 		= dialog.findViewById(R.id.button_change_2);
				viewFlag2 		= (ImageView) dialog.findViewById(R.id.view_flag_2);
				tvCode2 		= (TextView) dialog.findViewById(R.id.tv_code_2);
				viewMic2 		= dialog.findViewById(R.id.button_mic_2);
				
				
				viewEdit3 = dialog.findViewById(R.id.button_change_3);
				viewFlag3 = (ImageView) dialog.findViewById(R.id.view_flag_3);
				tvCode3 = (TextView) dialog.findViewById(R.id.tv_code_3);
				viewMic3 = dialog.findViewById(R.id.button_mic_3);				
				
				viewEdit4 = dialog.findViewById(R.id.button_change_4);
				viewFlag4 = (ImageView) dialog.findViewById(R.id.view_flag_4);
				tvCode4 = (TextView) dialog.findViewById(R.id.tv_code_4);
				viewMic4 = dialog.findViewById(R.id.button_mic_4);
				
				viewEdit5 = dialog.findViewById(R.id.button_change_5);
				viewFlag5 = (ImageView) dialog.findViewById(R.id.view_flag_5);
				tvCode5 = (TextView) dialog.findViewById(R.id.tv_code_5);
				viewMic5 = dialog.findViewById(R.id.button_mic_5);
				
				viewEdit6 = dialog.findViewById(R.id.button_change_6);
				viewFlag6 = (ImageView) dialog.findViewById(R.id.view_flag_6);
				tvCode6 = (TextView) dialog.findViewById(R.id.tv_code_6);
				viewMic6 = dialog.findViewById(R.id.button_mic_6);
				
				viewPre	= dialog.findViewById(R.id.button_prev);
				viewNext= dialog.findViewById(R.id.button_next);
				viewFlag= (ImageView) dialog.findViewById(R.id.view_flag);
				tvOtherLanguage= (TextView) dialog.findViewById(R.id.tv_other_language);
				tvOthertransliteration = (TextView) dialog.findViewById(R.id.tv_other_transliteration);	
				buttonPlay 	= (Button) dialog.findViewById(R.id.play_sound_button);
				
				// Prev hides on the first word and next hides on the last; on a one-word list both
				// hide.
				viewPre.setVisibility(popupFileIndex>0?View.VISIBLE:View.INVISIBLE);
				viewNext.setVisibility(popupFileIndex<items.size()-1?View.VISIBLE:View.INVISIBLE);
				viewPre.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						try {				
							// Clamped at zero, so from index 0 it stays at 0 and only the label is
							// refreshed.
							popupFileIndex=Math.max(0, popupFileIndex-1);
							viewPre.setVisibility(popupFileIndex>0?View.VISIBLE:View.INVISIBLE);
							viewNext.setVisibility(popupFileIndex<items.size()-1?View.VISIBLE:View.INVISIBLE);
							tvText.setText(items.get(popupFileIndex).nativeLable);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				viewNext.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							// Clamped at the last index; with 5 words, index 4 stays 4.
							popupFileIndex=Math.min(items.size()-1, popupFileIndex+1);
							viewPre.setVisibility(popupFileIndex>0?View.VISIBLE:View.INVISIBLE);
							viewNext.setVisibility(popupFileIndex<items.size()-1?View.VISIBLE:View.INVISIBLE);
							tvText.setText(items.get(popupFileIndex).nativeLable);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});	
				// load the saved other languages
				
                OTHER_CODES = Utils.getOtherLanguagesCodes(getSharedPreferences());
                // Fills the six slots from the saved codes and binds their flag and mic listeners.
                setCodes(OTHER_CODES);
				
				// Acts as back first: from the secondary layout it returns to the main one, and
				// only from the main layout does it dismiss.
				dialog.findViewById(R.id.button_close).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if(mainLayout.getVisibility() == View.VISIBLE){
								dialog.dismiss();
							} else {
								secondaryLayout.setVisibility(View.INVISIBLE);
								mainLayout.setVisibility(View.VISIBLE);
							}							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});	
				// Returns from the single-language view to the slot list without closing the
				// dialog.
				dialog.findViewById(R.id.button_cross).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							secondaryLayout.setVisibility(View.INVISIBLE);
							mainLayout.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});		
				dialog.show();
				
				// Each edit button reads OTHER_CODES at click time, so after a change it passes
				// the slot's current code, not the one it had when the popup opened.
				viewEdit1.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						showLanguageSelectionPopup(OTHER_CODES[0]);
					}
				});
				
				viewEdit2.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						showLanguageSelectionPopup(OTHER_CODES[1]);
					}
				});
				
				
				viewEdit3.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						showLanguageSelectionPopup(OTHER_CODES[2]);
					}
				});
				viewEdit4.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						showLanguageSelectionPopup(OTHER_CODES[3]);
					}
				});		
				
				viewEdit5.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						showLanguageSelectionPopup(OTHER_CODES[4]);
					}
				});
				viewEdit6.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						showLanguageSelectionPopup(OTHER_CODES[5]);
					}
				});					
			}catch (Exception e) {
				DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
			}
		}

		/**
		 * Offers every known language except those already in the slots and the user's native and
		 * learning languages, then saves the chosen code in place of rCode and refreshes the
		 * slots.
		 */
		private void showLanguageSelectionPopup(final String rCode) {
			try {
				
				final List<String[]> filteredLanguages = new ArrayList<String[]>();
				List<String> codes = new ArrayList<String>();
				codes.addAll(Arrays.asList(OTHER_CODES));
				codes.add(Utils.getUserNativeLanguageCode());
				codes.add(Utils.getLearingLanguageCode());
				for (int i = 0; i < languages.size(); i++) {
					String l[]=languages.get(i);
					// Codes are compared exactly here, case included.
					if(!codes.contains(l[1])){
						filteredLanguages.add(l);
					}
				}

				new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.select)) 
				.setAdapter(new LanguageListAdapter(getActivity(), filteredLanguages), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,final int which) {
						try {
							// which indexes filteredLanguages, the same list the dialog's adapter
							// shows, so the chosen row and code match.
							String newCode=filteredLanguages.get(which)[1];
							
							// The preference holds a JSON array of objects with "k" and "v"
							// strings; when it is missing, an empty array is used.
							String preferenceString = getSharedPreferences().getString("KEY_OTHER_LANG_PREF", null);
							JSONArray array = null;
							if(preferenceString!=null){
								array = new JSONArray(preferenceString);
								
							} else {
								array = new JSONArray();
							}
							Map<String, String> omap=new HashMap<String, String>();
							String lK,lV;							
							boolean isFound = false;
							// Any stored entry whose value equals rCode, ignoring case, is pointed
							// at newCode, and others are copied unchanged. With [{k:"DE",v:"FR"}],
							// rCode "FR" and newCode "IT", the map becomes DE→IT; if rCode matched
							// no value, the entry rCode→newCode is added. Repeated keys keep the
							// last value read.
							for (int i = 0,len=array.length(); i < len; i++) {
								JSONObject obj = array.getJSONObject(i);
								lK=obj.optString("k");
								lV=obj.optString("v");
								if(rCode.equalsIgnoreCase(lV)){
									omap.put(lK, newCode);
									isFound = true;
									}
								else{
									omap.put(lK, lV);
								}
							}
							if(!isFound){
								omap.put(rCode,newCode);
							}
							// The rewritten array follows HashMap key order, so the stored order
							// of entries is not kept.
							List<String> tempList=new ArrayList<String>(omap.keySet());
							array = new JSONArray();
							for (int i = 0,len=tempList.size(); i < len; i++) {
								String lk=tempList.get(i);
								String lv=omap.get(lk);
								// Pairs that map a code to itself, for example FR→FR, are not
								// stored.
								if(!lk.equalsIgnoreCase(lv)){
									JSONObject jo=new JSONObject();
									jo.put("k", lk);
									jo.put("v", lv);
									array.put(jo);
								}
							}
							// save to preferences
							getSharedPreferences().edit().putString("KEY_OTHER_LANG_PREF",array.toString()).commit();
							// The slots are rebuilt from the saved preference, so they show
							// exactly what getOtherLanguagesCodes derives from it.
							OTHER_CODES = Utils.getOtherLanguagesCodes(getSharedPreferences());
							setCodes(OTHER_CODES);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setCancelable(false).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

			} catch (Exception e) {
				// Failures while building the list are logged, not shown to the user.
				Log.i("DREG",Utils.getException(e));
			}
		}
		/**
		 * The six slots follow the same steps with codes[0] to codes[5]: show the code, look up a
		 * raw flag resource named after it, and only when one exists set the flag image and bind
		 * the mic and flag listeners. A slot with no resource keeps its code text and any
		 * listeners set before. An exception in one slot skips all later slots.
		 */
		private void setCodes( String[] codes) {
			try {
				final String code1=codes[0];
				tvCode1.setText(code1);
				// The resource name is the lower-cased code with "pt" replaced by "px", so "PT"
				// looks up "px".
				String iconName = code1.toLowerCase();
				iconName=iconName.replace("pt", "px");
				// getIdentifier returns 0 when no such resource exists in the activity's package.
				int drawableId = getActivity().getResources().getIdentifier(iconName, "raw", getActivity().getClass().getPackage().getName());
				if (drawableId != 0) {
					final Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), drawableId);
					viewFlag1.setImageBitmap(bitmap);
					// Plays the word at the current popupFileIndex in this slot's language through
					// onListItemClick, which stops any play-all first; the same listener is later
					// given to the secondary layout's play button.
					OnClickListener ll=new OnClickListener() {
						@Override
						public void onClick(View v) {
							onListItemClick(popupFileIndex, code1);
						}
					};
					viewMic1.setOnClickListener(ll);
					
					// Opens the single-language view with this slot's flag and the word at
					// popupFileIndex, read from the database on the UI thread; w[0] is the word
					// and a null w[1] hides the transliteration line. The play button is rebound
					// so it plays this slot's language.
					viewFlag1.setOnClickListener(new OnClickListener() {						
						@Override
						public void onClick(View v) {
							try {
								mainLayout.setVisibility(View.INVISIBLE);
								secondaryLayout.setVisibility(View.VISIBLE);
								viewFlag.setImageBitmap(bitmap); 
								final String w[] = getActivity().getDatabaseAccessor().getAVocabularyWord(args.getString(Constants.KEY_TOPICS_ID), code1, popupFileIndex);
								tvOtherLanguage.setText(w[0]);
								if(w[1] != null){
									tvOthertransliteration.setText(w[1]);
									tvOthertransliteration.setVisibility(View.VISIBLE);
								} else{
									tvOthertransliteration.setVisibility(View.GONE);
								}
								buttonPlay.setOnClickListener(ll);
							} catch (Exception e) {
								e.printStackTrace();
							}							
						}
					});
				}

				// Slot 2 repeats slot 1's steps with codes[1].
				final String code2 = codes[1];
				tvCode2.setText(code2);
				iconName = code2.toLowerCase();
				iconName = iconName.replace("pt", "px");
				drawableId = getActivity().getResources().getIdentifier(iconName, "raw", getActivity().getClass().getPackage().getName());
				if (drawableId != 0) {
					final Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), drawableId);
					viewFlag2.setImageBitmap(bitmap);
					OnClickListener ll=new OnClickListener() {
						@Override
						public void onClick(View v) {
							onListItemClick(popupFileIndex, code2);
						}
					};
					viewMic2.setOnClickListener(ll);
					viewFlag2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							mainLayout.setVisibility(View.INVISIBLE);
							secondaryLayout.setVisibility(View.VISIBLE);
							viewFlag.setImageBitmap(bitmap);
							final String w[] = getActivity().getDatabaseAccessor().getAVocabularyWord(args.getString(Constants.KEY_TOPICS_ID), code2, popupFileIndex);
							tvOtherLanguage.setText(w[0]);
							if (w[1] != null) {
								tvOthertransliteration.setText(w[1]);
								tvOthertransliteration.setVisibility(View.VISIBLE);
							} else {
								tvOthertransliteration.setVisibility(View.GONE);
							}
							buttonPlay.setOnClickListener(ll);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					});			

				}

				
				// Slot 3 repeats the same steps with codes[2].
				final String code3 = codes[2];
				tvCode3.setText(code3);
				iconName = code3.toLowerCase();
				iconName = iconName.replace("pt", "px");
				drawableId = getActivity().getResources().getIdentifier(iconName, "raw", getActivity().getClass().getPackage().getName());
				if (drawableId != 0) {
					final Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), drawableId);
					viewFlag3.setImageBitmap(bitmap);
					OnClickListener ll=new OnClickListener() {
						@Override
						public void onClick(View v) {
							onListItemClick(popupFileIndex, code3);
						}
					};
					viewMic3.setOnClickListener(ll);			
					viewFlag3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							mainLayout.setVisibility(View.INVISIBLE);
							secondaryLayout.setVisibility(View.VISIBLE);
							viewFlag.setImageBitmap(bitmap);
							final String w[] = getActivity().getDatabaseAccessor().getAVocabularyWord(args.getString(Constants.KEY_TOPICS_ID), code3, popupFileIndex);
							tvOtherLanguage.setText(w[0]);
							if (w[1] != null) {
								tvOthertransliteration.setText(w[1]);
								tvOthertransliteration.setVisibility(View.VISIBLE);
							} else {
								tvOthertransliteration.setVisibility(View.GONE);
							}
							buttonPlay.setOnClickListener(ll);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});		
				}
				
				// Slot 4 repeats the same steps with codes[3].
				final String code4 = codes[3];
				tvCode4.setText(code4);
				
				iconName = code4.toLowerCase();
				iconName = iconName.replace("pt", "px");
				drawableId = getActivity().getResources().getIdentifier(iconName, "raw", getActivity().getClass().getPackage().getName());
				if (drawableId != 0) {
					final Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), drawableId);
					viewFlag4.setImageBitmap(bitmap);
					OnClickListener ll=new OnClickListener() {
						@Override
						public void onClick(View v) {
							onListItemClick(popupFileIndex, code4);
						}
					};		
					viewMic4.setOnClickListener(ll);	
					viewFlag4.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							mainLayout.setVisibility(View.INVISIBLE);
							secondaryLayout.setVisibility(View.VISIBLE);
							viewFlag.setImageBitmap(bitmap);
							final String w[] = getActivity().getDatabaseAccessor().getAVocabularyWord(args.getString(Constants.KEY_TOPICS_ID), code4, popupFileIndex);
							tvOtherLanguage.setText(w[0]);
							if (w[1] != null) {
								tvOthertransliteration.setText(w[1]);
								tvOthertransliteration.setVisibility(View.VISIBLE);
							} else {
								tvOthertransliteration.setVisibility(View.GONE);
							}
							buttonPlay.setOnClickListener(ll);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});				
					
				}		
				
				// Slot 5 repeats the same steps with codes[4].
				final String code5 = codes[4];	
				tvCode5.setText(code5);
				iconName = code5.toLowerCase();
				iconName = iconName.replace("pt", "px");
				drawableId = getActivity().getResources().getIdentifier(iconName, "raw", getActivity().getClass().getPackage().getName());
				if (drawableId != 0) {
					final Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), drawableId);
					viewFlag5.setImageBitmap(bitmap);
					OnClickListener ll=new OnClickListener() {
						@Override
						public void onClick(View v) {
							onListItemClick(popupFileIndex, code5);
						}
					};		
					viewMic5.setOnClickListener(ll);	
					viewFlag5.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							mainLayout.setVisibility(View.INVISIBLE);
							secondaryLayout.setVisibility(View.VISIBLE);
							viewFlag.setImageBitmap(bitmap);
							final String w[] = getActivity().getDatabaseAccessor().getAVocabularyWord(args.getString(Constants.KEY_TOPICS_ID), code5, popupFileIndex);
							tvOtherLanguage.setText(w[0]);
							if (w[1] != null) {
								tvOthertransliteration.setText(w[1]);
								tvOthertransliteration.setVisibility(View.VISIBLE);
							} else {
								tvOthertransliteration.setVisibility(View.GONE);
							}
							buttonPlay.setOnClickListener(ll);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});							
				}	
				// Slot 6 repeats the same steps with codes[5]; it needs OTHER_CODES to hold at
				// least six entries.
				final String code6 = codes[5];	
				tvCode6.setText(code6);
				iconName = code6.toLowerCase();
				iconName = iconName.replace("pt", "px");
				drawableId = getActivity().getResources().getIdentifier(iconName, "raw", getActivity().getClass().getPackage().getName());
				if (drawableId != 0) {
					final Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), drawableId);
					viewFlag6.setImageBitmap(bitmap);
					OnClickListener ll=new OnClickListener() {
						@Override
						public void onClick(View v) {
							onListItemClick((popupFileIndex), code6);
						}
					};		
					viewMic6.setOnClickListener(ll);
					viewFlag6.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							mainLayout.setVisibility(View.INVISIBLE);
							secondaryLayout.setVisibility(View.VISIBLE);
							viewFlag.setImageBitmap(bitmap);
							final String w[] = getActivity().getDatabaseAccessor().getAVocabularyWord(args.getString(Constants.KEY_TOPICS_ID), code6, popupFileIndex);
							tvOtherLanguage.setText(w[0]);
							if (w[1] != null) {
								tvOthertransliteration.setText(w[1]);
								tvOthertransliteration.setVisibility(View.VISIBLE);
							} else {
								tvOthertransliteration.setVisibility(View.GONE);
							}
							buttonPlay.setOnClickListener(ll);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});			
					
				}				
			}catch (Exception e) {
				e.printStackTrace();
			}
		
		}

	}
	/**
	 * Rows for the language picker dialog: a flag, the code and the name from each langs entry,
	 * reading index 1 as the code and index 2 as the name.
	 */
	public class LanguageListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;
		private List<String[]> langs;
		class ViewHolder {
			ImageView imageView;
			TextView languageCode, languageName;
		}
		public LanguageListAdapter(Context context, List<String[]> languages) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
			langs 		= languages;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.rd_lan_list_content,null);
					holder 					= new ViewHolder();
					holder.imageView 		= (ImageView) convertView.findViewById(R.id.flag_image);
					holder.languageCode 	= (TextView) convertView.findViewById(R.id.language_code_label);
					holder.languageName 	= (TextView) convertView.findViewById(R.id.language_label);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// The flag resource name is the lower-cased code; when none is found, the image
				// view is left as it was.
				String iconName = langs.get(position)[1].toLowerCase();
				int drawableId = context.getResources().getIdentifier(iconName, "raw", context.getClass().getPackage().getName());
				if (drawableId != 0) {
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
					holder.imageView.setImageBitmap(bitmap);
				}
				// Each name uses the typeface for its own language so its script renders in that
				// font.
				holder.languageName.setTypeface(Utils.getTypeface(context,langs.get(position)[1]));
				holder.languageCode.setText(langs.get(position)[1]);
				holder.languageName.setText(langs.get(position)[2]);
				// Styles the row background from its position and the list size.
				Utils.initListItemBackground(convertView, position, langs.size(),false);
				// Both lines use the learning-language size, so they follow that font factor.
				holder.languageCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
				holder.languageName.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);					
				return convertView;
		}
		public int getCount() {
			return (langs != null) ? langs.size() : 0;
		}

		/**
		 * Returns the language code, not the row array.
		 */
		public Object getItem(int position) {
			return (langs != null) ? langs.get(position)[1] : null;
		}

		/**
		 * All rows report id 0; the dialog's click handler uses the position.
		 */
		public long getItemId(int position) {
			return 0;
		}
	}
	/**
	 * Only the two font-factor keys are handled: each recomputes the affected sizes from the base
	 * sizes and redraws rows through notifyDataSetChanged, and only the native factor also resizes
	 * the title. Before the loader finishes, adap is null, and the resulting exception is caught
	 * and printed.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
		try {
			if(Constants.KEY_FONT_FACTOR_NATIVE_LANGUAGE.equals(key)){
				float f = getActivity().getNativeLangFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * f);
				this.sizeNative 		= textSize5 * f;
				adap.notifyDataSetChanged();
			} else if(Constants.KEY_FONT_FACTOR_LEARNING_LANGUAGE.equals(key)) {
				float f = getActivity().getLearningLangFontSizeFactor();
				this.sizeLearning 	= textSize5 * f;
				this.transFontSize	= textSize3 * f;
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
