/*
 * Keeps the player position and an hh:mm:ss label in step with the reminder seek bar. Pressing the
 * bar suspends the ticks of the BarThread held by the PlayOnClickListener and seeks; releasing the
 * bar resumes the ticks and seeks to the chosen spot. A progress change updates the label. At 100,
 * or past a two-minute limit, it stops playback, resets the bar and ends the thread. A preference
 * flag, also read by BarHandler, blocks updates and touches once the limit is hit, and is cleared
 * by the next press.
 */
package com.sollevex.remind.Listener;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.remind.control.MediaControl;

/**
 * ClassName: RemindSeekBarListener.java <br/>
 * <p>
 * Description: 播放提醒 拖动进度条监听类
 * </p>
 */
public class RemindSeekBarListener implements SeekBar.OnSeekBarChangeListener{

    /**
     * When true, playback is cut off once the computed minute reaches 2.
     */
    private boolean mIsLimit;
    private Handler mHandler;
    private Button play;
    private Button pause;
    private TextView mTvProgress;
    /**
     * Held as a float so progress / mMax divides in floating point, e.g. 40 / 100 gives 0.4.
     */
    private float mMax;
    private String mFullName;
    private MediaControl mediaControl;
    private PlayOnClickListener mPlayOnClickListener;
    
    private PreferenceUtil mPreferenceUtil;
    
    public RemindSeekBarListener(boolean limit,Handler handler,Button play,Button pause,TextView mTvProgress,int max,String fullName,PlayOnClickListener listener,Context mContext) {
        this.mHandler = handler;
        this.mIsLimit = limit;
        this.play = play;
        this.pause = pause;
        this.mTvProgress = mTvProgress;
        this.mMax = max;
        this.mFullName = fullName;
        this.mPlayOnClickListener = listener;
        
        mPreferenceUtil = new PreferenceUtil(mContext);
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Turns back on the bar thread ticks that were suspended when the touch began.
        if (mPlayOnClickListener!=null&&mPlayOnClickListener.getBarThread()!=null) {
            mPlayOnClickListener.getBarThread().setIsShow(true);
        }
        int nCurrentPos = 0;
        // 转化为0-1.0
        nCurrentPos = seekBar.getProgress();
        mediaControl = MediaControl.getInstance();
        // Seeks to the release point as a fraction of the duration; if the player was stopped,
        // seekTo reloads the file and leaves it paused there.
        mediaControl.seekTo(nCurrentPos / mMax, mFullName);
        // Milliseconds become whole seconds, then hours, minutes and seconds, each padded to two
        // digits: 3725 s gives 01:02:05.
        int currentposition = mediaControl.getCurrentPosition() / 1000;
        
        int minuteposition = currentposition / 60;
        int secondposition = currentposition % 60;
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

 /** {@inheritDoc} */
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // A new touch listener is installed on every change; it consumes all touches while the
        // limit flag is set, so the bar can't be dragged after the cutoff.
        seekBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (mPreferenceUtil.getBoolean("VOICE_BOOLEAN_IS_COMEINTO",
                        false)) {
                    return true;
                }
                return false;
            }
        });
        // While the limit flag is set, changes, including the setProgress(0) reset below, leave
        // the label and player alone.
        if (mPreferenceUtil.getBoolean("VOICE_BOOLEAN_IS_COMEINTO", false)) {
            return;
        }
        // Reaching 100, which BarHandler sets at the end of playback, stops the player and the bar
        // thread and returns the bar and label to zero.
        if (progress >= 100) {
            play.setVisibility(View.VISIBLE);
            pause.setVisibility(View.GONE);
            seekBar.setProgress(0);
            if (null != mTvProgress) {
                mTvProgress.setText("00:00:00");
            }
            mediaControl = MediaControl.getInstance();
            mediaControl.stopMedia();
            if (mPlayOnClickListener!=null&&mPlayOnClickListener.getBarThread() != null) {
                mPlayOnClickListener.getBarThread().setIsFlagThread(false);
                mPlayOnClickListener.setBarThread(null);
            }
            return;
        }
        mediaControl = MediaControl.getInstance();
        // isPlaying turns false only after a stop or completion, so a paused player keeps the
        // Pause button shown here.
        if (!mediaControl.isPlaying()) {
            play.setVisibility(View.VISIBLE);
            pause.setVisibility(View.GONE);
        }
        // Progress runs 0 to 100 and the duration is in milliseconds, so this gives seconds:
        // progress 50 of 90000 ms gives 50 * 90000 / 100000 = 45, shown as 00:00:45.
        int currentposition = progress * mediaControl.getDuration() / 100000;
        
        int minuteposition = currentposition / 60;
        int secondposition = currentposition % 60;
        int hourposition = minuteposition / 60;
        minuteposition = minuteposition % 60;
        String hposition = "";
        String mposition = "";
        String sposition = "";

        // The minute is taken after whole hours are removed, so at 125 s the minute is 2 and
        // playback is cut off.
        if (mIsLimit && minuteposition >= 2) {
            // 提示只能录音2分钟
            mPreferenceUtil.setPrefrence("VOICE_BOOLEAN_IS_COMEINTO", true);
            play.setVisibility(View.VISIBLE);
            pause.setVisibility(View.GONE);
            seekBar.setProgress(0);
            if (null != mTvProgress) {
                mTvProgress.setText("00:00:00");
            }
            mediaControl = MediaControl.getInstance();
            mediaControl.stopMedia();
            if (mPlayOnClickListener!=null&&mPlayOnClickListener.getBarThread() != null) {
                mPlayOnClickListener.getBarThread().setIsFlagThread(false);
                mPlayOnClickListener.setBarThread(null);
            }
            // Reports the cutoff to the handler's owner with message 8193.
            mHandler.sendEmptyMessage(8193);
            return;
        }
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

 /** {@inheritDoc} */
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // A new press clears the limit flag so dragging and updates work again.
        mPreferenceUtil.setPrefrence("VOICE_BOOLEAN_IS_COMEINTO", false);
        if (mPlayOnClickListener!=null&&  mPlayOnClickListener.getBarThread() != null) {
            // Suspends the bar thread ticks so they don't move the thumb during the drag.
            mPlayOnClickListener.getBarThread().setIsShow(false);
        }
        int nCurrentPos = 0;
        // 转化为0-1.0
        nCurrentPos = seekBar.getProgress();
        mediaControl = MediaControl.getInstance();
        // Seeks at once to where the press landed; a stopped file is reloaded the same way as on
        // release.
        mediaControl.seekTo(nCurrentPos / mMax, mFullName);
        int currentposition = mediaControl.getCurrentPosition() / 1000;
        int minuteposition = currentposition / 60;
        int secondposition = currentposition % 60;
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
