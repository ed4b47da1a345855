package com.sollevex.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	private static final String PREFRENCE_NAME = "360";
	private SharedPreferences mPrefefrence;

	public PreferenceUtil(Context context){
		mPrefefrence = context.getSharedPreferences(PREFRENCE_NAME, Context.MODE_PRIVATE);
	}
	
	public int getInt(String key,int defalut){
		return mPrefefrence.getInt(key, defalut);
	}
	
	public float getFloat(String key,float defalut){
		return mPrefefrence.getFloat(key, defalut);
	}
	
	public boolean getBoolean(String key,boolean defalut){
		return mPrefefrence.getBoolean(key, defalut);
	}
	
	public String getString(String key,String defalut){
		return mPrefefrence.getString(key, defalut);
	}
	
	public long getLong(String key,long defalut){
		return mPrefefrence.getLong(key, defalut);
	}
	
	public SharedPreferences.Editor getEditor(){
		return mPrefefrence.edit();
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
