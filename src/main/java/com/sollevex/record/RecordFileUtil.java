/*
 * Builds the path for a new recording and creates its date folder. For example, an outgoing MPEG_4
 * call to "12 34" gives <external storage>/Voice360/out/yyyyMMdd/1234.mp4, with today's date as
 * the folder. Incoming and auto-answer calls use "in/" and other environments no subfolder; AMR_NB
 * ends in .amr and other formats in .3gp.
 */
package com.sollevex.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordFileUtil {
	public static String generateRecordFile(Context context,
			int recordEnviroment, String phoneNumber, int audioFormat) {
		StringBuilder stringBuilder = new StringBuilder(Environment
				.getExternalStorageDirectory().getAbsolutePath());
		stringBuilder.append(RecordProperties.BASE_DIRECOTRY);
		String suffix = null;
		if (audioFormat == MediaRecorder.OutputFormat.MPEG_4) {
			suffix = ".mp4";
		} else if (audioFormat == MediaRecorder.OutputFormat.AMR_NB) {
			suffix = ".amr";
		} else {
			suffix = ".3gp";
		}
		if (recordEnviroment == RecordProperties.ENVIROMENT_OUT_GOING_CALL) {
			stringBuilder.append("out/");
		} else if (recordEnviroment == RecordProperties.ENVIROMENT_IN_COMING_CALL
				|| recordEnviroment == RecordProperties.ENVIROMENT_IN_CALL_AUTO_ANSWER) {
			stringBuilder.append("in/");
		}
		stringBuilder.append(new SimpleDateFormat("yyyyMMdd").format(new Date()));
		stringBuilder.append('/');
		File file = new File(stringBuilder.toString());
		if (!file.exists()) {
			file.mkdirs();
		}
		stringBuilder.append(phoneNumber).append(suffix);
		// Removing spaces lets numbers written with gaps form a single file name.
		String fileName = stringBuilder.toString().replaceAll(" ", "");
		return fileName;
	}
}
