/*
 * Reads this app's version name and compares dotted version strings part by part as integers.
 */
package com.sollevex.will.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class CompareVersion {

    // 获取版本名
    public static String getVersionName(Context mContext) {
        PackageManager pm = mContext.getPackageManager();
        // 0 代表获取版本信息
        PackageInfo packInfo;
        try {
            packInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            return packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup fails, so callers must handle a null result.
        return null;
    }

    //判断版本大小,返回1、0、-1
    public static int compareVersion(String version1, String version2) {

        //如果一样返回0
        if (version1.equals(version2))
            return 0;

        // split takes a regex, so the dot is escaped; each part must parse as an integer, or a
        // NumberFormatException escapes.
        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");

        //数组里面的长度以最短的为标准
        int index = Math.min(version1Array.length, version2Array.length);
        //比较前index位版本值
        int diff = 0;
        for (int i = 0; i < index; i++) {
            diff = Integer.parseInt(version1Array[i]) - Integer.parseInt(version2Array[i]);
            if (diff != 0) break;
        }

        // Example: "1.10" against "1.9" gives 10 - 9 = 1, so the result is 1, whereas plain string
        // order would rank "1.10" lower.
        if (diff != 0)
            return diff > 0 ? 1 : -1;

        //如果前0-minLength位版本值都相等，则比较后面版本值，长度较高的值较大
        for (int i = index; i < version1Array.length; i++)
            if (Integer.parseInt(version1Array[i]) > 0)
                return 1;

        // Trailing zero parts count as equal: "1.2.0" against "1.2" passes both loops and returns
        // 0.
        for (int i = index; i < version2Array.length; i++)
            if (Integer.parseInt(version2Array[i]) > 0)
                return -1;

        return 0;
    }

}
