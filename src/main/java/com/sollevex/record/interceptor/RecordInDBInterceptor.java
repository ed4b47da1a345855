package com.sollevex.record.interceptor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sollevex.common.dao.imp.EmailSendNoteDao;
import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.dao.interf.IEmailSendNoteDao;
import com.sollevex.common.dao.interf.IRecordDao;
import com.sollevex.common.domain.EmailSendNote;
import com.sollevex.common.domain.Record;
import com.sollevex.common.util.Encryption;
import com.sollevex.common.util.LogManager;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.mail.MailSenderDetectService;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通话录音结束后保存到数据库的拦截器：写入记录、加密保存文件、按设置发送邮件并通知列表刷新
 */
public class RecordInDBInterceptor extends AbstractInterceptor {

	private static final String TAG = "RecordInDBInterceptor";

	/** 录音环境，即记录的类型（1 外呼，2 来电） */
	private int mRecordEnviroment;

	/** 通话号码 */
	private String mPhoneNumber;

	public RecordInDBInterceptor(Context context) {
		super(context);
	}

	/**
	 * 记下录音环境和号码，不拦截
	 */
	@Override
	public boolean interceptBeforeRecord(int recordEnviroment, String phoneNum) {
		mRecordEnviroment = recordEnviroment;
		mPhoneNumber = phoneNum;
		return super.interceptBeforeRecord(recordEnviroment, phoneNum);
	}

	/**
	 * 录音之后，保存记录
	 */
	@Override
	public boolean interceptAfterRecord(String fileName, int recordLength) {
		LogManager.i(TAG, "interceptAfterRecord fileName=" + fileName);
		Record record = new Record();
		record.setType(mRecordEnviroment);
		record.setPhoneNumber(mPhoneNumber);
		record.setFilePath(fileName);
		record.setFileLength((int) new File(fileName).length());
		record.setRecordTime(recordLength);
		// 新录音未听过
		record.setIsRecordHeard("1");
		// 日期目录的8位加文件名的前6位，后面的号码不论是什么（"+86..."、"unknow"），如 ".../20130101/123456+86138000.amr" 得 "20130101123456"
		Matcher m = Pattern.compile(".*(\\d{8})/(\\d{6})[^/]*").matcher(fileName);
		if (m.matches()) {
			record.setSetTime(m.group(1) + m.group(2));
		}

		IRecordDao recordDao = new RecordDao(context);
		recordDao.add(record);
		try {
			Encryption.decryptionData(fileName, context);
		} catch (Exception e) {
			LogManager.printStackTrace(e);
		}
		sendEmail(record);

		Intent intent = new Intent();
		intent.setAction("RECORD_SAVE_DB_RECEIVER");
		context.sendBroadcast(intent);
		return true;
	}

	/**
	 * 发送邮件
	 */
	private void sendEmail(Record record) {
		IEmailSendNoteDao emailSendNoteDao = new EmailSendNoteDao(context);
		// 按文件名查出刚写入的记录的id
		Record saved = new RecordDao(context).selectByFileName(record.getFilePath());
		EmailSendNote emailSendNote = new EmailSendNote();
		emailSendNote.setIsNeedSend(EmailSendNote.NO_NEED_SEND);
		emailSendNote.setIsSend(EmailSendNote.NO_SENT);
		emailSendNote.setfId(saved.getId());
		emailSendNoteDao.add(emailSendNote);

		if (checkEnv()) {
			Encryption.encryptionData(record.getFilePath());
			Intent detect = new Intent(context, MailSenderDetectService.class);
			Bundle bundle = new Bundle();
			bundle.putString("fileName", record.getFilePath());
			bundle.putInt("recordEnviroment", record.getType());
			bundle.putInt("callType", 1);
			bundle.putBoolean("isSend", false);
			detect.putExtras(bundle);
			context.startService(detect);
		}
	}

	/**
	 * 设置中要发送邮件的类型以"#@"分隔，通话录音（外呼和来电）的类型为"1"
	 */
	private boolean checkEnv() {
		String enviroments = new PreferenceUtil(context).getString(
				"PKEY_RECORD_MUTI_SELECT_LIST", "");
		for (String env : enviroments.split("#@")) {
			if (env.equals("1")) {
				return true;
			}
		}
		return false;
	}
}
