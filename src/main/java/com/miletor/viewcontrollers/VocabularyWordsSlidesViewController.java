/*
 * Loads a topic's words in both languages on a background task, pairs them by list index, and
 * hands them to a ViewFlow through SlidesAdapter, which binds one page per learning-language row.
 * Font sizes, typefaces and the transliteration and audio flags are set once in the constructor;
 * the adapter only reads them afterwards. The adapter is attached in onPostExecute, so getCount
 * and getView read the lists only after loading has ended. Each page's play button calls play with
 * that page's position.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.FileUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.sq.R;

import org.taptwo.android.widget.ViewFlow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The words of one topic as slides, one word a page: its picture, the word in the learning
 * language (with transliteration), its meaning in the native language and a play button. A
 * sideways swipe turns the page.
 */
public class VocabularyWordsSlidesViewController extends AbstractViewController {

	/** Learning-language rows ([0] word id, [1] text, [2] image, [3] transliteration) and the native texts, paired by index. */
	private List<String[]> targetWords = new ArrayList<String[]>();
	/**
	 * Native texts only, one per learning row, filled alongside targetWords so that index i of
	 * each list is the same word.
	 */
	private List<String> nativeLables = new ArrayList<String>();
	private ViewFlow viewFlow;
	private String languageCode1, languageCode2;
	private boolean showTransliteration, isAudioAvailable;
	private Typeface typeface1, typeface2;
	/**
	 * Pixel sizes computed once here from the activity's base sizes and font factors; every page
	 * bound later reuses them.
	 */
	private float sizeLearning, sizeNative, transFontSize;

	public VocabularyWordsSlidesViewController(AbstractTabRootManager tabRootManager, final Bundle args) {
		super(tabRootManager, R.layout.vocabulary_slides);
		try {
			float textSize3 = getActivity().getTextSize3();
			float textSize5 = getActivity().getTextSize5();
			// Example: a textSize5 of 40 px and a native factor of 1.5 give 60 px for the meaning
			// on each page.
			sizeNative = textSize5 * getActivity().getNativeLangFontSizeFactor();
			sizeLearning = textSize5 * getActivity().getLearningLangFontSizeFactor();
			transFontSize = textSize3 * getActivity().getLearningLangFontSizeFactor();

			TextView titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setText(args.getString(Constants.KEY_TOPICS_NAME));
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * getActivity().getNativeLangFontSizeFactor());
			viewFlow = (ViewFlow) findViewById(R.id.viewflow);

			languageCode1 = Utils.getLearingLanguageCode();
			languageCode2 = Utils.getUserNativeLanguageCode();
			List<String> cirullic = Arrays.asList(Constants.CIRULLIC);
			// as in the word list: hidden only when both languages are in CIRULLIC
			showTransliteration = !cirullic.contains(languageCode1) || !cirullic.contains(languageCode2);
			// Only the learning language's audio matters, since play always asks for the word in
			// languageCode1; without it, play shows a message instead.
			isAudioAvailable = Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(languageCode1);
			// Typefaces are looked up once and set on a page view only when that view is inflated.
			typeface1 = Utils.getTypeface(getActivity(), languageCode1);
			typeface2 = Utils.getTypeface(getActivity(), languageCode2);

			new AsyncTask<String, String, String>() {
				private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

				@Override
				protected void onPreExecute() {
					spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
					spinnerProgressDialog.show();
				}

				@Override
				protected String doInBackground(String... params) {
					try {
						String topicId = args.getString(Constants.KEY_TOPICS_ID);
						// With the preference off, getVocabularyWords clears column 3, and that
						// hides the transliteration line of every page.
						boolean translit = getSharedPreferences().getBoolean("KEY_SHOW_TRANSLITERATION", true);
						List<String[]> words = getActivity().getDatabaseAccessor().getVocabularyWords(topicId, languageCode1, translit);
						List<String[]> nativeWords = getActivity().getDatabaseAccessor().getVocabularyWords(topicId, languageCode2, translit);
						// The loop runs over the learning rows and takes the native text at the
						// same index, so both queries must return the topic's words in the same
						// order; both sort by position.
						for (int i = 0; i < words.size(); i++) {
							nativeLables.add(nativeWords.get(i)[1]);
							targetWords.add(words.get(i));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						// Starts on page 0; an empty topic gives an adapter with no pages.
						viewFlow.setAdapter(new SlidesAdapter(getActivity()), 0);
						spinnerProgressDialog.dismiss();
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
	public void onDestroy() {
		Utils.stopPlaying();
		super.onDestroy();
	}

	/**
	 * Plays the word of the page in the learning language, when audio is offered for it.
	 */
	private void play(int position) {
		try {
			if (isAudioAvailable) {
				// Column 0, the word id, is parsed to an int for VocabularyAudio.play; a
				// non-numeric id ends in the catch below. No completion listener is passed, since
				// nothing waits for the end of playback here.
				VocabularyAudio.play(getActivity(), languageCode1, Integer.parseInt(targetWords.get(position)[0]), null);
			} else {
				DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringSoundWillBeAvailableSoon());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class SlidesAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		class ViewHolder {
			ImageView imageView;
			TextView listLableTop, listTransTop, listLableBottom;
			View buttonPlay;
		}

		public SlidesAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public int getCount() {
			return targetWords.size();
		}

		public Object getItem(int position) {
			// The learning-language text of the page.
			return targetWords.get(position)[1];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled page keeps its holder in the tag, so the view lookups and the typeface
			// setup run only once per inflated view.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.vocabulary_slides_item, parent, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
				holder.listLableTop = (TextView) convertView.findViewById(R.id.list_label_top);
				holder.listTransTop = (TextView) convertView.findViewById(R.id.list_trans_top);
				holder.listLableBottom = (TextView) convertView.findViewById(R.id.list_label_bottom);
				holder.buttonPlay = convertView.findViewById(R.id.play_sound_button);
				holder.listLableTop.setTypeface(typeface1);
				holder.listLableBottom.setTypeface(typeface2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String[] word = targetWords.get(position);
			// a picture not stored (yet) leaves the page without one
			holder.imageView.setImageBitmap(BitmapFactory.decodeFile(
					FileUtils.getFiftyLangFile(context, "VOCAB", "vocab_" + word[2]).getAbsolutePath()));
			holder.listLableTop.setText(word[1]);
			holder.listLableTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
			holder.listTransTop.setText(word[3]);
			holder.listTransTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, transFontSize);
			// Shown only when the language pair is not both CIRULLIC and the row kept a
			// transliteration.
			holder.listTransTop.setVisibility(showTransliteration && word[3] != null ? View.VISIBLE : View.GONE);
			holder.listLableBottom.setText(nativeLables.get(position));
			holder.listLableBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
			// The listener is replaced on each bind, so a recycled view plays the position it now
			// shows, not the one it was first inflated for.
			holder.buttonPlay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					play(position);
				}
			});
			return convertView;
		}
	}
}
