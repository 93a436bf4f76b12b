/*
 * Shows one word list of a lesson: a header row with an asset image and the lesson title, then one
 * row per word pair read from the database, with single-word playback, a sequential play-all mode,
 * pronunciation checking and a popup for hearing a word in other languages. The constructor reads
 * sizes and preferences, wires the menu and scroll listeners, then calls loadData, whose AsyncTask
 * computes fileIndex and the image on the UI thread, queries the database in the background and
 * installs a fresh EfficientAdapter when done. Playback runs playfile, then playExistingFile, then
 * Utils.playFile, whose completion calls onFilePlayed; during play-all that step schedules the
 * next word, or advances listIndex and lessonIndex, plays a chime and reloads. The fields
 * isAllPlaying, fileIndex, wordlists, adap, popupFileIndex and OTHER_CODES are shared by the outer
 * class, both adapters and the listeners, all on the UI thread except the database step of
 * loadData.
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.DownloadCompleteListener;
import com.android.utils.FileUtils;
import com.android.utils.ImageUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.sq.AudioListener;
import com.miletor.sq.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Row data lives in wordlists as String arrays: index 0 is the native-language text, index 1 the
 * learning-language text, index 2 a middle line, and index 3 a marker that playExistingFile sets
 * to "S". Adapter positions are shifted by one because position 0 is the header row, so word i is
 * drawn at position i + 1.
 */
public class WordListViewController extends AbstractViewController implements AudioListener {

    /**
     * Public key constant; nothing in this class reads it.
     */
    public static final String KEY_CATEGORY_NAME = "KEY_CATEGORY_NAME";

    /**
     * Header image decoded in onPreExecute from the lesson assets; each row view gets it only when
     * that view is first inflated.
     */
    private Bitmap bm = null;
    /**
     * Absolute number of the first audio file of the shown list, lessonIndex * 200 + listIndex *
     * 20; word i plays file fileIndex + i.
     */
    private int fileIndex = 0;
    /**
     * Lesson and list positions from the launch arguments; play-all moves listIndex through 0–9
     * and then lessonIndex through 0–9.
     */
    private int lessonIndex = 0;
    private int listIndex = 0;
    /**
     * Sort key returned by the database with the lesson title; it selects the word list and the
     * other-language rows in the popup.
     */
    private String sortNo;
    private String lessonTitle;
    private Bundle args;
    private View v;
    private ListView listView;
    /**
     * Starts empty so the adapter reports zero rows until the background query has replaced it.
     */
    private Vector<String[]> wordlists;
    private EfficientAdapter adap;
    /**
     * Pause between words in play-all, in milliseconds: the stored float is read as seconds and
     * multiplied by 1000, so the default 1 gives 1000 ms.
     */
    private long pauseDuratio;

    /**
     * True while play-all is chaining words; each step re-reads it, so clearing it stops the chain
     * at the next check.
     */
    private boolean isAllPlaying;

    /**
     * Height given to the header image; computed in onPreExecute before any row is inflated.
     */
    private int maxImageHeight = 0;

    /**
     * Highest adapter position ever visible, written back to the database when the user presses
     * back.
     */
    private int maxVisibleItem = 0;

    /**
     * These icon drawables are rebuilt every time the menu dialog opens, sized to the iconSize
     * computed there.
     */
    private Drawable settingsDrawable;

    private Drawable playAllDrawable;

    private Drawable stopPlayingDrawable;

    private Drawable backContentDrawable;

    private Drawable backLessonDrawable;

    /**
     * Base text size from the activity; the native, learning and other-text sizes are this value
     * times their preference factors.
     */
    private float textSize3;

    private float textSizeButtonDefault;

    /**
     * Pixel sizes for native-language and learning-language text; onSharedPreferenceChanged
     * recomputes them and redraws the list.
     */
    private float sizeNative;

    private float sizeLearning;

    private TextView titleTextView;

