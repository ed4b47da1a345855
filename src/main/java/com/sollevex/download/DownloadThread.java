/*
 * Downloads an APK into the app's external "upgradeApkFile" directory and then opens the package
 * installer on it. If the versioned file is already there, it installs that file at once and skips
 * the download. run works on this thread: it builds the file name, clears the directory, streams
 * into a .temp file and renames it when done. Progress, completion and errors are posted to
 * mHandler, which shares mFileSize and mDownLoadFilePosition with the worker. Every path that
 * reaches the network, and the install-existing path, sets the
 * VOICE360_BOOLEAN_FORCE_UPGRADE_DOWNING preference to false.
 */
package com.sollevex.download;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.sollevex.common.util.LogManager;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.main.R;
import com.sollevex.view.ToastView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread{
	/**
	 * mVersion, when non-null, is spliced into the saved file name before the extension.
	 */
	private String mUrl,mTitle,mVersion;
	private static final int DOWN_START = 0;
	private static final int DOWN_POSITION = 1;
	private static final int DOWN_COMPLETE = 2;
	private static final int DOWN_ERROR = 3;
	private Context mContext;
	/**
	 * Notification id passed to NotificationManager.cancel when the download ends.
	 */
	private static final int DOWN_ID = 602;
	/**
	 * mFileSize is the Content-Length. mDownLoadFilePosition is the running byte count that the
	 * worker writes and the handler reads.
	 */
	private int mFileSize,mDownLoadFilePosition;
	private File mFile, mTempFile;
	private PreferenceUtil mPreferenceUtil;
	
	public DownloadThread(Context context,String url,String version,String title){
		mContext = context;
		mUrl = url;
		mDownLoadFilePosition = 0;
		mTitle = title;
		mVersion = version;
		mPreferenceUtil = new PreferenceUtil(context);
	}
	
	@Override
	public void run() {
		// With external storage not mounted nothing is written, and the handler shows the error
		// toast.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File filePath = new File(mContext.getExternalFilesDir(null), "upgradeApkFile");
			if (!filePath.exists()){
				filePath.mkdirs();
			}
			String filePathStr = filePath.getAbsolutePath();
			String fileName = mUrl.substring(mUrl.lastIndexOf("/") + 1, mUrl.length());
			if(null != mVersion){
				// For a URL ending "/voice.apk" and version "2.1", the name becomes
				// "voice2.1.apk". When mVersion is set, the last URL segment needs a dot to split
				// on.
				fileName = fileName.substring(0, fileName.lastIndexOf(".")) + mVersion + fileName.substring(fileName.lastIndexOf("."), fileName.length());
			}
			filePathStr += "/" + fileName;
			mFile = new File(filePathStr);
			// The bytes go to a .temp file that becomes the apk only when complete, so an
			// interrupted download leaves nothing here to install.
			mTempFile = new File(filePathStr + ".temp");
			// A file that already exists under this exact name is reused. Otherwise deleteFile
			// empties the directory first, so older APKs and temp files are removed before the new
			// temp is created.
			if (!mFile.exists()) {
				try {
					deleteFile(filePath.getAbsolutePath());
					mTempFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				downLoadPackage();
			}else {
				installNewVersion();
				mPreferenceUtil.setPrefrence("VOICE360_BOOLEAN_FORCE_UPGRADE_DOWNING", false);
			}
		}else {
			mHandler.sendEmptyMessage(DOWN_ERROR);
		}
	}
	
	@Override
	public synchronized void start() {
		super.start();
	}
	private boolean downLoadPackage(){
		try {
			URL url = new URL(mUrl);
			// This first connection only reads Content-Length and then disconnects. A length of -1
			// (unknown) or 0 is treated as a failure.
			HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
			httpURLConnection.setConnectTimeout(10000);
			httpURLConnection.connect();
			mFileSize = httpURLConnection.getContentLength();
			httpURLConnection.disconnect();
			if (mFileSize > 0) {
				// A second connection fetches the body.
				HttpURLConnection downloadConnection = (HttpURLConnection) url.openConnection();
				downloadConnection.setConnectTimeout(10000);
				downloadConnection.connect();
				InputStream in = downloadConnection.getInputStream();
				RandomAccessFile raf = new RandomAccessFile(mTempFile, "rw");
				byte[] buffer = new byte[mFileSize];
				int offset = 0;
				// Each read returns the bytes filled in that pass, which may be fewer than the
				// buffer holds, and every chunk posts one progress message.
				while ((offset = in.read(buffer)) != -1) {
					raf.write(buffer, 0, offset);
					mDownLoadFilePosition += offset;
					mHandler.sendEmptyMessage(DOWN_POSITION);
				}
				in.close();
				downloadConnection.disconnect();
				raf.close();
				// Renaming happens only after the stream ends and raf is closed, so mFile always
				// holds a complete download.
				mTempFile.renameTo(mFile);
				mHandler.sendEmptyMessage(DOWN_COMPLETE);
				mPreferenceUtil.setPrefrence("VOICE360_BOOLEAN_FORCE_UPGRADE_DOWNING", false);
				return true;
			}else {
				mHandler.sendEmptyMessage(DOWN_ERROR);
				mPreferenceUtil.setPrefrence("VOICE360_BOOLEAN_FORCE_UPGRADE_DOWNING", false);
				return false;
			}
		} catch (Exception e) {
			LogManager.printStackTrace(e);
			if (mTempFile.exists()) {
				mTempFile.delete();
			}
			mHandler.sendEmptyMessage(DOWN_ERROR);
			mPreferenceUtil.setPrefrence("VOICE360_BOOLEAN_FORCE_UPGRADE_DOWNING", false);
			return false;
		} 
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this DownloadThread,
	 * so these cases run there and not on the worker.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case DOWN_START:
					pushNotificationBar(mTitle, mContext.getString(R.string.voice_downloading)+ "0%");
					break;
				case DOWN_POSITION:
					// Multiplying before dividing keeps precision, so 1,500,000 of 3,000,000 bytes
					// gives 150,000,000/3,000,000 = 50. The product must stay within int range.
					int percent = mDownLoadFilePosition * 100/ mFileSize;
					pushNotificationBar(mTitle, mContext.getString(R.string.voice_downloading)+ percent + "%");
					break;
				case DOWN_COMPLETE:
					cancelNotificationBar();
					installNewVersion();
					break;
				case DOWN_ERROR:
					cancelNotificationBar();
					// On error the target APK is also removed, so the next run downloads it again
					// instead of installing it.
					if (mFile.exists()) {
						mFile.delete();
					}
					ToastView.getInstance().show(mContext, mContext.getString(R.string.voice360_web_load_error), 2000);
				default:
					break;
				}}
			super.handleMessage(msg);
		}
	};

	private void pushNotificationBar(String title, String text) {
	}

	private void cancelNotificationBar() {
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(DOWN_ID);
	}
	
	/**
	 * Hands mFile to the system installer through ACTION_VIEW with the APK MIME type. It is called
	 * on completion or when the file already exists.
	 */
	private void installNewVersion(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(mFile),"application/vnd.android.package-archive");
		mContext.startActivity(intent);  
	}
	
	/**
	 * Recurses into subdirectories but deletes only files, so the directories themselves remain.
	 */
	private void deleteFile(String filePath){
		File file = new File(filePath + "/");
		if (!file.exists()) {
			return;
		}
		File[] files = file.listFiles();
		for (File child : files) {
			if (child.isDirectory()) {
				deleteFile(child.getPath());
			}else if (child.isFile()) {
				child.delete();
			}
		}
	}
	
}
