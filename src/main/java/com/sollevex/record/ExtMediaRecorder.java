/*
 * Wraps one static MediaRecorder so that at most one recording runs at a time, guarded by
 * mIsRecording. prepareAndStartRecording builds a path through RecordFileUtil, creates the file
 * and starts recording into it. stopRecording stops and releases the recorder and clears the flag.
 */
package com.sollevex.record;

import android.content.Context;
import android.media.MediaRecorder;

import com.sollevex.common.util.LogManager;
import com.sollevex.common.util.PushNotification;
import com.sollevex.main.R;

import java.io.File;
import java.io.IOException;

/**
 * 录音方法封装
 */

public class ExtMediaRecorder {
	private static final String TAG = "ExtMediaRecorder";
	private static MediaRecorder mMediaRecorder;
	private static boolean mIsRecording;

	/**
	 * 录音
	 */
	private static void recording(File file, int recordSouce, int audioFormat)
			throws Exception {
		LogManager.i(TAG, "recording--audioFormat is " + audioFormat
				+ " recordSouce is " + recordSouce);
		mMediaRecorder = new MediaRecorder();
		// MediaRecorder needs the source, then the output format, then the encoder. The AMR_NB
		// container gets the AMR_NB encoder, and every other format gets the platform default.
		mMediaRecorder.setAudioSource(recordSouce);
		int audioEncoder = MediaRecorder.AudioEncoder.DEFAULT;
		if (audioFormat == MediaRecorder.OutputFormat.AMR_NB) {
			audioEncoder = MediaRecorder.AudioEncoder.AMR_NB;
		}
		mMediaRecorder.setOutputFormat(audioFormat);// 容器格式
		mMediaRecorder.setAudioEncoder(audioEncoder);// 音频格式
		mMediaRecorder.setOutputFile(file.getAbsolutePath());
		try {
			mMediaRecorder.prepare();
		} catch (Exception e) {
			// If stop() fails on the unstarted recorder, release is still tried, and the caller
			// then gets that cleanup exception rather than the prepare one.
			try {
				mMediaRecorder.stop();
				mMediaRecorder.release();
			} catch (Exception e1) {
				try {
					mMediaRecorder.release();
				} catch (Exception e2) {
					throw e2;
				}
				throw e1;
			}
			throw e;
		}
		mMediaRecorder.start();
	}

	/**
	 * 开始录音
	 * 
	 * @param recordEnviroment
	 *            录音环境（外呼、来电...)
	 * @param audioFormat
	 *            文件格式
	 */
	public static String prepareAndStartRecording(Context context,
			int recordEnviroment, String phoneNumber, int recordSouce,
			int audioFormat) throws Exception {
		String fileName = null;
		// A second call while recording returns null without touching the current recorder. Null
		// is also returned when the file cannot be created.
		if (!mIsRecording) {
			LogManager.i(TAG, "startRecording");
			fileName = RecordFileUtil.generateRecordFile(context,
					recordEnviroment, phoneNumber, audioFormat);
			File file = new File(fileName);
			try {
				file.createNewFile();
                //普通环境下使用麦克风录音
				if (recordEnviroment == RecordProperties.ENVIROMENT_NORMAL) {
					recordSouce = MediaRecorder.AudioSource.MIC;
				}
			} catch (IOException e) {
				LogManager.e(TAG, "CreateFileFailed=" + e.getMessage()
						+ "fileName = " + fileName);
				return null;
			}
			try {
				recording(file, recordSouce, audioFormat);
				// Set only after start() succeeds, so a failed attempt leaves recording off and
				// its empty file deleted.
				mIsRecording = true;
			} catch (Exception e) {
				PushNotification.pushNotificationBar(context, context
						.getString(R.string.start_up_recorder_fail), context
						.getString(R.string.app_name),
						0,
						PushNotification.NOTIFICATION_WARNING, 0x10, true);
				LogManager.e(TAG, e.getMessage());
				file.delete();
				throw e;
			}
		}

		return fileName;
	}

	/**
	 * 停止录音
	 */
	public static void stopRecording() {
		if (!mIsRecording) {
			return;
		}
		LogManager.i(TAG, "stopRecording");
		// If stop() throws, release is still attempted, but the field keeps the old recorder. The
		// flag is cleared either way.
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
				mMediaRecorder.release();
				mMediaRecorder = null;
			} catch (Exception e) {
				LogManager.printStackTrace(e);
				try {
					mMediaRecorder.release();
				} catch (Exception e2) {
					LogManager.printStackTrace(e2);
				}
			}
		}
		mIsRecording = false;
	}

}
