/*
 * Keeps a filter list of phone numbers for voice talk in one preference string of comma-separated
 * numbers, not in a database. The constructor loads that string, splits it into mPhoneNumbers and
 * builds ContactsFiltration objects, looking up names through GetNameList. add and delete change
 * the in-memory lists and then write the string back, so the string and both lists must stay in
 * step.
 */
package com.sollevex.common.dao.imp;

import android.content.Context;

import com.sollevex.common.dao.interf.IContactsFiltrationDao;
import com.sollevex.common.domain.ContactsFiltration;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.contacts.GetNameList;

import java.util.ArrayList;
import java.util.Iterator;

public class ContactsFiltrationDao implements IContactsFiltrationDao {
	private String mPhoneNumber;
	/**
	 * selectAll returns this list itself, so a caller that sets the choose flag on its items is
	 * marking them for delete.
	 */
	private ArrayList<ContactsFiltration> mContactsFiltration;
	private PreferenceUtil mPreferenceUtil;
	private ArrayList<String> mPhoneNumbers;

	public ContactsFiltrationDao(Context context) {
		mPreferenceUtil = new PreferenceUtil(context);
		mPhoneNumber = mPreferenceUtil.getString("PKEY_STRING_VOICE_TALK_FILTRATION_NUMBER_LIST", "");
		mPhoneNumbers = formatPhoneNumbers(mPhoneNumber);
		mContactsFiltration = mappingCursorToList(mPhoneNumbers);
	}

	/* 将电话号码字符串处理成列表 */
	private ArrayList<String> formatPhoneNumbers(String phoneNumbers) {
		if (phoneNumbers == null) {
			return null;
		}
		// String.split drops trailing empty pieces, so "a,b," yields ["a","b"].
		String[] numbers = phoneNumbers.split(",");
		ArrayList<String> list = new ArrayList<String>();
		for (String number : numbers) {
			list.add(number);
		}
		return list;
	}

	private String formatPhoneNumbersToString(ArrayList<String> phoneNumbers) {
		if (phoneNumbers == null) {
			return null;
		}
		String str = new String();
		for (String number : phoneNumbers) {
			str = str + number + ",";
		}
		return str;
	}

	/* 将已过滤的列表转换为对象 */
	public ArrayList<ContactsFiltration> mappingCursorToList(ArrayList<String> list) {
		if (list == null) {
			return null;
		}
		ArrayList<ContactsFiltration> arrayList = new ArrayList<ContactsFiltration>();
		int i = 0;
		for (String phoneNumber : list) {
			// Empty entries are skipped, and ids count only the numbers that are kept, so they run
			// 0, 1, 2 and so on in list order.
			if (phoneNumber.equals("")) {
				continue;
			}
			ContactsFiltration cf = new ContactsFiltration();
			cf.setId(i);
			cf.setName(GetNameList.getNameByNumber(phoneNumber));
			cf.setPhoneNumber(phoneNumber);
			cf.setChoose(false);
			arrayList.add(cf);
			i++;
		}
		return arrayList;
	}

	@Override
	public void add(ContactsFiltration filtration) {
		this.mContactsFiltration.add(filtration);
		mPhoneNumbers.add(filtration.getPhoneNumber());
		// Appends the number with a trailing comma, the same format that
		// formatPhoneNumbersToString writes.
		mPhoneNumber = mPhoneNumber + filtration.getPhoneNumber() + ",";
		mPreferenceUtil.setPrefrence("PKEY_STRING_VOICE_TALK_FILTRATION_NUMBER_LIST", mPhoneNumber);
	}

	/**
	 * Removes every entry whose choose flag is set, together with each equal string in
	 * mPhoneNumbers, so all duplicates of that number go. The preference string is then rebuilt;
	 * for example ["a","b"] becomes "a,b,".
	 */
	@Override
	public void delete() {
		for (Iterator<ContactsFiltration> iterator = mContactsFiltration.iterator(); iterator.hasNext();) {
			ContactsFiltration next = iterator.next();
			if (next.isChoose()) {
				iterator.remove();
				for (Iterator<String> it = mPhoneNumbers.iterator(); it.hasNext();) {
					String s = it.next();
					if (s.equals(next.getPhoneNumber())) {
						it.remove();
					}
				}
			}
		}
		mPhoneNumber = formatPhoneNumbersToString(mPhoneNumbers);
		mPreferenceUtil.setPrefrence("PKEY_STRING_VOICE_TALK_FILTRATION_NUMBER_LIST", mPhoneNumber);
	}

	@Override
	public ArrayList<ContactsFiltration> selectAll() {
		return mContactsFiltration;
	}

	@Override
	public void update(ContactsFiltration filtration) {
		
	}

	/**
	 * Uses an exact string match and returns the first entry with that number, or null if none has
	 * it.
	 */
	@Override
	public ContactsFiltration selectByNumber(String phoneNumber) {
		for (ContactsFiltration filteration : mContactsFiltration) {
			if (filteration.getPhoneNumber().equals(phoneNumber)) {
				return filteration;
			}
		}
		return null;
	}

}
