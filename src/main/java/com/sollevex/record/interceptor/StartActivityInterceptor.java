/*
 * After a recording, opens RecordEditActivity with the file name, the recording length and a fixed
 * title and type, then returns true. Before a recording it only notes the environment and returns
 * the base class's false, so it never blocks the start.
 */
package com.sollevex.record.interceptor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sollevex.activitys.RecordEditActivity;
import com.sollevex.common.util.LogManager;
import com.sollevex.main.R;

/**
 * 跳转到RecordEditActivity的拦截器
 */
public class StartActivityInterceptor extends AbstractInterceptor {

	private static final String TAG = "RecordInDBInterceptor";

	/** 构造时传入的Context */
	private Context mContext;
	
	/** 录音类型 */
	private int recordEnviroment;

	/**
	 * 构造方法
	 * @param context Context
	 */
	public StartActivityInterceptor(Context context) {
		super(context);
		mContext = context;
	}
	
	@Override
	public boolean interceptBeforeRecord(int recordEnviroment, String phoneNum) {
		this.recordEnviroment = recordEnviroment;
		return super.interceptBeforeRecord(recordEnviroment, phoneNum);
	}
	
	/**
	 * 录音之后,跳转到编辑页面
	 */
	@Override
	public boolean interceptAfterRecord(String fileName, int recordLength) {
		LogManager.i(TAG, "interceptAfterRecord");
		Intent intent = new Intent(context, RecordEditActivity.class);
		Bundle bundle = new Bundle();
		// The editing screen reads the values under these keys: "type", "title", "fileName" and
		// "remindTime".
		bundle.putString("type", "0");
		
		bundle.putString("title",
				mContext.getString(R.string.main_voice_record));
		bundle.putString("fileName", fileName);
		// recordLength arrives in whole seconds, since RecorderHandler passes mTime / 1000.
		bundle.putInt("remindTime", recordLength);
		intent.putExtras(bundle);
		context.startActivity(intent);
		return true;

	}
}
