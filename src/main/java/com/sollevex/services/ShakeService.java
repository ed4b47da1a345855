/*
 * Watches the accelerometer and, on a hard enough shake, brings the com.sollevex.main app to the
 * front. onStart registers the listener and onDestroy unregisters it, so onDestroy relies on
 * onStart having set sensorManager. Each reading first checks the shake setting and stops the
 * service when it is off. Otherwise readings less than 100 ms apart are dropped, and a fast enough
 * change reopens the app's task or starts Voice360.
 */
package com.sollevex.services;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.main.Voice360;

import java.util.Iterator;
import java.util.List;

/**
 * 摇晃手机时打开主界面的服务
 */
public class ShakeService extends Service implements SensorEventListener{
	private SensorManager sensorManager;
	private Sensor accelerometer;
	/**
	 * Time of the last kept reading in ms. Because it starts at 0, the first interval is huge, so
	 * the first reading only seeds lastX, lastY and lastZ.
	 */
	private long lastUpdateTime;
	
	//手机上一个位置时重力感应坐标
	private float lastX;
	private float lastY;
	private float lastZ;
	
	// 两次检测的时间间隔
	private static final int UPDATE_INTERVAL_TIME = 100;
	
	//摇晃力度阈值
	private int shakeThreshold = 1000;
	
	private PreferenceUtil settings;
	
	@Override
	public IBinder onBind(Intent intent) {
		
		// Returns null, so the service can only be started, not bound.
		return null;
	}
	@Override
	public void onCreate() {
		settings = new PreferenceUtil(getBaseContext());
		super.onCreate();
	}
	@Override
	public void onDestroy() { 
		super.onDestroy();
		sensorManager.unregisterListener(this);
	}
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	public void onSensorChanged(SensorEvent event) {
		//当用户关闭摇晃功能时停止服务
		if(!settings.getBoolean("PKEY_VOICE_SHAKE_IS_OPEN", false))
		{
			stopSelf();
		}
		else
		{
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - lastUpdateTime;
		
		if (timeInterval < UPDATE_INTERVAL_TIME) return;
		
		lastUpdateTime = currentUpdateTime;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		
		lastX = x;
		lastY = y;
		lastZ = z;
		float distance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY
					+ deltaZ * deltaZ);
		// Speed is the change per elapsed ms, scaled by 10000. For example, deltas 9, 12, 0 give a
		// distance of 15, and over 100 ms that is 15/100*10000 = 1500, which is above the
		// threshold. Deltas 3, 4, 0 give 500 and are ignored.
		float speed = distance/timeInterval * 10000 ;
		if (speed > shakeThreshold) {
			//判断闹钟服务是否在运行
			if(settings.getBoolean("PKEY_VOICE_ALARM_RUN", false)){
				return;
			}
		    ActivityManager activityManager=(ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
			// Index 0 is taken as the front task, so the list must not be empty.
			List<RunningTaskInfo> runningTaskList=activityManager.getRunningTasks(100);
			Iterator<RunningTaskInfo> i =runningTaskList.iterator();
			boolean topOfParent = false;
			//判断主界面是否在最前面的任务中,否则找到主程序的任务并切换过去
			if (runningTaskList.get(0).topActivity.getPackageName().equals("com.sollevex.main")
		    		&&runningTaskList.get(0).baseActivity.getPackageName().equals("com.sollevex.main")){  
				topOfParent = true;		
		    }else{
				while(i.hasNext()){
					   RunningTaskInfo info = i.next();
					   if(info.topActivity.getPackageName().equals("com.sollevex.main")
							   &&info.baseActivity.getPackageName().equals("com.sollevex.main")){
						   Intent intent = new Intent();   
					       intent.setComponent(info.topActivity);   
					       // Starting the found task's top activity with NEW_TASK brings that
					       // existing task forward.
					       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);   
					       startActivity(intent); 
					       
						   topOfParent = true;
						   break;
					   }
				}
		    }
			if(!topOfParent){
		    	// Reached when no running task has both its top and base activity in the app's
		    	// package.
		    	Intent mainIntent = new Intent(ShakeService.this, Voice360.class);
		        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(mainIntent);
			}
					    
				}
			}
	    
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerometer = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(this, accelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

}
