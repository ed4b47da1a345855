/*
 * Plays one recording file through the shared MediaControl and marks its record as heard. A click
 * resumes the loaded player when its pause flag is set, or otherwise loads the file afresh. It
 * then swaps Play for Pause and runs a BarThread that moves the seek bar. The thread is exposed
 * through getBarThread and setBarThread so the seek bar listener can suspend or stop it. After a
 * click that plays, the Record row matching the path is updated.
 */
package com.sollevex.remind.Listener;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.dao.interf.IRecordDao;
import com.sollevex.common.domain.Record;
import com.sollevex.common.util.LogManager;
import com.sollevex.main.R;
import com.sollevex.remind.control.BarThread;
import com.sollevex.remind.control.MediaControl;

import java.io.File;
import java.io.IOException;

/**
 * 
 * ClassName: PlayOnClickListener.java <br/>
 * <p>
 * Description: (播放监听)
 * </p>
 */
public class PlayOnClickListener implements android.view.View.OnClickListener {

    private Button play;
    private Button pause;
    private SeekBar seekBar;
    private MediaControl mediaControl;
    private String fullName;
    private Context mContext;

    private TextView mTvProgress;
    /**
     * Progress updater for the current playback; null until the first play, and set back to null
     * by the seek bar listener when playback ends.
     */
    private BarThread barThread;
    private int mMax;
    
    /**
     * Set true once a click has started or resumed playback; never reset in this class.
     */
    private boolean isRecordHeard;//是否听过
    private int mEnv;

    
    public PlayOnClickListener(SeekBar seekBar, String fullName, Button play,
            Button pause, TextView tvProgress, int max,Context mContext,int env) {
        this.play = play;
        this.pause = pause;
        this.seekBar = seekBar;
        this.fullName = fullName;
        this.mContext = mContext;
        this.mTvProgress = tvProgress;
        this.mMax = max;
        
        this.isRecordHeard = false;
        this.mEnv = env;

    }

    public boolean isRecordHeard() {
        return isRecordHeard;
    }

    @Override
    public void onClick(View v) {

        File file = new File(fullName);
        if (!file.exists()) {

            Toast.makeText(mContext,
                    mContext.getString(R.string.recording_files_not_exist), Toast.LENGTH_SHORT).show();
            return;
        }

        boolean isPauseFlag = false;

        mediaControl = MediaControl.getInstance();
        isPauseFlag = mediaControl.ismIsPauseFlag();

        // The flag is set after a load here or by MediaControl.seekTo, and is cleared by stopMedia
        // or on completion, so true means a player is loaded and only needs starting.
        if (isPauseFlag) {

            mediaControl.startMedia();
            play.setVisibility(View.GONE);
            pause.setVisibility(View.VISIBLE);

            mediaControl.startMedia();
            // A new thread is made only when none exists or the last one was told to stop, so
            // repeated resumes don't stack threads.
            if (barThread == null || !barThread.isIsFlagThread()) {
                barThread = new BarThread(seekBar, mTvProgress, mMax, 500,mContext);
                barThread.start();
            }
        } else {
            // A failed load logs and returns before the buttons change and before the record is
            // marked heard.
            try {
                mediaControl.playMedia(fullName);
            } catch (IllegalArgumentException e) {
                LogManager.printStackTrace(e);
                return;
            } catch (IllegalStateException e) {
                LogManager.printStackTrace(e);
                return;
            } catch (IOException e) {
                LogManager.printStackTrace(e);
                return;
            }
            // Setting the flag makes a later Play click, after a pause, take the resume branch.
            mediaControl.setmIsPauseFlag(true);
            mediaControl.startMedia();
            barThread = new BarThread(seekBar, mTvProgress, mMax, 500,mContext);
            barThread.start();

            play.setVisibility(View.GONE);
            pause.setVisibility(View.VISIBLE);
        }
        
        isRecordHeard = true;
        //已听点击,更新状态为已听
        IRecordDao iRecordDao = new RecordDao(mContext);
        // The record is looked up by the full path; with no match nothing is written.
        Record record = iRecordDao.selectByFileName(fullName);
        if(null!=record){
            record.setIsRecordHeard("0");
            iRecordDao.update(record);
        }
    }

    
    public BarThread getBarThread() {
    
        return barThread;
    }

    public void setBarThread(BarThread barThread) {
    
        this.barThread = barThread;
    }

}
