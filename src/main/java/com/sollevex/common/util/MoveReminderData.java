/*
 * Copies Reminder rows into the Record table as reminder-type records, once per preference flag.
 * The flag "VOICE360_BOOLEAN_MOVE_REMINDER" is set before a background thread adds each reminder
 * that has no Record row with the same file path, and "RECORD_SAVE_DB_RECEIVER" is broadcast
 * afterwards. Because the flag is written first, later calls skip the copy even if an earlier run
 * stopped early.
 */
package com.sollevex.common.util;

import android.content.Context;
import android.content.Intent;

import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.dao.imp.RemindDao;
import com.sollevex.common.domain.Record;
import com.sollevex.common.domain.Reminder;
import com.sollevex.record.RecordProperties;

import java.io.File;
import java.util.List;

public class MoveReminderData {
	private Context mContext;
	private PreferenceUtil mPreferenceUtil;

	public MoveReminderData(Context context) {
		mContext = context;
		mPreferenceUtil = new PreferenceUtil(mContext);
	}

	/**
	 * 移动提醒表数据
	 * 
	 * @return void
	 */
	public void moveRemiderData() {
		boolean isMoved = mPreferenceUtil.getBoolean(
				"VOICE360_BOOLEAN_MOVE_REMINDER", false);
		if (!isMoved) {
			mPreferenceUtil.setPrefrence(
					"VOICE360_BOOLEAN_MOVE_REMINDER", true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					RecordDao recordDao = new RecordDao(mContext);
					RemindDao remindDao = new RemindDao(mContext);
					List<Reminder> reminders = remindDao.seleteAll();
					// Record表中是否有相同数据，如果没有再存入
					Record temp = new Record();
					for (Reminder reminder : reminders) {
						if (recordDao.selectByFileName(reminder.getFilePath()) == null) {
							File newFile = new File(Encryption
									.formatName(reminder.getFilePath()));
							// The extensionless path is where addHeader writes its temporary
							// output; if that file exists and the hashed .dat name does not, it is
							// moved to the .dat name before the row is added.
							File oldFile = new File(reminder
									.getFilePath()
									.substring(
											0,
											reminder.getFilePath()
													.lastIndexOf(".")));
							// 如果不存在解密后文件，则说明本文件没有解密，否则说明本文件已经解密
							if (!newFile.exists()) {
								if (oldFile.exists()) {
									oldFile.renameTo(newFile);
								}
							}
							temp.setContent(reminder.getContent());
							temp.setFilePath(reminder.getFilePath());
							temp.setRecordTime(reminder.getRemindTimes());
							temp.setSetTime(reminder.getRemindTime());
							temp.setTitle(reminder.getTitle());
							temp.setType(RecordProperties.ENVIROMENT_REMINDER);
							recordDao.add(temp);
						}
					}
					// The broadcast is sent after the loop whether or not any row was added.
					Intent intent = new Intent();
					intent.setAction("RECORD_SAVE_DB_RECEIVER");
					mContext.sendBroadcast(intent);
				}
			}).start();
		}
	}

}
