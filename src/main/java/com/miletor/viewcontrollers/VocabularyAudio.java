package com.miletor.viewcontrollers;

import android.app.Activity;
import android.media.MediaPlayer.OnCompletionListener;
import android.widget.Toast;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.DownloadCompleteListener;
import com.android.utils.FileUtils;
import com.android.utils.Utils;
import com.miletor.sq.R;

import java.io.File;
import java.util.Locale;

/**
 * Plays the audio of one vocabulary word as the word list does: the stored file
 * <code>/<code>vocab_NNNN.mp3, or downloaded first when it is missing.
 */
final class VocabularyAudio {

	/**
	 * Only the static play is used; no instances.
	 */
	private VocabularyAudio() {
	}

	/**
	 * The listener hears the end of the playback; it is not called when the file can not be had.
	 */
	static void play(final Activity activity, String languageCode, int wordId, final OnCompletionListener listener) {
		// Stops any word still playing before this one starts.
		Utils.stopPlaying();
		final File file = FileUtils.getFiftyLangFile(activity, languageCode,
				String.format(Locale.ENGLISH, "%svocab_%04d.mp3", languageCode, wordId));
		// A zero-length file is left from a broken download and counts as missing.
		if (file.exists() && file.length() > 0) {
			Utils.playFile(file, activity, listener);
		} else if (Utils.isDeviceOnline(activity)) {
			DialogUtils.showToast(activity, String.format(activity.getString(R.string.downloading), activity.getString(R.string.audio_file)), Toast.LENGTH_SHORT);
			// The download is written to the same file, so the next play finds it stored.
			FileUtils.downloadFile(activity, file, new DownloadCompleteListener() {
				@Override
				public void success() {
					Utils.playFile(file, activity, listener);
				}

				@Override
				public void exception(Exception e) {
					// The listener is not called when the download fails.
					DialogUtils.showToast(activity, activity.getString(R.string.file_not_found), Toast.LENGTH_LONG);
				}
			}, Constants.getVocabSingleAudioUrl(languageCode, wordId));
		} else {
			DialogUtils.showToast(activity, activity.getString(R.string.message_go_online), Toast.LENGTH_LONG);
		}
	}
}
