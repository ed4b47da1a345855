/*
 * Pause button handler: it swaps the buttons so Play shows again, then pauses the shared player.
 */
package com.sollevex.remind.Listener;

import android.view.View;
import android.widget.Button;

import com.sollevex.remind.control.MediaControl;

/**
 * 
 * ClassName: PauseOnClickListener.java <br/>
 * <p>
 * Description: (暂停监听)
 * </p>
 */
public class PauseOnClickListener implements android.view.View.OnClickListener {

    private Button pause;
    private Button play;
    private MediaControl mediaControl;


    public PauseOnClickListener(Button play, Button pause) {
        this.play=play;
        this.pause = pause;

    }


    @Override
    public void onClick(View v) {
        // pauseMedia leaves the player's pause flag set, so the next Play click resumes the loaded
        // file instead of loading it again.
        mediaControl = MediaControl.getInstance();
        play.setVisibility(View.VISIBLE);
        pause.setVisibility(View.GONE);
        mediaControl.pauseMedia();
    }

}
