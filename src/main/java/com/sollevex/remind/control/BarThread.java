/*
 * Background ticker that sleeps the given number of milliseconds and then posts an empty message
 * to its own BarHandler, for as long as it runs. Clearing the run flag ends the loop after the
 * current sleep. Clearing the show flag skips the posts but keeps the thread alive, as during a
 * seek bar drag.
 */
package com.sollevex.remind.control;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sollevex.common.util.LogManager;

/**
 * 
 * ClassName: BarThread.java <br/>
 * <p>
 * Description: (显示进度条Thread)
 * </p>
 */
public class BarThread extends Thread {

    private BarHandler barHandler;
    private boolean mIsFlagThread;
    private boolean mIsShow;
    int millisecond = 0;

    public BarThread(SeekBar seekBar, TextView tvProgress, int max, int millisecond,Context mContext) {
        this.millisecond = millisecond;
        barHandler = new BarHandler(seekBar, tvProgress, max,mContext);
        mIsFlagThread = true;
        mIsShow = true;

    }

    public boolean isIsShow() {

        return mIsShow;
    }

    public void setIsShow(boolean mIsShow) {

        this.mIsShow = mIsShow;
    }

    public boolean isIsFlagThread() {

        return mIsFlagThread;
    }

    public void setIsFlagThread(boolean isFlagThread) {

        this.mIsFlagThread = isFlagThread;
    }

    public void run() {
        while (mIsFlagThread) {

            try {
                // An interrupt is only logged and the loop goes on, so setIsFlagThread(false) is
                // what ends the thread.
                sleep(millisecond);
            } catch (InterruptedException e) {
                LogManager.printStackTrace(e);
            }
            if (mIsShow) {
                barHandler.sendEmptyMessage(0);
            }
        }
    }

}
