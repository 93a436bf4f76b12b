/*
 * Runs a listening quiz: a clip for one entry plays and the learner picks that entry's text among
 * four options. The constructor wires the views and loads testData on a background task, then
 * showData builds each question from getCurrentData. The top button plays the target clip and sets
 * isListened, which optionClicked requires before it accepts an answer. optionClicked scores the
 * click and hands off to processNext, which plays the chosen option's clip, waits, then retries,
 * advances count, or ends with a name prompt and saveData. isBusy is shared by all these steps and
 * blocks input while a question loads or shows its result.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.DialogUtils.OnNameInputButtonClickListener;
import com.android.utils.DialogUtils.SpinnerProgressDialog;
import com.android.utils.DownloadCompleteListener;
import com.android.utils.FileUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.sq.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListeningComprehensionViewController extends AbstractViewController {
	
	/**
	 * count is the 0-based index of the current question and of its correct entry in testData;
	 * correctIndex (0 to 3) is the option position holding that entry; messageShowCount counts
	 * offline toasts and, once above zero, stops answer playback.
	 */
	private int count, successCount, errorCount, correctIndex, messageShowCount;
	private View mainViewContainer, mainView;
	private TextView titleTextView, bottomTextView, successCountVirew, errorCountVirew;
	private Button topImageButton;
	private TextView option1, option2, option3, option4;
	private float textSize3, textSize4;
	private List<String[]> testData;
	/**
	 * Blocks answers and the top button while data loads or a result is still showing.
	 */
	private boolean isBusy;
	private Bundle args;
	/**
	 * Blocks answers until the current question's target clip has finished, or has failed to load.
	 */
	private boolean isListened;
	
	public ListeningComprehensionViewController(
			AbstractTabRootManager dad, Bundle args) {
		super(dad, R.layout.rd_listening_comprehension);
		try {
			getActivity().hideTabWidget();
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			// The title and counters use size 3 scaled by the general factor; the four options use
			// size 4 scaled by the learning-language factor, all in pixels.
			textSize3 = getActivity().getTextSize3();
			textSize4 = getActivity().getTextSize4();
			
			float otherTextFontSizeFactor = getActivity().getOtherTextFontSizeFactor(); 
			float learningLangFontSizeFactor = getActivity().getLearningLangFontSizeFactor();
			
			this.args = args;
			mainView = findViewById(R.id.main_view);
			mainViewContainer = findViewById(R.id.main_view_container);
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			bottomTextView = (TextView) findViewById(R.id.bottom_text_view);
			successCountVirew = (TextView) findViewById(R.id.success_count);
			errorCountVirew = (TextView) findViewById(R.id.error_count);
			topImageButton = (Button) findViewById(R.id.top_image_button);

			option1 = (TextView) findViewById(R.id.text_view1);
			option2 = (TextView) findViewById(R.id.text_view2);
			option3 = (TextView) findViewById(R.id.text_view3);
			option4 = (TextView) findViewById(R.id.text_view4);

			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * otherTextFontSizeFactor);
			successCountVirew.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * otherTextFontSizeFactor);
			errorCountVirew.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * otherTextFontSizeFactor);
			option1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * learningLangFontSizeFactor);
			option2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * learningLangFontSizeFactor);
			option3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * learningLangFontSizeFactor);
			option4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4  * learningLangFontSizeFactor);

			// The options and the bottom line show learning-language text, so they get that
			// language's typeface.
			Typeface typeAce = Utils.getTypeface(getActivity(), Utils.getLearingLanguageCode());
			option1.setTypeface(typeAce);
			option2.setTypeface(typeAce);
			option3.setTypeface(typeAce);
			option4.setTypeface(typeAce);
			bottomTextView.setTypeface(typeAce);

			topImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Plays the correct entry of the current question; the completion callback
					// also runs when the file cannot be played, so answers unlock then too.
					if (!isBusy){
						playNumberFile(Integer.parseInt(getCurrentData().get(correctIndex)[0]), new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								isListened = true;
							}
						});
					}
				}
			});

			option1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					optionClicked(0, v);
				}
			});
			option2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					optionClicked(1, v);
				}
			});
			option3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					optionClicked(2, v);
				}
			});
			option4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					optionClicked(3, v);
				}
			});

			count = 0;
			successCount = 0;
			errorCount = 0;
			messageShowCount = 0;
			// Starts busy so nothing can be answered before showData runs after loading.
			isBusy = true;
			(new AsyncTask<String, String, String>() {

				private SpinnerProgressDialog spinnerProgressDialog;

				protected void onPreExecute() {
					spinnerProgressDialog = DialogUtils
							.getProgressDialog(getActivity());
					spinnerProgressDialog.show();
				};

				@Override
				protected String doInBackground(String... params) {
					try {
						// Reads the test set for the learning language, passing the
						// transliteration preference with a default of true.
						testData = getActivity().getDatabaseAccessor()
								.getNumberTestData(getActivity().getDatabaseAccessor().getLanguageId(Utils.getLearingLanguageCode()), Utils.getLearingLanguageCode(), getSharedPreferences().getBoolean("KEY_SHOW_TRANSLITERATION", true));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				};

				protected void onPostExecute(String result) {
					try {
						// showData catches its own exceptions, so the spinner is dismissed even
						// when loading failed and testData is still null.
						showData();
						spinnerProgressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}).execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		try {
			// Reapplies layout weights from resources, which can differ by configuration; the
			// casts expect LinearLayout parents, and any failure is only logged.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainViewContainer
					.getLayoutParams();
			params.weight = getResources().getInteger(R.integer.list_hori);
			mainViewContainer.setLayoutParams(params);
			params = (LinearLayout.LayoutParams) mainView.getLayoutParams();
			params.weight = getResources().getInteger(R.integer.list_verti);
			mainView.setLayoutParams(params);		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Undoes the constructor's hidden tab bar and portrait lock.
			getActivity().showTabWidget();
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_USER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	/**
	 * Shows the text of the current correct entry, taken from testData at count rather than from
	 * the argument.
	 */
	private void fillBottomFields(int index) throws Exception{
		bottomTextView.setText(testData.get(count)[1]);
	}
	
	private void clearBottomFields() throws Exception{
		bottomTextView.setText("");
	}

	private void optionClicked(int i, View v) {
		try {
			// Answers are refused until the target clip has been heard; isBusy then drops clicks
			// that arrive while a result is still showing.
			if (!isListened){
				DialogUtils.showToast(getActivity(), StringUtils.getStringListenSoundFirst(), Toast.LENGTH_SHORT);				
			} else if (!isBusy) {
				isBusy = true;
				if (correctIndex == i) {
					successCountVirew.setText(Integer.toString(++successCount));
					v.setBackgroundResource(R .drawable.button_fill_in_the_blank_background_success);
				} else {
					errorCountVirew.setText(Integer.toString(++errorCount));
					v.setBackgroundResource(R .drawable.button_fill_in_the_blank_background_error);
				}
				// From here processNext owns isBusy: it is cleared after the delay on a wrong
				// answer, or by showData for the next question.
				processNext(correctIndex == i, i, v);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void processNext(final boolean isCorrect, int i, final View v) {
		try {
			if (isCorrect) {
				// A correct answer also reveals the entry's text below the options.
				fillBottomFields(i);
			} 
			final long time = System.currentTimeMillis();
			final OnCompletionListener listener = new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						// The last question has count size/4 - 1; with 40 entries that is 9, so a
						// correct answer there ends the quiz instead of advancing. count changes
						// before the delay, so showData later builds the next question.
						final boolean movesToNext = isCorrect && count < testData.size() / 4 - 1;
						if (movesToNext) {
							count++;
						}
						// Keeps the result colour visible for 3 s after a correct answer and 1
						// s after a wrong one, counted from the click. Time spent playing the
						// audio is subtracted: a correct answer whose clip took 1200 ms waits
						// 1800 ms more, and a clip longer than the limit gives no wait.
						final long diff = (isCorrect ? (time + 3000) : (time + 1000)) - System.currentTimeMillis();
						v.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									clearBottomFields();
									if (isCorrect) {
										if (movesToNext) {
											showData();
										} else {
											// End of quiz: a non-empty name saves the score,
											// closes this view and switches to tab 2; the other
											// button closes without saving.
											DialogUtils.popForName(getActivity(), new OnNameInputButtonClickListener() {

												@Override
												public void onClick(Dialog dialog,
														String name) {
													if (name != null && name.length() > 0) {
														dialog.dismiss();
														saveData(name);
														finish();
														getActivity().setCurrentTabIndex(2);
													} else {
														DialogUtils.showToast(getActivity(), getString(R.string.please_enter_your_name), Toast.LENGTH_SHORT);
													}
												}
											}, new OnNameInputButtonClickListener() {

												@Override
												public void onClick(Dialog dialog,
														String name) {
													dialog.dismiss();
													finish();
												}
											});
										}
									} else {
										// Wrong answer: the same question stays, isListened stays
										// true, and only the colour is reset so the learner can
										// try again.
										v.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
										isBusy = false;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, diff);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// Playback only happens while no offline message has been shown; after one, the answer
			// moves on to its next step at once, without sound.
			if (messageShowCount == 0){
				// getCurrentData still uses the old count and correctIndex here, so position i is
				// the clicked option's entry, and its clip is played.
				playNumberFile(Integer.parseInt(getCurrentData().get(i)[0]), listener);
			} else {
				listener.onCompletion(null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Three distractors at fixed offsets, with the correct entry inserted at correctIndex
	private List<String[]> getCurrentData() {
		// The distractors are the entries 10, 20 and 30 places after count; with count 9 and
		// correctIndex 1 the list holds indices 19, 9, 29, 39.
		List<String[]> tempList = new ArrayList<String[]>();
		tempList.add(testData.get(count + 10));
		tempList.add(testData.get(count + 20));
		tempList.add(testData.get(count + 30));
		tempList.add(correctIndex, testData.get(count));
		return tempList;
	}

	private void showData() {
		try {
			// Gives 0 to 3, since Math.random is below 1; getCurrentData puts the correct entry at
			// this position.
			correctIndex = (int) (Math.random() * 4);
			List<String[]> currentList = getCurrentData();
			// Progress as current/total, where total is a quarter of the entries, e.g. 3/10 for
			// count 2 with 40 entries.
			titleTextView.setText(Integer.toString(count + 1) + "/" + (testData.size() / 4));

			option1.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
			option2.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
			option3.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
			option4.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
			
			option1.setText(currentList.get(0)[1]);
			option2.setText(currentList.get(1)[1]);
			option3.setText(currentList.get(2)[1]);
			option4.setText(currentList.get(3)[1]);

			// Unlocks the new question for the top button, but answers still wait until its clip
			// has been heard.
			isBusy = false;
			isListened = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void playNumberFile(int i, final OnCompletionListener listener){
		// Stops the current clip before another starts.
		Utils.stopPlaying();
		// Entry id 7 maps to file 140; the same id names both the local copy and the download URL.
		final int fileId = i * 20;
		final File file = FileUtils.getLocalFile(getActivity(), fileId);
		// An empty file counts as missing and is fetched again.
		if(file.exists() && file.length() > 0){
			Utils.playFile(file, getActivity(), listener);
		} else {
			if (Utils.isDeviceOnline(getActivity())){
				DialogUtils.showToast(getActivity(), String.format(Locale.ENGLISH, getString(R.string.downloading), getString(R.string.audio_file)), Toast.LENGTH_SHORT);
				String url = Constants.getLessonFileURL(fileId);
				FileUtils.downloadFile(getActivity(), file, new DownloadCompleteListener() {
					
					@Override
					public void success() {
						Utils.playFile(file, getActivity(), listener);
					}
					
					@Override
					public void exception(Exception e) {
						// On download failure the listener still runs, so the quiz goes on without
						// sound.
						listener.onCompletion(null);
						DialogUtils.showToast(getActivity(), StringUtils.getStringServerDown(), Toast.LENGTH_LONG);
					}
				}, url);
			} else {
				// Offline: the listener runs at once and messageShowCount rises, which makes later
				// answers skip playback.
				listener.onCompletion(null);
				messageShowCount++;
				DialogUtils.showToast(getActivity(), getString(R.string.message_go_online), Toast.LENGTH_LONG);
			} 
		}
	}
	
	private void saveData(String name) {
		// The percentage is rounded to a whole number; 2 correct and 1 wrong gives 67 %. It is
		// reached only after at least one correct answer, so the divisor is never zero.
		getActivity().getDatabaseAccessor()
				.saveScore(
						name,
						Integer.toString(Math.round((successCount * 100f)
								/ (successCount + errorCount)))
								+ " %"
								,Utils.getLearingLanguageCode() ,
								Integer.toString(args.getInt(
										"LESSON_INDEX", 0)));
		// Stores the save time under that key after the score has been written.
		Utils.putValue(Constants.KEY_SCORE_DATA_CHANGED_TIME, System.currentTimeMillis());
	}
}
