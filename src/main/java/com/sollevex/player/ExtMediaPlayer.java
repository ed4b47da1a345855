/*
 * Plays one audio file at a time and reports each outcome to the caller's Handler as a Message,
 * with a PLAY_ code in what and the caller's position in obj. getInstance stops the previous
 * player, and the constructor checks external storage and Encryption.encryptionData before
 * attaching the file. start() prepares and plays, and stop() releases the player and calls
 * Encryption.deleteData on the path. Status, position and the limit flag are static, so they are
 * shared with whichever instance is current.
 */
package com.sollevex.player;

import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.sollevex.common.util.Encryption;
import com.sollevex.common.util.LogManager;

import java.io.File;
import java.io.FileInputStream;

public class ExtMediaPlayer {
	private MediaPlayer mediaPlayer;
	private static final String TAG = "ExtMediaPlayer";
	private String mDataSource;
	private Handler mHandler;
	/**
	 * Holds STATUS_ values, not PLAY_ codes: start() moves it from 0 to 1, and stop() or the limit
	 * poll moves it to 2.
	 */
	private static int status = 0;
	public static final int PLAY_STOPED = 0;
	public static final int PLAY_STARTED = 1;
	public static final int PLAY_ERROR_PLAY_ERROR = 2;
	public static final int PLAY_ERROR_FILE_IS_NOT_EXIST = 3;
	public static final int PLAY_MORE_STOPED = 4;
	public static final int PLAY_ERROR_SDCARD_ERROR = 5;
	public static final int PLAY_LIMIT = 6;
	
	private static final int STATUS_BEFORE_STARTED = 0;
	private static final int STATUS_STARTED = 1;
	private static final int STATUS_STOPED = 2;
	private static ExtMediaPlayer extMediaPlayer;
	private static int mPosition;
	private static boolean mIsLimit;
	private Handler mExtHandler = new Handler();
	/**
	 * Reposts itself every 1000 ms and quits as soon as status leaves STATUS_STARTED. Once the
	 * position passes 2*60*1000 = 120000 ms it releases the player and sends PLAY_LIMIT instead of
	 * PLAY_STOPED.
	 */
	private Runnable mLimitPoll = new Runnable() {
		
		@Override
		public void run() {
			if (status != STATUS_STARTED) {
				mExtHandler.removeCallbacks(mLimitPoll);
				return;
			}
			
			LogManager.i("playerdebug",mediaPlayer.getCurrentPosition()+"");
			
			if (mediaPlayer.getCurrentPosition() > 2*60*1000) {
				mExtHandler.removeCallbacks(mLimitPoll);
				try {
					if (status == STATUS_STARTED) {
						mediaPlayer.stop();
						mediaPlayer.release();
					}
				} catch (Exception e) {
					LogManager.printStackTrace(e);
				} finally {
					Message message = new Message();
					message.what = PLAY_LIMIT;
					message.obj = mPosition;
					mHandler.sendMessage(message);
					status = STATUS_STOPED;
					Encryption.deleteData(mDataSource);
				}
			} else {
				mExtHandler.postDelayed(mLimitPoll, 1000L);
			}
		}
	};

	private ExtMediaPlayer(String dataSource, Handler handler) throws Exception {
		mDataSource = dataSource;
		mHandler = handler;
		status = STATUS_BEFORE_STARTED;
		mediaPlayer = new MediaPlayer();
		LogManager.i(TAG, "DataSource---" + mDataSource);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (Encryption.encryptionData(mDataSource)) {
				File file = new File(mDataSource); 
				FileInputStream fis = new FileInputStream(file); 
				mediaPlayer.setDataSource(fis.getFD());
				// Completion goes through stop(), so a track that ends on its own is released and
				// reported as PLAY_STOPED, like a manual stop.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						ExtMediaPlayer.this.stop();
					}
				});
			} else {
				Message message = new Message();
				message.what = PLAY_ERROR_FILE_IS_NOT_EXIST;
				message.obj = mPosition;
				mHandler.sendMessage(message);
			}
		} else {
			Message message = new Message();
			message.what = PLAY_ERROR_SDCARD_ERROR;
			message.obj = mPosition;
			mHandler.sendMessage(message);
		}
	}
	
	public static ExtMediaPlayer getInstance(boolean isLimit, int position,String dataSource,Handler handler) {
		stopAll();
		// Stored before construction because the constructor's error messages read mPosition.
		mPosition = position;
		mIsLimit = isLimit;
		try {
			extMediaPlayer = new ExtMediaPlayer(dataSource,handler);
		} catch (Exception e) {
			Message message = new Message();
			message.what = PLAY_ERROR_PLAY_ERROR;
			message.obj = mPosition;
			handler.sendMessage(message);
			LogManager.printStackTrace(e);
		}
		return extMediaPlayer;
	}
	
	public static void stopAll() {
		if (extMediaPlayer != null) {
			extMediaPlayer.stop();
		}
	}
	
	public void start() throws Exception {
		// A second call, or a call after stop(), returns without effect.
		if (status != STATUS_BEFORE_STARTED) {
			return;
		}
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mediaPlayer.start();					
			}
		});
		// A player that cannot be prepared throws here, before it is marked started.
		mediaPlayer.prepare();
		if (mIsLimit) {
			// The poll is armed only for tracks over 120000 ms, so a 90-second track plays in full
			// even with the limit on. Removing the poll first prevents a second, overlapping poll.
			if (mediaPlayer.getDuration() > 2*60*1000 && mExtHandler != null && mLimitPoll != null) {
				mExtHandler.removeCallbacks(mLimitPoll);
				mExtHandler.post(mLimitPoll);
			}
		}
		Message message = new Message();
		message.what = PLAY_STARTED;
		message.obj = mPosition;
		mHandler.sendMessage(message);
		status = STATUS_STARTED;
	}

	public void stop() {
		if (mExtHandler != null && mLimitPoll != null) {
			mExtHandler.removeCallbacks(mLimitPoll);
		}
		try {
			if (status == STATUS_STARTED) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		} catch (Exception e) {
			LogManager.printStackTrace(e);
		} finally {
			// Runs even if the player never started or stop() threw, so the handler still gets
			// PLAY_STOPED and deleteData is still called.
			Message message = new Message();
			message.what = PLAY_STOPED;
			message.obj = mPosition;
			mHandler.sendMessage(message);
			status = STATUS_STOPED;
			Encryption.deleteData(mDataSource);
		}
	}
}
