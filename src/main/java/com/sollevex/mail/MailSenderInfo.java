/*
 * Carries the settings for one mail send: server host and port, login, from and to addresses,
 * subject, body and attachments. getProperties turns the server fields into the session properties
 * that the mail session is built from.
 */
package com.sollevex.mail;

import java.util.Properties;

/**
 * 发送邮件需要使用的基本信息
 */
public class MailSenderInfo {
    // 发送邮件的服务器的IP和端口
    private String mMailServerHost;
    /**
     * This default applies until setMailServerPort is called; EmailSender always sets the port.
     */
    private String mMailServerPort = "25";
    // 邮件发送者的地址
    private String mFromAddress;
    // 邮件接收者的地址
    private String mToAddress;
    // 登陆邮件发送服务器的用户名和密码
    private String mUserName;
    private String mPassword;
    // 是否需要身份验证
    private boolean mValidate = false;
    // 邮件主题
    private String mSubject;
    // 邮件的文本内容
    private String mContent;
    // 邮件附件的路径和显示的文件名
    private String[] mAttachFilePaths;
    private String mAttachFileName;

    /**
     * 获得邮件会话属性
     */
    public Properties getProperties() {
        // getProperties must run after setMailServerHost. Properties rejects null values, so a
        // null host or port throws NullPointerException here.
        Properties p = new Properties();
        p.put("mail.smtp.host", mMailServerHost);
        p.put("mail.smtp.port", mMailServerPort);
        // The auth flag is put in as the string "true" or "false", not a Boolean.
        p.put("mail.smtp.auth", mValidate ? "true" : "false");
        return p;
    }

    public void setMailServerHost(String mailServerHost) {
        this.mMailServerHost = mailServerHost;
    }

    public void setMailServerPort(String mailServerPort) {
        this.mMailServerPort = mailServerPort;
    }

    public boolean isValidate() {
        return mValidate;
    }

    public void setValidate(boolean validate) {
        this.mValidate = validate;
    }

    public String getFromAddress() {
        return mFromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.mFromAddress = fromAddress;
    }

    public String getToAddress() {
        return mToAddress;
    }

    public void setToAddress(String toAddress) {
        this.mToAddress = toAddress;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        this.mSubject = subject;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public String[] getAttachFilePaths() {
        // Returns the array itself, so changes made by a caller show in this object.
        return mAttachFilePaths;
    }

    public void setAttachFilePaths(String[] attachFilePaths) {
        this.mAttachFilePaths = attachFilePaths;
    }

    public String getAttachFileName() {
        return mAttachFileName;
    }

    public void setAttachFileName(String attachFileName) {
        this.mAttachFileName = attachFileName;
    }
}
