package com.sollevex.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	private static final String PREFRENCE_NAME = "360";
	private SharedPreferences mPreference;

	public PreferenceUtil(Context context){
		mPreference = context.getSharedPreferences(PREFRENCE_NAME, Context.MODE_PRIVATE);
	}
	
	public int getInt(String key,int defaultValue){
		return mPreference.getInt(key, defaultValue);
	}
	
	public float getFloat(String key,float defaultValue){
		return mPreference.getFloat(key, defaultValue);
	}
	
	public boolean getBoolean(String key,boolean defaultValue){
		return mPreference.getBoolean(key, defaultValue);
	}
	
	public String getString(String key,String defaultValue){
		return mPreference.getString(key, defaultValue);
	}
	
	public long getLong(String key,long defaultValue){
		return mPreference.getLong(key, defaultValue);
	}
	
	public SharedPreferences.Editor getEditor(){
		return mPreference.edit();
	}
	
	public void setPrefrence(String key,int value){
		SharedPreferences.Editor editor = getEditor();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public void setPrefrence(String key,float value){
		SharedPreferences.Editor editor = getEditor();
		editor.putFloat(key, value);
		editor.commit();
	}
	
	public void setPrefrence(String key,boolean value){
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public void setPrefrence(String key,String value){
		SharedPreferences.Editor editor = getEditor();
		editor.putString(key, value);
		editor.commit();
	}
	
	public void setPrefrence(String key,long value){
		SharedPreferences.Editor editor = getEditor();
		editor.putLong(key, value);
		editor.commit();
	}
}
