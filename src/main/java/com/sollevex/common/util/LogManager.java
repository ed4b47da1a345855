/*
 * Static wrappers over android.util.Log. String.valueOf turns a null message into "null" before
 * logging, and printStackTrace logs the whole trace at error level under the LogManager tag.
 */
package com.sollevex.common.util;

import android.util.Log;

/**
 * The app's log front, over android.util.Log.
 */
public class LogManager {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void printStackTrace(Throwable e) {
		Log.e("LogManager", Log.getStackTraceString(e));
	}
}
