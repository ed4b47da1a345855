/*
 * Takes one snapshot of up to 100 running tasks at construction and answers questions about the
 * first task in it. Each question compares that task's top and base activities with this app's
 * package or the Voice360 class name. The snapshot is never refreshed, so a new instance is needed
 * to see later state. All four queries return true when the list is null or empty.
 */
package com.sollevex.common.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 判断activity是否运行
 */
public class ActivityIsRunning {

	private List<ActivityManager.RunningTaskInfo> mList;
	private ActivityManager mActivityManager;

	public ActivityIsRunning(Context ctx) {
		mActivityManager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);

		mList = mActivityManager.getRunningTasks(100);
	}

	/**
	 * 返回程序是否运行判断boolean
	 * 
	 * @return
	 */
	public boolean activityIsRun() {
		boolean _isRun = true;
		if (mList == null || mList.size() <= 0) {
			_isRun = true;
		} else {
			String PackageClassName = "com.sollevex.main";
			// Both the top and the base activity must belong to the package. If either is from
			// another package, the result is false.
			if (!mList.get(0).topActivity.getPackageName().equals(
					PackageClassName)
					|| !mList.get(0).baseActivity.getPackageName().equals(
							PackageClassName)) {
				_isRun = false;
			}
		}
		return _isRun;
	}

	/**
	 * 返回Voice360判断boolean
	 * 
	 * @return
	 */
	public boolean voice360IsRun() {
		boolean _isRun = true;
		if (mList == null || mList.size() <= 0) {
			_isRun = true;
		} else {
			String PackageClassName = "com.sollevex.main.Voice360";
			// True if either the top or the base activity is Voice360.
			if (!mList.get(0).topActivity.getClassName().equals(
					PackageClassName)
					&& !mList.get(0).baseActivity.getClassName().equals(
							PackageClassName)) {
				_isRun = false;
			}
		}
		return _isRun;
	}
	
	/**
	 * 返回Voice360是否只在基底运行
	 * 
	 * @return
	 */
	public boolean voice360IsBaseRun() {
		boolean _isBaseRun = false;
		if (mList == null || mList.size() <= 0) {
			_isBaseRun = true;
		} else {
			String PackageClassName = "com.sollevex.main.Voice360";
			// True only when Voice360 is the base and some other activity is on top.
			if (!mList.get(0).topActivity.getClassName().equals(
					PackageClassName)
					&& mList.get(0).baseActivity.getClassName().equals(
							PackageClassName)) {
				_isBaseRun = true;
			}
		}
		return _isBaseRun;
	}
	
	/**
	 * 返回界面是否在基底
	 * @return
	 */
	public boolean topIsBaseActivity(){
		boolean result = true;
		if (mList == null || mList.size() <= 0) {
			result = true;
		} else {
			// Compares class names only, so true means the task shows the activity it started
			// from.
			if(mList.get(0).topActivity.getClassName().equals(
					mList.get(0).baseActivity.getClassName())){
				result = true;
			}else{
				result = false;
			}
		}
		return result;
	}
}
