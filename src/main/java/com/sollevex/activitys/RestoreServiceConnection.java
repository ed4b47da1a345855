/*
 * Stores the restore service interface on RestoreFileActivity once binding succeeds, tells the
 * service the screen is visible, and queues a redraw. On disconnection it clears the field, so
 * RestoreHandler stops pulling from the service.
 */
package com.sollevex.activitys;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.sollevex.restore.aidl.IRestoreService;

/**
 * 绑定RestoreFileService后告诉它界面可见，并刷新界面
 */
public class RestoreServiceConnection implements ServiceConnection {
	private RestoreFileActivity mActivity;

	public RestoreServiceConnection(RestoreFileActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mActivity.restoreService = IRestoreService.Stub.asInterface(service);
		try {
			// A RemoteException is only printed, and the redraw is still queued.
			mActivity.restoreService.setActivityVisible(true);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		mActivity.handler.sendEmptyMessage(0);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The system calls this when the service's process goes away, not on a normal unbind.
		mActivity.restoreService = null;
	}
}
