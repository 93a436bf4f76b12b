package com.miletor.sq;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.utils.Utils;

/**
 * The app's own volume: a box that turns it on ("KEY_IS_VOLUME_PRE_ON") and a bar for its level in
 * percent ("volumePreference", 0..100), both in the default preferences. Utils' preference listener
 * sets the music stream from the level while the box is on.
 */
public class VolumePreferencesActivity2 extends Activity {

	private static final String KEY_IS_VOLUME_PRE_ON = "KEY_IS_VOLUME_PRE_ON";
	private static final String KEY_VOLUME_PREFERENCE = "volumePreference";

	private SharedPreferences preferences;
	private CheckBox volumeOnBox;
	private SeekBar volumeBar;
	private TextView levelView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.volume_preferences);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		volumeOnBox = (CheckBox) findViewById(R.id.cb_volume_on);
		volumeBar = (SeekBar) findViewById(R.id.sb_volume);
		levelView = (TextView) findViewById(R.id.tv_volume_level);

		boolean isOn = preferences.getBoolean(KEY_IS_VOLUME_PRE_ON, false);
		// A level never stored counts as full, 100.
		int level = preferences.getInt(KEY_VOLUME_PREFERENCE, 100);
		volumeOnBox.setChecked(isOn);
		// With a maximum of 100, the progress is the percent itself.
		volumeBar.setMax(100);
		// The initial values are set before the listeners are attached, so opening the screen
		// writes nothing.
		volumeBar.setProgress(level);
		volumeBar.setEnabled(isOn);
		showLevel(level);

		volumeOnBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				preferences.edit().putBoolean(KEY_IS_VOLUME_PRE_ON, isChecked).commit();
				volumeBar.setEnabled(isChecked);
				// The listener in Utils only hears level changes, so turning the box on applies
				// the stored level here.
				if (isChecked) {
					// Percent of the stream maximum, rounded down: 60 with a maximum of 15 gives
					// 60 * 15 / 100 = 9.
					Utils.setStreamVolume(AudioManager.STREAM_MUSIC, volumeBar.getProgress() * Utils.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100);
				}
			}
		});
		volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every step is stored, including moves during a drag and changes not made by the
				// user; each write reaches the listener in Utils.
				preferences.edit().putInt(KEY_VOLUME_PREFERENCE, progress).commit();
				showLevel(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	private void showLevel(int level) {
		levelView.setText(getString(R.string.volume_pref_level, level));
	}
}
