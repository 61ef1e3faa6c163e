package com.pridarel.utils;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

/**
 * Records the microphone into a file, one recording at a time.
 */
public class AudioHelper {
	private static final String TAG = "AudioHelper";
	static MediaRecorder mRecorder = null;

	public static void startRecord(String filename) {
		stopRecord();
		MediaRecorder recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(filename);
		try {
			recorder.prepare();
			recorder.start();
			mRecorder = recorder;
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "startRecord " + filename, e);
			recorder.release();
		}
	}

	/**
	 * Ends and saves the recording; does nothing when nothing is recording.
	 */
	public static void stopRecord() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				Log.e(TAG, "stopRecord", e);
			}
			mRecorder.release();
			mRecorder = null;
		}
	}
}
