/*
 * Static helpers shared across an Android app. They cover preference reads and writes through one
 * cached default SharedPreferences, playback of a single MediaPlayer at a time with a one-time
 * system volume check, and per-language fonts, text gravity and banner drawables. They also
 * recognise lesson audio and zip file names, keep per-language download flags as JSON in
 * preferences, and provide hashing, compression, random selection and native ad binding. init must
 * run first: it sets the shared preferences, AudioManager, list padding and cached language codes
 * that the preference, volume, playback and language methods read. playFile and stopPlaying share
 * one current player, so starting playback releases the previous one.
 */
package com.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.miletor.sq.R;
import com.miletor.sq.VolumePreferencesActivity2;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every field and method is static, so the cached preferences, fonts, player and language codes
 * are shared by all callers in the process. Only the playback methods playFile and stopPlaying are
 * synchronized.
 */
public class Utils {

	/**
	 * Character set used to turn strings into bytes and back in getEncodedString and
	 * getDecodedString.
	 */
	private static final String ENCODING_TYPE = "UTF-8";
	/**
	 * Prefix that getProductId puts before the lower-cased SKU to form a product id.
	 */
	private static final String PRODUCT_KEY_PREFIX = "language_";
	/**
	 * Display density and list item padding in pixels, both filled in by init. Until then scale is
	 * 1 and padding is 0, and getPadding and the list background helpers apply that 0.
	 */
	private static float scale = 1;
	private static int padding = 0;

	/**
	 * Typeface handed out by getTypeface() and replaced through setTypeface; it is separate from
	 * the per-language font cache below.
	 */
	private static Typeface typeFace = Typeface.DEFAULT;

	/**
	 * Lazily loaded fonts, each created from its asset on the first call to its getter and reused
	 * afterwards. The Hindi and Marathi getters load the same asset into two separate cached
	 * instances.
	 */
	private static Typeface arialTypeface = null;
	private static Typeface bengaliTypeface = null;
	private static Typeface hindiTypeface = null;
	private static Typeface marathiTypeface = null;
	private static Typeface teluguTypeface = null;
	private static Typeface arabicTypeface = null;
	private static Typeface persianTypeface = null;

	private static Typeface georgianTypeface = null;
	private static Typeface thaiTypeface = null;
	private static Typeface urduTypeface = null;
	private static Typeface punjabiTypeface = null;

	/**
	 * Default preferences of the app, set by init. Every getValue and putValue overload and the
	 * volume listener dereference it, so calling them before init throws a NullPointerException.
	 */
	private static SharedPreferences sharedPreference = null;

	/**
	 * Text gravity last chosen by setGravity and read back through getGravity(); it stays LEFT
	 * until setGravity picks RIGHT for a right-to-left code.
	 */
	private static int gravity = Gravity.LEFT;

	/**
	 * The one player currently owned by this class: playFile stores it after starting playback,
	 * and stopPlaying stops, releases and clears it.
	 */
	private static MediaPlayer mediaPlayerRec;
	private static AudioManager audioManager;
	/**
	 * Whether the volume warning has been considered since the last init. playFile sets it on its
	 * first call, so the low or high volume dialog is offered at most once per init.
	 */
	private static boolean isPlayed;
	/**
	 * Preference listener kept in a static field, so it is created and registered once and a
	 * strong reference to it stays alive for the whole process.
	 */
	private static SharedPreferences.OnSharedPreferenceChangeListener ospcl;

	/**
	 * Exact shapes of lesson audio names. Matching uses matches(), so the whole name must fit and
	 * the letters must be upper case. DE-B0001.mp3 fits the lesson pattern, DEvocab_0001.mp3 and
	 * DEvocab_x01.mp3 fit the two vocabulary patterns, LESSONS_DEEN001.mp3 fits the bilingual one
	 * and alphabet_DE01.mp3 fits the alphabet one.
	 */
	private static final Pattern AUDIO_LESSON_PATTERN = Pattern.compile("[A-Z]{2,2}\\-B[0-9]{4,4}\\.mp3");
	private static final Pattern AUDIO_VOCABULARY_1_PATTERN = Pattern.compile("[A-Z]{2,2}vocab\\_[0-9]{4,4}\\.mp3");
	private static final Pattern AUDIO_VOCABULARY_2_PATTERN = Pattern.compile("[A-Z]{2,2}vocab\\_x[0-9]{2,2}\\.mp3");
	private static final Pattern AUDIO_BILINGUAL_PATTERN = Pattern.compile("LESSONS_[A-Z]{4,4}[0-9]{3,3}\\.mp3");
	private static final Pattern AUDIO_ALPHABET_PATTERN = Pattern.compile("alphabet_[A-Z]{2,2}[0-9]{2,2}\\.mp3");
	/**
	 * Zip names for any language: DE01.zip for lessons, DEmp3.zip for vocabulary audio, and
	 * DEEN-001.zip and DEEN-all.zip for the two bilingual forms. The language-specific versions
	 * are built by getLessonZipPattern and its siblings.
	 */
	private static final Pattern ZIP_LESSON_PATTERN = Pattern.compile("[A-Z]{2,2}[0-9]{2,2}\\.zip");
	private static final Pattern ZIP_VOCABULARY_PATTERN = Pattern.compile("[A-Z]{2,2}mp3\\.zip");
	private static final Pattern ZIP_BILINGUAL_1_PATTERN = Pattern.compile("[A-Z]{4,4}\\-[0-9]{3,3}\\.zip");
	private static final Pattern ZIP_BILINGUAL_2_PATTERN = Pattern.compile("[A-Z]{4,4}\\-all\\.zip");

