package com.android.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone to one file. The data is AAC in an MPEG-4 container whatever the file is
 * called; MediaPlayer reads it by its content.
 */
public class AudioRecorder {

	private final String path;
	private MediaRecorder recorder;

	public AudioRecorder(String path) {
		this.path = path;
	}

	public void start() throws IOException {
		File parent = new File(path).getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		// MediaRecorder needs its setters in this order: source, then output format, then encoder
		// and file, then prepare, then start.
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setOutputFile(path);
		recorder.prepare();
		recorder.start();
	}

	/**
	 * Ends the take and frees the recorder; does nothing when not recording.
	 */
	public void stop() {
		if (recorder != null) {
			try {
				recorder.stop();
			} finally {
				// The release runs even when stop throws, which it can when a take holds no data.
				// The field is cleared so a second stop does nothing.
				recorder.release();
				recorder = null;
			}
		}
	}
}
