/*
 * Migrates data from older installs in a fixed order. It renames old files to encrypted names,
 * copies the old table rows and settings, and writes file headers. Then it always calls
 * moveDataAndBroadcast, as a rescan does.
 */
package com.sollevex.move;

import android.os.Environment;

import com.sollevex.common.util.Encryption;
import com.sollevex.common.util.LogManager;

/**
 * 迁移旧版本的数据：旧文件改为加密文件名，旧表(talkRecord, recorder, telMessage)的记录存入record，
 * 旧设置存入PKEY_*，再给文件加上头信息；最后同重新扫描一样广播开始和结束
 */
public class MoveDataRunnable implements Runnable {
	private MoveDataService mService;

	public MoveDataRunnable(MoveDataService service) {
		mService = service;
	}

	@Override
	public void run() {
		// Any exception skips the remaining migration steps but is only logged, so the closing
		// broadcast still happens.
		try {
			// 旧文件先改名，Domain按加密后的文件名查找
			Encryption.openFile(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Voice360/");
			new OldRecordDao(mService).readOldRecord();
			new MoveSettingData(mService).moveData();
			Encryption.encryptionFile(mService);
		} catch (Exception e) {
			LogManager.printStackTrace(e);
		}
		mService.moveDataAndBroadcast();
	}
}
