/*
 * Main-thread half of the progress updater. Each message from BarThread reads the shared player's
 * position, moves the seek bar and writes the elapsed time as hh:mm:ss. Near or after the end, it
 * sets the bar to 100, which RemindSeekBarListener treats as playback finished.
 */
package com.sollevex.remind.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sollevex.common.util.PreferenceUtil;

/**
 * 
 * ClassName: BarHandler.java <br/>
 * <p>
 * Description: (显示进度条Handler)
 * </p>
 */
public class BarHandler extends Handler {

    private SeekBar seekBar;
    private int mMax;
    private MediaControl mediaControl;

    private TextView mTvProgress;
    private PreferenceUtil mPreferenceUtil;
    /**
     * Built inside the BarThread constructor, so it binds to the looper of the thread that creates
     * the BarThread, not to the ticking thread.
     */
    public BarHandler(SeekBar seekBar, TextView tvProgress, int max,Context mContext) {
        this.seekBar = seekBar;
        this.mMax = max;
        this.mTvProgress = tvProgress;
        mediaControl = MediaControl.getInstance();
        mPreferenceUtil = new PreferenceUtil(mContext);
    }

    @Override
    public void handleMessage(Message msg) {

        super.handleMessage(msg);
        // Once RemindSeekBarListener has set the limit flag, every tick does nothing until the
        // next press on the bar.
        if (mPreferenceUtil.getBoolean("VOICE_BOOLEAN_IS_COMEINTO", false)) {
            return;
        }
        int position = mediaControl.playerVedio.getCurrentPosition();
        int duration = mediaControl.getDuration();

        // With mMax 100, a position of 30000 ms in a 120000 ms file gives 25.
        int progress = mMax * position / duration;
        // Anything from 98 up counts as finished, since half-second ticks can stop short of the
        // exact end.
        if (progress >= 98 || !mediaControl.isPlaying()) {
            progress = 100;
            position = 0;
        }
        seekBar.setProgress(progress);

        int minuteposition = position / 1000 / 60;
        int secondposition = position / 1000 % 60;
        int hourposition = minuteposition / 60;
        minuteposition = minuteposition % 60;

        String hposition = "";
        String mposition = "";
        String sposition = "";

        if (hourposition < 10) {
            hposition = "0" + hourposition;
        } else {
            hposition += hourposition;
        }

        if (minuteposition < 10) {
            mposition = "0" + minuteposition;
        } else {
            mposition += minuteposition;
        }

        if (secondposition < 10) {
            sposition = "0" + secondposition;
        } else {
            sposition += secondposition;
        }

        if (null != mTvProgress) {
            mTvProgress.setText(hposition + ":" + mposition + ":" + sposition);
        }

    }

}
