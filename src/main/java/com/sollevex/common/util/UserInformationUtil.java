package com.sollevex.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.Random;

public class UserInformationUtil {


	private static final String mIsActivitionKey = "activition";

	public static boolean isRegistered(Context context) {
		PreferenceUtil mPrefs = new PreferenceUtil(context);
		return mPrefs.getBoolean(mIsActivitionKey, false);
	}

	public static String getSpecialCode(Context mContext) {

		String strYaoGoodCode = getRegisterCode(mContext);
		char cYaoGoodCode[] = strYaoGoodCode.toCharArray();
		String strReturn = "";
		for (int i = 0; i < cYaoGoodCode.length; i++) {
			int index = new Random().nextInt(10);
			strReturn += getMappingChar(Integer.parseInt(cYaoGoodCode[i] + ""))
					+ getMappingChar(index);
		}

		return strReturn;
	}

	public static String getActiveCode(Context context) {
		
		return getRegisterCode(context);
	}

	public static String getIMEI(Context context) {
		PackageManager pkm = context.getPackageManager();
		if (pkm.checkPermission(Manifest.permission.READ_PHONE_STATE,
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			return deviceId;
		}
		return "";
	}

	public static String getRegisterCode(Context mContext) {

		String phoneId = getIMEI(mContext);

		if (phoneId == null) {
			return null;
		}

		// digit sum of the first half, then digit sum of the second half
		int firstSum = 0;

		for (int i = 0; i < phoneId.length() - phoneId.length() / 2; i++) {
			int number = 0;
			try {
				number = Integer.parseInt(phoneId.charAt(i) + "");
			} catch (Exception e) {
			}
			firstSum += number;
		}

		int secondSum = 0;

		for (int j = phoneId.length() / 2; j < phoneId.length(); j++) {
			int number = 0;
			try {
				number = Integer.parseInt(phoneId.charAt(j) + "");
			} catch (Exception e) {
			}
			secondSum += number;
		}
		return "" + firstSum + secondSum;
	}


	public static char getMappingChar(int a) {
		switch (a) {
		case 1:
			return 'a';
		case 2:
			return 'b';
		case 3:
			return 'c';
		case 4:
			return 'd';
		case 5:
			return 'e';
		case 6:
			return 'f';
		case 7:
			return 'g';
		case 8:
			return 'h';
		case 9:
			return 'i';
		}
		return '0';
	}

}
