/*
 * Shows the vocabulary topics as a list and lets the user hear each topic's audio or open its
 * menu. A background task loads the topic rows into items and the language table into languages,
 * then attaches EfficientAdapter. A row tap goes through onListItemClick: in playing mode it
 * plays, or downloads then plays, the topic's audio and afterwards opens the menu; otherwise it
 * opens the menu at once. The other-languages button opens a dialog that moves through topics with
 * popupFileIndex and offers six language slots, kept as JSON in shared preferences. The isBusy
 * flag blocks new taps while a sound is in progress.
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
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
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
 * Vocabulary Topics View Controller class
 */
public class VocabularyTopicsViewController extends AbstractViewController {
	/**
	 * Topic rows, filled once by the loading task; a row's position here is the index used by the
	 * adapter, showMenu and the popup, and its id also numbers the audio file.
	 */
	private Vector<ListItem> items = new Vector<ListItem>();
	private EfficientAdapter adap;
	/**
	 * Rows from getLanguageCodes; column 1 holds the language code and column 2 the display name,
	 * as read by showLanguageSelectionPopup and LanguageListAdapter.
	 */
	private List<String[]> languages = new ArrayList<String[]>();
	/**
	 * isBusy gates onListItemClick while a sound plays or downloads; isPlayingMode picks
	 * play-then-menu over menu-only; showTransliteration decides whether rows may show the
	 * transliteration field.
	 */
	private boolean isBusy, isPlayingMode, showTransliteration;
	private Button soundToggleButton;
	
	private String nativeLanguageCode, targetLanguageCode, soundFileFormat;
	private boolean isAudioAvailable;
	private Typeface nativeTypeface, targetTypeface;
	/**
	 * The six language codes of the popup slots; setCodes and the edit buttons index it from 0 to
	 * 5, and it is read again from preferences after each reassignment.
	 */
	private String[] OTHER_CODES;
	private boolean isLicensed, isActivated;
	
	/**
	 * Rows at positions 0 to 24 keep the normal label colors even when neither licensed nor
	 * activated; from position 25 both labels are grey.
	 */
	private static final int NUMBER_OF_FREE_LESSON = 25;
	
	/**
	 * Pixel sizes: textSize3 and textSize5 are the activity's base sizes and the others are those
	 * scaled by per-language factors; for example a factor of 1.2 with textSize5 of 20 gives
	 * sizeLearning of 24 px. onSharedPreferenceChanged recomputes them the same way.
	 */
	private float textSize3, textSize5, sizeNative, sizeLearning, transFontSize;
	
