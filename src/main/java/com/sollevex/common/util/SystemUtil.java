package com.sollevex.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.sollevex.will.util.NewKeyList;

import java.util.List;

public class SystemUtil {
	
	public static boolean isInstallPkg(Context context,String pkg){
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) {  
            if (  
                    packageInfo.packageName.equals(pkg)  
                    ) {  
                return true;  
            }  
		}
		return false;
	}
	
	public static String getPhoneNum(Context context){
		PreferenceUtil mPrefs = new PreferenceUtil(context);
		String phoneNumber=mPrefs.getString("VERIFICATION_STRING_PHONENUM", "");
		if("".equals(phoneNumber)){
			phoneNumber = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			if(phoneNumber == null || "".equals(phoneNumber)){
				return "";
			}
			mPrefs.setPrefrence("VERIFICATION_STRING_PHONENUM", phoneNumber);
		}
		return phoneNumber;
	}
	
	
	public static String getAppVersionName(Context context) {
	    PackageInfo pi = null;
	    try {
	        PackageManager pm = context.getPackageManager();
	        pi = pm.getPackageInfo(context.getPackageName(), 0);
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    return pi.versionName;
	}
	
	
	
	
	public static boolean isRecordLimits(Context context){
		return new PreferenceUtil(context).getBoolean(NewKeyList.PREFERENCE_IS_VIP, false);
	}
	
	
	public static  String getPhoneVersion(Context context){
		return Build.MODEL.replace(" ", "");
	}
	
	public static String checkPhoneMode(Context context){
		PreferenceUtil mPrefs=new PreferenceUtil(context);
		DefaultPreferenceUtil defaultPrefs = new DefaultPreferenceUtil(context);
		String forceModeString="-1";
		String model=getPhoneVersion(context).toLowerCase();
		if(model.contains("MI-ONEPlus".toLowerCase())  
				||model.contains("MI2".toLowerCase()) ||model.contains("MI2S".toLowerCase()) 
				|| model.contains("ZTEU880".toLowerCase())||model.contains("ZTE-UV880".toLowerCase())){
			forceModeString="2";
			mPrefs.setPrefrence("PKEY_VOICE_RECORD_MODE", "2");
			defaultPrefs.setPrefrence("PKEY_VOICE_RECORD_MODE", "2");
		} else if(model.contains("MI1S".toLowerCase())||model.contains("2013022".toLowerCase())){
			forceModeString="1";
			mPrefs.setPrefrence("PKEY_VOICE_RECORD_MODE", "1");
			defaultPrefs.setPrefrence("PKEY_VOICE_RECORD_MODE", "1");
		}

		return forceModeString;
				
	}
	
}
