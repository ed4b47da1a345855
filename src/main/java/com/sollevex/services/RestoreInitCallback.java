package com.sollevex.services;

import android.content.Intent;

import com.sollevex.activitys.RestoreFileActivity;
import com.sollevex.main.R;
import com.sollevex.receiver.RestoreInitViewReceiver;
import com.sollevex.restore.aidl.RestoreFile;

import java.io.File;

/**
 * 把恢复文件的广播记入RestoreFileService，再通知RestoreFileActivity刷新
 */
public class RestoreInitCallback implements RestoreInitViewReceiver.RestoreView {
	private RestoreFileService mService;

	public RestoreInitCallback(RestoreFileService service) {
		mService = service;
	}

	@Override
	public void refresh(String filePath, String fileName, String recordType, String isCompleteType) {
		RestoreFileService service = mService;
		if ("3".equals(isCompleteType)) {
			service.totalCount = Integer.parseInt(recordType);
			service.running = true;
		} else if ("0".equals(isCompleteType)) {
			service.statusMessage = fileName;
		} else if ("1".equals(isCompleteType) || "2".equals(isCompleteType)) {
			int size = (int) new File(filePath).length();
			if ("1".equals(isCompleteType)) {
				service.restoredCount++;
				service.restoredSize += size;
			} else {
				service.failedCount++;
				service.failedSize += size;
			}
			RestoreFile restoreFile = new RestoreFile();
			restoreFile.setFileName(fileName);
			restoreFile.setIsComplete(isCompleteType);
			service.pendingFiles.add(restoreFile);
			service.statusMessage = fileName;
		} else if ("4".equals(isCompleteType)) {
			service.running = false;
			service.finished = true;
			service.statusMessage = service.getString(R.string.restore_done);
		}
		// 开始之后，处理的文件数到了总数即全部处理完
		if (service.running || service.finished) {
			service.completed = service.restoredCount + service.failedCount >= service.totalCount;
		}
		if (service.paused) {
			service.showNotification(service.statusMessage, RestoreFileActivity.class);
		}
		service.sendBroadcast(new Intent(RestoreFileActivity.ACTION_SERVICE));
		if (service.finished) {
			service.sendCompleteBroadcast();
			service.stopSelf();
		}
	}
}