	/**
	 * constructor
	 * 
	 * @param tabRootManager
	 *            AbstractTabRootManager
	 */
	public VocabularyTopicsViewController(AbstractTabRootManager tabRootManager) {
		// Any exception thrown during setup is only printed, so the controller may stay without an
		// adapter.
		super(tabRootManager, R.layout.rd_vocabulary_topics);
		try {
			
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			float otherTextFontSizeFactor = getActivity().getOtherTextFontSizeFactor();
			// Native and learning labels scale textSize5, while the transliteration scales the
			// smaller textSize3 by the learning factor.
			sizeNative = getActivity().getNativeLangFontSizeFactor() * textSize5;
			sizeLearning = getActivity().getLearningLangFontSizeFactor() * textSize5;
			transFontSize = getActivity().getLearningLangFontSizeFactor() * textSize3;

			v = getView();
			listView = (ListView) v.findViewById(R.id.listview);
			soundToggleButton = (Button) v.findViewById(R.id.sound_button);
			final TextView mTextView = (TextView) v.findViewById(R.id.title_text_view);
			
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextFontSizeFactor * textSize3);
			
			nativeLanguageCode = Utils.getUserNativeLanguageCode();
			nativeTypeface = Utils.getTypeface(getActivity(), nativeLanguageCode);
			targetLanguageCode = Utils.getLearingLanguageCode();
			
			List<String> cirulactLangs = Arrays.asList(Constants.CIRULLIC);
			// Transliteration is hidden only when both the native and the target code are in
			// Constants.CIRULLIC; if either one is outside it, rows may show it.
			showTransliteration = !cirulactLangs.contains(nativeLanguageCode) || !cirulactLangs.contains(targetLanguageCode);
			
			isAudioAvailable = Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(targetLanguageCode);
			// The %s takes the language code and %02d the topic id padded to at least two digits,
			// so code "en" with id 7 gives "envocab_x07.mp3" while id 123 gives
			// "envocab_x123.mp3".
			soundFileFormat = "%svocab_x%02d.mp3";
			
			targetTypeface = Utils.getTypeface(getActivity(), targetLanguageCode);
			isLicensed = getActivity().isLicensed();
			// Set to true here and not changed elsewhere in this class, so the color test in
			// getView takes its first branch for every row.
			isActivated = true;

			soundToggleButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Playing mode can only be toggled when the target language has vocabulary
					// audio; otherwise an alert is shown and the mode stays as it is.
					if (isAudioAvailable) {
						isPlayingMode = !isPlayingMode;
						handleMode();
					} else {
						DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringSoundWillBeAvailableSoon());
					}
					
				}
			});
			isBusy = false;
			// The controller starts in playing mode exactly when audio exists for the target
			// language, and handleMode sets the matching icon.
			isPlayingMode = isAudioAvailable;
			handleMode();

			// Database reads run off the main thread; the adapter is built in onPostExecute, after
			// items is complete, so the list never binds a half-filled vector.
			new AsyncTask<String, String, String>() {

				private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

				@Override
				protected void onPreExecute() {
					spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
					spinnerProgressDialog.show();
				}

				protected String doInBackground(String... args) {
					try {
						// Columns map to ListItem as follows: 0 is the id, 1 and 2 are the two
						// labels, 3 is the image file name, 5 the target transliteration and 4 the
						// native one. The transliteration preference defaults to true when unset.
						List<String[]> list = getActivity().getDatabaseAccessor().getVocabularyTopics(nativeLanguageCode, targetLanguageCode, getSharedPreferences().getBoolean("KEY_SHOW_TRANSLITERATION", true));

						for (int i = 0; i < list.size(); i++) {
							items.add(new ListItem(list.get(i)[3], list.get(i)[0], list.get(i)[1], list.get(i)[2], list.get(i)[5], list.get(i)[4]));
						}
						// If either query throws, the exception is printed and onPostExecute still
						// builds the adapter over whatever rows were added.
						languages = getActivity().getDatabaseAccessor().getLanguageCodes();

					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				protected void onPostExecute(String file_url) {
					try {
						adap = new EfficientAdapter(getActivity());
						listView.setAdapter(adap);
						spinnerProgressDialog.dismiss();
						
						// For an unlicensed user the purchase dialog appears when the start count
						// plus the updated counter is a multiple of 3, for example 4 + 5 = 9 shows
						// it and 4 + 6 = 10 does not. updateCounter is called on each load whether
						// or not the dialog is shown.
						if (!getActivity().isLicensed()) {
							int startCount = getActivity().getStartCount();
							int updateCounter = getActivity().updateCounter();
							if ((startCount + updateCounter) % 3 == 0) {
								getActivity().showPurchaseDialog(VocabularyTopicsViewController.this);
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// A fresh adapter makes the list rebuild its rows for the new configuration.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * root view of this controller and its list
	 */
	private View v;
	private ListView listView;

	/**
	 * shows the sound button icon for the current mode
	 */
	private void handleMode() {
		try {
			if (isPlayingMode) {
				soundToggleButton.setBackgroundResource(R.drawable.icon_sound_on);

			} else {
				soundToggleButton.setBackgroundResource(R.drawable.icon_sound_off);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles a topic tap: position indexes items, languageCode selects whose audio to play, and
	 * executeNext chooses whether the topic menu opens after the sound. List rows call it with the
	 * target code and true; the popup's mic and play buttons call it with a slot's code and false.
	 */
	protected void onListItemClick(final int position, final String languageCode, final boolean executeNext) {
		// Taps that arrive while a sound is in progress are dropped without feedback.
		if (isBusy) {
			return;
		}
		if (isPlayingMode) {
			if (Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(languageCode)) {
				// The topic id must parse as an int; the same number forms the local file name and
				// the download URL.
				final int fileIndex = Integer.parseInt(items.get(position).id);
				final File file = FileUtils.getFiftyLangFile(getActivity(), languageCode, String.format(Locale.ENGLISH, soundFileFormat, languageCode, fileIndex));
				// isBusy is set only once playback or a download is about to start. From this
				// point it is cleared only by the completion listener, which also runs, with a null
				// player, when the sound cannot be had.
				isBusy = true;
				final OnCompletionListener completionListener = new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// With executeNext the menu opens one second after the sound ends: the
						// sleep runs on a background thread and showMenu plus the isBusy reset run
						// on the main thread. Because failure paths also call onCompletion(null),
						// a list tap whose sound cannot be had still opens the menu after that
						// delay.
						if (executeNext) {
							new AsyncTask<String, String, String>() {
								protected String doInBackground(String... args) {
									try {
										Thread.sleep(1000);
									} catch (Exception e) {
										e.printStackTrace();
									}
									return null;
								}

								protected void onPostExecute(String file_url) {
									showMenu(position);
									isBusy = false;
								};
							}.execute();
						} else {
							isBusy = false;
						}
					}
				};
				// A file already on disk plays at once; otherwise it is downloaded when the device
				// is online.
				if (file.exists()) {
					Utils.playFile(file, getActivity(), completionListener);
				} else {
					if (Utils.isDeviceOnline(getActivity())) {
						DialogUtils.showToast(getActivity(), String.format(getString(R.string.downloading), getString(R.string.audio_file)), Toast.LENGTH_SHORT);
						final String urlStr = Constants.getVocabTopicsSingleAudioUrl(languageCode, fileIndex);
						DownloadCompleteListener downloadCompleteListener = new DownloadCompleteListener() {
							
							@Override
							public void success() {
								// The listener re-checks that the file exists, because a reported
								// success does not prove a file was written.
								if (file.exists()) {
									Utils.playFile(file, getActivity(), completionListener);
								} else {
									completionListener.onCompletion(null);
								}
							}
							
							@Override
							public void exception(Exception ex) {
								completionListener.onCompletion(null);
								try {
									DialogUtils.showToast(getActivity(), getString(R.string.file_not_found), Toast.LENGTH_LONG);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						FileUtils.downloadFile(getActivity(), file, downloadCompleteListener, urlStr);
					} else {
						// Calling the completion listener first clears isBusy, and for a list tap
						// schedules the menu, before the offline message is shown.
						completionListener.onCompletion(null);
						DialogUtils.showToast(getActivity(), getString(R.string.message_go_online), Toast.LENGTH_LONG);
					}
				}
			} else {
				// Languages without vocabulary audio get an alert; isBusy is left untouched, so
				// later taps still work.
				DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringSoundWillBeAvailableSoon());
			}
		} else {
			// Outside playing mode the menu opens immediately and isBusy is not involved.
			showMenu(position);
		}
	}

	/**
	 * Pushes the topic's menu onto this tab's controller stack, passing the topic id and its
	 * lableTop text as the topic name.
	 */
	private void showMenu(final int position) {
		Bundle data = new Bundle();
		data.putString(Constants.KEY_TOPICS_ID, items.get(position).id);
		data.putString(Constants.KEY_TOPICS_NAME, items.get(position).lableTop);
		pushViewController(new VocabularyMenuViewController(getTabRootManager(), data));
	}

	/**
	 * Adapter class
	 * 
	 */
	public class EfficientAdapter extends BaseAdapter implements Filterable {
		private LayoutInflater mInflater;
		private Context context;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public int getCount() {
			// The row count follows items directly, so rows added after the adapter exists appear
			// once the list refreshes.
			return (items != null) ? items.size() : 0;
		}

		public Object getItem(int position) {
			// Returns the lableTop text of the row, not the ListItem itself.
			return (items != null) ? items.get(position).lableTop : null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reused rows keep their ViewHolder; typefaces and the initial transliteration visibility
		 * are set only when a row is inflated, while texts, image, colors, sizes and listeners are
		 * set on every bind so a recycled row shows its new topic.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			try {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.rd_vocabulary_topics_content, null);
					holder = new ViewHolder();
					holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
					holder.buttonPlay = (Button) convertView.findViewById(R.id.play_sound_button);
					holder.buttonOtherLanguages = (Button) convertView.findViewById(R.id.other_languages_button);
					holder.listLableTop = (TextView) convertView.findViewById(R.id.list_label_top);
					holder.listLableTop.setTypeface(targetTypeface);
					holder.listLableBottom = (TextView) convertView.findViewById(R.id.list_label_bottom);
					holder.listTransTop = (TextView) convertView.findViewById(R.id.list_trans_top);
					// With transliteration disabled the view is hidden here and the block below
					// never shows it again, since that block runs only when showTransliteration is
					// true.
					if (!showTransliteration) {
						holder.listTransTop.setVisibility(View.GONE);
					}
					holder.listLableBottom.setTypeface(nativeTypeface);
					holder.clickableView = convertView.findViewById(R.id.clickable_view);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// The image is read from "vocab_" plus the row's image file name in the "VOCAB"
				// folder; when decodeFile cannot read it, the image view is set to null and shows
				// nothing.
				File f = FileUtils.getFiftyLangFile(context, "VOCAB", "vocab_" + items.get(position).imageFileName);
				holder.imageView.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));

				// The upper view, set in the target typeface, gets lableBottom and the lower view,
				// in the native typeface, gets lableTop; lableTop is also the name sent by
				// showMenu and shown by the popup in the native typeface.
				holder.listLableTop.setText(items.get(position).lableBottom);
				holder.listLableBottom.setText(items.get(position).lableTop);
				if (showTransliteration) {
					if (items.get(position).targetTransliteration != null) {
						holder.listTransTop.setText(items.get(position).targetTransliteration);
						// A null target transliteration hides the field for this row only, so a
						// recycled row does not keep the previous topic's text.
						holder.listTransTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, transFontSize);
						holder.listTransTop.setVisibility(View.VISIBLE);
					} else {
						holder.listTransTop.setVisibility(View.GONE);
					}
				}
				
				// Licensed, activated or within the free count: dark target label over a grey
				// native label; otherwise both labels are grey.
				if (isLicensed || isActivated || position < NUMBER_OF_FREE_LESSON) {
					holder.listLableTop.setTextColor(Color.BLACK);
					holder.listLableBottom.setTextColor(0xFF999999);
				} else {
					holder.listLableTop.setTextColor(0xFF999999);
					holder.listLableBottom.setTextColor(0xFF999999);
				}
				
				
				// The listener is created on each bind around the current position, so a tap on a
				// recycled row acts on the topic it now shows.
				final OnClickListener clickListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						onListItemClick(position, targetLanguageCode, true);
					}
				};
				
				holder.listLableTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
				holder.listLableBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
				
				holder.clickableView.setOnClickListener(clickListener);

				holder.buttonPlay.setOnClickListener(clickListener);

				// Each bind gives the button a listener that opens the popup at this row's
				// position.
				holder.buttonOtherLanguages.setOnClickListener(new OtherLanguagesClickListener(position));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			Button buttonPlay, buttonOtherLanguages;
			TextView listLableTop, listTransTop;
			TextView listLableBottom;
			View clickableView;
		}

		@Override
		public Filter getFilter() {
			return null;
		}

	}

	/**
	 * topic list item model class
	 * 
	 */
	class ListItem {
		/**
		 * lableTop and lableBottom hold the two label columns as they come from the database,
		 * nativeTransliteration is stored but not read in this class, and id doubles as the audio
		 * file number.
		 */
		String id, imageFileName, lableTop, lableBottom, nativeTransliteration, targetTransliteration;

		/**
		 * constructor
		 * 
		 * @param iFileName
		 *            String
		 * @param reference
		 *            String
		 * @param lTop
		 *            String
		 * @param lBottom
		 *            String
		 * @param ttranslit
		 *            String
		 * @param ntranslit
		 *            String
		 */
		public ListItem(String iFileName, String reference, String lTop, String lBottom, String ttranslit, String ntranslit) {
			imageFileName = iFileName;
			id = reference;
			lableTop = lTop;
			lableBottom = lBottom;
			nativeTransliteration = ntranslit;
			targetTransliteration = ttranslit;
		}
	}

	/**
	 * Index into items of the topic the popup currently shows; it is set when the popup opens and
	 * moved by prev and next, and the slot handlers read it at click time so they act on the topic
	 * on screen.
	 */
	private int popupFileIndex;

	/**
	 * Opens a full-screen, non-cancelable dialog for one topic: a main panel lists six language
	 * slots, each with a code, a flag, a mic and an edit button, and a secondary panel shows the
	 * topic in one chosen language. The dialog and its views are fields of this listener, and
	 * setCodes binds the slots whenever the codes change.
	 */
	public class OtherLanguagesClickListener implements android.view.View.OnClickListener {
		
		private int fIndex;

		public OtherLanguagesClickListener(int fileIndex) {
			this.fIndex = fileIndex;
		}
		
		/**
		 * The views must be looked up before setCodes runs, because setCodes writes to them; any
		 * exception here is shown to the user as a toast with its message.
		 */
		public void onClick(View arg0) {
			try {
				popupFileIndex = fIndex;
				// Every click builds a new dialog and overwrites the view fields, so the handlers
				// always refer to the dialog that is currently open.
				dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar);
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View popupView = inflater.inflate(R.layout.play_sound_language_selection, null);
				dialog.setContentView(popupView);
				dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				dialog.setCancelable(false);
				
				mainLayout = dialog.findViewById(R.id.layout_main);
				secondaryLayout = dialog.findViewById(R.id.layout_secondary);
				tvText = (TextView) dialog.findViewById(R.id.tv_text);
				
				
				tvText.setTypeface(nativeTypeface);
				
				tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
				tvText.setText(items.get(popupFileIndex).lableTop);

				viewEdit1 = dialog.findViewById(R.id.button_change_1);
				viewFlag1 = (ImageView) dialog.findViewById(R.id.view_flag_1);
				tvCode1 = (TextView) dialog.findViewById(R.id.tv_code_1);
				viewMic1 = dialog.findViewById(R.id.button_mic_1);

				viewEdit2 = dialog.findViewById(R.id.button_change_2);
				viewFlag2 = (ImageView) dialog.findViewById(R.id.view_flag_2);
				tvCode2 = (TextView) dialog.findViewById(R.id.tv_code_2);
				viewMic2 = dialog.findViewById(R.id.button_mic_2);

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

				viewPre = dialog.findViewById(R.id.button_prev);
				viewNext = dialog.findViewById(R.id.button_next);

				viewFlag = (ImageView) dialog.findViewById(R.id.view_flag);
				tvOtherLanguage = (TextView) dialog.findViewById(R.id.tv_other_language);
				tvOthertransliteration = (TextView) dialog.findViewById(R.id.tv_other_transliteration);
				buttonPlay = (Button) dialog.findViewById(R.id.play_sound_button);

				// Prev is hidden on the first topic.
				viewPre.setVisibility(popupFileIndex > 0 ? View.VISIBLE : View.INVISIBLE);
				// When the popup first opens, the next button is hidden on the last topic, the limit
				// that the prev and next handlers use too.
				viewNext.setVisibility(popupFileIndex >= items.size() - 1 ? View.INVISIBLE : View.VISIBLE);
				viewPre.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							// Both handlers clamp the index to 0 and the last position; with 10
							// topics at index 9, next gives min(9, 10) = 9 and the button stays
							// hidden.
							popupFileIndex = Math.max(0, popupFileIndex-1);
							viewPre.setVisibility(popupFileIndex > 0 ? View.VISIBLE : View.INVISIBLE);
							viewNext.setVisibility(popupFileIndex >= items.size()-1 ? View.INVISIBLE : View.VISIBLE);
							tvText.setText(items.get(popupFileIndex ).lableTop);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				viewNext.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							popupFileIndex = Math.min(items.size()-1, popupFileIndex+1);
							viewPre.setVisibility(popupFileIndex > 0 ? View.VISIBLE : View.INVISIBLE);
							viewNext.setVisibility(popupFileIndex >= items.size()-1 ? View.INVISIBLE : View.VISIBLE);
							tvText.setText(items.get(popupFileIndex ).lableTop);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				// setCodes and the edit buttons read positions 0 to 5, so the array is expected to
				// hold at least six codes.
				OTHER_CODES = Utils.getOtherLanguagesCodes(getSharedPreferences());
				setCodes(OTHER_CODES);
				
				// Close leaves the dialog only from the main panel; from the secondary panel it
				// returns to the main panel instead.
				dialog.findViewById(R.id.button_close).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							if (mainLayout.getVisibility() == View.VISIBLE) {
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

				// Cross only switches back from the secondary panel and never dismisses the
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

				viewEdit1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each edit button reads OTHER_CODES when clicked, so it follows
						// reassignments made after the dialog opened.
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
			} catch (Exception e) {
				DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
			}
		}

		/**
		 * Lets the user replace the slot currently showing rCode. The choices exclude the six
		 * current codes and the user's native and learning codes, so no language can fill two
		 * slots or repeat either main language.
		 */
		private void showLanguageSelectionPopup(final String rCode) {
			try {
				final List<String[]> filteredLanguages = new ArrayList<String[]>();

				List<String> knownCodes = new ArrayList<String>();
				knownCodes.addAll(Arrays.asList(OTHER_CODES));
				knownCodes.add(Utils.getUserNativeLanguageCode());
				knownCodes.add(Utils.getLearingLanguageCode());

				for (int i = 0, len = languages.size(); i < len; i++) {
					String code = languages.get(i)[1];
					if (!knownCodes.contains(code)) {
						filteredLanguages.add(languages.get(i));
					}
				}

				new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.select)).setAdapter(new LanguageListAdapter(getActivity(), filteredLanguages), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							String fCode = filteredLanguages.get(which)[1];

							// The preference holds a JSON array of objects with "k" and "v"
							// strings. An entry whose v matches rCode, ignoring case, takes fCode
							// as its new v; if none matched, a new entry rCode to fCode is added.
							// For example, stored fr to it with rCode "it" and fCode "nl" becomes
							// fr to nl.
							String allValue = getSharedPreferences().getString("KEY_OTHER_LANG_PREF", null);

							boolean foundRCode = false;
							JSONArray jsonArray;
							if (allValue != null) {
								jsonArray = new JSONArray(allValue);
							} else {
								jsonArray = new JSONArray();
							}

							Map<String, String> keyValPair = new HashMap<String, String>();
							for (int i = 0, len = jsonArray.length(); i < len; i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								String k = object.optString("k");
								String v = object.optString("v");
								if (rCode.equalsIgnoreCase(v)) {
									keyValPair.put(k, fCode);
									foundRCode = true;
								} else {
									keyValPair.put(k, v);
								}
							}

							if (!foundRCode) {
								keyValPair.put(rCode, fCode);
							}

							// Entries whose key equals their value are dropped, so moving a slot
							// back to its key removes the entry: fr to it, changed from "it" to
							// "fr", gives fr to fr and is not written. Keys come from a HashMap,
							// so the array order is not kept.
							List<String> keys = new ArrayList<String>(keyValPair.keySet());
							jsonArray = new JSONArray();
							for (int i = 0, len = keys.size(); i < len; i++) {
								String k = keys.get(i);
								String v = keyValPair.get(k);
								if (!k.equalsIgnoreCase(v)) {
									JSONObject jo = new JSONObject();
									jo.put("k", k);
									jo.put("v", v);
									jsonArray.put(jo);
								}
							}

							// commit writes synchronously, so the codes read back on the next line
							// already include the change; setCodes then refreshes the open
							// dialog's slots.
							getSharedPreferences().edit().putString("KEY_OTHER_LANG_PREF", jsonArray.toString()).commit();

							OTHER_CODES = Utils.getOtherLanguagesCodes(getSharedPreferences());
							setCodes(OTHER_CODES);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setCancelable(false).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

			} catch (Exception e) {
				// Failures while building the choice list are only logged under the tag DREG.
				Log.i("DREG", Utils.getException(e));
			}
		}

		/**
		 * Binds the six slots in order with the same steps: the code text is always set, but the
		 * flag, mic handler and flag handler are set only when a raw resource is found for the
		 * code; a slot without one keeps whatever image and handlers an earlier call gave it. An
		 * exception stops the remaining slots.
		 */
		private void setCodes(final String[] codes) {
			try {
				String code;
				int resId;
				
				code = codes[0];
				tvCode1.setText(code);
				
				String lowerCode = code.toLowerCase();
				// The resource name is the lowercased code with every "pt" replaced by "px",
				// looked up in the raw resources of the activity's class package, so "PT" becomes
				// "px"; 0 means no match.
				resId = getActivity().getResources().getIdentifier(lowerCode.replace("pt", "px"), "raw", getActivity().getClass().getPackage().getName());
				if (resId != 0) {
					final Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), resId);
					viewFlag1.setImageBitmap(bitmap);
					final String languageCode = code;
					final View.OnClickListener onClickListener = new OnClickListener() {
						@Override
						public void onClick(View v) {
							// executeNext is false, so playing a slot's sound never opens the
							// topic menu, and popupFileIndex is read at click time.
							onListItemClick(popupFileIndex, languageCode, false);
						}
					};
					viewMic1.setOnClickListener(onClickListener);

					viewFlag1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
								mainLayout.setVisibility(View.INVISIBLE);
								secondaryLayout.setVisibility(View.VISIBLE);
								viewFlag.setImageBitmap(bitmap);
								// The popup position, not the topic id, is passed to the database;
								// index 0 of the result is the text, and a null at index 1 hides
								// the transliteration field.
								String[] txt = getActivity().getDatabaseAccessor().getAVocabularyTopic(languageCode, popupFileIndex);
								tvOtherLanguage.setText(txt[0]);
								if (txt[1] != null) {
									tvOthertransliteration.setText(txt[1]);
									tvOthertransliteration.setVisibility(View.VISIBLE);
								} else {
									tvOthertransliteration.setVisibility(View.GONE);
								}
								// The secondary panel's play button is rebound on each flag tap,
								// so it plays the language whose flag was tapped last.
								buttonPlay.setOnClickListener(onClickListener);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}

				// Slots two to six repeat the steps of slot one with their own views and codes
				// indexes 1 to 5.
				code = codes[1];
				tvCode2.setText(code);
				lowerCode = code.toLowerCase();
				resId = getActivity().getResources().getIdentifier(lowerCode.replace("pt", "px"), "raw", getActivity().getClass().getPackage().getName());
				if (resId != 0) {
					final Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), resId);
					viewFlag2.setImageBitmap(bitmap);
					final String languageCode = code;
					final View.OnClickListener onClickListener = new OnClickListener() {
						@Override
						public void onClick(View v) {
							onListItemClick(popupFileIndex, languageCode, false);
						}
					};
					viewMic2.setOnClickListener(onClickListener);

					viewFlag2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
								mainLayout.setVisibility(View.INVISIBLE);
								secondaryLayout.setVisibility(View.VISIBLE);
								viewFlag.setImageBitmap(bitmap);
								String[] txt = getActivity().getDatabaseAccessor().getAVocabularyTopic(languageCode, popupFileIndex);
								tvOtherLanguage.setText(txt[0]);
								if (txt[1] != null) {
									tvOthertransliteration.setText(txt[1]);
									tvOthertransliteration.setVisibility(View.VISIBLE);
								} else {
									tvOthertransliteration.setVisibility(View.GONE);
								}
								buttonPlay.setOnClickListener(onClickListener);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				code = codes[2];
				tvCode3.setText(code);
				
				lowerCode = code.toLowerCase();
				resId = getActivity().getResources().getIdentifier(lowerCode.replace("pt", "px"), "raw", getActivity().getClass().getPackage().getName());
				if (resId != 0) {
					final Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), resId);
					viewFlag3.setImageBitmap(bitmap);
					final String languageCode = code;
					final View.OnClickListener onClickListener = new OnClickListener() {
						@Override
						public void onClick(View v) {
							onListItemClick(popupFileIndex, languageCode, false);
						}
					};
					viewMic3.setOnClickListener(onClickListener);

					viewFlag3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
								mainLayout.setVisibility(View.INVISIBLE);
								secondaryLayout.setVisibility(View.VISIBLE);
								viewFlag.setImageBitmap(bitmap);
								String[] txt = getActivity().getDatabaseAccessor().getAVocabularyTopic(languageCode, popupFileIndex);
								tvOtherLanguage.setText(txt[0]);
								if (txt[1] != null) {
									tvOthertransliteration.setText(txt[1]);
									tvOthertransliteration.setVisibility(View.VISIBLE);
								} else {
									tvOthertransliteration.setVisibility(View.GONE);
								}
								buttonPlay.setOnClickListener(onClickListener);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				code = codes[3];
				tvCode4.setText(code);
				
				lowerCode = code.toLowerCase();
				resId = getActivity().getResources().getIdentifier(lowerCode.replace("pt", "px"), "raw", getActivity().getClass().getPackage().getName());
				if (resId != 0) {
					final Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), resId);
					viewFlag4.setImageBitmap(bitmap);
					final String languageCode = code;
					final View.OnClickListener onClickListener = new OnClickListener() {
						@Override
						public void onClick(View v) {
							onListItemClick(popupFileIndex, languageCode, false);
						}
					};
					viewMic4.setOnClickListener(onClickListener);

					viewFlag4.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
								mainLayout.setVisibility(View.INVISIBLE);
								secondaryLayout.setVisibility(View.VISIBLE);
								viewFlag.setImageBitmap(bitmap);
								String[] txt = getActivity().getDatabaseAccessor().getAVocabularyTopic(languageCode, popupFileIndex);
								tvOtherLanguage.setText(txt[0]);
								if (txt[1] != null) {
									tvOthertransliteration.setText(txt[1]);
									tvOthertransliteration.setVisibility(View.VISIBLE);
								} else {
									tvOthertransliteration.setVisibility(View.GONE);
								}
								buttonPlay.setOnClickListener(onClickListener);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				code = codes[4];
				tvCode5.setText(code);
				
				lowerCode = code.toLowerCase();
				resId = getActivity().getResources().getIdentifier(lowerCode.replace("pt", "px"), "raw", getActivity().getClass().getPackage().getName());
				if (resId != 0) {
					final Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), resId);
					viewFlag5.setImageBitmap(bitmap);
					final String languageCode = code;
					final View.OnClickListener onClickListener = new OnClickListener() {
						@Override
						public void onClick(View v) {
							onListItemClick(popupFileIndex, languageCode, false);
						}
					};
					viewMic5.setOnClickListener(onClickListener);

					viewFlag5.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
								mainLayout.setVisibility(View.INVISIBLE);
								secondaryLayout.setVisibility(View.VISIBLE);
								viewFlag.setImageBitmap(bitmap);
								String[] txt = getActivity().getDatabaseAccessor().getAVocabularyTopic(languageCode, popupFileIndex);
								tvOtherLanguage.setText(txt[0]);
								if (txt[1] != null) {
									tvOthertransliteration.setText(txt[1]);
									tvOthertransliteration.setVisibility(View.VISIBLE);
								} else {
									tvOthertransliteration.setVisibility(View.GONE);
								}
								buttonPlay.setOnClickListener(onClickListener);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				code = codes[5];
				tvCode6.setText(code);
				
				lowerCode = code.toLowerCase();
				resId = getActivity().getResources().getIdentifier(lowerCode.replace("pt", "px"), "raw", getActivity().getClass().getPackage().getName());
				if (resId != 0) {
					final Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), resId);
					viewFlag6.setImageBitmap(bitmap);
					final String languageCode = code;
					final View.OnClickListener onClickListener = new OnClickListener() {
						@Override
						public void onClick(View v) {
							onListItemClick(popupFileIndex, languageCode, false);
						}
					};
					viewMic6.setOnClickListener(onClickListener);

					viewFlag6.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
								mainLayout.setVisibility(View.INVISIBLE);
								secondaryLayout.setVisibility(View.VISIBLE);
								viewFlag.setImageBitmap(bitmap);
								String[] txt = getActivity().getDatabaseAccessor().getAVocabularyTopic(languageCode, popupFileIndex);
								tvOtherLanguage.setText(txt[0]);
								if (txt[1] != null) {
									tvOthertransliteration.setText(txt[1]);
									tvOthertransliteration.setVisibility(View.VISIBLE);
								} else {
									tvOthertransliteration.setVisibility(View.GONE);
								}
								buttonPlay.setOnClickListener(onClickListener);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Views of the dialog most recently opened by this listener; each onClick reassigns them.
		 */
		private Dialog dialog;
		private ImageView viewFlag1, viewFlag2, viewFlag3, viewFlag4, viewFlag5, viewFlag6, viewFlag;
		private TextView tvCode1, tvCode2, tvCode3, tvCode4, tvCode5, tvCode6;
		private View viewEdit1, viewEdit2, viewEdit3, viewEdit4, viewEdit5, viewEdit6, viewMic1, viewMic2, viewMic3, viewMic4, viewMic5, viewMic6, viewPre, viewNext;

		private TextView tvOtherLanguage, tvOthertransliteration,tvText;

		private View mainLayout;

		private View secondaryLayout;

		private Button buttonPlay;

	}

	/**
	 * Lists the languages offered for a slot: column 1 of each row is the code, shown and returned
	 * by getItem, and column 2 is the name.
	 */
	public class LanguageListAdapter extends BaseAdapter {
		private List<String[]> langs;
		private LayoutInflater mInflater;
		private Context context;

		public LanguageListAdapter(Context context, List<String[]> languages) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
			this.langs = languages;
		}

		public int getCount() {
			return (langs != null) ? langs.size() : 0;
		}

		public Object getItem(int position) {
			return (langs != null) ? langs.get(position)[1] : null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_lan_list_content, null);
				holder = new ViewHolder();

				holder.imageView = (ImageView) convertView.findViewById(R.id.flag_image);
				holder.languageCode = (TextView) convertView.findViewById(R.id.language_code_label);
				holder.languageName = (TextView) convertView.findViewById(R.id.language_label);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Lowercased for the raw resource lookup; the visible label keeps the original case.
			String cCode = langs.get(position)[1].toLowerCase();
			// Unlike setCodes, this lookup does not map "pt" to "px". A row whose flag is not found
			// shows none.
			int resID = context.getResources().getIdentifier(cCode, "raw", context.getClass().getPackage().getName());
			if (resID != 0) {
				Bitmap b = BitmapFactory.decodeResource(context.getResources(), resID);
				holder.imageView.setImageBitmap(b);
			} else {
				holder.imageView.setImageBitmap(null);
			}

			// The name uses the typeface of its own language, so each row renders in that
			// language's script.
			holder.languageName.setTypeface(Utils.getTypeface(context, langs.get(position)[1]));
			holder.languageCode.setText(langs.get(position)[1]);
			holder.languageName.setText(langs.get(position)[2]);

			// The row background depends on its position and the list size.
			Utils.initListItemBackground(convertView, position, langs.size(), false);
			holder.languageCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
			holder.languageName.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			TextView languageCode, languageName;
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			
			if ("IN_APP_PURCHASED_ITEM_CHANGED_TIME".equals(key)) {
				boolean newVal = getActivity().isLicensed();
				if (newVal != isLicensed) {
					isLicensed = newVal;
					// Rows are redrawn only when the license is gained; when it is lost the field
					// is updated but the list is not redrawn.
					if (isLicensed) {
						adap.notifyDataSetChanged();
					}
				}
			} else if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
				float otherTextFontSizeFactor = getActivity().getOtherTextFontSizeFactor();
				// The title is not in the list, so its size is applied directly instead of through
				// the adapter.
				final TextView mTextView = (TextView) v.findViewById(R.id.title_text_view);
				mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextFontSizeFactor * textSize3);
			} else if (Constants.KEY_FONT_FACTOR_NATIVE_LANGUAGE.equals(key)) {
				sizeNative = getActivity().getNativeLangFontSizeFactor() * textSize5;
				adap.notifyDataSetChanged();
			} else if (Constants.KEY_FONT_FACTOR_LEARNING_LANGUAGE.equals(key)) {
				sizeLearning = getActivity().getLearningLangFontSizeFactor() * textSize5;
				// The learning factor drives both the target label and the transliteration, so
				// both sizes are recomputed together.
				transFontSize = getActivity().getLearningLangFontSizeFactor() * textSize3;
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
