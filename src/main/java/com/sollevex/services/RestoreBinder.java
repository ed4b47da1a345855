package com.sollevex.services;

import com.sollevex.restore.aidl.IRestoreService;
import com.sollevex.restore.aidl.RestoreFile;

import java.util.ArrayList;
import java.util.List;

/**
 * RestoreFileService的进度，交给绑定它的RestoreFileActivity
 */
public class RestoreBinder extends IRestoreService.Stub {
	private RestoreFileService mService;

	public RestoreBinder(RestoreFileService service) {
		mService = service;
	}

	/**
	 * 已处理的文件数(恢复的加失败的)
	 */
	@Override
	public int getTotalFiles() {
		return mService.restoredCount + mService.failedCount;
	}

	@Override
	public int getTotalSize() {
		return mService.restoredSize + mService.failedSize;
	}

	@Override
	public int getRestoredFiles() {
		return mService.restoredCount;
	}

	@Override
	public int getRestoredSize() {
		return mService.restoredSize;
	}

	@Override
	public int getFailedFiles() {
		return mService.failedCount;
	}

	@Override
	public int getFailedSize() {
		return mService.failedSize;
	}

	/**
	 * 开始时广播的文件总数
	 */
	@Override
	public int getTotalCount() {
		return mService.totalCount;
	}

	@Override
	public boolean isFinished() {
		return mService.finished;
	}

	/**
	 * 所有文件都已处理
	 */
	@Override
	public boolean isAllRestored() {
		return mService.completed;
	}

	@Override
	public List<RestoreFile> getFileList() {
		return new ArrayList<RestoreFile>(mService.pendingFiles);
	}

	/**
	 * 界面不可见时，进度显示在通知栏里；界面回来时去掉通知
	 */
	@Override
	public void setActivityVisible(boolean visible) {
		mService.paused = !visible;
		if (visible) {
			mService.cancelNotifications();
		}
	}
}
