/*
 * Handles a mail send request for a recording, with the file name, environment, call type and
 * isSend flag read from the intent extras. With no network or no saved email account, it posts a
 * notification, deletes the file unless it is still in use, and stops. Otherwise it starts
 * EmailSender and stops itself from that callback. After a successful manual send it also marks
 * the record as sent.
 */
package com.sollevex.mail;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.sollevex.common.dao.imp.EmailSendNoteDao;
import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.dao.interf.IEmailSendNoteDao;
import com.sollevex.common.domain.EmailSendNote;
import com.sollevex.common.domain.Record;
import com.sollevex.common.util.CheckNetwork;
import com.sollevex.common.util.Encryption;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.common.util.PushNotification;
import com.sollevex.main.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 检查网络和邮箱帐号后发送录音邮件。发送在MultiPartSender的线程中进行，
 * 成功、失败的通知也由MultiPartSender发出。
 */
public class MailSenderDetectService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Bundle bundle = intent.getExtras();
        final String fileName = bundle.getString("fileName");
        int recordEnviroment = bundle.getInt("recordEnviroment");
        final int callType = bundle.getInt("callType");
        // 文件还在使用中（查看、播放），发送后不删除
        boolean isSend = bundle.getBoolean("isSend");

        // Holds a string resource id for the failure message; 0 means no failure.
        int error = 0;
        int tag = PushNotification.NOTIFICATION_NORMAL;
        if (!CheckNetwork.isAllNetworkAvailable(this)) {
            error = R.string.please_connect_network;
        } else if (new PreferenceUtil(this).getString("PKEY_STR_EMAIL_ACCOUNT", "").equals("")) {
            // 打开设置界面
            error = R.string.please_check_email_info;
            // This tag makes the notification open the settings screen instead of the normal one.
            tag = PushNotification.NOTIFICATION_SET;
        }
        if (error != 0) {
            PushNotification.pushNotificationBar(this, getString(error),
                    getString(R.string.app_name), 0, tag,
                    PushNotification.NOTIFICATION_EMAIL_SENDER, false);
            if (!isSend) {
                // The file is deleted on failure only when no screen is using it.
                Encryption.deleteData(fileName);
            }
            // stopSelf(startId) stops the service only if this is the latest start request, so a
            // newer send that is still running keeps it alive.
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        EmailSender sender = new EmailSender();
        sender.sendMail(fileName, this, recordEnviroment, callType, isSend,
                new EmailSender.EmailStatusInterface() {

                    @Override
                    public void onSuccessSend() {
                        // 保存后自动发送(callType 1)的记录由MultiPartSender标记
                        if (callType == 0) {
                            markSent(fileName);
                        }
                        // Stopping from the callback keeps the service alive while the send runs.
                        stopSelf(startId);
                    }

                    @Override
                    public void onError() {
                        stopSelf(startId);
                    }
                });
        // If the process is killed, Android does not restart the service to redo a half-finished
        // send.
        return START_NOT_STICKY;
    }

    /**
     * 标记该录音的邮件已发送，通知列表显示已发送标志
     */
    private void markSent(String fileName) {
        IEmailSendNoteDao emailSendNoteDao = new EmailSendNoteDao(this);
        // The record is looked up by file name, and its email note by that record's id.
        Record record = new RecordDao(this).selectByFileName(fileName);
        EmailSendNote emailSend = emailSendNoteDao.selectByFId(record.getId());
        emailSend.setIsNeedSend(EmailSendNote.NO_NEED_SEND);
        emailSend.setIsSend(EmailSendNote.SENT);
        // The send time is stored as fourteen digits, from year down to second.
        emailSend.setDate(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        emailSendNoteDao.update(emailSend);
        Intent intent = new Intent();
        intent.setAction(MultiPartSender.EMAIL_SENDER_RECEIVER);
        // The broadcast tells open lists to redraw their sent marks.
        sendBroadcast(intent);
    }
}
