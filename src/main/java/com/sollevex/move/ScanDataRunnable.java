/*
 * Runs only MoveDataService.moveDataAndBroadcast on whichever thread runs it, without the
 * migration steps.
 */
package com.sollevex.move;

/**
 * 重新扫描录音文件：读取每个文件的头信息存入数据库，并广播开始和结束
 */
public class ScanDataRunnable implements Runnable {
	private MoveDataService mService;

	public ScanDataRunnable(MoveDataService service) {
		mService = service;
	}

	@Override
	public void run() {
		mService.moveDataAndBroadcast();
	}
}
