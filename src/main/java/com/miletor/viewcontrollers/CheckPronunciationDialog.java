/*
 * Shows a full-screen dialog where the learner records their own reading of a phrase, then hears
 * that recording followed by the reference audio. The constructor builds the view, sets text sizes
 * and typefaces, decodes enabled and disabled icons and wires every listener. The start, stop and
 * replay buttons move through a cycle by swapping icon and enabled state, and a tap on the content
 * runs whichever of them is enabled. Playback raises the music stream volume, puts it back once
 * the recording ends, then plays the local reference file or downloads it first. Close and cancel
 * stop a running recorder, restore the volume and stop playback.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.utils.AudioRecorder;
import com.android.utils.DialogUtils;
import com.android.utils.DownloadCompleteListener;
import com.android.utils.FileUtils;
import com.android.utils.ImageUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.miletor.sq.AudioListener;
import com.miletor.sq.FiftyLanguagesActivity;
import com.miletor.sq.R;

import java.io.File;
import java.util.Locale;

public class CheckPronunciationDialog extends Dialog {

	/**
	 * Folder and file name handed to FileUtils.getFiftyLangFile; every recording goes to this one
	 * path, so only the latest recording is kept.
	 */
	public static final String RECORED_FOLDER_NAME = "REC";
	public static final String RECORED_FILE_NAME = "output.mp3";

	private FiftyLanguagesActivity fla;

	private ImageButton startButton;
	private ImageButton stopButton;
	private ImageButton replayButtom;
	private Button buttonClose;

	/**
	 * Decoded once in the constructor at the list stamp dimension; each button swaps between its
	 * pair whenever its enabled state changes, so icon and state stay in step.
	 */
	private Bitmap bmStartEnabled;
	private Bitmap bmStartDisabled;
	private Bitmap bmStopEnabled;
	private Bitmap bmStopDisabled;
	private Bitmap bmReplyEnabled;
	private Bitmap bmReplyDisabled;

	private AudioRecorder audioRecorder;
	private File outputFile;

	/**
	 * Music stream volume read at construction: the base for the raised level in setVolume and the
	 * value restoreVolume writes back.
	 */
	private int deviceCallVol;
	private AudioManager audioManager;
	/**
	 * True only between a raise and its restore, so repeated replays never compound the raise and
	 * a restore without a raise does nothing.
	 */
	private boolean isVolumeSet;

	/**
	 * Local copy of the reference audio, played after the recording; it is downloaded from url
	 * when missing or empty.
	 */
	private File file;
	private String url;

	private TextView topTextView;

	private TextView textViewTr;

	private TextView botomTextView;

	private float textSize0;
	private float textSize4;

	private View v;
	private View containerImageAndText;

	private AbstractTabRootManager atrm;

	public CheckPronunciationDialog(final AbstractTabRootManager atrm,
			final AudioListener audioListener, File imgFile, String audioUrl,
			String topText, String textPhonetics, String botomText, Bitmap bm) {
		super(atrm.getActivity());
		// Any exception while building is printed, and the dialog may be left with only part of
		// its views and listeners set.
		try {
			this.atrm = atrm;
			this.fla = atrm.getActivity();
			// Android requires window features to be requested before setContentView, so this call
			// must stay ahead of the inflate.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			View view = LayoutInflater.from(fla).inflate(
					R.layout.rd_practice_pronunciation, null);
			setContentView(view);
			// The layout is applied after the content view so the dialog fills the screen; the
			// transparent background leaves only the layout's own drawing visible.
			this.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			audioManager = (AudioManager) this.fla
					.getSystemService(Context.AUDIO_SERVICE);
			isVolumeSet = false;

			this.file = imgFile;
			this.url = audioUrl;
			// Read before any raise, so restoring returns the user's own level rather than the
			// raised one.
			deviceCallVol = Utils.getStreamVolume(AudioManager.STREAM_MUSIC);
			textSize0 = fla.getTextSize0();
			textSize4 = fla.getTextSize4();

			float factorNativeLang = fla.getNativeLangFontSizeFactor();
			float factorLearningLang = fla.getLearningLangFontSizeFactor();
			float factorOtherText = fla.getOtherTextFontSizeFactor();

			containerImageAndText = view
					.findViewById(R.id.container_image_and_text);
			View ivThumbCont = view.findViewById(R.id.iv_thumb_container);
			ImageView ivThumb = (ImageView) view.findViewById(R.id.iv_thumb);
			// The thumbnail container is hidden when no bitmap is passed, so no empty frame shows.
			if (bm != null) {
				ivThumb.setImageBitmap(bm);
				ivThumbCont.setVisibility(View.VISIBLE);
			} else {
				ivThumbCont.setVisibility(View.GONE);
			}

			this.topTextView = (TextView) view.findViewById(R.id.top_text_view);
			Typeface tf = Utils.getTypeface(fla,
					Utils.getLearingLanguageCode());
			topTextView.setTypeface(tf);

			// Sizes are in pixels, a font factor times a base size: a factor of 1.2 with a
			// textSize4 of 40 px gives 48 px. The top text uses the learning-language typeface and
			// the bottom text the native one.
			float textFactor = factorLearningLang * textSize4;
			topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFactor);
			topTextView.setText(topText);

			this.textViewTr = (TextView) view.findViewById(R.id.text_view_tr);
			// The phonetics line appears only when text is given, sized from textSize0 and the
			// other-text factor.
			if (textPhonetics != null) {
				textFactor = factorOtherText * textSize0;
				textViewTr.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFactor);
				textViewTr.setText(textPhonetics);
				textViewTr.setVisibility(View.VISIBLE);
			} else {
				textViewTr.setVisibility(View.GONE);
			}

			botomTextView = (TextView) view.findViewById(R.id.text_view_1);
			tf = Utils.getTypeface(fla, Utils.getUserNativeLanguageCode());
			botomTextView.setTypeface(tf);
			textFactor = factorNativeLang * textSize4;
			botomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFactor);
			botomTextView.setText(botomText);

			startButton = (ImageButton) view.findViewById(R.id.start_button);
			stopButton = (ImageButton) view.findViewById(R.id.stop_button);
			replayButtom = (ImageButton) view.findViewById(R.id.replay_button);
			buttonClose = (Button) view.findViewById(R.id.button_close);
			int imageSize = fla.getResources().getDimensionPixelSize(
					R.dimen.list_stamp_image_dimension);
			// start
			bmStartEnabled = ImageUtils.getResizeImage(BitmapFactory
					.decodeResource(fla.getResources(), R.drawable.icon_record),
					imageSize, imageSize);
			bmStartDisabled = ImageUtils.getResizeImage(BitmapFactory
					.decodeResource(fla.getResources(),
							R.drawable.icon_record_gray), imageSize, imageSize);
			// stop
			bmStopEnabled = ImageUtils.getResizeImage(BitmapFactory
					.decodeResource(fla.getResources(), R.drawable.icon_stop),
					imageSize, imageSize);
			bmStopDisabled = ImageUtils.getResizeImage(BitmapFactory
					.decodeResource(fla.getResources(),
							R.drawable.icon_stop_gray), imageSize, imageSize);
			// reply
			bmReplyEnabled = ImageUtils.getResizeImage(BitmapFactory
					.decodeResource(fla.getResources(), R.drawable.icon_play),
					imageSize, imageSize);
			bmReplyDisabled = ImageUtils.getResizeImage(BitmapFactory
					.decodeResource(fla.getResources(),
							R.drawable.icon_play_gray), imageSize, imageSize);

			// Starting state: only recording can begin; stop and replay wait until a recording
			// exists.
			startButton.setImageBitmap(bmStartEnabled);
			startButton.setEnabled(true);
			stopButton.setImageBitmap(bmStopDisabled);
			stopButton.setEnabled(false);
			replayButtom.setImageBitmap(bmReplyDisabled);
			replayButtom.setEnabled(false);

			// Tapping the content triggers whichever action is currently enabled
			containerImageAndText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Start is checked first, so once playback completes and start and replay are
					// both enabled again, a tap begins a new recording instead of replaying.
					if (startButton.isEnabled()) {
						onStartClick(audioListener);
					} else if (stopButton.isEnabled()) {
						onStopClick();
					} else if (replayButtom.isEnabled()) {
						onReplyClick();
					}
				}
			});

			startButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onStartClick(audioListener);
				}
			});

			stopButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onStopClick();
				}
			});

			replayButtom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onReplyClick();
				}
			});

			buttonClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stopping the recorder before dismiss ends the recording; restoreVolume does
					// nothing if the volume was never raised.
					try {
						if (audioRecorder != null) {
							audioRecorder.stop();
							audioRecorder = null;
						}

						restoreVolume();
						Utils.stopPlaying();
						dismiss();
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
			});

			// Cancelling with back or an outside tap stops a recorder that is running, restores
			// the volume and stops playback.
			this.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Same cleanup as the close button, but without dismiss, because a cancelled
					// dialog is already being dismissed.
					try {
						if (audioRecorder != null) {
							audioRecorder.stop();
							audioRecorder = null;
						}
						restoreVolume();
						Utils.stopPlaying();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Set system volume to the higher level, but only if the volume is not
	 * already set. If so, does nothing.
	 */
	private void setVolume() {
		try {
			if (isVolumeSet) {
				return;
			}
			// Raise the volume saved when the dialog was created
			double volume = deviceCallVol * 1.5;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					(int) Math.min(volume,
							audioManager
									.getStreamMaxVolume(AudioManager.STREAM_MUSIC)),
					0);
			isVolumeSet = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restore the volume, but only if the volume has been previously set. If
	 * not, does nothing.
	 */
	private void restoreVolume() {
		try {
			if (!isVolumeSet) {
				return;
			}
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					deviceCallVol, 0);
			isVolumeSet = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onStartClick(final AudioListener audioListener) {
		try {
			// Recording is refused while the reference audio is playing; the user gets a toast
			// instead.
			if (!audioListener.isPlaying()) {
				// A recorder still held from an earlier start is stopped before a new one takes
				// the same path.
				if (audioRecorder != null) {
					audioRecorder.stop();
					audioRecorder = null;
				}
				String fileRecordedName = RECORED_FILE_NAME;
				outputFile = FileUtils.getFiftyLangFile(fla, RECORED_FOLDER_NAME, fileRecordedName);
				// The previous recording is deleted so the new recorder starts on a fresh file.
				if (outputFile.exists()) {
					outputFile.delete();
				}
				audioRecorder = new AudioRecorder(outputFile.getAbsolutePath());
				startButton.setImageBitmap(bmStartDisabled);
				startButton.setEnabled(false);
				audioRecorder.start();
				stopButton.setImageBitmap(bmStopEnabled);
				stopButton.setEnabled(true);
			} else {
				DialogUtils.showToast(fla,
						fla.getString(R.string.message_listen_first),
						Toast.LENGTH_LONG);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onStopClick() {
		try {
			// Stop is disabled at once so a second tap cannot stop twice; start stays disabled
			// until playback of both clips completes.
			stopButton.setImageBitmap(bmStopDisabled);
			stopButton.setEnabled(false);
			if (audioRecorder != null) {
				audioRecorder.stop();
				audioRecorder = null;
			}
			replayButtom.setImageBitmap(bmReplyEnabled);
			replayButtom.setEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onReplyClick() {
		try {
			// Any recorder still running is stopped before playback reads the output file.
			if (audioRecorder != null) {
				audioRecorder.stop();
				audioRecorder = null;
			}
			// Stop stays disabled during playback; the replay button is left as it is.
			stopButton.setEnabled(false);
			processPlayback();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void processPlayback() {
		try {
			// Raised before the recording plays and restored when it completes, so the reference
			// audio plays at the user's saved volume.
			setVolume();
			Utils.playFile(outputFile, fla, new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						// Restore the system volume
						restoreVolume();
						// After the recording has played, the reference audio plays next. The
						// replay and start buttons are enabled again only when that second playback
						// completes, so a failed download or an offline device leaves them disabled.
						final OnCompletionListener replayCompletionListener = new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								try {
									// Buttons are re-enabled only when a player is passed to the
									// callback; a null player leaves start and replay disabled.
									if (mp != null) {
										replayButtom
												.setImageBitmap(bmReplyEnabled);
										replayButtom.setEnabled(true);
										startButton.setImageBitmap(bmStartEnabled);
										startButton.setEnabled(true);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						// A zero-length file counts as missing, so an empty file triggers a
						// download instead of playing silence.
						if (file.exists() && file.length() > 0) {
							Utils.playFile(file, fla, replayCompletionListener);
						} else {
							if (Utils.isDeviceOnline(fla)) {
								// With no URL nothing is played and no message is shown, so start
								// and replay stay disabled.
								if (url != null) {
									String downloadingFormat = fla
											.getString(R.string.downloading);
									String message = String.format(
											Locale.ENGLISH, downloadingFormat,
											fla.getString(R.string.audio_file));
									DialogUtils.showToast(fla, message,
											Toast.LENGTH_SHORT);
									DownloadCompleteListener downloadCompleteListener = new DownloadCompleteListener() {

										// After a successful download the same file is played with
										// the same completion listener, which finishes the button
										// cycle.
										@Override
										public void success() {
											Utils.playFile(file, fla,
													replayCompletionListener);
										}

										@Override
										public void exception(
												final Exception ex) {
											DialogUtils.showToast(
													fla,
													StringUtils
															.getStringServerDown(),
													Toast.LENGTH_LONG);
										}
									};
									FileUtils.downloadFile(fla, file,
											downloadCompleteListener, url);
								}
							} else {
								// When offline and the file is absent, the user is asked to go
								// online.
								DialogUtils
										.showToast(
												fla,
												fla.getString(R.string.message_go_online),
												Toast.LENGTH_LONG);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
