/*
 * Holds a static cache of the phone book: mapNumber maps a cut-down display name to its
 * comma-joined formatted numbers, mapName maps each formatted number back to a name, and mListName
 * lists the names. getNameList fills all three once from the contacts provider. add, delete and
 * update then patch them as contacts change. Lookups run the number through formatNumber, so
 * stored and queried numbers share one form. Before loading, getName, getNumber and getList return
 * null, getCount returns 0 and getNameByNumber returns its input.
 */
package com.sollevex.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.sollevex.common.util.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetNameList {
	/** 名字和对应的号码 */
	public static HashMap<String /*name*/, Object /*numbers*/> mapNumber = null;
	/** 处理过的号码和对应的名字 */
	public static HashMap<String /*number*/, String /*name*/> mapName = null;
	/**
	 * Names in insertion order; add appends without checking for an existing entry, so a name can
	 * appear more than once.
	 */
	private static ArrayList<String> mListName = null;

	private final static String TAG = "GetNameList";
	private static ContentResolver cr;
	/** 三位数的区号 */
	private static String[] mCode = new String[] { "010", "020", "021", "022", "023", "024", "025", "026", "027", "028", "029" };
	
	/**
	 * Returns null before the cache is loaded, for a null name, or for a name with no entry.
	 */
	public static String getNumber(String name) {
		String number = null;
		
		if (mapNumber == null) {
			return number;
		} else if (null != name) {
			number = (String) mapNumber.get(name);
		}

		return number;
	}
	
	/**
	 * The number is formatted first because mapName keys are stored formatted.
	 */
	public static String getName(String number) {
		if (mapName == null) {
			return null;
		}
		return mapName.get(formatNumber(number));
	}

	/**
	 * 获取全部的联系人列表<br>
	 * 存储在ArrayList和HashMap里
	 */
	public static void getNameList(Context context) {
		// The nested null checks let the load run only while all three collections are null. The
		// collections are created before the query, so readers see empty maps until the loop fills
		// them, and a second call does nothing.
		if (null == mapNumber) {
			if (null == mapName) {
				if (null == mListName) {
					mapNumber = new HashMap<String, Object>();
					mapName = new HashMap<String, String>();
					mListName = new ArrayList<String>();
					try {
						cr = context.getContentResolver();
						Cursor pCur = cr.query(
								ContactsContract.Contacts.CONTENT_URI, null,
								null, null,
								ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
						
						if (pCur == null) {
							return;
						}

						int i = -1;
						while (++i < pCur.getCount()) {
							Cursor pCursor = null;
							try {
								pCur.moveToPosition(i);
								String name = pCur.getString(pCur.getColumnIndex(
										ContactsContract.Data.DISPLAY_NAME));
								String contactId = pCur.getString(pCur.getColumnIndex(
										ContactsContract.Data._ID));

								// Each contact's phones are queried by its _ID. Every number is
								// filed in mapName under the full display name, while the comma
								// list keeps only formatted numbers.
								pCursor = cr
										.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
												null,
												ContactsContract.CommonDataKinds.Phone.CONTACT_ID
														+ " = " + contactId,
												null, null);
								String number = "";
								for (int j = 0; j < pCursor.getCount(); j++) {
									pCursor.moveToPosition(j);
									String numberString = pCursor
											.getString(pCursor
													.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
									addPhoneNumber(numberString, name);
									// From the second number on, a comma is added only when the
									// formatted number is non-empty.
									if (j > 0 && !formatNumber(numberString).equals("")) {
										number += ",";
									}
									number += formatNumber(numberString);
								}

								// Contacts with no usable number are left out of mapNumber and
								// mListName.
								if (!number.equals("")) {
									String name1 = name.trim();
									// Uses the same key rule as trimString in DataObserverService:
									// if a listed punctuation character is present, the key is the
									// text before the last one, or the text after it when it
									// stands first; otherwise it is the trimmed name.
									Pattern[] patte = { Pattern.compile("(.*)(\\~|\\!|\\#|\\$|\\%|\\^|\\&|\\*|\\(|\\)|\\_|\\+|\\-|\\=|\\<|\\>|\\?|\\,|\\.)(.*)") };
									Matcher ma1 = patte[0].matcher(name);
									Matcher ma2 = patte[0].matcher(name);
									if (ma1.find()) {
										if (ma1.group(1) != null && !ma1.group(1).equals("")) {
											name1 = ma1.group(1);
										} else if (ma1.group(3) != null && !ma1.group(3).equals("")) {
											name1 = ma1.group(3);
										}
									}
									if (ma2.find()) {
										if (ma2.group(1) != null && !ma2.group(1).equals("")) {
											name1 = ma2.group(1);
										} else if (ma2.group(3) != null	&& !ma2.group(3).equals("")) {
											name1 = ma2.group(3);
										}
									}
									// Contacts that reduce to the same key share one entry. The
									// stored list is first rebuilt without repeated parts, using a
									// substring test. The new list is then appended unless the
									// stored string already contains it. Example: stored
									// "111,222,111" becomes "111,222", and a new "333" makes it
									// "111,222,333".
									if (mapNumber.containsKey(name1)) {
										String olderNumberString = (String) mapNumber.get(name1);
										if (olderNumberString.contains(",")) {
											String[] ret = olderNumberString.split(",");
											olderNumberString = "";
											for (int k = 0; k < ret.length; k++) {
												if (!olderNumberString.contains(ret[k])) {
													if (k > 0) {
														olderNumberString += ","	+ ret[k];
													} else {
														olderNumberString += ret[k];
													}
												}
											}
											if (!olderNumberString.contains(number)) {
												olderNumberString += "," + number;
											}
										} else {
											if (!olderNumberString.contains(number)) {
												olderNumberString += "," + number;
											}
										}
										
										mapNumber.put(name1, olderNumberString);
									} else {
										mListName.add(name1);
										mapNumber.put(name1, number);
									}
								}
								pCursor.close();
							} catch (Exception ex) {
								LogManager.e(TAG, ex.getMessage());
								if (pCursor != null) {
									pCursor.close();
								}
							}
						}

						pCur.close();
					} catch (Exception e) {
						LogManager.e(TAG, e.getMessage());
					}
				}
			}
		}
	}

	public static int getCount() {
		if (null == mListName) {
			return 0;
		}
		return mListName.size();
	}

	public static String get(int i) {
		String name = null;
		if (null != mListName && mListName.size() >= 1 && i >= 0
				&& i < mListName.size()) {
			name = mListName.get(i);
		}
		return name;
	}

	public static ArrayList<String> getList() {
		if (null == mListName) {
			return null;
		}
		return mListName;
	}

	/**
	 * Resets mapNumber and mListName but leaves mapName; because mapNumber is then non-null,
	 * getNameList will not reload.
	 */
	public static void clearList() {
		mapNumber = new HashMap<String, Object>();
		mListName = new ArrayList<String>();
	}

	public static HashMap<String, Object> getMap() {
		return mapNumber;
	}
	
	/**
	 * The name is appended to the list even if it is already there. mapNumber gets the whole comma
	 * list run through formatNumber, and each comma part is formatted and filed in mapName. A list
	 * containing * or # formats to an empty string, so mapNumber is left untouched while the parts
	 * without those characters still reach mapName.
	 */
	public static void add(String name,String number) {
		if (null != mListName) {
			mListName.add(name);
		}
		if (mapNumber != null && !formatNumber(number).equals("")) {
			LogManager.i(TAG, "mapNumber add OK,name =" + name + " value = " + formatNumber(number));
			mapNumber.put(name, formatNumber(number));
			LogManager.i(TAG, "name's value is " + mapNumber.get(name));
		}
		if (mapName != null) {
			LogManager.i(TAG, "mapNumber add OK");
			String[] numbers = number.split(",");
			for (int i = 0; i < numbers.length; i++) {
				addPhoneNumber(formatNumber(numbers[i]), name);
			}
		}
	}

	/**
	 * Removes the first mapNumber key equal to name, every mapName entry whose value is name, and
	 * one list entry, but only when both maps exist.
	 */
	public static void delete(String name) {

		if (mapNumber != null && mapName != null) {
			// 迭代器遍历
			LogManager.i(TAG, name);
			java.util.Iterator it = mapNumber.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
				LogManager.i(TAG, entry.getKey());
				if (entry.getKey().equals(name)) {

					it.remove();
					LogManager.e(TAG, "mapNumber DELETE OK");
					break;
				}
			}

			Iterator<Map.Entry<String, String>> itn = mapName.entrySet()
					.iterator();
			while (itn.hasNext()) {
				Map.Entry<String, String> entry = itn.next();
				LogManager.i(TAG, entry.getValue());
				if (entry.getValue().equals(name)) {

					itn.remove();
					LogManager.e(TAG, "mapName DELETE OK");

				}
			}
			deleteFromList(name,null);
		}
	}
	
	/**
	 * number is a comma-joined number list. Entries under oldName are removed first, then added
	 * again under name.
	 */
	public static void update(String oldName, String name, String number) {
		// Removal mirrors delete, using the first mapNumber key equal to oldName and every mapName
		// entry whose value is oldName; nothing happens before both maps exist, and number must be
		// non-null.
		if (mapNumber != null && mapName != null) {
			// 迭代器遍历
			java.util.Iterator it = mapNumber.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
				LogManager.i(TAG, entry.getKey());
				if (entry.getKey().equals(oldName)) {

					it.remove();
					LogManager.e(TAG, "mapNumber update OK");
					break;
				}
			}

			Iterator<Map.Entry<String, String>> itn = mapName.entrySet()
					.iterator();
			while (itn.hasNext()) {
				Map.Entry<String, String> entry = itn.next();
				LogManager.i(TAG, entry.getValue());
				if (entry.getValue().equals(oldName)) {

					itn.remove();
					LogManager.e(TAG, "mapName update OK");

				}
			}
			String[] numbers = number.split(",");
			for (int i = 0; i < numbers.length; i++) {
				addPhoneNumber(formatNumber(numbers[i]), name);
			}
			// The whole list is stored only when it formats to a non-empty string, so a list with
			// * or # leaves name without a mapNumber entry.
			if (!formatNumber(number).equals("")) {
				mapNumber.put(name, formatNumber(number));
			}
			deleteFromList(oldName,name);
		}
	}
	
	/**
	 * When the names are equal the list is left alone. Otherwise the first occurrence of oldName
	 * is removed if present, and name, when non-null, is appended at the end. Example: [A, B] with
	 * oldName A and name C becomes [B, C]. oldName must be non-null.
	 */
	public static void deleteFromList(String oldName,String name) {
		if(oldName.equals(name)){
			return;
		}
		boolean found = false;
		for(int i = 0;i<mListName.size();i++){
			String listedName = mListName.get(i);
			if(listedName.equals(oldName)){
				found = true;
				break;
			}
		}
		if(found){
			mListName.remove(oldName);
		}
		if(name != null){
			mListName.add(name);
		}
	}
	
	/**
	 * A number counts as strange when it formats to exactly 11 characters and no name is stored
	 * for it, which includes the case where mapName is not yet loaded. Example: "+86 13800000000"
	 * loses its space and its +86, leaving 11 digits.
	 */
	public static boolean isStrange(String number) {
		if (formatNumber(number).length() != 11) {
			return false;
		} else {
			if (mapName == null || mapName.get(formatNumber(number)) == null) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Returns the number unchanged when no name is stored for it or the map is not loaded.
	 */
	public static String getNameByNumber(String number) {
		
		String name = number;
		
		if (mapName == null) {
			return name;
		}
		
		if(mapName.get(formatNumber(number))!=null) {
			name = mapName.get(formatNumber(number));
		}
		
		return name;
	}

	/**
	 * A later name filed for the same formatted number replaces the earlier one; empty results are
	 * not stored.
	 */
	private static void addPhoneNumber(String number, String name) {
		String formatNum = formatNumber(number);
		if (!formatNum.equals("")) {
			mapName.put(formatNum, name);
		}
	}

	/**
	 * 将号码里的中划线等特殊分隔去掉
	 */
	public static String formatNumber(String inputNumber) {
		// remove all - and blank space
		if (inputNumber == null || inputNumber.equals("")){
			return "";
		}
		
		if (inputNumber.contains("*") || inputNumber.contains("#")){
			return "";
		}

		String number = inputNumber.trim();
		number = number.replaceAll(" ", "");
		number = number.replaceAll("-", "");

		// A leading 0 is treated as a prefix. One of the three-digit codes in mCode is cut off, so
		// "010-12345678" becomes "12345678". Otherwise four characters are cut when exactly seven
		// remain ("05711234567" gives "1234567"), and only the 0 when not ("057112345678" gives
		// "57112345678"). Numbers of four or fewer characters are kept, and this path returns
		// before the +86 check.
		if (number.startsWith("0")) {
			for (String code : mCode) {
				if (number.startsWith(code)) {
					number = number.length() <= 3 ? number : number.substring(3);
					return number;
				}
			}
			if (number.length() <= 4)
				return number;
			if (number.substring(4).length() == 7) {
				number = number.substring(4);
			} else {
				number = number.substring(1);
			}
			return number;
		} else if (number.startsWith("+86")) {
			number = number.substring(3);
		}

		if (number.startsWith("12593") || number.startsWith("17951")) {
			number = number.substring(5);
		}

		return number;
	}
	
	/**
	 * //通过姓名获取联系人号码
	 */
	public static String getNumber(String name,Context context){
		// Asks the provider directly for the first phone row whose display name equals name
		// exactly and returns its formatted number, or null when none matches.
		String number = null;
        //字段
        String[] projection = new String[] {
                Phone.DISPLAY_NAME,
                Phone.NUMBER
        };
        
        ContentResolver cr = context.getContentResolver();
        Cursor phone = cr.query(
                Phone.CONTENT_URI,
                projection,
                Phone.DISPLAY_NAME + " = ?", //选择条件
                new String[] { name },
                null
        );
        if (phone != null && phone.moveToNext()) {
        	number = formatNumber(phone.getString(
        			phone.getColumnIndex(Phone.NUMBER)));
        }	
        
		return number;
	}
	
	/**
	 * Matches the stored number string exactly, without formatNumber, and returns an empty string
	 * when no row matches.
	 */
	public static String getContactNameFromPhoneBook(Context context, String phoneNum) {
	    String contactName = "";
	    ContentResolver cr = context.getContentResolver();
	    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
	             null, 
	             ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", 
	             new String[]{phoneNum}, 
	             null);
	
	    if (pCur.moveToFirst()) {
	        contactName = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
	        pCur.close();
	    }
	    
	    return contactName;
	}
}
