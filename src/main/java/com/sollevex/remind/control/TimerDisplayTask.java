/*
 * A timer task that on each run posts one message carrying its what code to the handler.
 */
package com.sollevex.remind.control;

import android.os.Message;

import java.util.TimerTask;

public class TimerDisplayTask extends TimerTask {

    private int what;

    private TimeDisplayHandler handler;

    private Message msg;

    public TimerDisplayTask(int what, TimeDisplayHandler handler) {
        this.what = what;
        this.handler = handler;
    }

    public void run() {
        // The first run builds a Message and later runs take one from the pool, so each send has
        // its own object.
        if (this.msg == null) {
            this.msg = new Message();
        } else {
            this.msg = Message.obtain();
        }
        this.msg.what = what;

        this.handler.sendMessage(msg);
    }

}
