/*
 * Records audio in segments and joins them into one file. startRecord asks the before-record
 * interceptors first and starts a recording only if they return false. The first segment's path is
 * the target file. Each resume starts a new segment and queues its path, and a worker thread
 * appends each queued segment to the target. A one-second timer reports the elapsed time. After
 * stopRecord, once the queue is empty, the worker posts a message so stopHandleRecord runs the
 * after-record interceptors on the handler's thread.
 */
package com.sollevex.record;

import android.content.Context;
import android.media.MediaRecorder.AudioSource;
import android.media.MediaRecorder.OutputFormat;
import android.os.Handler;
import android.os.Message;

import com.sollevex.common.util.LogManager;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.common.util.PushNotification;
import com.sollevex.common.util.SystemUtil;
import com.sollevex.main.R;
import com.sollevex.record.interceptor.IInterceptor;
import com.sollevex.record.interceptor.InterceptorStack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 录音处理类
 */
public class RecorderHandler {
	private static final String TAG = "RecorderHandler";

	private boolean mIsPause;
	/**
	 * Segment paths shared by the caller's thread and the worker; the first entry is the target
	 * file itself, so the worker drops it instead of appending it.
	 */
	private Queue<String> mQueueFilePath;
	private Queue<byte[]> mQueueFileName;
	private InterceptorStack mInterceptBeforeRecorder,
			mInterceptAfterRecorder;
	private Context mContext;
	private RecordHandlerTimeRefresh mRecordHandlerTimeRefresh;

	private long startTime;
	/**
	 * Elapsed recording time in milliseconds, excluding paused time; stopHandleRecord passes it on
	 * in seconds.
	 */
	private int mTime;

	private String mRecordFilePath;
	private String mRecordFileName;
	private Thread mThread;
	private boolean mIsHead;
	private boolean mIsStop;
	private Handler mHandler;
	private String mPhoneNumber;
	private int mEnv;
	/**
	 * Moment of the last pause, used on resume to push startTime forward by the paused span.
	 */
	private long pauseTime;
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// Example: 10 s recorded, then 5 s paused; resume adds 5000 to startTime, so 3 s later
			// mTime is 13000 and refresh receives 13.
			mTime = (int) (System.currentTimeMillis() - startTime);
			if (mRecordHandlerTimeRefresh != null) {
				mRecordHandlerTimeRefresh.refresh(mTime / 1000);
			}

