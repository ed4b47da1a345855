package com.obsato.ky.cs.util;

import android.util.Log;

/**
 * Thin wrappers over android.util.Log. The tag and message are passed through unchanged.
 */
public class LogUtil {
	private static final String KY_MINA = "ky_mina";
	private static final String KY_CLIENT = "ky_client";
	public static final boolean DEBUG = false;
	
	public static void d(String TAG, String message){
		Log.d(TAG, message);
	}
	
	public static void d(String TAG, String message, Throwable tr){
		Log.d(TAG, message, tr);
	}
	
	public static void e(String TAG, String message){
		Log.e(TAG, message);
	}
	
	public static void e(String TAG, String message, Throwable tr){
		Log.e(TAG, message, tr);
	}
	
	public static void i(String TAG, String message){
		Log.i(TAG, message);
	}
	
	public static void i(String TAG, String message, Throwable tr){
		Log.i(TAG, message, tr);
	}
	
	
	public static void v(String TAG, String message){
		Log.v(TAG, message);
	}
	
	public static void v(String TAG, String message, Throwable tr){
		Log.v(TAG, message, tr);
	}
	
	public static void w(String TAG, String message){
		Log.w(TAG, message);
	}
	
	public static void w(String TAG, String message, Throwable tr){
		Log.w(TAG, message, tr);
	}
	
	/**
	 * The level is one lowercase letter: d, e, i, v or w. Any other char, e.g. 'E', drops the
	 * message silently. Accepted levels are all written with Log.v under the fixed "ky_mina" tag.
	 */
	public static void mina(char level, String msg){
		switch (level) {
		case 'd':
			Log.v(KY_MINA, msg);
			break;
		case 'e':
			Log.v(KY_MINA, msg);
			break;
		case 'i':
			Log.v(KY_MINA, msg);
			break;
		case 'v':
			Log.v(KY_MINA, msg);
			break;
		case 'w':
			Log.v(KY_MINA, msg);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Same level handling as above, with the throwable attached to the entry.
	 */
	public static void mina(char level, String msg, Throwable tr){
		switch (level) {
		case 'd':
			Log.v(KY_MINA, msg, tr);
			break;
		case 'e':
			Log.v(KY_MINA, msg, tr);
			break;
		case 'i':
			Log.v(KY_MINA, msg, tr);
			break;
		case 'v':
			Log.v(KY_MINA, msg, tr);
			break;
		case 'w':
			Log.v(KY_MINA, msg, tr);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Same level rules as mina, but under the "ky_client" tag.
	 */
	public static void client(char level, String msg){
		switch (level) {
		case 'd':
			Log.v(KY_CLIENT, msg);
			break;
		case 'e':
			Log.v(KY_CLIENT, msg);
			break;
		case 'i':
			Log.v(KY_CLIENT, msg);
			break;
		case 'v':
			Log.v(KY_CLIENT, msg);
			break;
		case 'w':
			Log.v(KY_CLIENT, msg);
			break;
		default:
			break;
		}
	}
	
	public static void client(char level, String msg, Throwable tr){
		switch (level) {
		case 'd':
			Log.v(KY_CLIENT, msg, tr);
			break;
		case 'e':
			Log.v(KY_CLIENT, msg, tr);
			break;
		case 'i':
			Log.v(KY_CLIENT, msg, tr);
			break;
		case 'v':
			Log.v(KY_CLIENT, msg, tr);
			break;
		case 'w':
			Log.v(KY_CLIENT, msg, tr);
			break;
		default:
			break;
		}
	}
}