	/**
	 * Must be called before the preference, volume, playback and language helpers. The preferences
	 * are fetched first because the following getValue calls read from them. A failure at any step
	 * is logged, and the remaining steps are skipped.
	 */
	public static final void init(android.content.Context context) {
		try {
			sharedPreference = PreferenceManager
					.getDefaultSharedPreferences(context);

			// Codes come back null when never stored and stay null in memory until the matching
			// setter runs.
			learningLanCode = Utils.getValue(Constants.KEY_LEARNING_LANGUAGE_CODE);
			nativeLanCode = Utils.getValue(Constants.KEY_USERS_SELECTED_LANGUAGE_CODE);

			// For setting padding for the list item background
			scale = context.getResources().getDisplayMetrics().density;
			// The dimension value is multiplied by the display density and rounded by adding 0.5
			// before truncation. For example, 8 at density 2 gives (int)(16.5) = 16, and 7.3 at
			// density 1.5 gives (int)(10.95 + 0.5) = 11.
			padding = (int) (context.getResources().getDimension(R.dimen.list_content_padding) * scale + 0.5f); // Convert to pixels

			// Resetting the flag makes the next playFile call check the system volume again.
			isPlayed = false;
			try {
				// The AudioManager is fetched only on the first init and kept for the process. The
				// volume getters fall back to 1, and the setter only logs, while it is still null.
				if (audioManager == null) {
					audioManager = (AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// The listener is created and registered only once. Repeated init calls skip this
				// block, so they neither register duplicates nor reapply the stored volume.
				if (ospcl == null) {
					ospcl = new SharedPreferences.OnSharedPreferenceChangeListener() {
						public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
							// Reacts only to the volumePreference key and only while the
							// KEY_IS_VOLUME_PRE_ON flag is true. The flag is read from the cached
							// preferences, while the value comes from the preferences passed in.
							if ("volumePreference".equals(key) && sharedPreference.getBoolean("KEY_IS_VOLUME_PRE_ON", false)) {
								// The stored value is a percentage of the music stream maximum: 50
								// with a maximum of 15 sets 50 * 15 / 100 = 7 in integer division.
								// A missing value counts as 100, the full maximum.
								Utils.setStreamVolume(AudioManager.STREAM_MUSIC, sharedPreferences.getInt("volumePreference", 100) * Utils.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100);
							}
						}
					};
					sharedPreference.registerOnSharedPreferenceChangeListener(ospcl);
					// Calling the listener directly right after registering applies the saved
					// volume at startup without waiting for the preference to change.
					ospcl.onSharedPreferenceChanged(sharedPreference, "volumePreference");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Every file in the app's private files directory is deleted on each init, so nothing
			// written there survives to the next init.
			String[] fls = context.fileList();
			if(fls != null && fls.length > 0) {
				for(int i=0; i< fls.length; i++) {
					context.deleteFile(fls[i]);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 until init has computed the pixel padding.
	 */
	public static int getPadding() {
		return padding;
	}

	/**
	 * Method to play back tracks whether a recorded track or mp3 file
	 *
	 */
	public static synchronized MediaPlayer playFile(File file, final Context context, final MediaPlayer.OnCompletionListener listener)
	{
		// Plays with a volume argument of 1.0f; the four-argument form holds the full sequence.
		return playFile(file, context, listener, 1.0f);
	}

	/**
	 * Stops any current player, then builds, prepares and starts a new one for the file and
	 * records it as the current player. Returns the started player, or null after a failure, in
	 * which case the listener is still called once with null. The first call after init may also
	 * show a volume dialog through DialogUtils.
	 */
	public static synchronized MediaPlayer playFile(File file, final Context context, final MediaPlayer.OnCompletionListener listener, float volume)
	{
		MediaPlayer mp = null;
		try {
			// Releasing the previous player first keeps at most one player owned by this class at
			// a time.
			stopPlaying();

			mp = new MediaPlayer();
			if(listener != null) {
				mp.setOnCompletionListener(listener);
			}
			mp.setDataSource(file.getAbsolutePath());
			// Checked before prepare, so the volume warning is used up even when the file later
			// fails to play.
			if(!isPlayed) {
				isPlayed = true;
				try {
					final int max = getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					final int now = getStreamVolume(AudioManager.STREAM_MUSIC);
					// Thresholds use integer division: for a maximum of 15, volumes below 7 count
					// as low and above 10 count as high, so 7 to 10 shows no dialog.
					final boolean isLow = (now < (max / 2));
					final boolean isHigh = (now > (2 * max / 3));
					// Only an Activity can host the dialog. With any other context the check is
					// used up silently, since isPlayed is already set.
					if((isLow || isHigh) && context instanceof Activity) {
						final Activity activity = (Activity) context;
						DialogUtils.showAlertMessage(activity, activity.getString((isLow) ? R.string.system_volume_is_low : R.string.system_volume_is_high),
								new DialogUtils.OnDialogButtonClickListener() {
									@Override
									public void onClick(Dialog dialog) {
										dialog.dismiss();
										try {
											// The current volume is saved as a percentage before
											// the settings screen opens: 5 of 15 stores 500 / 15 =
											// 33. Writing this key also fires the listener
											// registered in init, which, if the volume flag is on,
											// sets the stream to 33 * 15 / 100 = 4.
											sharedPreference.edit().putInt("volumePreference", (100 * now) / max).commit();
											Intent i = new Intent(activity, VolumePreferencesActivity2.class);
											activity.startActivity(i);
										} catch(Exception e) {
											e.printStackTrace();
										}
									}
								},
								new DialogUtils.OnDialogButtonClickListener() {
									@Override
									public void onClick(Dialog dialog) {
										dialog.dismiss();
									}
								});
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			// prepare is synchronous, so this call waits until the file is ready. Any exception
			// here or in start goes to the failure branch.
			mp.prepare();
			mp.start();

			// Recorded only after a successful start, so a failed attempt leaves no current player
			// for stopPlaying.
			mediaPlayerRec = mp;
			return mp;
		} catch (Exception e) {
			// The failed player is released. The listener still gets a completion call, with a
			// null player, when playback fails, so callers waiting for the end are not left
			// hanging. They must accept a null argument.
			if(mp != null) mp.release();
			if(listener != null) listener.onCompletion(null);
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Returns 1 when the AudioManager is missing or the call fails. A fallback of 1 rather than 0
	 * keeps divisions by the maximum, as in playFile and the volume listener, defined.
	 */
	public static int getStreamMaxVolume(int streamType) {
		int volume = 1;
		try {
			volume = audioManager.getStreamMaxVolume(streamType);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return volume;
	}

	/**
	 * Like getStreamMaxVolume, this falls back to 1 when the AudioManager is unavailable.
	 */
	public static int getStreamVolume(int streamType) {
		int volume = 1;
		try {
			volume = audioManager.getStreamVolume(streamType);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return volume;
	}

	/**
	 * Clamps the requested index into 0..max before applying it with no flags: 20 with a maximum
	 * of 15 becomes 15, and -3 becomes 0. Failures, including a missing AudioManager, are only
	 * logged.
	 */
	public static final void setStreamVolume(int streamType, int volumeValue) {
		try {
			volumeValue = Math.max(0, volumeValue);
			int max = audioManager.getStreamMaxVolume(streamType);
			volumeValue = Math.min(volumeValue, max);
			audioManager.setStreamVolume(streamType, volumeValue, 0);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method to stop the track, which could be either a recorded track or mp3 file
	 *
	 */
	public static synchronized void stopPlaying() {
		// stop can throw when the player never reached a playable state, so it has its own catch,
		// and release and clearing still run afterwards.
		try {
			if (mediaPlayerRec != null){

				try {
					mediaPlayerRec.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mediaPlayerRec.release();
				mediaPlayerRec = null;

			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when an active network exists and reports itself both connected and available; no
	 * active network gives false.
	 */
	public static boolean isDeviceOnline(android.content.Context context)
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null && info.isConnected() && info.isAvailable());
	}

	/**
	 * Checks the Wi-Fi network specifically, whether or not it is the active one, and returns
	 * false when the device reports none.
	 */
	public static boolean isConnectedWifi(android.content.Context context)
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return (mWifi != null && mWifi.isConnected());
	}

	/**
	 * The getValue and putValue overloads all go through the preferences cached by init and throw
	 * a NullPointerException before it runs. The puts use commit, which writes synchronously and
	 * returns whether the write succeeded.
	 */
	public static final int getValue(String key, int defolt) {
		return sharedPreference.getInt(key, defolt);
	}

	/**
	 * The Boolean default is unboxed, so it must not be null.
	 */
	public static final boolean getValue(String key, Boolean defolt) {
		return sharedPreference.getBoolean(key, defolt);
	}

	public static final boolean putValue(String key, long value) {
		return sharedPreference.edit().putLong(key, value).commit();
	}

	public static final boolean putValue(String key, int value) {
		return sharedPreference.edit().putInt(key, value).commit();
	}

	/**
	 * String values default to null when the key is missing.
	 */
	public static final String getValue(String key) {
		return sharedPreference.getString(key, null);
	}

	public static final boolean putValue(String key, String value) {
		return sharedPreference.edit().putString(key, value).commit();
	}

	/**
	 * The value is unboxed and must not be null. The write goes to the cached preferences, not to
	 * any obtained from the context argument.
	 */
	public static final boolean putValue(final android.content.Context context, String key, Boolean value) {
		return sharedPreference.edit().putBoolean(key, value).commit();
	}

	// Cuts the string off at '@' if any
	public static final String getTrancatedSting(String str)
	{
		// Only the first '@' counts: abc@12@x gives abc, and a string with no '@' comes back
		// unchanged. A null argument throws.
		int pos = str.indexOf("@");
		if(pos >= 0) {
			str = str.substring(0, pos);
		}
		return str;
	}

	/**
	 * Returns a two-element array: the part before the first '@' and, when calFasCode is true, the
	 * part after it. word@x1 with true gives {word, x1}; with false it gives word and an empty
	 * string. Without '@', both cases give the whole string and an empty string.
	 */
	public static final String[] getTrancatedStings(String str, boolean calFasCode) {
		String[] res = new String[2];
		String fascode = "";
		res[0] = str;
		res[1] = fascode;

		int pos = str.indexOf("@");
		if(pos >= 0) {
			res[0] = str.substring(0, pos);
			if(calFasCode) {
				res[1] = str.substring(pos+1);
			}
		}
		return res;
	}

	public static void setTypeface(Typeface typeFace) {
		Utils.typeFace = typeFace;
	}

	public static Typeface getTypeface() {
		return typeFace;
	}

	/**
	 * Loads the font from the assets on the first call only. Later calls return the cached
	 * instance and ignore the context.
	 */
	public static Typeface getArialFont(android.content.Context context) {
		if(arialTypeface == null) {
			arialTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
		}
		return arialTypeface;
	}

	public static Typeface getBengaliFont(android.content.Context context) {
		if(bengaliTypeface == null) {
			bengaliTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/SutonnyMJ.ttf");
		}
		return bengaliTypeface;
	}

	public static Typeface getHindiFont(android.content.Context context) {
		if(hindiTypeface == null) {
			hindiTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/droid_hindi.ttf");
		}
		return hindiTypeface;
	}

	/**
	 * Uses the same asset file as getHindiFont but keeps its own cached instance.
	 */
	public static Typeface getMarathiFont(android.content.Context context) {
		if(marathiTypeface == null) {
			marathiTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/droid_hindi.ttf");
		}
		return marathiTypeface;
	}

	public static Typeface getTeluguFont(android.content.Context context) {
		if(teluguTypeface == null) {
			teluguTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Telugu.ttf");
		}
		return teluguTypeface;
	}

	public static Typeface getArabicFont(android.content.Context context) {
		if(arabicTypeface == null) {
			arabicTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSansArabic.ttf");
		}
		return arabicTypeface;
	}

	public static Typeface getPersianFont(android.content.Context context) {
		if(persianTypeface == null) {
			persianTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/nazaninb.ttf");
		}
		return persianTypeface;
	}

	public static Typeface getGeorgianFont(android.content.Context context) {
		if(georgianTypeface == null) {
			georgianTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/droid_sans_georgian.ttf");
		}
		return georgianTypeface;
	}

	public static Typeface getThaiFont(android.content.Context context) {
		if(thaiTypeface == null) {
			thaiTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/droid_sans_thai.ttf");
		}
		return thaiTypeface;
	}

	public static Typeface getUrduFont(android.content.Context context) {
		if(urduTypeface == null) {
			urduTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/urdu.ttf");
		}
		return urduTypeface;
	}

	public static Typeface getPunjabiFont(android.content.Context context) {
		if(punjabiTypeface == null) {
			punjabiTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/punjabi.ttf");
		}
		return punjabiTypeface;
	}

	/**
	 * Picks a font by upper-case language code, compared case-sensitively: KA Georgian, HI Hindi,
	 * BN Bengali, MR Marathi, TE Telugu, AR and HE the Arabic font, FA Persian, UR Urdu, TH Thai
	 * and PA Punjabi. Any other code, a lower-case code or null falls back to Arial. The Arial
	 * font is loaded before the check, so it is cached even when another font is returned.
	 */
	public static Typeface getTypeface(android.content.Context context, String languageCode) {

		Typeface tf = Utils.getArialFont(context);

		if ("KA".equals(languageCode)) {
			tf = Utils.getGeorgianFont(context);
			return tf;

		} else if ("HI".equals(languageCode)) {
			tf = Utils.getHindiFont(context);
			return tf;

		} else if ("BN".equals(languageCode)) {
			tf = Utils.getBengaliFont(context);
			return tf;

		} else if ("MR".equals(languageCode)) {
			tf = Utils.getMarathiFont(context);
			return tf;

		} else if ("TE".equals(languageCode)) {
			tf = Utils.getTeluguFont(context);
			return tf;

		} else if ("AR".equals(languageCode) || "HE".equals(languageCode)) {
			tf = Utils.getArabicFont(context);
			return tf;

		} else if ("FA".equals(languageCode)) {
			tf = Utils.getPersianFont(context);
			return tf;
		} else if ("UR".equals(languageCode)) {
			tf = Utils.getUrduFont(context);
			return tf;
		} else if ("TH".equals(languageCode)) {
			tf = Utils.getThaiFont(context);
			return tf;
		} else if ("PA".equals(languageCode)) {
			tf = Utils.getPunjabiFont(context);
			return tf;
		}

		return tf;
	}

	/**
	 * In-memory copies of the language codes stored in preferences. init loads them, and the
	 * setters update both the copy and the preference.
	 */
	private static String nativeLanCode;
	private static String learningLanCode;
	private static String nativeLanId;

	/**
	 * Updates the in-memory code first, then commits it, so the memory copy changes even if the
	 * commit fails.
	 */
	public static void setUserNativeLanguageCode(String nativeLanCode) {
		Utils.nativeLanCode = nativeLanCode;
		putValue(Constants.KEY_USERS_SELECTED_LANGUAGE_CODE, nativeLanCode);
	}

	public static String getUserNativeLanguageCode() {
		return nativeLanCode;
	}


	/**
	 * Same two-step update as the native code setter, under the learning language key.
	 */
	public static void setLearingLanguageCode(String lanCode) {
		Utils.learningLanCode = lanCode;
		putValue(Constants.KEY_LEARNING_LANGUAGE_CODE, lanCode);
	}

	/**
	 * The name is stored only in preferences and read back from there by getLearingLanguageName;
	 * there is no in-memory copy.
	 */
	public static void setLearingLanguageName(String lanName) {
		putValue(Constants.KEY_LEARNING_LANGUAGE_NAME, lanName);
	}

	public static String getLearingLanguageCode() {
		return learningLanCode;
	}

	public static String getNativeLanId() {
		return nativeLanId;
	}

	public static String getLearingLanguageName() {
		return getValue(Constants.KEY_LEARNING_LANGUAGE_NAME);
	}

	/**
	 * Sets the shared gravity to RIGHT for AR, FA, HE and UR, and to LEFT for anything else,
	 * including lower-case codes and null. Later getGravity() calls return it.
	 */
	public static void setGravity(android.content.Context context, String languageCode) {
		gravity = Gravity.LEFT;
		if ("AR".equals(languageCode) || "FA".equals(languageCode) || "HE".equals(languageCode) || "UR".equals(languageCode)) {
			gravity = Gravity.RIGHT;
		}
	}

	public static int getGravity() {
		return gravity;
	}

	/**
	 * Same rule as setGravity, but the result is returned without touching the shared field.
	 */
	public static int getGravity(android.content.Context context, String languageCode) {
		int gravity = Gravity.LEFT;
		if ("AR".equals(languageCode) || "FA".equals(languageCode) || "HE".equals(languageCode) || "UR".equals(languageCode)) {
			gravity = Gravity.RIGHT;
		}
		return gravity;
	}

	/**
	 * The asset is opened and decoded in one pass. A missing asset throws to the caller, while
	 * data that cannot be decoded gives null.
	 */
	public static Bitmap getBitmapFromAsset(final Context context, String strName) throws Exception
	{
		AssetManager assetManager = context.getAssets();
		InputStream ims = assetManager.open(strName);
		Bitmap bitmap = BitmapFactory.decodeStream(ims);
		ims.close();
		return bitmap;
	}

	/**
	 * DE becomes language_de, lower-cased with the default locale; a null SKU throws.
	 */
	public static final String getProductId(String sku) {
		return PRODUCT_KEY_PREFIX + sku.toLowerCase();
	}

	/**
	 * Deletes depth first: the contents of a directory go before the directory itself, since a
	 * non-empty directory cannot be deleted. A path that does not exist is left alone, and
	 * failures are only logged.
	 */
	public static final void deleteAll(File file) {
		try {
			if (file.exists()) {
				if (file.isDirectory()) {
					File[] files = file.listFiles();
					if(files != null) {
						for (int i = 0; i < files.length; i++) {
							deleteAll(files[i]);
						}
					}
				}
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Density of the default display, for example 2.0 on an xhdpi screen.
	 */
	public static float getDPIFactor(Activity act) {
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static int getScreenHeight(Activity act) {
		// Reads the size of the default display through getSize on newer releases and the older
		// getHeight call otherwise; any failure gives 0.
		int height = 0;
		try {
			Point p = new Point();
			WindowManager wm = act.getWindowManager();
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				wm.getDefaultDisplay().getSize(p);
				height = p.y;
			} else {
				height = wm.getDefaultDisplay().getHeight();
			}
		} catch (Exception e) {
			e.printStackTrace();
			height = 0;
		}
		return height;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static int getScreenWidth(Activity act) {
		// Same approach as getScreenHeight for the width, also giving 0 on failure.
		int width;
		try {
			Point p = new Point();
			WindowManager wm = act.getWindowManager();
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				wm.getDefaultDisplay().getSize(p);
				width = p.x;
			} else {
				width = wm.getDefaultDisplay().getWidth();
			}
		} catch (Exception e) {
			e.printStackTrace();
			width = 0;
		}
		return width;
	}

	/**
	 * Any failure, such as a missing vibrator service or permission, is logged and ignored.
	 */
	public static final void vibrate(final android.content.Context context, final long milliseconds) {
		try {
			Vibrator v = (Vibrator) context.getSystemService(android.content.Context.VIBRATOR_SERVICE);
			v.vibrate(milliseconds);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Turns space-separated codes into a bracketed list of names. The trimmed string is split on
	 * single whitespace characters, each piece is looked up in the map, and unknown pieces are
	 * skipped. With de mapped to German and en to English, de en xx gives [German, English].
	 * Returns null for a null string or map, an empty string, or when no piece is known.
	 */
	public static String getLanguages(String codes, Map<String, String> langCodes) {
		String languages = null;
		try {
			if(codes != null) {
				if(langCodes != null) {
					codes = codes.trim();
					if(codes.length() > 0) {
						String[] lcodes = TextUtils.split(codes, "\\s");
						for(int i=0; i< lcodes.length; i++) {
							String lan = langCodes.get(lcodes[i]);
							if(lan != null) {
								if(languages == null) {
									languages = lan;
								} else {
									languages += ", " + lan;
								}
							}
						}
						if(languages != null) {
							languages = "[" + languages + "]";
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return languages;
	}

	/**
	 * Collects every match of a digit run that may be empty, so the result holds empty entries
	 * around each number: a12b gives an empty string, 12, and two more empty strings. Callers must
	 * skip the empty entries. A null string gives an empty array.
	 */
	public static final String[] findNumbers(String str) {
		String[] res = {};
		if(str != null) {
			Pattern p = Pattern.compile("(\\d*)");
			Matcher m = p.matcher(str);
			List<String> list = new ArrayList<String>();
			while(m.find()) {
				list.add(m.group(1));
			}
			res = new String[list.size()];
			list.toArray(res);
			list.clear();
		}
		return res;
	}

	/**
	 * Draws the whole bitmap, stretched, into a new ARGB_8888 bitmap of the given size without
	 * keeping the aspect ratio: 200 x 100 drawn into 50 x 50 shrinks the width by 4 and the height
	 * by 2. The source bitmap is left as it was.
	 */
	public static final Bitmap getResizeImage(Bitmap bitmap, int newWidth, int newHeight) {
		Bitmap resizedBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resizedBitmap);

		Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Rect dstRect = new Rect(0, 0, newWidth, newHeight);

		canvas.drawBitmap(bitmap, srcRect, dstRect, null);
		canvas.save();

		return resizedBitmap;
	}

	/**
	 * Applies the padding computed in init to all four sides when hasPadding is true; the
	 * background is not changed here.
	 */
	public static void initListItemBackground(View view, int pos, int size, boolean hasPadding) {
		if(hasPadding) {
			try {
				view.setPadding(padding, padding, padding, padding);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Chooses the selected background by position in a list of the given size. With size 3,
	 * position 0 gets the top drawable, 1 the middle and 2 the bottom; a one-item list gets the
	 * single drawable. Padding is applied afterwards because setting a background resource can
	 * replace the view's padding with the drawable's own.
	 */
	public static void initListItemBackgroundSelected(View view, int pos, int size, boolean hasPadding) {
		try {
			if(pos == 0) {
				if(size == 1) {
					view.setBackgroundResource(R.drawable.listitem_bg_single_selected);
				} else {
					view.setBackgroundResource(R.drawable.listitem_bg_top_selected);
				}
			} else if(pos == (size-1)) {
				view.setBackgroundResource(R.drawable.listitem_bg_bottom_selected);
			} else {
				view.setBackgroundResource(R.drawable.listitem_bg_mid_selected);
			}
			if(hasPadding) {
				view.setPadding(padding, padding, padding, padding);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Takes the UTF-8 bytes of the string and encodes them through Base64.encode. Any failure,
	 * including a null string, gives null.
	 */
	public static String getEncodedString(String str) {
		String ostr = null;
		try {
			byte[] bstr = str.getBytes(ENCODING_TYPE);
			ostr = Base64.encode(bstr);//converting to Base64 string
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ostr;
	}

	/**
	 * Reverse of getEncodedString: the text is decoded through Base64.decode and read as UTF-8.
	 * Returns null when decoding fails.
	 */
	public static String getDecodedString(String str) {
		String ostr = null;
		try {
			byte[] bstr = Base64.decode(str);//converting from Base64 string
			ostr = new String(bstr, ENCODING_TYPE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ostr;
	}

	/**
	 * Returns the Settings.Secure ANDROID_ID value for this device.
	 */
	public static final String getUniqueID(android.content.Context context) {
		return Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	}

	/**
	 * Collects build properties into a JSON object; the manufacturer key is filled from
	 * Build.BOARD.
	 */
	public static final JSONObject getDeviceInfo(){

		JSONObject jobj = new JSONObject();
		try {
			jobj.put("os", android.os.Build.VERSION.RELEASE);
			jobj.put("brand", android.os.Build.BRAND);
			jobj.put("manufacturer", android.os.Build.BOARD);
			jobj.put("device", android.os.Build.DEVICE);
			jobj.put("build", android.os.Build.DISPLAY);
			jobj.put("model", android.os.Build.MODEL);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jobj;
	}

	/**
	 * Preference key prefix for per-language download flags. The value is a JSON object mapping
	 * lesson numbers, as strings, to booleans, such as {"0":true,"1":false}.
	 */
	private static final String KEY_DOWNLOADED_FILES_PREFIX = "DOWNLOADED_FILES_PREFIX2_";

	/**
	 * Returns the stored flags for one language, or an empty object when none are stored or the
	 * stored text is not valid JSON.
	 */
	public static final JSONObject getDownloadedLessonsStatus(SharedPreferences sharedPreferences, String langCode) {
		JSONObject jobj = new JSONObject();
		try {
			String str = sharedPreferences.getString(KEY_DOWNLOADED_FILES_PREFIX +
					langCode, null);
			if (str != null && str.length() > 0) {
				jobj = new JSONObject(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jobj;
	}

	/**
	 * Read-modify-write of the stored flags: existing entries are kept and the lesson's entry is
	 * set to true, so {"0":false} with lesson 3 becomes {"0":false,"3":true}. If the stored text
	 * fails to parse, nothing is written.
	 */
	public static final void markLessonInSDCard(SharedPreferences sharedPreferences, String langCode, int lessonNumber) {
		JSONObject jobj = new JSONObject();
		try {
			String str = sharedPreferences.getString(KEY_DOWNLOADED_FILES_PREFIX +
					langCode, null);
			if (str != null && str.length() > 0) {
				jobj = new JSONObject(str);
			}
			jobj.put(Integer.toString(lessonNumber), true);
			sharedPreferences.edit().putString(KEY_DOWNLOADED_FILES_PREFIX + langCode, jobj.toString()).commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same read-modify-write as markLessonInSDCard, setting the lesson's entry to false.
	 */
	public static final void markLessonNotInSDCard(SharedPreferences sharedPreferences, String langCode, int lessonNumber) {
		JSONObject jobj = new JSONObject();
		try {
			String str = sharedPreferences.getString(KEY_DOWNLOADED_FILES_PREFIX +
					langCode, null);
			if (str != null && str.length() > 0) {
				jobj = new JSONObject(str);
			}
			jobj.put(Integer.toString(lessonNumber), false);
			sharedPreferences.edit().putString(KEY_DOWNLOADED_FILES_PREFIX + langCode, jobj.toString()).commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the stored object with lessons 0 to 9, all false; entries for other lesson numbers
	 * are dropped.
	 */
	public static final void markLessonsNotInSDCard(SharedPreferences sharedPreferences, String langNativeCode) {
		try {
			JSONObject jobj = new JSONObject();
			for(int i =0; i< 10; i++) {
				jobj.put(Integer.toString(i), false);
			}
			sharedPreferences.edit().putString(KEY_DOWNLOADED_FILES_PREFIX + langNativeCode,
					jobj.toString()).commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the vocabulary audio flag by committing false under KEY_VOCAB_AUDIO_FILES_DOWNLOAD
	 * plus the code; the lesson flags are not touched.
	 */
	public static final void markVocabularyAudioNotInSDCard(SharedPreferences sharedPreferences, String langNativeCode) {
		try {
			JSONObject jobj = new JSONObject();
			for(int i =0; i< 10; i++) {
				jobj.put(Integer.toString(i), false);
			}
			sharedPreferences.edit().putBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + langNativeCode, false).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isAudioLessonFile(String file) {
		Pattern pattern = AUDIO_LESSON_PATTERN;
		return pattern.matcher(file).matches();
	}

	/**
	 * A name counts as vocabulary audio if it fits either vocabulary pattern, tried in order.
	 */
	public static boolean isAudioVocabularyFile(String file) {
		Pattern pattern = AUDIO_VOCABULARY_1_PATTERN;
		boolean isMatch = pattern.matcher(file).matches();
		if(!isMatch) {
			pattern = AUDIO_VOCABULARY_2_PATTERN;
			isMatch = pattern.matcher(file).matches();
		}
		return isMatch;
	}

	public static boolean isAudioBilingualFile(String file) {
		Pattern pattern = AUDIO_BILINGUAL_PATTERN;
		return pattern.matcher(file).matches();
	}

	public static boolean isAudioAlphabetFile(String file) {
		Pattern pattern = AUDIO_ALPHABET_PATTERN;
		return pattern.matcher(file).matches();
	}


	/**
	 * True if the name fits any of the four language-independent zip patterns, tried in order
	 * until one matches.
	 */
	public static boolean isLanguageDependingZipFile(String file) {
		Pattern pattern = ZIP_LESSON_PATTERN;
		boolean isMatch = pattern.matcher(file).matches();

		if(!isMatch) {
			pattern = ZIP_VOCABULARY_PATTERN;
			isMatch = pattern.matcher(file).matches();
		}
		if(!isMatch) {
			pattern = ZIP_BILINGUAL_1_PATTERN;
			isMatch = pattern.matcher(file).matches();
		}
		if(!isMatch) {
			pattern = ZIP_BILINGUAL_2_PATTERN;
			isMatch = pattern.matcher(file).matches();
		}
		return isMatch;
	}

	/**
	 * Same check restricted to one language. The code is inserted into the regular expression as
	 * is, so it must be plain letters, and the four patterns are compiled anew on every call. With
	 * DE, DE07.zip and DEmp3.zip match, as do ENDE-001.zip and ENDE-all.zip, where the code is the
	 * second letter pair.
	 */
	public static boolean isLanguageDependingZipFile(String file, String languageCode) {
		Pattern pattern = getLessonZipPattern(languageCode);
		boolean isMatch = pattern.matcher(file).matches();

		if(!isMatch) {
			pattern = getVocabularyZipPattern(languageCode);
			isMatch = pattern.matcher(file).matches();
		}
		if(!isMatch) {
			pattern = getBilingual1ZipPattern(languageCode);
			isMatch = pattern.matcher(file).matches();
		}
		if(!isMatch) {
			pattern = getBilingual2ZipPattern(languageCode);
			isMatch = pattern.matcher(file).matches();
		}
		return isMatch;
	}

	public static final Pattern getLessonZipPattern(String languageCode) {
		return Pattern.compile(String.format(Locale.ENGLISH, "%s[0-9]{2,2}\\.zip", languageCode));
	}

	public static final Pattern getVocabularyZipPattern(String languageCode) {
		return Pattern.compile(String.format(Locale.ENGLISH, "%smp3\\.zip", languageCode));
	}

	/**
	 * The given code fills the second letter pair; the first pair may be any two upper-case
	 * letters.
	 */
	public static final Pattern getBilingual1ZipPattern(String languageCode) {
		return Pattern.compile(String.format(Locale.ENGLISH, "[A-Z]{2,2}%s\\-[0-9]{3,3}\\.zip", languageCode));
	}

	public static final Pattern getBilingual2ZipPattern(String languageCode) {
		return Pattern.compile(String.format(Locale.ENGLISH, "[A-Z]{2,2}%s\\-all\\.zip", languageCode));
	}

	public static boolean isMatchingFile(Pattern pattern, String filename) {
		return pattern.matcher(filename).matches();
	}

	/**
	 * Reads the whole asset into memory in 2048-byte chunks. A failure while opening or reading is
	 * logged, the stream is closed and null is returned; only an exception from that close reaches
	 * the caller.
	 */
	public static byte[] getAssetsFileData(Context context, String filename) throws Exception {
		byte[] byteData = null;
		InputStream is = null;

		try {
			AssetManager asset = context.getAssets();
			is = asset.open(filename);
			byte[] byteBuffer = new byte[2048];
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();

			int nLength = 0;
			while ((nLength = is.read(byteBuffer)) != -1) {
				outStream.write(byteBuffer, 0, nLength);
			}
			is.close();
			byteData = outStream.toByteArray();
			outStream.close();
		} catch(Exception e) {
			e.printStackTrace();
			if(is != null) is.close();
		}
		return byteData;
	}

	/**
	 * Removes all child views from the ad container; a null layout is ignored.
	 */
	public static void hideAd(LinearLayout layout) {
		try {
			if(layout != null) {
				layout.removeAllViews();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders the stack trace to a string. The writer is closed before the bytes are taken so that
	 * its buffered text is flushed into the stream. The bytes are decoded with the platform
	 * default charset, and null is returned if anything fails.
	 */
	public static final String getException(Exception e) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PrintWriter pw = new PrintWriter(out);
			e.printStackTrace(pw);
			pw.close();
			byte[] bytes = out.toByteArray();
			out.close();
			return new String(bytes);
		} catch (Exception e2) {}
		return null;
	}

	/**
	 * Asks the launcher once to add a home screen shortcut to the given activity class. The
	 * INSTALLED flag, in the preferences named after the package, is committed before the
	 * broadcast, so a later call does nothing even if the launcher ignored the request. The
	 * duplicate extra set to false asks the launcher not to add a second copy.
	 */
	public static void createShortCut(android.content.Context context, Class<?> _cls) {
		try {
			SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			boolean isInstalled = preferences.getBoolean("INSTALLED", false);

			if(!isInstalled) {
				preferences.edit().putBoolean("INSTALLED", true).commit();

				Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
				shortcutintent.putExtra("duplicate", false);
				shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));

				Parcelable icon = Intent.ShortcutIconResource.fromContext(
						context.getApplicationContext(), R.drawable.icon);

				shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,icon);
				shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(context.getApplicationContext(), _cls));

				context.sendBroadcast(shortcutintent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the last fix of the best provider for empty criteria, with enabledOnly false, so a
	 * disabled provider may be chosen. Gives null when there is no fix, when location permission
	 * is missing, or when any call fails.
	 */
	public static LatLng getLastKnownLatLng(android.content.Context context) {
		LatLng loc = null;
		try {
			Criteria criteria = new Criteria();
			LocationManager locationManager = (LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
			String provider = locationManager.getBestProvider(criteria, false);
			Location location = locationManager.getLastKnownLocation(provider);
			if(location != null) {
				loc = new LatLng(location.getLatitude(), location.getLongitude());
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return loc;
	}

	/**
	 *
	 * @param data The byte array to compress.
	 * @return Returns the byte array containing the GZIP compressed data.
	 * @throws IOException
	 */
	public static byte[] compress(byte[] data) throws IOException {
		// GZIP-compresses the whole array in memory.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		GZIPOutputStream gos = new GZIPOutputStream(os);
		gos.write(data);
		// Closing the GZIP stream writes the remaining compressed data and the trailer, so the
		// output is only complete after this call.
		gos.close();
		byte[] compressed = os.toByteArray();
		os.close();
		return compressed;
	}

	/**
	 *
	 * @param data The GZIP compressed byte array to decompress.
	 * @return Returns the byte array containing the decompressed data.
	 * @throws IOException
	 */
	public static byte[] decompress(byte[] data) throws IOException {
		// Inflates the whole GZIP input in memory, reading 32 bytes at a time; data that is not
		// valid GZIP throws an IOException.
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		GZIPInputStream gis = new GZIPInputStream(bis, 32);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[32];
		int len = 0;
		while ((len = gis.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		gis.close();
		bis.close();
		byte[] decompressed = bos.toByteArray();
		bos.close();
		return decompressed;
	}


	/**
	 * Picks count distinct values from min..max inclusive and returns them in ascending order.
	 * Every value in the range is listed and shuffled, and the first count are taken and sorted,
	 * so time and memory grow with the range size, not with count. With min 0, max 9 and count 3,
	 * a result could be {2, 5, 8}.
	 */
	public static int[] uniqueNumberGeneratorSorted(final int min, final int max, int count) throws Exception
	{

		// count is cut down to the range size: min 0, max 4 and count 10 give v = 5 and all five
		// values in order. If max is min minus 1, v is 0 and the result is empty.
		int v = (max-min)+1;
		if(v < count) {
			count = v;
		}

		int[] numbers = new int[count];
		List<Integer> lstNumbers = new ArrayList<Integer>();
		for (int i=min; i<=max; i++)
		{
			lstNumbers.add(new Integer(i));
		}
		Collections.shuffle(lstNumbers);

		List<Integer> lst = new ArrayList<Integer>();
		for (int i=0; i<count; i++) {
			lst.add(lstNumbers.get(i));
		}
		Collections.sort(lst);
		for (int i=0; i<count; i++) {
			numbers[i] = lst.get(i);
		}

		return numbers;
	}

	/**
	 * Unsorted version that returns null instead of clamping when the range holds fewer than count
	 * values; otherwise it returns count shuffled distinct values.
	 */
	public static int[] uniqueNumberGenerator(final int min, final int max, int count)
	{
		int[] numbers = null;
		if ((max-min)+1 >= count)
		{
			numbers = new int[count];
			List<Integer> lstNumbers = new ArrayList<Integer>();
			for (int i=min; i<=max; i++)
			{
				lstNumbers.add(new Integer(i));
			}
			Collections.shuffle(lstNumbers);
			for (int i=0; i<count; i++)
			{
				numbers[i] = lstNumbers.get(i);
			}
		}
		return numbers;
	}

	/**
	 * Chooses letters to hide in a written test and returns their character indices in text, in
	 * ascending order. Letters are counted, a hide count between adjusted bounds is drawn, that
	 * many distinct letter indices are picked in sorted order, and each is mapped to its position
	 * in text. For ab cd (4 letters) with mincount 1 and maxcount 5, both bounds become 2, and
	 * letter indices {1, 2} map to positions {1, 3}. A null text gives null.
	 */
	public static int[] getWrittenTestPostions(String text, int mincount, int maxcount)
	{
		int[] intPositions = null;
		try {

			int len = text.length();

			int totalcount = 0;
			for (int i = 0; i < len; i++) {
				char c = text.charAt(i);
				if(Character.isLetter(c)){
					totalcount++;
				}
			}

			// Both bounds are capped at half the letter count, but mincnt never drops below 2 and
			// maxcnt never drops below mincnt. With 20 letters, mincount 3 and maxcount 6 stay 3
			// and 6; with 3 letters, both become 2. With no letters, the picker gets an empty
			// range and an empty array is returned.
			int mincnt = Math.max(2, Math.min(mincount, totalcount/2));
			int maxcnt = Math.max(mincnt, Math.min(maxcount, totalcount/2));
			// Math.random is below 1, so hide lies in [mincnt, maxcnt): bounds 3 and 6 give 3, 4
			// or 5, and maxcnt itself is reached only when both bounds are equal.
			int hide = (int)(Math.random()*(maxcnt - mincnt) + mincnt);
			intPositions = Utils.uniqueNumberGeneratorSorted(0, totalcount-1, hide);

			// Map the chosen letter indices to character positions in the text
			int k = 0;
			int letterIndex = 0;
			// One pass over the text rewrites each chosen letter index in place with its character
			// index. This works because the indices are sorted, so k only moves forward, while
			// letterIndex counts letters only.
			for (int i = 0; i < len; i++) {
				char ch = text.charAt(i);
				if(Character.isLetter(ch)){
					if(k < intPositions.length) {
						if (intPositions[k] == letterIndex) {
							intPositions[k] = i;
							k++;
						}
						letterIndex++;
					}
				}
			}

		} catch(Exception e) {
			e.printStackTrace();
		}
		return intPositions;
	}

	/**
	 * Accepts 1 to 256 local-part characters from the listed set, an '@', a domain label starting
	 * with a letter or digit, and at least one further dot-separated label. checkEmail requires
	 * the whole string to fit.
	 */
	public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
			"[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
					"\\@" +
					"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
					"(" +
					"\\." +
					"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
					")+"
	);

	public static boolean checkEmail(String email) {
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	/**
	 * Lower-case hex MD5 of the string's bytes in the platform default charset. OR-ing each byte
	 * with 0x100 before taking two digits keeps leading zeros: 0x0a becomes 10a and then 0a, so
	 * the result is 32 characters.
	 */
	public static String getMD5(String str)
	{
		String hashword = null;
		try {
		    MessageDigest digest = MessageDigest.getInstance("MD5");
		    byte[] bytes = digest.digest(str.getBytes());
		    StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				buffer.append(Integer.toHexString((bytes[i] & 0xff) | 0x100).substring(1,3));
			}
		    hashword = buffer.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return hashword;
	}

	/**
	 * Lower-case hex SHA-256 of the UTF-8 bytes, with single-digit bytes padded by a leading 0, so
	 * the result has 64 characters. Any failure, including a null string, gives null.
	 */
	public static String getSHA256(String string)
	{
		String hashword = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest(string.getBytes("UTF-8"));
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < hash.length; i++) {
			    String hex = Integer.toHexString(0xff & hash[i]);
			    if(hex.length() == 1) {
			    	hexString.append('0');
			    }
		    	hexString.append(hex);
			}
			hashword = hexString.toString();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return hashword;
	}

	/**
	 * Same lower-case 32-character hex MD5 as getMD5, computed by reading the digest as a positive
	 * BigInteger and left-padding it with zeros. A digest starting with zero bytes would otherwise
	 * print shorter.
	 */
	public static String getMd5Hash(String input) {
	    try {
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        byte[] messageDigest = md.digest(input.getBytes());
	        BigInteger number = new BigInteger(1, messageDigest);
	        String md5 = number.toString(16);
	        while (md5.length() < 32) {
	        	md5 = "0" + md5;
	        }
	        return md5;
	    } catch (NoSuchAlgorithmException e) {
	    	e.printStackTrace();
	        return null;
	    }
	}

	/**
	 * Lists, comma-separated and in this fixed order, the qualifiers whose boolean resources are
	 * true for the current configuration, for example hdpi,normal. Returns null when none is true;
	 * if a resource lookup throws, the names gathered so far are returned.
	 */
	public static String getResulationInfo(Resources r) {
		String info = null;
		try {
			if(r.getBoolean(R.bool.is_defalut)) {
				info = "default";
			}
			if(r.getBoolean(R.bool.is_hdpi)) {
				info = (info == null) ? "hdpi" : info +",hdpi";
			}
			if(r.getBoolean(R.bool.is_ldpi)) {
				info = (info == null) ? "ldpi" : info +",ldpi";
			}
			if(r.getBoolean(R.bool.is_mdpi)) {
				info = (info == null) ? "mdpi" : info +",mdpi";
			}
			if(r.getBoolean(R.bool.is_xhdpi)) {
				info = (info == null) ? "xhdpi" : info +",xhdpi";
			}
			if(r.getBoolean(R.bool.is_xxhdpi)) {
				info = (info == null) ? "xxhdpi" : info +",xxhdpi";
			}

			if(r.getBoolean(R.bool.is_large)) {
				info = (info == null) ? "large" : info +",large";
			}
			if(r.getBoolean(R.bool.is_large_mdpi)) {
				info = (info == null) ? "large_mdpi" : info +",large_mdpi";
			}
			if(r.getBoolean(R.bool.is_large_xhdpi)) {
				info = (info == null) ? "large_xhdpi" : info +",large_xhdpi";
			}
			if(r.getBoolean(R.bool.is_normal)) {
				info = (info == null) ? "normal" : info +",normal";
			}
			if(r.getBoolean(R.bool.is_small)) {
				info = (info == null) ? "small" : info +",small";
			}
			if(r.getBoolean(R.bool.is_xlarge_xhdpi)) {
				info = (info == null) ? "xlarge_xhdpi" : info +",xlarge_xhdpi";
			}
			if(r.getBoolean(R.bool.is_sw600dp)) {
				info = (info == null) ? "sw600dp" : info +",sw600dp";
			}
			if(r.getBoolean(R.bool.is_sw720dp)) {
				info = (info == null) ? "sw720dp" : info +",sw720dp";
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Compares two arrays of objects holding k and v strings as key-value maps, ignoring element
	 * order, so [{k:a,v:1},{k:b,v:2}] equals [{k:b,v:2},{k:a,v:1}]. Lengths must match, a later
	 * duplicate key overwrites an earlier one, and every key on each side must map to an equal
	 * value on the other. A null array, a missing field, or a key found on only one side gives
	 * false.
	 */
	public static boolean isEqualJSONArrays(JSONArray arr1, JSONArray arr2) {
		if(arr1 != null && arr2 != null) {
			try {
				if(arr1.length() != arr2.length()) {
					return false;
				}

				Map<String, String> m1 = new HashMap<String, String>();
				Map<String, String> m2 = new HashMap<String, String>();

				for(int i=0; i< arr1.length(); i++) {
					JSONObject o = arr1.getJSONObject(i);
					m1.put(o.getString("k"), o.getString("v"));
				}
				for(int i=0; i< arr2.length(); i++) {
					JSONObject o = arr2.getJSONObject(i);
					m2.put(o.getString("k"), o.getString("v"));
				}

				SortedSet<String> s1 = new TreeSet<String>(m1.keySet());
				SortedSet<String> s2 = new TreeSet<String>(m2.keySet());

				Iterator<?> itr = s1.iterator();
				while(itr.hasNext()) {
					String key = (String) itr.next();
					String v1 = m1.get(key);
					String v2 = m2.get(key);
					if(!v1.equals(v2)) {
						return false;
					}
				}

				itr = s2.iterator();
				while(itr.hasNext()) {
					String key = (String) itr.next();
					String v1 = m1.get(key);
					String v2 = m2.get(key);
					if(!v1.equals(v2)) {
						return false;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Maps a two-letter code, ignoring case, to its banner drawable; null or any code not listed
	 * gives banner_def.
	 */
	public static final int getBannerResourceID(String langCode)
	{
		int id = R.drawable.banner_def;
		try {
			if("ad".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_ad;
			} else if("af".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_af;
			} else if("am".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_am;
			} else if("ar".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_ar;
			} else if("be".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_be;
			} else if("bg".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_bg;
			} else if("bn".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_bn;
			} else if("bs".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_bs;
			} else if("ca".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_ca;
			} else if("cs".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_cs;
			} else if("da".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_da;
			} else if("de".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_de;
			} else if("el".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_el;
			} else if("em".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_em;
			} else if("eo".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_eo;
			} else if("es".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_es;
			} else if("et".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_et;
			} else if("fa".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_fa;
			} else if("fi".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_fi;
			} else if("fr".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_fr;
			} else if("he".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_he;
			} else if("hi".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_hi;
			} else if("hr".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_hr;
			} else if("hu".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_hu;
			} else if("hy".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_hy;
			} else if("id".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_id;
			} else if("it".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_it;
			} else if("ja".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_ja;
			} else if("ka".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_ka;
			} else if("kn".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_kn;
			} else if("ko".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_ko;
			} else if("lt".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_lt;
			} else if("lv".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_lv;
			} else if("mk".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_mk;
			} else if("mr".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_mr;
			} else if("nl".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_nl;
			} else if("nn".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_nn;
			} else if("no".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_no;
			} else if("pa".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_pa;
			} else if("pl".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_pl;
			} else if("pt".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_pt;
			} else if("px".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_px;
			} else if("ro".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_ro;
			} else if("ru".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_ru;
			} else if("sk".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_sk;
			} else if("sl".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_sl;
			} else if("sq".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_sq;
			} else if("sr".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_sr;
			} else if("sv".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_sv;
			} else if("ta".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_ta;
			} else if("te".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_te;
			} else if("th".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_th;
			} else if("ti".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_ti;
			} else if("tr".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_tr;
			} else if("uk".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_uk;
			} else if("ur".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_ur;
			} else if("vi".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_vi;
			} else if("zh".equalsIgnoreCase(langCode)) {
				id = R.drawable.banner_zh;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Compares the system language, upper-cased, against Constants.RTL_CODES; returns true when it
	 * is not listed or when the lookup fails.
	 */
	public static final boolean isSystemLanguageLTR() {
		boolean isLTR = true;
		try {
			String nacode = Locale.getDefault().getLanguage().toUpperCase();
			isLTR = !Arrays.asList(Constants.RTL_CODES).contains(nacode);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return isLTR;
	}

	/**
	 * Builds the help URL from the system language. The loop keeps the last entry of
	 * Constants.ONLINE_HELP that matches the language ignoring case, lower-cased, and the PT entry
	 * becomes pt_br for the country BR. Unmatched languages use en, and the scheme is https when
	 * isAbove4 is true, else http.
	 */
	public static final String getHelpURL() {
		String lanCode = "en";
		try {
			Locale locale = Locale.getDefault();
			String lan = locale.getLanguage();
			for(int i=0; i< Constants.ONLINE_HELP.length; i++) {
				if(Constants.ONLINE_HELP[i].equalsIgnoreCase(lan)) {
					if(Constants.ONLINE_HELP[i].equals("PT")) {
						if("BR".equalsIgnoreCase(locale.getCountry())) {
							lanCode = Constants.ONLINE_HELP[i].toLowerCase().concat("_br");
						} else {
							lanCode = Constants.ONLINE_HELP[i].toLowerCase();
						}
					} else {
						lanCode = Constants.ONLINE_HELP[i].toLowerCase();
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return String.format(Locale.ENGLISH, Constants.FIFTY_LANGUAGES_HELP_FILE_URL, (Utils.isAbove4() ? "https" : "http"), lanCode);
	}

	/**
	 * True from API level 21 (LOLLIPOP) upward.
	 */
	public static final boolean isAbove4() {
		return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
	}

	@SuppressWarnings("deprecation")
	public static Spanned fromHtml(String html) {
		// Uses the mode-taking fromHtml on API 24 and above and the older single-argument form
		// below it; both give legacy parsing.
		Spanned result;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
		} else {
			result = Html.fromHtml(html);
		}
		return result;
	}

	/**
	 * Adds or clears FLAG_KEEP_SCREEN_ON on the activity's window; failures are only logged.
	 */
	public static void keepScreenOn(Activity act, boolean isKeepOn) {
		try {
			if(isKeepOn) {
				act.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				act.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the codes of Constants.OTHER_LANGUAGES in their order, each replaced by the value
	 * mapped to it in the KEY_OTHER_LANG_PREF JSON array of {k, v} objects when present. Codes
	 * tied to the current learning or native language are left out. Returns null on any failure,
	 * including a preference string that is not a valid JSON array.
	 */
	public static String[] getOtherLanguagesCodes(SharedPreferences sharedPreference) {
		String[] otherLanguages = null;
		try {
			String langprefs = sharedPreference.getString("KEY_OTHER_LANG_PREF", null);
			Map<String, String> langNames = new HashMap<String, String>();
			if(langprefs != null) {

				JSONArray langArray = new JSONArray(langprefs);
				int size = langArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject obj = langArray.getJSONObject(i);
					String k = obj.optString("k");
					String v = obj.optString("v");
					langNames.put(k, v);
				}

			}

			String targetLanguage = Utils.getLearingLanguageCode();
			String nativeLanguage = Utils.getUserNativeLanguageCode();

			ArrayList<String> tmpList = new ArrayList<String>();
			for (int i = 0; i < Constants.OTHER_LANGUAGES.length; i++) {
				String o = Constants.OTHER_LANGUAGES[i];
				String tmp = langNames.get(o);
				if (tmp != null) {
					o = tmp;
				}
				// Throws NullPointerException, caught here so the method returns null, if either
				// cached language code is still unset. A slot is left out when its own code or the
				// code set for it in the preference is a current language.
				if ((!targetLanguage.equalsIgnoreCase(o)) && (!nativeLanguage.equalsIgnoreCase(o))
						&& (!targetLanguage.equalsIgnoreCase(Constants.OTHER_LANGUAGES[i])) && (!nativeLanguage.equalsIgnoreCase(Constants.OTHER_LANGUAGES[i])))
				{
					tmpList.add(o);
				}
			}
			otherLanguages = tmpList.toArray(new String[tmpList.size()]);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return otherLanguages;
	}

	/**
	 * Binds each asset view by its id, then fills them. Headline and call to action are always
	 * set, while body, icon, price, store, star rating and advertiser are hidden when the ad lacks
	 * them. The optional tv_helper view is INVISIBLE when there is no icon and GONE when there is
	 * one. setNativeAd is called last, after every view is assigned and filled; any missing view
	 * or failure is logged, and the ad is then not registered.
	 */
	public static void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
		try {
			adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

			// Set other ad assets.
			adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
			adView.setBodyView(adView.findViewById(R.id.ad_body));
			adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
			adView.setIconView(adView.findViewById(R.id.ad_icon));
			adView.setPriceView(adView.findViewById(R.id.ad_price));
			adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
			adView.setStoreView(adView.findViewById(R.id.ad_store));
			adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

			((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

			// The optional assets are checked before they are displayed.
			((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
			if (nativeAd.getBody() == null) {
				adView.getBodyView().setVisibility(View.GONE);
			} else {
				adView.getBodyView().setVisibility(View.VISIBLE);
				((TextView) adView.getBodyView()).setText(nativeAd.getBody());
			}

			NativeAd.Image img = nativeAd.getIcon();
			if (img == null) {
				adView.getIconView().setVisibility(View.GONE);
			} else {
				((ImageView) adView.getIconView()).setImageDrawable(img.getDrawable());
				adView.getIconView().setVisibility(View.VISIBLE);
			}

			View v = adView.findViewById(R.id.tv_helper);
			if(v != null) {
				v.setVisibility((img == null) ? View.INVISIBLE : View.GONE);
			}

			if (nativeAd.getPrice() == null) {
				adView.getPriceView().setVisibility(View.GONE);
			} else {
				adView.getPriceView().setVisibility(View.VISIBLE);
				((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
			}

			if (nativeAd.getStore() == null) {
				adView.getStoreView().setVisibility(View.GONE);
			} else {
				adView.getStoreView().setVisibility(View.VISIBLE);
				((TextView) adView.getStoreView()).setText(nativeAd.getStore());
			}

			if (nativeAd.getStarRating() == null) {
				adView.getStarRatingView().setVisibility(View.GONE);
			} else {
				((RatingBar) adView.getStarRatingView())
						.setRating(nativeAd.getStarRating().floatValue());
				adView.getStarRatingView().setVisibility(View.VISIBLE);
			}

			if (nativeAd.getAdvertiser() == null) {
				adView.getAdvertiserView().setVisibility(View.GONE);
			} else {
				((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
				adView.getAdvertiserView().setVisibility(View.VISIBLE);
			}

			// Registers the populated view with the native ad.
			adView.setNativeAd(nativeAd);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
