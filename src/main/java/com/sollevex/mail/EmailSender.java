/*
 * Builds a MailSenderInfo from the saved email settings, then hands it to MultiPartSender. The
 * mail goes from the saved account to itself, with a subject chosen by call type or record kind
 * and an optional attachment. MultiPartSender's callbacks are forwarded to the caller's
 * EmailStatusInterface.
 */
package com.sollevex.mail;

import android.content.Context;

import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.main.R;

/**
 * 用设置中保存的邮箱帐号给自己发一封邮件，录音文件作为附件
 */
public class EmailSender {

    /**
     * 发送结果的回调，在发送线程中调用
     */
    public interface EmailStatusInterface {
        public void onSuccessSend();

        public void onError();
    }

    /**
     * 发送邮件
     * 
     * @param fileName
     *            录音文件的路径，为null时只发送验证邮件
     * @param recordEnviroment
     *            录音的类型，0为语音备忘，其他为通话录音
     * @param callType
     *            0手动发送，1保存后自动发送，2验证邮箱
     * @param isUse
     *            文件还在使用中，发送后不删除
     */
    public void sendMail(String fileName, Context context, int recordEnviroment,
            int callType, boolean isUse, final EmailStatusInterface emailStatusInterface) {
        PreferenceUtil preferenceUtil = new PreferenceUtil(context);
        String account = preferenceUtil.getString("PKEY_STR_EMAIL_ACCOUNT", "");
        // Left null when no account is saved; MultiPartSender gets that null unchanged.
        MailSenderInfo mailInfo = null;
        // 没有设置邮箱帐号时mailInfo为null，由MultiPartSender报告
        if (!account.equals("")) {
            mailInfo = new MailSenderInfo();
            // 默认用邮箱自己的smtp服务器，设置中可以指向别的服务器
            mailInfo.setMailServerHost(preferenceUtil.getString("PKEY_STR_EMAIL_SMTP_HOST",
                    "smtp." + account.substring(account.indexOf("@") + 1)));
            // The port is stored as a string; "25" is used when no port has been saved.
            mailInfo.setMailServerPort(preferenceUtil.getString("PKEY_STR_EMAIL_SMTP_PORT", "25"));
            mailInfo.setValidate(true);
            mailInfo.setUserName(account);
            mailInfo.setPassword(preferenceUtil.getString("PKEY_STR_EMAIL_PASSWORD", ""));
            // The from and to addresses are both the login account, so the user mails their own
            // mailbox.
            mailInfo.setFromAddress(account);
            mailInfo.setToAddress(account);
            String kind;
            // A verification send (callType 2) is checked first, so it wins over the record
            // environment.
            if (callType == 2) {
                kind = context.getString(R.string.email_verify);
            } else if (recordEnviroment == 0) {
                kind = context.getString(R.string.main_voice_record);
            } else {
                kind = context.getString(R.string.main_call_record);
            }
            mailInfo.setSubject(context.getString(R.string.email_subject,
                    context.getString(R.string.app_name), kind));
            // 空路径不作为附件
            if (fileName == null) {
                mailInfo.setAttachFilePaths(new String[] { "" });
                mailInfo.setContent(context.getString(R.string.email_verify_content,
                        context.getString(R.string.app_name)));
            } else {
                // The file name is the text after the last "/". For example, "/sdcard/rec/a.amr"
                // gives "a.amr"; a path with no slash is used whole.
                String name = fileName.substring(fileName.lastIndexOf("/") + 1);
                mailInfo.setAttachFilePaths(new String[] { fileName });
                mailInfo.setAttachFileName(name);
                mailInfo.setContent(context.getString(R.string.email_content, kind, name));
            }
        }
        MultiPartSender sender = new MultiPartSender();
        sender.sendMultiPartSender(mailInfo, context, callType, fileName, isUse,
                new MultiPartSender.MultiPartSenderInterface() {

                    @Override
                    public void onSuccessSender() {
                        // Each callback is null-checked, so a caller may pass no listener.
                        if (emailStatusInterface != null) {
                            emailStatusInterface.onSuccessSend();
                        }
                    }

                    @Override
                    public void onError() {
                        if (emailStatusInterface != null) {
                            emailStatusInterface.onError();
                        }
                    }
                });
    }
}