    /**
     * Everything after super is wrapped in one try, so a failure part way leaves later setup,
     * including loadData, undone and is only printed.
     */
    public WordListViewController(AbstractTabRootManager tabRootManager, Bundle args) {
        // set the layout resource id
        super(tabRootManager, R.layout.rd_word_list);

        try {
            // Keeps the screen on while this list is shown; onDestroy turns it off again.
            Utils.keepScreenOn(getActivity(), true);

            textSize3 = getActivity().getTextSize3();
            textSizeButtonDefault = getActivity().getTextSizeButtonDefault();
            // Factor for text outside the word rows (title, menu buttons), kept local and captured
            // by the menu listener.
            float textFactor = getActivity().getOtherTextFontSizeFactor();

            sizeNative = textSize3 * getActivity().getNativeLangFontSizeFactor();
            sizeLearning = textSize3 * getActivity().getLearningLangFontSizeFactor();

            this.args = args;
            v = getView();

            listView = (ListView) v.findViewById(R.id.list_view);

            titleTextView = (TextView) v.findViewById(R.id.title_text_view);

            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFactor * textSize3);
            wordlists = new Vector<String[]>();

            // A missing preference gives 1 second; onSharedPreferenceChanged updates this value
            // later.
            pauseDuratio = (long) (getSharedPreferences().getFloat("PAUSE_DURATION_KEY", 1) * 1000);

            // Both indices default to 0 when the arguments lack them, since Bundle.getInt returns
            // 0 for absent keys.
            lessonIndex = this.args.getInt("LESSON_INDEX");
            listIndex = this.args.getInt("LIST_INDEX");


            // The menu is a full-screen, transparent, title-less dialog whose visible part is
            // positioned under the tapped button; every action dismisses it before acting.
            findViewById(R.id.button_menu).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            final Dialog dialog = new Dialog(getActivity());
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(LayoutInflater.from(getActivity())
                                    .inflate(R.layout.rd_lesson_option_menu, null));
                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            dialog.getWindow().setBackgroundDrawableResource(
                                    android.R.color.transparent);
                            dialog.setCancelable(true);
                            View mainContainer = dialog.findViewById(R.id.main_container);
                            View visibleContainer = dialog.findViewById(R.id.visible_container);

                            Button buttonRrf = (Button) dialog.findViewById(R.id.button_ref);
                            Button buttonGoToLesson = (Button)
                                    dialog.findViewById(R.id.button_go_to_lseeon_index);
                            Button buttonPlayAll = (Button) dialog.findViewById(R.id.button_play_all);
                            Button buttonGoToContents = (Button)
                                    dialog.findViewById(R.id.button_go_to_contents);
                            Button buttonSettings = (Button) dialog.findViewById(R.id.button_settings);

                            buttonPlayAll.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    // Toggles play-all; when it is off this first shows the
                                    // warning dialog and only its callback starts playback.
                                    startStopPlayAll();
                                }
                            });

                            buttonGoToLesson.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    // The go-to-lesson button passes 3 to back and the
                                    // go-to-contents button passes 2; both go through the base
                                    // class's back.
                                    back(3);
                                }
                            });

                            buttonGoToContents.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    back(2);
                                }
                            });

                            buttonSettings.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    // Opens the word-list preferences screen on the same tab
                                    // stack; changes reach this controller through
                                    // onSharedPreferenceChanged.
                                    pushViewController(
                                            new WordlistPreferencesViewController(getTabRootManager()));
                                }
                            });

                            buttonPlayAll.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    textFactor * textSizeButtonDefault);
                            buttonGoToLesson.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    textFactor * textSizeButtonDefault);
                            buttonGoToContents.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    textFactor * textSizeButtonDefault);
                            buttonSettings.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    textFactor * textSizeButtonDefault);

                            // The play-all entry shows "stop" and the stop icon while play-all
                            // runs, and "play all" with the play icon otherwise.
                            if (isAllPlaying) {
                                buttonPlayAll.setText(getString(R.string.stop));
                            } else {
                                buttonPlayAll.setText(getString(R.string.play_all));
                            }

                            // Icons are twice the default button text dimension, e.g. a 20 px
                            // dimension gives 40 by 40 px icons.
                            int iconSize = getActivity().getResources().
                                    getDimensionPixelSize(R.dimen.text_size_button_default) * 2;

                            settingsDrawable = new BitmapDrawable(getResources(),
                                    ImageUtils.getResizeImage(BitmapFactory.decodeResource(
                                            getActivity().getResources(),
                                            R.drawable.icon_settings),
                                            iconSize,
                                            iconSize));
                            buttonSettings.setCompoundDrawablesWithIntrinsicBounds(settingsDrawable,
                                    null, null, null);

                            playAllDrawable = new BitmapDrawable(getResources(),
                                    ImageUtils.getResizeImage(BitmapFactory.decodeResource(
                                            getActivity().getResources(),
                                            R.drawable.icon_playall),
                                            iconSize,
                                            iconSize));
                            stopPlayingDrawable = new BitmapDrawable(getResources(),
                                    ImageUtils.getResizeImage(BitmapFactory.decodeResource(
                                            getActivity().getResources(),
                                            R.drawable.icon_stop),
                                            iconSize,
                                            iconSize));
                            if (isAllPlaying) {
                                buttonPlayAll.setCompoundDrawablesWithIntrinsicBounds(
                                        stopPlayingDrawable,
                                        null,
                                        null,
                                        null);
                            } else {
                                buttonPlayAll.setCompoundDrawablesWithIntrinsicBounds(playAllDrawable,
                                        null, null, null);
                            }

                            // The button_ref entry reuses the play-all icon; no click listener is
                            // attached to it here.
                            buttonRrf.setCompoundDrawablesWithIntrinsicBounds(playAllDrawable,
                                    null, null, null);

                            backContentDrawable = new BitmapDrawable(getResources(),
                                    ImageUtils.getResizeImage(BitmapFactory.decodeResource(
                                            getActivity().getResources(),
                                            R.drawable.icon_back_to_content),
                                            iconSize,
                                            iconSize));

                            backLessonDrawable = new BitmapDrawable(getResources(),
                                    ImageUtils.getResizeImage(BitmapFactory.decodeResource(
                                            getActivity().getResources(),
                                            R.drawable.icon_back_to_lessons),
                                            iconSize,
                                            iconSize));

                            buttonGoToLesson.setCompoundDrawablesWithIntrinsicBounds(
                                    backLessonDrawable, null, null, null);
                            buttonGoToContents.setCompoundDrawablesWithIntrinsicBounds(
                                    backContentDrawable, null, null, null);

                            ((LinearLayout.LayoutParams) visibleContainer.getLayoutParams())
                                    .topMargin = view.getTop() + view.getHeight();
                            ((LinearLayout.LayoutParams) visibleContainer.getLayoutParams())
                                    .leftMargin = view.getLeft();
                            ((LinearLayout.LayoutParams) dialog.findViewById(
                                    R.id.iv_arrow).getLayoutParams()).leftMargin =
                                    (view.getWidth() - getActivity().getResources().
                                            getDimensionPixelSize(R.dimen.popupmenu_arrow_size)) / 2;

                            // Tapping the transparent area around the panel closes the menu.
                            mainContainer.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    });

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                    // Stores the last visible adapter position seen so far, never lowering it:
                    // first 5 with 8 visible gives 12, which is word index 11 because of the
                    // header row.
                    maxVisibleItem = Math.max(maxVisibleItem,
                            firstVisibleItem + visibleItemCount - 1);
                }
            });

            loadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on each load: at construction and after a chime when play-all moves to the next list or
     * lesson.
     */
    private void loadData() {

        try {
            new AsyncTask<String, String, String>() {

                private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

                protected void onPreExecute() {
                    try {

                        // The spinner stays up until onPostExecute dismisses it.
                        spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
                        spinnerProgressDialog.show();

                        // Example: lesson 2, list 3 gives 2 * 200 + 3 * 20 = 460, so the list's
                        // words play files 460 to 479.
                        fileIndex = (lessonIndex * 200) + (listIndex * 20);

                        // Image and lesson number is lessonIndex * 10 + listIndex + 1, padded to
                        // three digits: lesson 2, list 3 gives 24 and "024.jpg"; lesson 0, list 0
                        // gives "001.jpg"; 100 stays unpadded.
                        String index = Integer.toString((lessonIndex * 10) + listIndex + 1);

                        if (index.length() == 1) {
                            index = "00" + index;
                        } else if (index.length() == 2) {
                            index = "0" + index;
                        }
                        String imageName = index + ".jpg";

                        bm = Utils.getBitmapFromAsset(getActivity(), "lesson/" + imageName);
                        // Scales the image height to the tab width when the image is wider, then
                        // caps it at a quarter of the tab height: an 800x600 image in a 480x800
                        // tab gives 600 * 480 / 800 = 360, capped to 200.
                        maxImageHeight = bm.getHeight();
                        int contentWidth = getActivity().getTabContentWidth();
                        int contentHeight = getActivity().getTabContentHeight();
                        if (contentWidth < bm.getWidth()) {
                            maxImageHeight = (maxImageHeight * contentWidth) / bm.getWidth();
                        }

                        maxImageHeight = Math.min(contentHeight / 4, maxImageHeight);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // Runs off the UI thread and writes lessonTitle, sortNo, wordlists and languages,
                // which onPostExecute reads after it returns; a failure is only printed, leaving
                // wordlists as before.
                protected String doInBackground(final String... params) {

                    try {

                        String langid = args.getString(Constants.KEY_USERS_SELECTED_LANGUAGE_ID);

                        // Uses the same one-based lesson number as the header image, lessonIndex *
                        // 10 + listIndex + 1; element 0 is the title and element 1 the sort key.
                        String[] lessonAttributes = getActivity().getDatabaseAccessor()
                                .getLessonName(langid,
                                        Utils.getUserNativeLanguageCode(),
                                        (lessonIndex * 10) + 1 + listIndex);
                        lessonTitle = lessonAttributes[0];
                        sortNo = lessonAttributes[1];

                        // The transliteration preference defaults to true and is passed through to
                        // the query that fills each row.
                        wordlists = getActivity().getDatabaseAccessor().getWordListData(langid,
                                getActivity().getDatabaseAccessor().getLanguageId(
                                        Utils.getLearingLanguageCode()),
                                sortNo,
                                Utils.getUserNativeLanguageCode(),
                                Utils.getLearingLanguageCode(),
                                getSharedPreferences()
                                        .getBoolean("KEY_SHOW_TRANSLITERATION", true));

                        languages = getActivity().getDatabaseAccessor().getLanguageCodes();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    try {
                        // A new adapter starts with selectedIndex 0 and reads the freshly loaded
                        // wordlists.
                        adap = new EfficientAdapter(getActivity());
                        listView.setAdapter(adap);
                        spinnerProgressDialog.dismiss();

                        // When play-all is still on after a list change, playback resumes at word
                        // 0, selected and scrolled to at position 1 because of the header.
                        if (isAllPlaying) {
                            adap.setSelectedIndex(1);
                            adap.notifyDataSetChanged();
                            listView.setSelection(1);
                            playfile(0);
                        }
                    } catch(Exception e) {
                        DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                    }
                }
            }.execute();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves maxVisibleItem under the learning language and the "SORT_NO" argument before normal
     * back handling; a failure to save does not block going back.
     */
    public boolean onBackPressed() {

        try {

            getActivity().getDatabaseAccessor().setWordListValue(Utils.getLearingLanguageCode(),
                    args.getString("SORT_NO"),
                    maxVisibleItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onBackPressed();
    }

    /**
     * Rebuilding the adapter re-inflates rows for the new configuration and resets its selected
     * index to 0.
     */
    public void onConfigurationChanged(Configuration newConfig) {

        try {
            adap = new EfficientAdapter(getActivity());
            listView.setAdapter(adap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes the keep-screen-on set in the constructor and stops any audio before the base class
     * tears down.
     */
    public void onDestroy() {

        try {
            Utils.keepScreenOn(getActivity(), false);
            Utils.stopPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Stopping clears the flag first so any pending delayed step sees it and does nothing, then
     * scrolls to the header and stops audio.
     */
    private void startStopPlayAll() {
        if (isAllPlaying) {
            isAllPlaying = false;
            adap.setSelectedIndex(0);
            listView.setSelection(0);
            adap.notifyDataSetChanged();
            Utils.stopPlaying();
        } else {
            DialogUtils.showAlertMessage(getActivity(), getString(R.string.warning),
                    getString(R.string.driving_warning), new DialogUtils.OnDialogButtonClickListener() {

                        public void onClick(Dialog dialog) {
                            try {
                                dialog.dismiss();

                                // The flag is set before playfile so the completion of word 0
                                // continues the chain through onFilePlayed.
                                isAllPlaying = true;
                                adap.setSelectedIndex(1);
                                adap.notifyDataSetChanged();
                                listView.setSelection(1);

                                playfile(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Completion handler for every playback; index is the word index 0–19 within the current list.
     * Outside play-all it only redraws the list.
     */
    private void onFilePlayed(final int index) {
        try {

            if (isAllPlaying) {
                // Indices 0–19 make up one list, matching the 20-file stride in fileIndex, so
                // index 19 ends the list.
                if (index < 19) {
                    if (isAllPlaying) {
                        // The next entry starts after the pause, without holding the UI thread,
                        // if play-all is still on by then.
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The delayed step re-checks the flag, so stopping play-all or
                                // tapping a row during the pause cancels the next word.
                                if (isAllPlaying) {
                                    playfile(index + 1);
                                }
                            }
                        }, pauseDuratio);
                    }
                    else {
                        listView.setSelection(0);
                        adap.notifyDataSetChanged();
                    }
                }
                else {

                    // After the last word the chain moves to the next list; at list 9 it moves to
                    // list 0 of the next lesson, and after lesson 9 list 9 it ends play-all.
                    // Example: lesson 0, list 9, word 19 continues at lesson 1, list 0, fileIndex
                    // 200.
                    if (listIndex < 9) {
                        listIndex++;
                        adap.setSelectedIndex(0);
                        listView.setSelection(0);
                        adap.notifyDataSetChanged();
                        // The chime is copied from the raw resources to a local file on first use,
                        // then played; its completion reloads the data, and onPostExecute restarts
                        // at word 0 because isAllPlaying is still true.
                        final File file = FileUtils.getFiftyLangFile("klang.mp3", getActivity());
                        if (!file.exists()) {
                            FileUtils.copyRAWtoSDCard(getActivity(),
                                    R.raw.klang,
                                    file);
                        }
                        Utils.playFile(file, getActivity(), new OnCompletionListener() {

                            public void onCompletion(MediaPlayer mp) {
                                try {
                                    loadData();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    else {
                        if (lessonIndex < 9) {
                            listIndex = 0;
                            lessonIndex++;
                            adap.setSelectedIndex(0);
                            listView.setSelection(0);
                            adap.notifyDataSetChanged();
                            final File file = FileUtils.getFiftyLangFile("klang.mp3", getActivity());
                            if (!file.exists()) {
                                FileUtils.copyRAWtoSDCard(getActivity(),
                                        R.raw.klang,
                                        file);
                            }
                            Utils.playFile(file, getActivity(), new OnCompletionListener() {

                                public void onCompletion(MediaPlayer mp) {
                                    try {
                                        loadData();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            isAllPlaying = false;
                            adap.setSelectedIndex(0);
                            listView.setSelection(0);
                            adap.notifyDataSetChanged();
                        }

                    }
                }
            } else {
                adap.notifyDataSetChanged();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays word index of the current list from its local file, downloading it first when absent
     * and the device is online; the completion always routes to onFilePlayed with the same index.
     */
    private void playfile(final int index) {

        try {

            // Stops any current audio first so two files never overlap.
            Utils.stopPlaying();
            OnCompletionListener ocl = new OnCompletionListener() {

                public void onCompletion(MediaPlayer mp) {
                    onFilePlayed(index);
                }
            };

            // Absolute file number, e.g. fileIndex 460 and index 5 give file 465; the download URL
            // uses the same number.
            int fIndex = (fileIndex + index);
            final File file = FileUtils.getLocalFile(getActivity(), fIndex);

            // A zero-length file counts as missing and is fetched again.
            if (file.exists() && file.length() > 0) {
                playExistingFile(index, file, ocl);

            } else {

                boolean online = Utils.isDeviceOnline(getActivity());
                if (online) {
                    DialogUtils.showToast(getActivity(), String.format(getString(R.string.downloading), getString(R.string.audio_file)), Toast.LENGTH_SHORT);
                    String url = Constants.getLessonFileURL(fIndex);
                    DownloadCompleteListener dcl = new DownloadCompleteListener() {

                        public void success() {
                            // After the download the same completion listener is used, so play-all
                            // continues as if the file had been local.
                            playExistingFile(index, file, ocl);
                        }

                        public void exception(Exception e) {
                            try {
                                // On a download failure the list scrolls to the header and a
                                // server message is shown; no completion fires, so a running
                                // play-all does not advance.
                                listView.setSelection(0);
                                adap.notifyDataSetChanged();
                                DialogUtils.showToast(
                                        getActivity(),
                                        StringUtils.getStringServerDown(),
                                        Toast.LENGTH_LONG);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    };

                    FileUtils.downloadFile(getActivity(), file, dcl, url);

                } else {

                    // Offline with no local file, only a message is shown and nothing plays, so
                    // onFilePlayed is not called.
                    DialogUtils.showToast(getActivity(), getString(R.string.message_go_online), Toast.LENGTH_LONG);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as playfile(int) but the local file and URL are chosen by languageCode, for the
     * other-language popup; its completion still calls onFilePlayed with the word index.
     */
    private void playfile(final String languageCode, final int index) {

        try {
            Utils.stopPlaying();
            OnCompletionListener ocl = new OnCompletionListener() {

                public void onCompletion(MediaPlayer mp) {
                    onFilePlayed(index);
                }
            };

            int fIndex = (fileIndex + index);
            final File file = FileUtils.getLocalFile(getActivity(), languageCode, fIndex);

            if (file.exists() && file.length() > 0) {
                playExistingFile(index, file, ocl);

            } else {
                boolean online = Utils.isDeviceOnline(getActivity());
                if (online) {
                    DialogUtils.showToast(getActivity(), String.format(getString(R.string.downloading), getString(R.string.audio_file)), Toast.LENGTH_SHORT);
                    String url = Constants.getLessonFileURL(languageCode, fIndex);
                    DownloadCompleteListener dcl = new DownloadCompleteListener() {

                        public void success() {
                            playExistingFile(index, file, ocl);

                        }

                        public void exception(Exception e) {
                            try {
                                listView.setSelection(0);
                                adap.notifyDataSetChanged();
                                DialogUtils.showToast(getActivity(),
                                        StringUtils.getStringServerDown(),
                                        Toast.LENGTH_LONG);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    };

                    FileUtils.downloadFile(getActivity(), file, dcl, url);
                } else {

                    DialogUtils.showToast(getActivity(), getString(R.string.message_go_online), Toast.LENGTH_LONG);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Highlights the row at adapter position index + 1 and scrolls there only during play-all, so
     * a manual tap does not jump the list.
     */
    private void playExistingFile(final int index, final File file, OnCompletionListener ocl) {

        try {
            adap.setSelectedIndex(index + 1);
            adap.notifyDataSetChanged();

            if (isAllPlaying) {
                listView.setSelection(index + 1);
            }
            // Marking the row with "S" makes getView enable its record button and show its middle
            // line on the next redraw.
            wordlists.get(index)[3] = "S";
            Utils.playFile(file, getActivity(), ocl);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * List adapter over wordlists with a header row at position 0; it reads the outer fields bm,
     * maxImageHeight, lessonTitle, fileIndex and the text sizes at draw time.
     */
    public class EfficientAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private Context context;

        private int selectedIndex;

        public EfficientAdapter(Context context) {

            mInflater = LayoutInflater.from(context);
            this.context = context;
            selectedIndex = 0;
        }

        /**
         * Takes an adapter position, not a word index: callers pass 0 for the header or word index
         * + 1.
         */
        public void setSelectedIndex(int pos) {
            selectedIndex = pos;
        }

        public int getCount() {
            // One extra row for the header when there are words: 20 words give 21 rows; an empty
            // list gives 0 rows and no header.
            return wordlists.size() > 0 ? wordlists.size() + 1 : 0;
        }

        public Object getItem(int position) {
            // Maps an adapter position to the native text of word position - 1.
            return wordlists.get(position - 1)[0];
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Views are recycled through a ViewHolder tag; the image bitmap and height are set
            // only when a view is first inflated.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.rd_word_list_content, null);

                holder = new ViewHolder();

                holder.viewFlipper = (ViewFlipper) convertView.findViewById(R.id.view_flipper);
                holder.clickableView = convertView.findViewById(R.id.clickable_view);
                holder.buttonsLayout = (LinearLayout) convertView.findViewById(R.id.buttons_layout);
                holder.playSoundButton = convertView.findViewById(R.id.play_sound_button);
                holder.playOtherSoundButton = convertView.findViewById(R.id.other_languages_button);
                holder.recordSoundButton = convertView.findViewById(R.id.record_sound_button);
                holder.topWord = (TextView) convertView.findViewById(R.id.top_word_text);
                holder.middleWord = (TextView) convertView.findViewById(R.id.middle_word_text);
                holder.bottomWord = (TextView) convertView.findViewById(R.id.bottom_word_text);
                holder.tvCategory = (TextView) convertView.findViewById(R.id.tv_category);
                holder.tvCategory.setTypeface(Utils.getTypeface());
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.image.setImageBitmap(bm);
                holder.image.getLayoutParams().height = maxImageHeight;

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            // The header shows flipper child 1 with the lesson title in the native size; tapping
            // it or its image plays word 0.
            if (position == 0) {
                holder.viewFlipper.setDisplayedChild(1);
                holder.tvCategory.setText(lessonTitle);
                holder.tvCategory.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
                PlayClickListener pcl = new PlayClickListener(0);
                holder.image.setOnClickListener(pcl);
                holder.clickableView.setOnClickListener(pcl);
            } else {

                // Word rows show flipper child 0: learning text on top and native text below, each
                // with its language's typeface, size and gravity.
                holder.viewFlipper.setDisplayedChild(0);
                holder.topWord.setText(StringUtils.getFormattedString(
                        wordlists.get(position - 1)[1],
                        Utils.getLearingLanguageCode()));
                holder.topWord.setTypeface(
                        Utils.getTypeface(context, Utils.getLearingLanguageCode()));
                holder.topWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
                holder.topWord.setGravity(
                        Utils.getGravity(context, Utils.getLearingLanguageCode()));

                holder.bottomWord.setText(StringUtils.getFormattedString(
                        wordlists.get(position - 1)[0],
                        Utils.getUserNativeLanguageCode()));
                holder.bottomWord.setTypeface(
                        Utils.getTypeface(context, Utils.getUserNativeLanguageCode()));
                holder.bottomWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
                holder.bottomWord.setGravity(
                        Utils.getGravity(context, Utils.getUserNativeLanguageCode()));

                // Listeners are rebound on every call so a recycled view always acts on the word
                // now at this position.
                PlayClickListener pcl = new PlayClickListener(position - 1);
                holder.playSoundButton.setOnClickListener(pcl);

                holder.playOtherSoundButton.setOnClickListener(new OtherLanguagesClickListener(position - 1));
                holder.clickableView.setOnClickListener(pcl);

                // The record button and middle line are enabled only once column 3 holds "S";
                // otherwise the button is disabled and the middle line hidden.
                if ("S".equals(wordlists.get(position - 1)[3])) {
                    holder.recordSoundButton.setEnabled(true);

                    // Passes the absolute file number as text, e.g. fileIndex 460 at position 6
                    // gives "465".
                    holder.recordSoundButton.setOnClickListener(new RecordClickListener(
                            Integer.toString(fileIndex + position - 1),
                            wordlists.get(position - 1)[1],
                            wordlists.get(position - 1)[0]));

                    String middleWord = wordlists.get(position - 1)[2];
                    // An empty or null middle text collapses the line so it takes no space.
                    if (middleWord != null && middleWord.length() > 0) {
                        holder.middleWord.setText(middleWord);
                        holder.middleWord.setVisibility(View.VISIBLE);
                    } else {
                        holder.middleWord.setVisibility(View.GONE);
                    }

                } else {
                    holder.recordSoundButton.setEnabled(false);
                    holder.middleWord.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        /**
         * Caches row subviews so findViewById runs once per inflated row.
         */
        class ViewHolder {

            ViewFlipper viewFlipper;

            View clickableView;

            TextView topWord;

            TextView bottomWord;

            TextView middleWord;

            TextView tvCategory;

            ImageView image;

            LinearLayout buttonsLayout;

            View playSoundButton;

            View playOtherSoundButton;

            View recordSoundButton;
        }
    }

    /**
     * Click handler for the play button, row area and header image; fIndex is the word index
     * within the list.
     */
    public class PlayClickListener implements OnClickListener {

        private int fIndex;

        public PlayClickListener(int fIndex) {
            this.fIndex = fIndex;
        }

        public void onClick(View v) {

            try {
                // Any manual play cancels play-all first, so the pending delayed step does not
                // continue the chain.
                if (isAllPlaying) {
                    adap.setSelectedIndex(0);
                    adap.notifyDataSetChanged();
                    isAllPlaying = false;
                }
                playfile(fIndex);
            } catch (Exception e) {
                DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Opens the pronunciation check for one word; fIndex is the absolute file number as text, with
     * the learning and native texts for display.
     */
    public class RecordClickListener implements OnClickListener {

        private String fIndex;

        private String topText;

        private String bottomText;

        public RecordClickListener(String fIndex, String topText, String bottomText) {

            this.fIndex = fIndex;
            this.topText = topText;
            this.bottomText = bottomText;
        }

        public void onClick(View v) {

            Utils.stopPlaying();

            // The dialog opens only when this call returns false; otherwise nothing happens on
            // this tap.
            boolean permissionNotGiven = getActivity().isPermissionRequiredAndRequestRecordAudio();

            if (!permissionNotGiven) {

                int index = Integer.parseInt(fIndex);
                AbstractTabRootManager manager = getTabRootManager();
                // Resolves the same local file and download URL as playfile(int) so the dialog can
                // play the reference recording.
                File file = FileUtils.getLocalFile(getActivity(), index);
                String url = Constants.getLessonFileURL(index);
                new CheckPronunciationDialog(manager, WordListViewController.this, file,
                        url,
                        topText, null,
                        bottomText, null).show();
            }
        }
    }

    /**
     * Part of the AudioListener interface; this controller reports false.
     */
    @Override
    public boolean isPlaying() {

        return false;
    }

    /**
     * Popup for one word that lets the user step through the list's words and play or read them in
     * six chosen other languages; all six slots are filled by setCodes from OTHER_CODES.
     */
    public class OtherLanguagesClickListener implements OnClickListener {

        private int fIndex;

        private Dialog dialog;

        private View mainLayout;

        private View secondaryLayout;

        private TextView tvText;

        private View viewMic1;

        private View viewMic2;

        private View viewMic3;

        private View viewMic4;

        private View viewMic5;

        private View viewMic6;

        private ImageView viewFlag;

        private ImageView viewFlag1;

        private ImageView viewFlag2;

        private ImageView viewFlag3;

        private ImageView viewFlag4;

        private ImageView viewFlag5;

        private ImageView viewFlag6;

        private TextView tvCode1;

        private TextView tvCode2;

        private TextView tvCode3;

        private TextView tvCode4;

        private TextView tvCode5;

        private TextView tvCode6;

        private TextView tvOtherLanguage;

        private View viewPre;

        private View viewNext;

        private TextView tvOthertransliteration;

        private View viewEdit1;

        private View viewEdit2;

        private View viewEdit3;

        private View viewEdit4;

        private View viewEdit5;

        private View viewEdit6;

        private Button buttonPlay;

        public OtherLanguagesClickListener(int fIndex) {
            this.fIndex = fIndex;
        }

        public void onClick(View v) {

            try {
                // Opening the popup cancels play-all the same way a row tap does.
                if (isAllPlaying) {
                    adap.setSelectedIndex(0);
                    adap.notifyDataSetChanged();
                    isAllPlaying = false;
                }
                // The popup keeps its own word position in the outer popupFileIndex, starting at
                // the tapped word; the mic and flag listeners read it at click time.
                popupFileIndex = fIndex;
                dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar);
                View contentView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.play_sound_language_selection, null);
                dialog.setContentView(contentView);

                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Not cancelable, so the close button is the only way out.
                dialog.setCancelable(false);
                mainLayout = dialog.findViewById(R.id.layout_main);
                secondaryLayout = dialog.findViewById(R.id.layout_secondary);

                tvText = (TextView) dialog.findViewById(R.id.tv_text);
                tvText.setTypeface(Utils.getTypeface(
                        getActivity(),
                        Utils.getUserNativeLanguageCode()));
                tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
                tvText.setText(StringUtils.getFormattedString(
                        wordlists.get(popupFileIndex)[0],
                        Utils.getUserNativeLanguageCode()));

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

                // Arrows are hidden at the ends of the 0–19 range.
                viewPre.setVisibility(popupFileIndex > 0 ? View.VISIBLE : View.INVISIBLE);
                viewNext.setVisibility(popupFileIndex < 19 ? View.VISIBLE : View.INVISIBLE);

                viewPre.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {

                        try {
                            // Clamped to 0 and 19 so repeated taps never leave the list; only the
                            // native text is refreshed.
                            popupFileIndex = Math.max(0, popupFileIndex - 1);
                            viewPre.setVisibility(popupFileIndex > 0 ? View.VISIBLE : View.INVISIBLE);
                            viewNext.setVisibility(popupFileIndex < 19 ? View.VISIBLE : View.INVISIBLE);
                            tvText.setText(StringUtils.getFormattedString(
                                    wordlists.get(popupFileIndex)[0],
                                    Utils.getUserNativeLanguageCode()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                viewNext.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        try {
                            popupFileIndex = Math.min(19, popupFileIndex + 1);
                            viewPre.setVisibility(popupFileIndex > 0 ? View.VISIBLE : View.INVISIBLE);
                            viewNext.setVisibility(popupFileIndex < 19 ? View.VISIBLE : View.INVISIBLE);
                            tvText.setText(StringUtils.getFormattedString(wordlists.get(popupFileIndex)[0],
                                    Utils.getUserNativeLanguageCode()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The six codes are re-read each time the popup opens, so preference changes made
                // elsewhere apply.
                OTHER_CODES = Utils.getOtherLanguagesCodes(getSharedPreferences());

                setCodes(OTHER_CODES);

                dialog.findViewById(R.id.button_close).setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        try {
                            // Close first returns from the per-language detail view to the main
                            // view, and only dismisses from the main view.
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

                dialog.findViewById(R.id.button_cross).setOnClickListener(new OnClickListener() {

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

                    public void onClick(View v) {
                        // OTHER_CODES is read when clicked, so after a reassignment the slot
                        // passes its new code.
                        showLanguageSelectionPopup(OTHER_CODES[0]);
                    }
                });

                viewEdit2.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        showLanguageSelectionPopup(OTHER_CODES[1]);
                    }
                });

                viewEdit3.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        showLanguageSelectionPopup(OTHER_CODES[2]);
                    }
                });

                viewEdit4.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        showLanguageSelectionPopup(OTHER_CODES[3]);
                    }
                });

                viewEdit5.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        showLanguageSelectionPopup(OTHER_CODES[4]);
                    }
                });

                viewEdit6.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        showLanguageSelectionPopup(OTHER_CODES[5]);
                    }
                });
            } catch (Exception e) {
                DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
            }
        }

        /**
         * Lists the languages not already shown in a slot and not the native or learning language,
         * and on a pick rewrites the stored code pairs so that rCode's slot shows the new code.
         */
        private void showLanguageSelectionPopup(final String rCode) {
            try {
                final List<String[]> filteredLanguages = new ArrayList<String[]>();
                final List<String> excludeLangCodes = new ArrayList<String>();
                excludeLangCodes.addAll(Arrays.asList(OTHER_CODES));
                excludeLangCodes.add(Utils.getUserNativeLanguageCode());
                excludeLangCodes.add(Utils.getLearingLanguageCode());

                int size = languages.size();
                for (int i = 0; i < size; i++) {
                    String[] language = languages.get(i);

                    // languages entries hold the code at index 1 and the display name at index 2,
                    // as LanguageListAdapter shows.
                    if (excludeLangCodes.contains(language[1])) {
                        continue;
                    } else {
                        filteredLanguages.add(language);
                    }
                }

                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.select))
                        .setAdapter(new LanguageListAdapter(getActivity(), filteredLanguages),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        try {

                                            String newCode = filteredLanguages.get(which)[1];

                                            // The preference is a JSON array of objects with keys
                                            // "k" and "v"; a missing preference is treated as an
                                            // empty array.
                                            String oldJson = getSharedPreferences().getString("KEY_OTHER_LANG_PREF", null);

                                            JSONArray oldJsonArray = null;
                                            if (oldJson != null)
                                                oldJsonArray = new JSONArray(oldJson);
                                            else
                                                oldJsonArray = new JSONArray();

                                            // Duplicate "k" entries collapse to the last one read,
                                            // and HashMap order means the rewritten array can list
                                            // pairs in a different order.
                                            Map<String, String> oldMap = new HashMap<String, String>();

                                            boolean found = false;
                                            for (int i = 0, s = oldJsonArray.length(); i < s; i++) {
                                                JSONObject ob = oldJsonArray.getJSONObject(i);
                                                String k = ob.optString("k");
                                                String v = ob.optString("v");
                                                // Any pair whose value matches rCode, ignoring case,
                                                // gets the new code; with no match a new pair rCode
                                                // to newCode is added. Example: [{k:DE,v:FR}] with
                                                // rCode FR and newCode IT becomes {DE:IT}; with
                                                // rCode ES it also gains {ES:IT}.
                                                if (rCode.equalsIgnoreCase(v)) {
                                                    oldMap.put(k, newCode);
                                                    found = true;
                                                } else {
                                                    oldMap.put(k, v);
                                                }
                                            }

                                            if (!found) {
                                                oldMap.put(rCode, newCode);
                                            }

                                            List<String> keyList = new ArrayList<String>(oldMap.keySet());

                                            JSONArray newJsonArray = new JSONArray();

                                            for (int i = 0, s = keyList.size(); i < s; i++) {
                                                final String k = keyList.get(i);
                                                final String v = oldMap.get(k);
                                                // Pairs that map a code to itself, ignoring case,
                                                // are dropped rather than stored.
                                                if (!k.equalsIgnoreCase(v)) {
                                                    JSONObject ob = new JSONObject();
                                                    ob.put("k", k);
                                                    ob.put("v", v);
                                                    newJsonArray.put(ob);
                                                }

                                            }

                                            // commit writes synchronously so the re-read just
                                            // after sees the new array.
                                            getSharedPreferences().edit().putString("KEY_OTHER_LANG_PREF",
                                                    newJsonArray.toString()).commit();

                                            OTHER_CODES = Utils.getOtherLanguagesCodes(getSharedPreferences());
                                            setCodes(OTHER_CODES);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                        .setCancelable(false)
                        .setNegativeButton(
                                getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {

                                    // Cancel does nothing beyond the dialog's own dismissal.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })

                        .show();
            } catch (Exception e) {
                // Failures here are only logged, so the selection dialog simply does not appear.
                Log.i("DREG", Utils.getException(e));
            }
        }

        /**
         * Fills the six slots from codes, which must have at least six entries; a failure in one
         * slot skips all later slots because one try wraps them.
         */
        private void setCodes(String[] codes) {

            try {
                final String code1 = codes[0];
                tvCode1.setText(code1);
                String lowerCase1 = code1.toLowerCase();
                // The flag resource is looked up in raw by the lowercase code with "pt" replaced
                // by "px", e.g. "PT" becomes "px"; getIdentifier returns 0 when nothing matches.
                int drawableId1 = getActivity().getResources().getIdentifier(
                        lowerCase1.replace("pt", "px"),
                        "raw", getActivity().getClass().getPackage().getName());
                // Without a flag the slot shows only its code text; its flag, mic and detail
                // listeners are not set in this call.
                if (drawableId1 != 0) {
                    final Bitmap bitmap = BitmapFactory.decodeResource(
                            getActivity().getResources(),
                            drawableId1);
                    viewFlag1.setImageBitmap(bitmap);

                    // Plays the language-specific file of the word now shown in the popup, read
                    // from popupFileIndex at click time.
                    final OnClickListener micListener = new OnClickListener() {

                        public void onClick(View v) {
                            playfile(code1, popupFileIndex);
                        }
                    };

                    viewMic1.setOnClickListener(micListener);

                    viewFlag1.setOnClickListener(new OnClickListener() {

                        public void onClick(View v) {
                            try {
                                mainLayout.setVisibility(View.INVISIBLE);
                                secondaryLayout.setVisibility(View.VISIBLE);
                                viewFlag.setImageBitmap(bitmap);
                                // Switches to the detail view for this language and queries its
                                // row by sortNo and the one-based word position, e.g.
                                // popupFileIndex 0 gives "1"; element 0 is the text and element 1
                                // the transliteration.
                                String[] awordListData = getActivity().getDatabaseAccessor().getAWordListData(
                                        code1, sortNo,
                                        Integer.toString(popupFileIndex + 1));
                                tvOtherLanguage.setText(awordListData[0]);

                                if (awordListData[1] != null) {
                                    tvOthertransliteration.setText(awordListData[1]);
                                    tvOthertransliteration.setVisibility(View.VISIBLE);
                                } else {
                                    tvOthertransliteration.setVisibility(View.GONE);
                                }

                                // The detail view's play button is rebound to this slot's mic
                                // listener, so it plays the language last opened.
                                buttonPlay.setOnClickListener(micListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // Slot 2 repeats the slot 1 steps with codes[1] and its own views.
                final String code2 = codes[1];
                tvCode2.setText(code2);
                String lowerCase2 = code2.toLowerCase();
                int drawableId2 = getActivity().getResources().getIdentifier(
                        lowerCase2.replace("pt", "px"),
                        "raw", getActivity().getClass().getPackage().getName());

                if (drawableId2 != 0) {
                    final Bitmap bitmap = BitmapFactory.decodeResource(
                            getActivity().getResources(),
                            drawableId2);
                    viewFlag2.setImageBitmap(bitmap);
                    final OnClickListener micListener = new OnClickListener() {

                        public void onClick(View v) {
                            playfile(code2, popupFileIndex);
                        }
                    };

                    viewMic2.setOnClickListener(micListener);

                    viewFlag2.setOnClickListener(new OnClickListener() {

                        public void onClick(View v) {
                            try {
                                mainLayout.setVisibility(View.INVISIBLE);
                                secondaryLayout.setVisibility(View.VISIBLE);
                                viewFlag.setImageBitmap(bitmap);
                                String[] awordListData = getActivity().getDatabaseAccessor().getAWordListData(code2,
                                        sortNo,
                                        Integer.toString(popupFileIndex + 1));
                                tvOtherLanguage.setText(awordListData[0]);

                                if (awordListData[1] != null) {
                                    tvOthertransliteration.setText(awordListData[1]);
                                    tvOthertransliteration.setVisibility(View.VISIBLE);
                                } else {
                                    tvOthertransliteration.setVisibility(View.GONE);
                                }
                                buttonPlay.setOnClickListener(micListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // Slot 3 repeats the same steps with codes[2].
                final String code3 = codes[2];
                tvCode3.setText(code3);
                String lowerCase3 = code3.toLowerCase();
                int drawableId3 = getActivity().getResources().getIdentifier(
                        lowerCase3.replace("pt", "px"),
                        "raw", getActivity().getClass().getPackage().getName());
                if (drawableId3 != 0) {
                    final Bitmap bitmap = BitmapFactory.decodeResource(
                            getActivity().getResources(),
                            drawableId3);
                    viewFlag3.setImageBitmap(bitmap);
                    final OnClickListener micListener = new OnClickListener() {

                        public void onClick(View v) {
                            playfile(code3, popupFileIndex);
                        }
                    };

                    viewMic3.setOnClickListener(micListener);

                    viewFlag3.setOnClickListener(new OnClickListener() {

                        public void onClick(View v) {
                            try {
                                mainLayout.setVisibility(View.INVISIBLE);
                                secondaryLayout.setVisibility(View.VISIBLE);
                                viewFlag.setImageBitmap(bitmap);
                                String[] awordListData = getActivity().getDatabaseAccessor().getAWordListData(
                                        code3,
                                        sortNo,
                                        Integer.toString(popupFileIndex + 1));
                                tvOtherLanguage.setText(awordListData[0]);

                                if (awordListData[1] != null) {
                                    tvOthertransliteration.setText(awordListData[1]);
                                    tvOthertransliteration.setVisibility(View.VISIBLE);
                                } else {
                                    tvOthertransliteration.setVisibility(View.GONE);
                                }
                                buttonPlay.setOnClickListener(micListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // Slot 4 repeats the same steps with codes[3].
                final String code4 = codes[3];
                tvCode4.setText(code4);
                String lowerCase4 = code4.toLowerCase();
                int drawableId4 = getActivity().getResources().getIdentifier(
                        lowerCase4.replace("pt", "px"),
                        "raw", getActivity().getClass().getPackage().getName());
                if (drawableId4 != 0) {
                    final Bitmap bitmap = BitmapFactory.decodeResource(
                            getActivity().getResources(),
                            drawableId4);
                    viewFlag4.setImageBitmap(bitmap);
                    final OnClickListener micListener = new OnClickListener() {

                        public void onClick(View v) {
                            playfile(code4, popupFileIndex);
                        }
                    };

                    viewMic4.setOnClickListener(micListener);

                    viewFlag4.setOnClickListener(new OnClickListener() {

                        public void onClick(View v) {
                            try {
                                mainLayout.setVisibility(View.INVISIBLE);
                                secondaryLayout.setVisibility(View.VISIBLE);
                                viewFlag.setImageBitmap(bitmap);
                                String[] awordListData = getActivity().getDatabaseAccessor().getAWordListData(
                                        code4, sortNo,
                                        Integer.toString(popupFileIndex + 1));
                                tvOtherLanguage.setText(awordListData[0]);

                                if (awordListData[1] != null) {
                                    tvOthertransliteration.setText(awordListData[1]);
                                    tvOthertransliteration.setVisibility(View.VISIBLE);
                                } else {
                                    tvOthertransliteration.setVisibility(View.GONE);
                                }
                                buttonPlay.setOnClickListener(micListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // Slot 5 repeats the same steps with codes[4].
                final String code5 = codes[4];
                tvCode5.setText(code5);
                String lowerCase5 = code5.toLowerCase();
                int drawableId5 = getActivity().getResources().getIdentifier(
                        lowerCase5.replace("pt", "px"),
                        "raw", getActivity().getClass().getPackage().getName());
                if (drawableId5 != 0) {
                    final Bitmap bitmap = BitmapFactory.decodeResource(
                            getActivity().getResources(),
                            drawableId5);
                    viewFlag5.setImageBitmap(bitmap);
                    final OnClickListener micListener = new OnClickListener() {

                        public void onClick(View v) {
                            playfile(code5, popupFileIndex);
                        }
                    };

                    viewMic5.setOnClickListener(micListener);

                    viewFlag5.setOnClickListener(new OnClickListener() {

                        public void onClick(View v) {
                            try {
                                mainLayout.setVisibility(View.INVISIBLE);
                                secondaryLayout.setVisibility(View.VISIBLE);
                                viewFlag.setImageBitmap(bitmap);
                                String[] awordListData = getActivity().getDatabaseAccessor().getAWordListData(
                                        code5,
                                        sortNo,
                                        Integer.toString(popupFileIndex + 1));
                                tvOtherLanguage.setText(awordListData[0]);

                                if (awordListData[1] != null) {
                                    tvOthertransliteration.setText(awordListData[1]);
                                    tvOthertransliteration.setVisibility(View.VISIBLE);
                                } else {
                                    tvOthertransliteration.setVisibility(View.GONE);
                                }
                                buttonPlay.setOnClickListener(micListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // Slot 6 repeats the same steps with codes[5].
                final String code6 = codes[5];
                tvCode6.setText(code6);
                String lowerCase6 = code6.toLowerCase();
                int drawableId6 = getActivity().getResources().getIdentifier(
                        lowerCase6.replace("pt", "px"),
                        "raw", getActivity().getClass().getPackage().getName());
                if (drawableId6 != 0) {
                    final Bitmap bitmap = BitmapFactory.decodeResource(
                            getActivity().getResources(),
                            drawableId6);
                    viewFlag6.setImageBitmap(bitmap);
                    final OnClickListener micListener = new OnClickListener() {

                        public void onClick(View v) {
                            playfile(code6, popupFileIndex);
                        }
                    };

                    viewMic6.setOnClickListener(micListener);

                    viewFlag6.setOnClickListener(new OnClickListener() {

                        public void onClick(View v) {
                            try {
                                mainLayout.setVisibility(View.INVISIBLE);
                                secondaryLayout.setVisibility(View.VISIBLE);
                                viewFlag.setImageBitmap(bitmap);
                                String[] awordListData = getActivity().getDatabaseAccessor().getAWordListData(
                                        code6,
                                        sortNo,
                                        Integer.toString(popupFileIndex + 1));
                                tvOtherLanguage.setText(awordListData[0]);
                                if (awordListData[1] != null) {
                                    tvOthertransliteration.setText(awordListData[1]);
                                    tvOthertransliteration.setVisibility(View.VISIBLE);
                                } else {
                                    tvOthertransliteration.setVisibility(View.GONE);
                                }
                                buttonPlay.setOnClickListener(micListener);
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
    }

    // Updates text sizes and the pause duration when the related preferences change.
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        try {
            // The other-text factor only affects the title here; the menu dialog picks up the new
            // factor's sizes only through its captured value from construction.
            if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
                float textFactor = getActivity().getOtherTextFontSizeFactor();
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * textFactor);
            } else if (Constants.KEY_FONT_FACTOR_NATIVE_LANGUAGE.equals(key)) {
                // Recomputing the size and notifying the adapter makes every visible row redraw
                // with it.
                sizeNative = textSize3 * getActivity().getNativeLangFontSizeFactor();
                adap.notifyDataSetChanged();
            } else if (Constants.KEY_FONT_FACTOR_LEARNING_LANGUAGE.equals(key)) {
                sizeLearning = textSize3 * getActivity().getLearningLangFontSizeFactor();
                adap.notifyDataSetChanged();
            } else if ("PAUSE_DURATION_KEY".equals(key)) {
                // The new pause applies to the next delayed step of play-all; a step already
                // scheduled keeps its old delay.
                pauseDuratio = (long) (getSharedPreferences().getFloat("PAUSE_DURATION_KEY", 1) * 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Word index 0–19 shown in the other-language popup, shared by its arrows, mic listeners and
     * detail view.
     */
    private int popupFileIndex;

    /**
     * Language rows loaded with the word list; showLanguageSelectionPopup filters them for the
     * selection dialog.
     */
    private List<String[]> languages = new ArrayList<String[]>();

    /**
     * Rows of the language selection dialog, each with flag, code and name, sized with the
     * learning-language text size.
     */
    public class LanguageListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private Context context;

        private List<String[]> langs;

        public LanguageListAdapter(Context context, List<String[]> langs) {

            mInflater = LayoutInflater.from(context);
            this.context = context;
            this.langs = langs;
        }

        public int getCount() {

            // A null list is treated as empty.
            return langs != null ? langs.size() : 0;
        }

        public Object getItem(int position) {

            return langs != null ? langs.get(position)[1] : null;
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

            // Looks up the flag by the lowercase code only, without the "pt" replacement that
            // setCodes applies.
            String source = langs.get(position)[1].toLowerCase();
            int drawableId = context.getResources().getIdentifier(source, "raw", context.getClass().getPackage().getName());
            if (drawableId != 0) {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
                holder.imageView.setImageBitmap(bitmap);
            } else {
                // Clearing the image keeps a recycled row from showing the previous language's
                // flag.
                holder.imageView.setImageBitmap(null);
            }
            // The name uses the typeface for its own language code so its script renders
            // correctly.
            holder.languageName.setTypeface(Utils.getTypeface(context, langs.get(position)[1]));
            holder.languageCode.setText(langs.get(position)[1]);
            holder.languageName.setText(langs.get(position)[2]);

            Utils.initListItemBackground(convertView, position, langs.size(), false);

            holder.languageCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
            holder.languageName.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
            return convertView;
        }

        class ViewHolder {

            ImageView imageView;

            TextView languageName;

            TextView languageCode;

        }
    }

    /**
     * The six other-language codes shown in the popup slots, read from preferences when the popup
     * opens and after each reassignment.
     */
    private String[] OTHER_CODES;
}
