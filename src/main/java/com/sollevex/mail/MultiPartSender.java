/*
 * Sends one email with file attachments and an HTML body through JavaMail on a background thread,
 * then reports the outcome on the handler's thread with toasts, notification-bar entries and
 * record updates. sendMultiPartSender stores the context and file name in fields, builds a Session
 * from the mail info's properties and optional authenticator, and calls createMessage, which uses
 * createAttachment and createContent. The callType (0, 1 or 2) picks which of the handler's codes
 * each outcome posts. mContext, mFileName and mMessage are shared instance state, so a second call
 * on the same instance can overwrite the file name before the handler reads it.
 */
package com.sollevex.mail;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.sollevex.common.dao.imp.EmailSendNoteDao;
import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.dao.interf.IEmailSendNoteDao;
import com.sollevex.common.domain.EmailSendNote;
import com.sollevex.common.domain.Record;
import com.sollevex.common.util.Encryption;
import com.sollevex.common.util.LogManager;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.common.util.PushNotification;
import com.sollevex.main.R;
import com.sollevex.main.Voice360;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class MultiPartSender {
    /**
     * Same text as the action markSent broadcasts, but markSent uses the literal, so changing this
     * field alone does not change the broadcast.
     */
    public static String EMAIL_SENDER_RECEIVER = "EMAIL_SENDER_RECEIVER";
    private Context mContext;
    /**
     * Written by the worker thread and reused by each call on this instance.
     */
    private MimeMessage mMessage;
    /**
     * Handler codes; suffix ALL belongs to callType 0, SERVER to 1 and EMAIL to 2. They must stay
     * distinct compile-time constants because they are switch case labels.
     */
    private final int VERIFICATION_AUTHENTICATION_ALL = 0;
    private final int SEND_SUCCESS_EMAIL_ALL = 1;
    private final int SEND_SUCCESS_EMAIL_SERVER = 2;
    private final int SEND_FAILUER_ALL = 3;
    private final int VERIFICATION_AUTHENTICATION_SERVER = 4;
    private final int VERIFICATION_AUTHENTICATION_EMAIL = 5;
    private final int VERIFICATION_SUCCESS_EMAIL = 6;
    private final int VERIFICATION_FAILUER_EMAIL = 7;
    private final int SEND_TIMEOUT_SERVER = 8;
    private final int VERIFICATION_TIMEOUT_EMAIL = 9;
    private final int SEND_TIMEOUT_ALL = 10;
    private final int SEND_FAILUER_SERVER = 11;
    private NotificationManager mNotificationManager;
    private PreferenceUtil mPreferenceUtil;
    /**
     * Read when a handler message is processed, not when it is posted, so it holds the latest
     * call's file name.
     */
    private String mFileName;
    /**
     * The no-argument Handler binds to the Looper of the thread creating this instance, so toasts
     * and notifications run there; that thread needs a Looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 发送成功，但是没有更新数据库
                case SEND_SUCCESS_EMAIL_SERVER:
                    // Only the callType 1 success path marks the record as sent and stamps its
                    // date.
                    markSent(mFileName);
                    PushNotification.pushNotificationBar(mContext, mContext
                            .getString(R.string.send_success_email),
                            mContext.getString(R.string.app_name),
                            0,
                            PushNotification.NOTIFICATION_NORMAL,
                            PushNotification.NOTIFICATION_EMAIL_SENDER, false);
                    break;

                // callType 0 success only notifies; the record is left unchanged here.
                case SEND_SUCCESS_EMAIL_ALL:
                    PushNotification.pushNotificationBar(mContext, mContext
                            .getString(R.string.send_success_email),
                            mContext.getString(R.string.app_name),
                            0,
                            PushNotification.NOTIFICATION_NORMAL,
                            PushNotification.NOTIFICATION_EMAIL_SENDER, false);
                    break;

                // Network failure for callType 1: marks the record for resending and shows both a
                // toast and a notification.
                case SEND_FAILUER_SERVER:
                    markNeedSend(mFileName);
                    Toast.makeText(
                            mContext,
                            mContext.getString(
                                    R.string.send_failed_network_not_good).toString(),
                            Toast.LENGTH_LONG).show();
                    PushNotification.pushNotificationBar(mContext, mContext
                            .getString(R.string.send_failed_network_not_good),
                            mContext.getString(R.string.app_name),
                            0,
                            PushNotification.NOTIFICATION_NORMAL,
                            PushNotification.NOTIFICATION_EMAIL_SENDER, false);
                    break;

                case SEND_FAILUER_ALL:
                    markNeedSend(mFileName);
                    PushNotification.pushNotificationBar(mContext, mContext
                            .getString(R.string.send_failed_network_not_good),
                            mContext.getString(R.string.app_name),
                            0,
                            PushNotification.NOTIFICATION_NORMAL,
                            PushNotification.NOTIFICATION_EMAIL_SENDER, false);
                    Toast.makeText(
                            mContext,
                            mContext.getString(
                                    R.string.send_failed_network_not_good).toString(),
                            Toast.LENGTH_LONG).show();
                    break;

                // Also posted by the early return for a null mailInfo. It uses NOTIFICATION_SET
                // and true, unlike the other notifications, and does not mark the record.
                case VERIFICATION_AUTHENTICATION_SERVER:
                    PushNotification.pushNotificationBar(mContext, mContext
                            .getString(R.string.please_check_email_info),
                            mContext.getString(R.string.app_name),
                            0,
                            PushNotification.NOTIFICATION_SET, PushNotification.NOTIFICATION_EMAIL_SENDER,
                            true);
                    break;

                // callType 0 wrong credentials: marks the record for resending and opens Voice360;
                // FLAG_ACTIVITY_NEW_TASK is required because mContext need not be an Activity.
                case VERIFICATION_AUTHENTICATION_ALL:
                    Toast.makeText(
                            mContext,
                            mContext.getString(R.string.please_check_email_info)
                                    .toString(), Toast.LENGTH_LONG).show();
                    markNeedSend(mFileName);
                    Intent intent = new Intent(mContext, Voice360.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    break;

                case VERIFICATION_AUTHENTICATION_EMAIL:
                    Toast.makeText(
                            mContext,
                            mContext.getString(
                                    R.string.please_check_authentication_failed)
                                    .toString(), Toast.LENGTH_LONG).show();
                    break;

                case VERIFICATION_SUCCESS_EMAIL:
                    Toast.makeText(
                            mContext,
                            mContext.getString(
                                    R.string.authentication_success_email_info)
                                    .toString(), Toast.LENGTH_LONG).show();
                    break;

                // Posted for a general MessagingException during a callType 2 check.
                case VERIFICATION_FAILUER_EMAIL:
                    Toast.makeText(
                            mContext,
                            mContext.getString(
                                    R.string.connection_to_server_timed_out)
                                    .toString(), Toast.LENGTH_LONG).show();
                    break;

                // Send refusal for callType 1 only notifies; unlike SEND_TIMEOUT_ALL it does not
                // mark the record.
                case SEND_TIMEOUT_SERVER:
                    PushNotification.pushNotificationBar(mContext, mContext
                            .getString(R.string.does_not_support_such_mailbox),
                            mContext.getString(R.string.app_name),
                            0,
                            PushNotification.NOTIFICATION_NORMAL,
                            PushNotification.NOTIFICATION_EMAIL_SENDER, false);
                    break;

                case VERIFICATION_TIMEOUT_EMAIL:
                    Toast.makeText(
                            mContext,
                            mContext.getString(
                                    R.string.does_not_support_such_mailbox)
                                    .toString(), Toast.LENGTH_LONG).show();
                    break;

                // Same handling as VERIFICATION_AUTHENTICATION_ALL, with the unsupported-mailbox
                // text instead.
                case SEND_TIMEOUT_ALL:
                    Toast.makeText(
                            mContext,
                            mContext.getString(
                                    R.string.does_not_support_such_mailbox)
                                    .toString(), Toast.LENGTH_LONG).show();
                    markNeedSend(mFileName);
                    Intent intentSendTimeout = new Intent(mContext, Voice360.class);
                    intentSendTimeout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intentSendTimeout);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Called on the worker thread, before the handler code is posted: onSuccessSender after
     * Transport.send returns, onError in each MessagingException branch. The listener must not be
     * null.
     */
    public interface MultiPartSenderInterface {
        public void onSuccessSender();

        public void onError();
    }

    /**
     * 创建任意类型的附件
     */
    public MimeBodyPart createAttachment(String fileFullPath, String fileName)
            throws Exception {
        // FileDataSource reads the file only when the message is written out, so the path must
        // still exist when Transport.send runs.
        MimeBodyPart attachmentPart = new MimeBodyPart();
        FileDataSource fds = new FileDataSource(fileFullPath); // 得到数据源
        attachmentPart.setDataHandler(new DataHandler(fds)); // 得到附件本身并至入BodyPart
        // encodeText turns a non-ASCII name into an encoded word for the header; a plain ASCII
        // name is kept as is.
        attachmentPart.setFileName(MimeUtility.encodeText(fileName)); // 得到文件名同样至入BodyPart
        return attachmentPart;
    }

    /**
     * 创建文本内容
     */
    public MimeBodyPart createContent(String content) throws Exception {
        // A null body becomes an empty HTML part rather than failing.
        if (content == null) {
            content = "";
        }
        MimeBodyPart contentPart = new MimeBodyPart();
        // The HTML part is wrapped in a "related" multipart inside one body part, so the outer
        // "mixed" multipart sees the text as a single part.
        MimeMultipart contentMP = new MimeMultipart("related");
        MimeBodyPart htmlPart = new MimeBodyPart();
        htmlPart.setContent(content, "text/html;charset=utf-8");
        contentMP.addBodyPart(htmlPart);
        contentPart.setContent(contentMP);
        return contentPart;
    }

    /**
     * 创建邮件的内容对象
     */
    public MimeMessage createMessage(Session session, MailSenderInfo info)
            throws Exception {
        // An address that does not parse throws here; sendMultiPartSender then treats the mail as
        // unbuildable.
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(info.getFromAddress())); // 发件人
        message.setRecipient(MimeMessage.RecipientType.TO, new InternetAddress(
                info.getToAddress())); // 收件人
        message.setSubject(info.getSubject()); // 主题
        // Part order is attachments first, text last; for paths {"a.amr", ""} the multipart holds
        // two parts: one attachment, then the text. The path array and its entries must be
        // non-null.
        MimeMultipart mainMP = new MimeMultipart("mixed");
        // Empty path strings are skipped. Every attachment gets the same display name from
        // getAttachFileName(), whatever its path.
        for (String fileFullPath : info.getAttachFilePaths()) {
            if (!fileFullPath.equals("")) {
                MimeBodyPart attachmentPart = createAttachment(fileFullPath,
                        info.getAttachFileName());
                mainMP.addBodyPart(attachmentPart);
            }
        }

        // 创建文本内容
        MimeBodyPart contentPart = createContent(info.getContent());
        mainMP.addBodyPart(contentPart);
        message.setContent(mainMP);
        // Updates the headers from the content set above before the message is handed out.
        message.saveChanges();
        return message;
    }

    /**
     * 发送邮件
     * 
     * @param mailInfo
     *            待发送的邮件信息
     */
    public boolean sendMultiPartSender(final MailSenderInfo mailInfo,
            Context context, final int callType, final String fileName,
            final Boolean isUse, final MultiPartSenderInterface partSenderInterface) {
        // Set before the thread starts because handler messages read these fields.
        this.mContext = context;
        mFileName = fileName;
        // Only callType 1 checks for null mailInfo; it posts the credentials notice, deletes the
        // file's data unless isUse, and returns false. Other callTypes need a non-null mailInfo.
        if (callType == 1 && mailInfo == null) {
            mHandler.sendEmptyMessage(VERIFICATION_AUTHENTICATION_SERVER);
            // isUse is unboxed here and in the finally step, so it must not be null.
            if (!isUse) {
                Encryption.deleteData(fileName);
            }
            return false;
        }
        // Returning true below only means the thread started; results arrive through the listener
        // and the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 判断是否需要身份认证
                MyAuthenticator authenticator = null;
                Properties pro = mailInfo.getProperties();
                // Without validation the authenticator stays null and the session does not log in.
                if (mailInfo.isValidate()) {
                    // 如果需要身份认证，则创建一个密码验证器
                    authenticator = new MyAuthenticator(
                            mailInfo.getUserName(), mailInfo.getPassword());
                }
                // 根据邮件会话属性和密码验证器构造一个发送邮件的session
                Session sendMailSession = Session.getInstance(pro,
                        authenticator);
                sendMailSession.setDebug(false);
                try {
                    // Any failure while building, such as an address or file name error, leaves
                    // mMessage null.
                    mMessage = createMessage(sendMailSession, mailInfo);
                } catch (Exception e1) {
                    LogManager.printStackTrace(e1);
                    mMessage = null;
                }
                try {
                    // A mail that could not be built (e.g. an invalid address) fails like one the
                    // server refuses; no earlier mail is sent in its place.
                    if (mMessage == null) {
                        throw new SendFailedException("The mail could not be built");
                    }
                    // 发送邮件
                    Transport.send(mMessage);
                    partSenderInterface.onSuccessSender();
                    // A callType other than 0, 1 or 2 still calls onSuccessSender but posts no
                    // handler code.
                    if (callType == 0) {
                        mHandler.sendEmptyMessage(SEND_SUCCESS_EMAIL_ALL);
                    } else if (callType == 1) {
                        mHandler.sendEmptyMessage(SEND_SUCCESS_EMAIL_SERVER);
                    } else if (callType == 2) {
                        mHandler.sendEmptyMessage(VERIFICATION_SUCCESS_EMAIL);
                        // callType 2 also broadcasts EMAIL_VERIFICATION_RECEIVER straight from the
                        // worker thread, possibly before the toast shows.
                        Intent intentSendSuccess = new Intent();
                        intentSendSuccess
                                .setAction("EMAIL_VERIFICATION_RECEIVER");
                        MultiPartSender.this.mContext
                                .sendBroadcast(intentSendSuccess);
                    }
                } catch (AuthenticationFailedException e) {
                    // AuthenticationFailedException and SendFailedException both extend
                    // MessagingException, so these catches must stay ahead of the general one or
                    // the code does not compile.
                    partSenderInterface.onError();
                    // 邮件用户名或密码错误
                    if (callType == 0) {
                        mHandler.sendEmptyMessage(VERIFICATION_AUTHENTICATION_ALL);
                    } else if (callType == 1) {
                        mHandler.sendEmptyMessage(VERIFICATION_AUTHENTICATION_SERVER);
                    } else if (callType == 2) {
                        mHandler.sendEmptyMessage(VERIFICATION_AUTHENTICATION_EMAIL);
                    }
                    LogManager.printStackTrace(e);
                } catch (SendFailedException e) {
                    // Also reached when the mail could not be built.
                    partSenderInterface.onError();
                    if (callType == 0) {
                        mHandler.sendEmptyMessage(SEND_TIMEOUT_ALL);
                    } else if (callType == 1) {
                        mHandler.sendEmptyMessage(SEND_TIMEOUT_SERVER);
                    } else if (callType == 2) {
                        mHandler.sendEmptyMessage(VERIFICATION_TIMEOUT_EMAIL);
                    }
                } catch (MessagingException e) {
                    partSenderInterface.onError();
                    // 网络连接出现问题
                    if (callType == 0) {
                        mHandler.sendEmptyMessage(SEND_FAILUER_ALL);
                    } else if (callType == 1) {
                        mHandler.sendEmptyMessage(SEND_FAILUER_SERVER);
                    } else if (callType == 2) {
                        mHandler.sendEmptyMessage(VERIFICATION_FAILUER_EMAIL);
                    }
                    LogManager.printStackTrace(e);
                } finally {
                    // Runs after success and after every caught failure, so the file's data is
                    // deleted either way unless isUse is true.
                    if (!isUse) {
                        Encryption.deleteData(fileName);
                    }
                }
            }
        }).start();
        return true;
    }

    /**
     * Sets IsNeedSend "1" and IsSend "2", the reverse pair of markSent. It is called from
     * the callType 0 failures and from SEND_FAILUER_SERVER, but not from the other callType 1 or 2
     * failures.
     */
    private void markNeedSend(String fileName) {
        // Runs on the handler's thread; it finds the note through the record whose file name
        // matches, then writes it back by that record's id.
        IEmailSendNoteDao emailSendNoteDao = new EmailSendNoteDao(mContext);
        RecordDao recordDao = new RecordDao(mContext);
        Record record = recordDao.selectByFileName(fileName);
        EmailSendNote emailSend = emailSendNoteDao.selectByFId(record.getId());
        emailSend.setIsNeedSend(EmailSendNote.NEED_SEND);
        emailSend.setIsSend(EmailSendNote.NO_SENT);
        emailSend.setfId(record.getId());
        emailSendNoteDao.update(emailSend);
    }

    private void markSent(String fileName) {
        // HH is 24-hour, so the 14-digit stamp (year through second) sorts as text in time order.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date sysTime = new Date();
        String sTime = sdf.format(sysTime);
        IEmailSendNoteDao emailSendNoteDao = new EmailSendNoteDao(mContext);
        RecordDao recordDao = new RecordDao(mContext);
        Record record = recordDao.selectByFileName(fileName);
        EmailSendNote emailSend = emailSendNoteDao.selectByFId(record.getId());
        emailSend.setIsNeedSend(EmailSendNote.NO_NEED_SEND);
        emailSend.setIsSend(EmailSendNote.SENT);
        emailSend.setDate(sTime);
        emailSend.setfId(record.getId());
        emailSendNoteDao.update(emailSend);
        // Broadcast after the update so receivers read the note already marked as sent.
        Intent intent = new Intent();
        intent.setAction("EMAIL_SENDER_RECEIVER");
        mContext.sendBroadcast(intent);
    }
}
