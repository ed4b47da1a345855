/*
 * Background loop that keeps one long-poll bind running. While run is true it sets bind to true
 * and calls Requester.bind whenever bind is false; otherwise it sleeps 500 ms. It binds again only
 * after something calls setBind(false), and shutdown() ends the loop after the current step.
 */
package com.obsato.ky.cs.net;

import android.content.Context;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 长留连接线程
 */
public class BindThread extends Thread {

	private final ReentrantLock lock = new ReentrantLock();
	private boolean run = true;// 线程是否继续运行
	private boolean bind = false;// 是否已经绑定
	private Context context;

	public BindThread(Context context) {
		this.context = context;
	}

	public boolean isBind() {
		return bind;
	}

	public boolean isRun() {
		return run;
	}

	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		while (run) {
			if (bind) {
				try {
					Thread.sleep(500);// 防止线程一直占用系统资源
				} catch (Exception ex) {
				}
				continue;
			}
			try {
				lock.lock();// 同步操作,防止bind方法错乱
				bind = true;
				Thread.sleep(200);
			} catch (Exception ex) {
			} finally {
				// This runs in finally, so the request is made even if the 200 ms sleep is
				// interrupted. bind() blocks until the server replies or the 30-second socket
				// timeout passes.
				Requester.getInstance(context).bind();
				lock.unlock();
			}
		}
	}

	public void setBind(boolean bind) {
		this.bind = bind;
	}

	public void shutdown() {
		this.run = false;
	}
}
