package com.obsato.ky.cs.util;

import android.content.Context;

/**
 * Resolves resources by name and type instead of through generated R fields.
 */
public class ResourceUtil {
	private static final String ATTR = "attr";
	private static final String COLOR = "color";
	private static final String DRAWABLE = "drawable";
	private static final String ID = "id";
	private static final String LAYOUT = "layout";
	private static final String STRING = "string";
	
	/**
	 * Searches the application's own package. Returns 0 when the name is not found, and later
	 * Resources calls reject 0 with NotFoundException.
	 */
	public static int getResourceId(Context context, String name, String type){
		return context.getResources().getIdentifier(name, type, context.getApplicationContext().getPackageName());
	}
	
	public static int getLayout(Context context, String name){
		return getResourceId(context, name, LAYOUT);
	}
	
	public static int getId(Context context, String name){
		return getResourceId(context, name, ID);
	}
	
	public static int getAttr(Context context, String name){
		return getResourceId(context, name, ATTR);
	}
	
	public static int getColor(Context context, String name){
		return getResourceId(context, name, COLOR);
	}
	
	public static int getDrawable(Context context, String name){
		return getResourceId(context, name, DRAWABLE);
	}
	
	public static int getString(Context context, String name){
		return getResourceId(context, name, STRING);
	}
}
