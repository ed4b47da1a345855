package com.sollevex.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;

import com.sollevex.activitys.RestoreFileActivity;
import com.sollevex.common.util.Encryption;
import com.sollevex.common.util.LogManager;

import java.io.File;

/**
 * 在线程里重新扫描Voice360下的录音文件：读取每个加密文件的头信息存入数据库，
 * 每个文件的开始和结果(恢复或失败)以及整个扫描的开始和结束都以RestoreFileActivity.ACTION_RECEIVER广播
 */
public class EncryptionServer extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/Voice360/";
				send("Voice360", "Voice360", Integer.toString(Encryption.getTotalFile(sdCard)), "3");
				scan(new File(sdCard));
				send("Voice360", "Voice360", "0", "4");
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	/**
	 * 与Encryption.traverseFile同样遍历(Voice360下直接存放的文件不算)，
	 * 读不出头信息的文件算作失败
	 */
	private void scan(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				scan(file);
			} else if (file.isFile() && !file.getParentFile().getName().equals("Voice360")) {
				send(file.getPath(), file.getName(), "0", "0");
				try {
					if (Encryption.checkStatusFile(file.getPath()) == Encryption.ENCRYPTION_YES) {
						send(file.getPath(), file.getName(), Encryption.storeDataforType(file, this), "1");
					} else {
						send(file.getPath(), file.getName(), "0", "2");
					}
				} catch (Exception e) {
					LogManager.printStackTrace(e);
					send(file.getPath(), file.getName(), "0", "2");
				}
			}
		}
	}

	private void send(String filePath, String fileName, String recordType, String isCompleteType) {
		Intent intent = new Intent(RestoreFileActivity.ACTION_RECEIVER);
		Bundle bundle = new Bundle();
		bundle.putString("filePath", filePath);
		bundle.putString("fileName", fileName);
		bundle.putString("recordType", recordType);
		bundle.putString("isCompleteType", isCompleteType);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}
}