			// Reposts itself every second until removeCallbacksAndMessages clears it on pause or
			// stop.
			mHandler.postDelayed(this, 1000);
		}
	};

	public RecorderHandler(Context context,
			RecordHandlerTimeRefresh recordHandlerRefresh) {
		LogManager.i(TAG, "Contructor");
		mInterceptBeforeRecorder = new InterceptorStack(context);
		mInterceptAfterRecorder = new InterceptorStack(context);
		mQueueFileName = new LinkedList<byte[]>();
		mQueueFilePath = new LinkedList<String>();
		mIsPause = false;
		mIsHead = false;
		mContext = context;
		// A Handler built with no Looper binds to the constructing thread's Looper, so the finish
		// message is handled on that thread, not on the worker.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_RECORD_FINISHED) {
					stopHandleRecord();
				}
			}
		};
		mRecordHandlerTimeRefresh = recordHandlerRefresh;
	}

	/**
	 * 添加录音前拦截器
	 * 
	 * @param interceptor
	 *            拦截器
	 */
	public void addBeforeRecord(IInterceptor interceptor) {

		LogManager.i(TAG, "addBeforeRecord interceptor is " + interceptor);

		mInterceptBeforeRecorder.addIntercepter(interceptor);
	}

	/**
	 * 添加录音后拦截器
	 * 
	 * @param interceptor
	 *            拦截器
	 */
	public void addAfterRecord(IInterceptor interceptor) {

		LogManager.i(TAG, "addAfterRecord interceptor is " + interceptor);

		mInterceptAfterRecorder.addIntercepter(interceptor);
	}

	/**
	 * 开始录音
	 * 
	 * @param recordEnviroment
	 *            录音环境 电话录音or环境录音
	 * @param phoneNumber
	 *            电话号码
	 * @throws Exception
	 */
	public void startRecord(final int recordEnviroment, final String phoneNumber)
			throws Exception {
		LogManager.i(TAG, "startRecord----phoneNumber=" + phoneNumber);
		mEnv = recordEnviroment;
		mIsPause = false;
		mQueueFileName.clear();
		mIsHead = false;
		mIsStop = false;
		mPhoneNumber = phoneNumber;

		// mIsStop and the cleared state above are set even when an interceptor blocks the start,
		// in which case no recorder or worker is created.
		if (mInterceptBeforeRecorder != null
				&& !mInterceptBeforeRecorder.interceptBeforeRecord(recordEnviroment,
						phoneNumber)) {
			String fileName = generateFileName(recordEnviroment, phoneNumber);
			mRecordFileName = ExtMediaRecorder.prepareAndStartRecording(
					mContext, recordEnviroment, fileName, getAudioSouce(),
					getAudioFormat());
			// The first segment's path becomes the target that later segments are appended to.
			mRecordFilePath = mRecordFileName;
			mQueueFilePath.offer(mRecordFilePath);
			startTime = System.currentTimeMillis();
			mHandler.postDelayed(mRunnable, 1000);
			// Worker that merges queued segments into the target file. It exits only once stop is
			// set and the queue is empty, then posts MSG_RECORD_FINISHED once.
			mThread = new Thread(new Runnable() {

				@Override
				public void run() {
					synchronized (mThread) {
						while (true) {
							// The worker leaves only after stop is requested and every queued
							// segment has been merged, so no segment is left unappended.
							if (mIsStop && mQueueFilePath.isEmpty()) {
								break;
							}
							if (mQueueFilePath.isEmpty()) {
								try {
									// Sleeps until pauseRecord or stopRecord notifies, which
									// happens after the recorder for the current segment has been
									// stopped.
									mThread.wait();
									continue;
								} catch (InterruptedException e) {
									e.printStackTrace();
									continue;
								}
							}
							// 第一个文件即目标文件，无需追加
							if (!mIsHead) {
								mIsHead = true;
								mQueueFilePath.poll();
								continue;
							}

							// A null poll is skipped and the loop checks the queue again.
							String fileNameSource = mQueueFilePath.poll();

							if (fileNameSource == null) {
								continue;
							}
							File source = new File(fileNameSource);
							File dest = new File(mRecordFilePath);
							if (source.exists()) {
								RandomAccessFile fin = null;
								FileOutputStream fout = null;
								try {
									fin = new RandomAccessFile(source, "r");
									fout = new FileOutputStream(dest, true);
									// 跳过分段文件的6字节文件头后追加到目标文件
									fin.seek(6);
									byte[] buf = new byte[8192];
									int n = -1;
									while ((n = fin.read(buf)) != -1) {
										fout.write(buf, 0, n);
									}
								} catch (FileNotFoundException e) {
								} catch (IOException e) {
								} finally {
									try {
										if (fin != null) {
											fin.close();
										}
										if (fout != null) {
											fout.flush();
											fout.close();
											fout = null;
										}
									} catch (IOException ioe) {
										ioe.printStackTrace();
									}
									// 无论追加是否成功，分段文件都会被删除
									if (source.exists()) {
										source.delete();
									}
								}
							}
						}
						// Posting to mHandler moves the after-record work off the worker and onto
						// the handler's thread.
						mHandler.sendEmptyMessage(MSG_RECORD_FINISHED);
					}
				}
			});
			mThread.start();
		}
	}

	/**
	 * 暂停或恢复录音
	 */
	public void pauseRecord() {
		// One method toggles between pausing and resuming, based on mIsPause.
		if (!mIsPause) {
			mIsPause = true;
			// Clears the timer runnable and any pending messages, which freezes mTime at its value
			// when the pause began.
			mHandler.removeCallbacksAndMessages(null);
			pauseTime = System.currentTimeMillis();
			ExtMediaRecorder.stopRecording();
			// Wakes the worker so it merges the segment that has just ended.
			synchronized (mThread) {
				mThread.notify();
			}
		} else {
			mIsPause = false;
			try {
				String fileName = generateFileName(mEnv, mPhoneNumber);
				mRecordFileName = ExtMediaRecorder.prepareAndStartRecording(
						mContext, mEnv, fileName, getAudioSouce(),
						getAudioFormat());
				// Queued only while the worker waits, so it merges the segment after the next
				// pause or stop has ended it, not while it is still recording.
				synchronized (mThread) {
					mQueueFilePath.offer(mRecordFileName);
				}
				// Shifts the start by the paused span, so elapsed time counts recording only.
				startTime += System.currentTimeMillis() - pauseTime;
				mHandler.postDelayed(mRunnable, 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 停止录音
	 */
	public void stopRecord() {

		mIsPause = false;
		mIsStop = true;
		mHandler.removeCallbacksAndMessages(null);
		ExtMediaRecorder.stopRecording();
		// With no recording started, mRecordFilePath is null and there is no segment to merge, so
		// the worker is not woken.
		if (mRecordFilePath == null) {
			return;
		}
		synchronized (mThread) {
			mThread.notify();
		}
	}

	private final int MSG_RECORD_FINISHED = 0x4001;

	private void stopHandleRecord() {
		File file = new File(mRecordFilePath);
		LogManager.i(TAG, "generateFile is = " + mRecordFilePath
				+ "And fileLength is = " + file.length());
		// 0x0a is 10 bytes; a file of 10 bytes or less counts as a failed recording and raises a
		// warning notification instead of running the interceptors.
		if (file.length() > 0x0a) {
			mInterceptAfterRecorder.interceptAfterRecord(mRecordFilePath, mTime
							/ 1000);
		} else {
			PushNotification.pushNotificationBar(mContext, mContext
					.getString(R.string.not_support_recording), mContext
					.getString(R.string.app_name), 0, PushNotification.NOTIFICATION_WARNING, 0x10, true);
		}

		// Clearing the path makes a later stopRecord without a new start return early.
		mRecordFilePath = null;
		mRecordFileName = null;
		mTime = 0;
	}

	/**
	 * 生成文件名
	 * 
	 * @param env
	 *            录音环境
	 * @param phoneNumber
	 *            呼叫号码
	 * @return 录音文件名
	 */
	public String generateFileName(int env, String phoneNumber) {
		// Time of day plus the number: at 14:03:27 with "123" the name is "140327123".
		SimpleDateFormat simpD = new SimpleDateFormat("HHmmss");
		return simpD.format(new java.util.Date()) + phoneNumber;
	}

	/**
	 * Any stored format other than "1" is written back as "1", and AMR_NB is returned in every
	 * case.
	 */
	private int getAudioFormat() {
		PreferenceUtil pu = new PreferenceUtil(mContext);
		String audioFormat = pu.getString(
				"PKEY_VOICE_AUDIO_FORMAT", "1");
		if (!audioFormat.equals("1")) {
			if (audioFormat.equals("2")) {
				pu.setPrefrence("PKEY_VOICE_AUDIO_FORMAT", "1");
			} else {
				pu.setPrefrence("PKEY_VOICE_AUDIO_FORMAT", "1");
			}
		}
		return OutputFormat.AMR_NB;
	}

	/**
	 * A phone mode containing "-1" defers to the saved preference ("1" gives MIC, else
	 * VOICE_CALL); mode "1" gives MIC; every other mode gives VOICE_CALL.
	 */
	private int getAudioSouce() {
		String mode = SystemUtil.checkPhoneMode(mContext);
		if (mode.contains("-1")) {
			PreferenceUtil pu = new PreferenceUtil(mContext);
			String recordMode = pu
					.getString("PKEY_VOICE_RECORD_MODE", "1");
			if (recordMode.equals("1")) {
				return AudioSource.MIC;
			}
			return AudioSource.VOICE_CALL;
		} else if (mode.equals("1")) {
			return AudioSource.MIC;
		}
		return AudioSource.VOICE_CALL;
	}

	public interface RecordHandlerTimeRefresh {
		/**
		 * Called about once a second with the whole seconds recorded so far.
		 */
		public void refresh(int time);
	}
}
