/*
 * Hands each location fix's address string to one waiting callback. Callbacks are queued in
 * registration order, and each fix received consumes the oldest one, so a registration gets at
 * most one address.
 */
package com.sollevex.common.location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 定位sdk监听函数
 */
public class MyLocationListenner implements BDLocationListener {

	/**
	 * Created on the first registration. Until then it stays null, which onReceiveLocation treats
	 * like an empty queue.
	 */
	public Queue<UpdataLocationInterface> mQueueLocation;

	public interface UpdataLocationInterface {
		public void updata(String mValue);
	}

	public void setupdataLocationInterface(UpdataLocationInterface mInterface) {
		if (mQueueLocation == null) {
			mQueueLocation = new LinkedList<UpdataLocationInterface>();
		}
		mQueueLocation.offer(mInterface);
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (mQueueLocation == null || mQueueLocation.isEmpty())
			return;
		// poll removes the callback even when location is null, so a null fix uses up a waiting
		// callback without notifying it.
		UpdataLocationInterface mInterface = mQueueLocation.poll();
		if (mInterface != null && location != null) {
			 mInterface.updata(location.getAddrStr());
		}
	}
}
