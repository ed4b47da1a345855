/*
 * Base class for dialog preferences: it keeps the summary given in XML as a default that
 * subclasses can read or replace, and offers helpers to show an OK/Cancel dialog around a custom
 * view and to parse integers without throwing.
 */
package com.sollevex.set;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import com.sollevex.main.R;

/**
 * 
 * 复杂DIALOG设置选项基类
 * 
 */
public class OriginalDialogPreference extends DialogPreference {
	private String mSummary="";
	public OriginalDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The cast requires the summary to be a String; with no summary the default stays empty.
		String str=(String) getSummary();
		if(str!=null){
			setDefaultSummary(str);
		}
	}
	/**
	 * 设置默认描述
	 * @param str
	 */
	public void setDefaultSummary(String str){
		mSummary=str;
	}
	/**
	 * 获取默认描述
	 * @return
	 */
	public String getDefaultSummary(){		
		return  mSummary;
	}
	/**
	 * 显示自定义弹出对话框
	 * @param context
	 * @param title
	 * @param msg
	 * @param view
	 * @param listener
	 */
	protected void showCustumDialog(Context context, String title,String msg, View view,DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		// A null message leaves the dialog with only the title and the view; Cancel just closes
		// it.
		if (msg != null) {
			builder.setMessage(msg);
		}
		builder.setView(view);
		builder.setPositiveButton(context.getString(R.string.app_ok), listener);
		builder.setNegativeButton(context.getString(R.string.app_cancel), null);
		builder.create();
		builder.show();
	}

	/**
	 * 将字符转成整形数据
	 * 
	 * @param str
	 * @return
	 */
	protected int toInt(String str) {
		// Any unparsable input, such as null or "12a", yields 0, the same as "0"; isInt tells the
		// two apart.
		int result = 0;
		try {
			result = Integer.parseInt(str);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 判断字符串否为数字
	 * 
	 * @param str
	 * @return
	 */
	protected boolean isInt(String str) {
		boolean result = false;
		try {
			Integer.parseInt(str);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}
	
}
