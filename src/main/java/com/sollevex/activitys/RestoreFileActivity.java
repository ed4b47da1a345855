/*
 * Displays the progress of a file restore carried out by RestoreFileService, which the activity
 * both starts and binds through the IRestoreService interface. refreshFromService copies the
 * service's counters, flags and file list into fields and a new list adapter. refresh turns those
 * fields into one of three screens: in progress, waiting, or done with totals. On pause the
 * activity tells the service it is hidden, unbinds and finishes.
 */
package com.sollevex.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollevex.R;
import com.sollevex.receiver.RestoreInitViewReceiver;
import com.sollevex.restore.aidl.IRestoreService;
import com.sollevex.services.RestoreFileService;

public class RestoreFileActivity extends BaseActivity {
	public static String ACTION_RECEIVER="ENCRYPTION_SENDER_RECEIVER";
	/**
	 * The action initReceiver is registered for in onCreate.
	 */
	public static String ACTION_SERVICE="ENCRYPTION_SENDER_SERVICE";
	/**
	 * Sent by RestoreFileService once the restore is finished.
	 */
	public static String ACTION_COMPLETE="ENCRYPTION_SENDER_COMPLETE";
	/**
	 * onPause checks this for null before calling it, because the connection may not be
	 * established when the activity pauses.
	 */
	IRestoreService restoreService;
	private Intent serviceIntent;
	private ServiceConnection serviceConnection;
	private Context context;
	private IntentFilter actionFilter;
	private RestoreInitViewReceiver initReceiver;
	
	private RelativeLayout contentLayout;
	private ImageView spinnerIcon;
	private LinearLayout bottomLayout;
	private ImageView doneIcon;
	private LinearLayout waitingLayout;
	private LinearLayout doneLayout;
	private TextView restoredText;
	private TextView failedText;
	
	TextView waitingText;
	TextView statusText;
	ListView fileList;
	TextView countText;
	Button cancelButton;
	
	RestoreFileAdapter fileAdapter;
	
	/**
	 * These fields hold the copy of the service's progress written by refreshFromService and read
	 * by refresh.
	 */
	int totalCount;
	boolean allRestored;
	boolean finished;
	int totalFiles;
	int totalSize;
	int restoredFiles;
	int restoredSize;
	int failedFiles;
	int failedSize;
	
	Handler handler = new RestoreHandler(this);

	// Copies the current progress from the bound service and refills the list.
	static void refreshFromService(RestoreFileActivity activity) {
		// Each value is a separate remote call; a RemoteException partway through leaves the
		// earlier fields updated and the later ones and the adapter unchanged.
		try {
			activity.totalFiles = activity.restoreService.getTotalFiles();
			activity.totalSize = activity.restoreService.getTotalSize();
			activity.restoredFiles = activity.restoreService.getRestoredFiles();
			activity.restoredSize = activity.restoreService.getRestoredSize();
			activity.failedSize = activity.restoreService.getFailedSize();
			activity.failedFiles = activity.restoreService.getFailedFiles();
			activity.totalCount = activity.restoreService.getTotalCount();
			activity.finished = activity.restoreService.isFinished();
			activity.allRestored = activity.restoreService.isAllRestored();
			// A new adapter is built over the service's file list on every call instead of
			// updating the old one.
			activity.fileAdapter = new RestoreFileAdapter(activity, activity.restoreService.getFileList());
			activity.fileList.setAdapter(activity.fileAdapter);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final void findViews() {
		setContentView(R.layout.activity_restorefile);

		waitingText = (TextView) findViewById(R.id.restoring_waiting_text);
		statusText = (TextView) findViewById(R.id.restoring_status_text);
		
		fileList = (ListView) findViewById(R.id.restore_list);
		countText = (TextView) findViewById(R.id.file_count);
		doneIcon = (ImageView) findViewById(R.id.restoring_done_icon);
		waitingLayout = (LinearLayout) findViewById(R.id.restoring_content);
		doneLayout = (LinearLayout) findViewById(R.id.restoring_done_content);
		restoredText = (TextView) findViewById(R.id.restore_done_recovery);
		failedText = (TextView) findViewById(R.id.restore_done_failed);
		
		cancelButton = (Button) findViewById(R.id.btn_restoring_cancel);
		contentLayout = (RelativeLayout) findViewById(R.id.restoring_layout_process);
		spinnerIcon = (ImageView) findViewById(R.id.iv_starting_spinner);
		bottomLayout = (LinearLayout) findViewById(R.id.restor_layout_countext);
	}

	@Override
	protected final void refresh() {
		// Until all files are restored, the progress area is shown with a continuously rotating
		// spinner, using a linear interpolator so it turns at a constant speed.
		if(!allRestored){
			contentLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			Animation rotation = AnimationUtils
					.loadAnimation(this, R.anim.spinner);
			rotation.setInterpolator(new LinearInterpolator());
			spinnerIcon.startAnimation(rotation);
			
		}else{
			contentLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			if(!finished){
				doneIcon.setVisibility(View.GONE);
				waitingLayout.setVisibility(View.VISIBLE);
				doneLayout.setVisibility(View.GONE);
				waitingText.setVisibility(View.VISIBLE);
				// The waiting status differs depending on whether at least one file has been
				// restored.
				if (restoredFiles > 0) {
					statusText.setText(getString(R.string.decryption_finishing));
				} else {
					statusText.setText(getString(R.string.restoring_waiting));
				}
			}else{
				doneIcon.setVisibility(View.VISIBLE);
				waitingLayout.setVisibility(View.GONE);
				doneLayout.setVisibility(View.VISIBLE);
				waitingText.setVisibility(View.GONE);
				statusText.setText(getString(R.string.restore_done));
				// Each summary line is the count, the items label, a space and the size; for
				// example, 12 files of size 3400 produce 12, then the label, then " 3400".
				restoredText.setText(new StringBuilder().append(restoredFiles).append(getString(R.string.restore_done_items)).append(' ').append(restoredSize).toString());
				failedText.setText(new StringBuilder().append(failedFiles).append(getString(R.string.restore_done_items)).append(' ').append(failedSize).toString());
			}
		}
	}

	@Override
	protected final void addListeners() {
		cancelButton.setOnClickListener(new RestoreButtonListener(this));
		fileList.setOnTouchListener(new RestoreTouchListener(this));
	}

	@Override
	protected final void initViews() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		context = RestoreFileActivity.this;
		serviceIntent = new Intent(context, RestoreFileService.class);
		serviceConnection = new RestoreServiceConnection(this);
		// Binding provides the remote interface, and startService keeps the service running after
		// onPause unbinds.
		bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
		startService(serviceIntent);
		
		RestoreInitReceiver listener = new RestoreInitReceiver(this);
		initReceiver = new RestoreInitViewReceiver(listener);
		actionFilter = new IntentFilter(ACTION_SERVICE);
		registerReceiver(initReceiver, actionFilter);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(initReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The service is told the screen is hidden before the binding is dropped.
			if (restoreService != null)
				restoreService.setActivityVisible(false);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (serviceConnection != null)
			unbindService(serviceConnection);
		// The activity finishes on every pause, so it never stays in the background; a new launch
		// goes through onCreate and binds again.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
