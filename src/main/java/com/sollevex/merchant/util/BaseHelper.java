/*
 * Static Android helpers that build progress dialogs, launch activities with a fade transition,
 * read a stream into a string, reshape a compact timestamp, pad amounts, and run chmod. The
 * methods share no state and can be called in any order.
 */
package com.sollevex.merchant.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class BaseHelper {
	
	/**
	 * Runtime.exec splits the command on whitespace, so permission and path must not contain
	 * spaces. The process is not waited on, so the method returns before the mode changes and
	 * never sees its exit status; an IOException is only printed.
	 */
	public static void chmod(String permission, String path) {
		try {
			String command = "chmod " + permission + " " + path; 
			Runtime runtime = Runtime.getRuntime(); 
			runtime.exec(command); 
		} catch (IOException e){
			e.printStackTrace();
		}
		  
	}
	
	
	/**
	 * Builds an indeterminate dialog that cannot be cancelled and has a fixed message, but does
	 * not show it; the caller must call show().
	 */
	public static ProgressDialog getProgressDialog(Context context) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("");
		progressDialog.setMessage("\u59dd\uff45\u6e6a\u9359\u6226?\u7487\u950b\u7730...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		return progressDialog;
	}
	
	/**
	 * Same as getProgressDialog with the caller's message, and it is also returned unshown.
	 */
	public static ProgressDialog createProgressDialog(Context context,String cont) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("");
		progressDialog.setMessage(cont);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		return progressDialog;
	}

	/**
	 * Lines are appended without separators, so "a\nb" comes back as "ab", decoded with the
	 * platform default charset. An IOException mid-read is printed and the text read so far is
	 * returned; the stream is closed in every case.
	 */
	public static String convertStreamToString(InputStream in) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder sBuilder = new StringBuilder();
		String tmps = "";
		try {
			while ((tmps = reader.readLine()) != null) {
				sBuilder.append(tmps);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sBuilder.toString();
	}
	
	/**
	 * Unlike the two builders above, this one shows the dialog before returning it.
	 */
	public static ProgressDialog showProgress(Context context, CharSequence title,
			CharSequence message, boolean isCancelable,
			boolean isCanceledOnTouchOutside) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(isCancelable);
		progressDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
		progressDialog.show();
		return progressDialog;
	};
	
	public static void startActivity(Activity currentActivity,
			Class<?> targeActivity, String flag, Serializable obj,
			boolean isCurrentDestroy) {
		Intent intent = new Intent(currentActivity, targeActivity);
		// REORDER_TO_FRONT brings an existing instance of the target to the front instead of
		// creating another one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// The extra is added only for a non-null obj, so flag is ignored when obj is null.
		if (obj != null) {
			intent.putExtra(flag, obj);
		}
		currentActivity.startActivity(intent);
		// Must come right after startActivity to apply to this transition.
		currentActivity.overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		// Finishing after the start removes the current screen from the back stack.
		if (isCurrentDestroy) {
			currentActivity.finish();
		}
	}
	
	/**
	 * Expects at least 14 digits in the order yyyyMMddHHmmss, e.g. "12345678901234" gives
	 * "1234-56-78 90:12:34"; a shorter string throws StringIndexOutOfBoundsException.
	 */
	public static String formatTimeStr(String time) {
		StringBuilder formatTime = new StringBuilder();
		formatTime.append(time.substring(0, 4));
		formatTime.append("-").append(time.substring(4, 6));
		formatTime.append("-").append(time.substring(6, 8));
		formatTime.append(" ").append(time.substring(8, 10));
		formatTime.append(":").append(time.substring(10, 12));
		formatTime.append(":").append(time.substring(12, 14));
		return formatTime.toString();
	}
	/**
	 * Parses to a double and pads to nine integer digits and two decimals, e.g. "12.5" gives
	 * "000000012.50". Null or empty input returns null, and non-numeric input throws
	 * NumberFormatException.
	 */
	public static String fomatAmount(String amount) {
		if (!TextUtils.isEmpty(amount)) {
			double p = Double.parseDouble(amount);
			DecimalFormat df = new DecimalFormat();
			String style = "000000000.00";
			// US symbols keep the decimal separator as '.' whatever the device locale.
			df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
			df.applyPattern(style);
			return df.format(p);
		} else {
			return null;
		}

	}
	
}
