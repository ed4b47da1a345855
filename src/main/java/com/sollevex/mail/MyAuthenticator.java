/*
 * Gives JavaMail a fixed user name and password whenever a session asks for authentication; the
 * no-argument constructor leaves both null.
 */
package com.sollevex.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * 用户名密码验证器
 */
public class MyAuthenticator extends Authenticator {
    String mUserName = null;
    String mPassword = null;

    public MyAuthenticator() {
    }

    public MyAuthenticator(String userName, String password) {
        this.mUserName = userName;
        this.mPassword = password;
    }

    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(mUserName, mPassword);
    }
}
