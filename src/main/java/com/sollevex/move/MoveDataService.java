/*
 * Runs a one-time data move or scan when the service is created, choosing the path from a stored
 * old database version, and reports progress on the Voice360 folder through broadcasts. onCreate
 * starts either MoveDataRunnable or ScanDataRunnable on a new thread. moveDataAndBroadcast sends a
 * start broadcast carrying the file count, hands the folder to Encryption.traverseFile, sends a
 * completion broadcast and then starts BootStartupServices.
 */
package com.sollevex.move;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;

import com.sollevex.activitys.RestoreFileActivity;
import com.sollevex.common.db.DBOperation;
import com.sollevex.common.util.Encryption;
import com.sollevex.common.util.LogManager;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.services.BootStartupServices;

public class MoveDataService extends Service {
	PreferenceUtil preferences;

	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public final void moveDataAndBroadcast(){
		try{
		    Intent i = new Intent();  
		    Bundle b = new Bundle();  
			String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/Voice360/";
	    	int fileCount = Encryption.getTotalFile(sdCard);
			b.putString("filePath", "Voice360");  
			b.putString("fileName", "Voice360");  
			// The file count travels as a string in recordType: with 25 files under Voice360, the
			// first broadcast has recordType "25" and isCompleteType "3".
			b.putString("recordType", Integer.toString(fileCount));
			b.putString("isCompleteType", "3");	
			i.putExtras(b);
			i.setAction(RestoreFileActivity.ACTION_RECEIVER);
			sendBroadcast(i);
			
			// This call runs between the two broadcasts, so receivers see type 3 before the
			// traversal and type 4 after it returns.
			Encryption.traverseFile(sdCard, this);
			
			// The Bundle and Intent are reused, so these puts overwrite the earlier values before
			// the second broadcast, which reports recordType "0" and isCompleteType "4".
			b.putString("filePath", "Voice360");  
			b.putString("fileName", "Voice360");  
			b.putString("recordType", "0");
			b.putString("isCompleteType", "4");	
			i.putExtras(b);
			i.setAction(RestoreFileActivity.ACTION_RECEIVER);
			sendBroadcast(i);
			
			Intent intent = new Intent(MoveDataService.this,
					BootStartupServices.class);
			startService(intent);
		}catch(Exception e){
			// An exception from the folder lookup, the count, the traversal or either broadcast is
			// only logged, and BootStartupServices is then not started.
			LogManager.printStackTrace(e);
		}
	}
	
	@Override
	public void onCreate() {
		LogManager.i("MoveDataService", "onCreatee");
		preferences = new PreferenceUtil(this);
		DBOperation dbOperation = DBOperation.getInstance(this);
		String sql = "select count(*) from record where (type = ? or type = ?)";
		String[] paras = new String[] {"1"};
		dbOperation.getCount(sql,paras);
		// A missing key reads as 9, which takes the scan branch; only a stored version below 9
		// starts the move thread.
		int oldDatabaseVersion = preferences.getInt("PKEY_INT_OLD_DATABASE_VERSION", 9);
		if (oldDatabaseVersion < 9) {
			LogManager.i("MoveDataService", "Moving Data!");
			new Thread(new MoveDataRunnable(this)).start();
		}else{
			new Thread(new ScanDataRunnable(this)).start();
		}
	}
	
}
