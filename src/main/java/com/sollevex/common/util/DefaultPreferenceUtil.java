/*
 * Wraps the app's default SharedPreferences with typed getters and one setPrefrence overload per
 * type. Each overload writes a single key through its own editor and commits synchronously.
 */
package com.sollevex.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DefaultPreferenceUtil {
	
	private SharedPreferences mPreference;
	
	public DefaultPreferenceUtil(Context context){
		mPreference = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public int getInt(String key, int defaultValue){
		// SharedPreferences throws ClassCastException if the key holds a value of another type;
		// defaultValue is returned only when the key is absent.
		return mPreference.getInt(key, defaultValue);
	}
	
	public float getFloat(String key, float defaultValue){
		return mPreference.getFloat(key, defaultValue);
	}
	
	public boolean getBoolean(String key, boolean defaultValue){
		return mPreference.getBoolean(key, defaultValue);
	}	
	
	public String getString(String key, String defaultValue){
		return mPreference.getString(key, defaultValue);
	}
	
	public long getLong(String key, long defaultValue){
		return mPreference.getLong(key, defaultValue);
	}
	
	/**
	 * Gives a fresh editor on each call. To write several keys together, put them all on one
	 * editor and commit once rather than calling setPrefrence repeatedly.
	 */
	public SharedPreferences.Editor getEditor() {
		return mPreference.edit();
	}
	
	public void setPrefrence(String key, int value){
		SharedPreferences.Editor edit = getEditor();
		edit.putInt(key, value);
		// commit writes on the calling thread, and its boolean result is dropped, so a failed
		// write goes unreported.
		edit.commit();
	}
	
	public void setPrefrence(String key, float value){
		SharedPreferences.Editor edit = getEditor();
		edit.putFloat(key, value);
		edit.commit();
	}
	
	public void setPrefrence(String key, boolean value){
		SharedPreferences.Editor edit = getEditor();
		edit.putBoolean(key, value);
		edit.commit();
	}
	
	public void setPrefrence(String key, String value){
		SharedPreferences.Editor edit = getEditor();
		edit.putString(key, value);
		edit.commit();
	}
	
	public void setPrefrence(String key, long value){
		SharedPreferences.Editor edit = getEditor();
		edit.putLong(key, value);
		edit.commit();
	}
}
