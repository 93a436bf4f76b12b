/*
 * Manages one tab's view stack and, for tab 0 only, picks its first screen and starts
 * language-related downloads. If either language code is null or shorter than two characters, the
 * language chooser is pushed. Otherwise the native language's typeface and gravity are applied and
 * the extras menu is pushed with that language's database id. Whenever a learning code exists,
 * DownloadInfo entries are collected and handed to the activity's downloadAndUnzipFiles.
 * manageViews runs at construction and again when the reset-languages preference changes.
 */
package com.miletor.sq;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ViewAnimator;

import com.android.utils.Constants;
import com.android.utils.DownloadInfo;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.miletor.viewcontrollers.ChooseLearningAndNativeLanguageViewController;
import com.miletor.viewcontrollers.ExtrasMenuViewController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class FiftyLangTRM extends AbstractTabRootManager {
	
	/**
	 * Selects the behaviour: only tab 0 sets up views, queues downloads and reacts to language
	 * resets.
	 */
	private int tabId;

	public FiftyLangTRM(FiftyLanguagesActivity activity, LayoutInflater layoutInflater, ViewAnimator viewAnimator, int tabId) {
		super(activity, layoutInflater, viewAnimator);
		this.tabId = tabId;
		// Views and downloads are set up only for tab 0.
		if(tabId == 0){
			try {
				manageViews();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void manageViews(){
		
		try {
			
			String learingLanguageCode = Utils.getLearingLanguageCode();
			String userNativeLanguageCode = Utils.getUserNativeLanguageCode();

			if (null == learingLanguageCode || null == userNativeLanguageCode
					|| learingLanguageCode.length() < 2
					|| userNativeLanguageCode.length() < 2) {
				pushViewControllerClearingAll(new ChooseLearningAndNativeLanguageViewController(this));
			} else {
				
				Utils.setTypeface(Utils.getTypeface(getActivity(), userNativeLanguageCode));
				Utils.setGravity(getActivity(), userNativeLanguageCode);
				Bundle bundle = new Bundle();
				bundle.putString(Constants.KEY_USERS_SELECTED_LANGUAGE_ID, getActivity().getDatabaseAccessor()
						.getLanguageId(Utils.getUserNativeLanguageCode()));
				pushViewControllerClearingAll(new ExtrasMenuViewController(this, bundle));
			}
			
			// Downloads are queued whenever a learning code is set, even when the chooser was
			// pushed because the native code is missing.
			if(null != learingLanguageCode){
				List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
				JSONObject alphabetInfo = getActivity().getDatabaseAccessor().getAlphabetInfo(learingLanguageCode);
				
				if(alphabetInfo != null){
					// Both alphabet zips share the folder alphabet_<code>, e.g. alphabet_fr.
					// optString gives "" for an absent key, so a missing URL is skipped.
					String alphabetDirPath = String.format(Locale.ENGLISH, "alphabet_%s", learingLanguageCode);
					String imagesUrl = alphabetInfo.optString("imagesUrl");
					String audiosUrl = alphabetInfo.optString("audiosUrl");
					
					if(imagesUrl != null && imagesUrl.length() > 0){
						downloadInfoList.add(new DownloadInfo(imagesUrl, alphabetDirPath, null, learingLanguageCode));
					}
					
					if(audiosUrl != null && audiosUrl.length() > 0){
						downloadInfoList.add(new DownloadInfo(audiosUrl, alphabetDirPath, null, learingLanguageCode));
					}
				}
				
				// Ten sound zips numbered 1 to 10, e.g. i = 0 fills Constants.SOUND_ZIP_URL with
				// the learning code and 1.
				int zipCount = 10;
				for(int i=0; i<zipCount; i++){
					downloadInfoList.add(new DownloadInfo(String.format(Locale.ENGLISH, Constants.SOUND_ZIP_URL, learingLanguageCode, i+1),
							"", null, learingLanguageCode));
				}
				
				//downloading vocaburaly images urls
				downloadInfoList.add(new DownloadInfo(Constants.getVocabImgUrl(getActivity()),
						"vocab_", Constants.KEY_VOCAB_FILES_DOWNLOAD, "VOCAB"));
				
				//downloading vocaburaly audios(of learning language) urls
				downloadInfoList.add(new DownloadInfo(String.format(Locale.ENGLISH, Constants.VOCABULARY_AUDIO_URL, learingLanguageCode),
						learingLanguageCode+"vocab_", Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD+learingLanguageCode, learingLanguageCode));
				
				//downloading vocaburaly audios(of native language) urls, once that language is known
				if(null != userNativeLanguageCode){
					downloadInfoList.add(new DownloadInfo(String.format(Locale.ENGLISH, Constants.VOCABULARY_AUDIO_URL, userNativeLanguageCode),
							userNativeLanguageCode+"vocab_", Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD+userNativeLanguageCode, userNativeLanguageCode));
				}
				
				getActivity().downloadAndUnzipFiles(downloadInfoList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
		super.onSharedPreferenceChanged(sharedPreferences, key);
		
		// User language change
		if (tabId == 0 && Constants.KEY_RESET_LANGUAGES_CODE.equals(key) && getActivity().getDatabaseAccessor() != null) {
			manageViews();
		}
	}
	
}
