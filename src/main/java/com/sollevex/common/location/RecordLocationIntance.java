/*
 * Keeps one process-wide instance that registers the shared queueing listener with the
 * application's location service and exposes that service's start and stop. Each getIntance call
 * adds its callback to the listener's queue. The next fix then goes to the oldest pending
 * callback, so several callers waiting at once are served one fix each, in order.
 */
package com.sollevex.common.location;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.sollevex.will.util.MyApplication;

/**
 * 实现后台静默定位功能，只管录入地址
 */
public class RecordLocationIntance {

	private LocationService locationService;
	/**
	 * Static and built at class load, so every caller of getIntance shares this one queue.
	 */
	private static MyLocationListenner mMyLocationListenner = new MyLocationListenner();
	public static RecordLocationIntance mRecordLocation;

	private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {

		/**
		 * 定位请求回调函数
		 * 
		 * @param location
		 *            定位结果
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null
					&& location.getLocType() != BDLocation.TypeServerError) {

				String strResult = location.getAddrStr();// 具体位置信息
			}
		}
	};

	private RecordLocationIntance(Context context) {
		// 百度定位
		locationService = ((MyApplication) context.getApplicationContext()).locationService;
		// Runs only inside the constructor, which getIntance calls once. Later getIntance calls
		// therefore never register the listener a second time.
		locationService.registerListener(mMyLocationListenner);
	}

	/**
	 * Only the first call's context builds the single instance. Every call, later ones included,
	 * queues its callback on the shared listener.
	 */
	public static RecordLocationIntance getIntance(Context context,MyLocationListenner.UpdataLocationInterface _updatelocation) {
		if (mRecordLocation == null) {
			mRecordLocation = new RecordLocationIntance(context);
		}
		if(mMyLocationListenner != null){
			mMyLocationListenner.setupdataLocationInterface(_updatelocation);
		}
		return mRecordLocation;
	}

	public void start() {
		locationService.start();
	}
	
	public void stop() {
		locationService.stop();
	}
}
