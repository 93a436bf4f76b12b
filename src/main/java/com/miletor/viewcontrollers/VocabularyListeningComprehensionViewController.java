package com.miletor.viewcontrollers;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.utils.DialogUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.miletor.sq.R;

/**
 * Listening comprehension on the words of one topic: the play button says the word in the native
 * language (the menu offers this test only when native audio exists); the user picks the word in
 * the learning language among four. An answer is taken only once the word was heard.
 */
public class VocabularyListeningComprehensionViewController extends VocabularyReadingComprehensionViewController {

	/**
	 * True only after the current word's audio has played to the end; each new question clears it.
	 */
	private boolean isListened;

	public VocabularyListeningComprehensionViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, args, R.layout.vocabulary_listening_comprehension);
		findViewById(R.id.top_image_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Column [0] of the native row is the word id, parsed as the number of the
					// audio to play.
					VocabularyAudio.play(getActivity(), languageCode2, Integer.parseInt(nativeWords.get(getCurrentWord())[0]),
							new OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									isListened = true;
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Playback is stopped before the base teardown so no sound outlives the screen.
		Utils.stopPlaying();
		super.onDestroy();
	}

	/** The choices are words of the learning language. */
	@Override
	protected String getOptionLanguageCode() {
		return languageCode1;
	}

	/** Nothing is shown: the question is heard. */
	@Override
	protected void showQuestion(int word) {
		// Cleared for every question, so having heard the previous word does not unlock this one.
		isListened = false;
	}

	@Override
	protected boolean canAnswer() {
		if (!isListened) {
			DialogUtils.showToast(getActivity(), StringUtils.getStringListenSoundFirst(), Toast.LENGTH_SHORT);
		}
		return isListened;
	}
}
