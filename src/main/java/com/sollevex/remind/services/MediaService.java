/*
 * Plays the looping voicealarm sound for as long as the service runs: each start builds and starts
 * a new player, and onDestroy stops it if it is still playing.
 */
package com.sollevex.remind.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.sollevex.R;

public class MediaService extends Service {
    private MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
    	if(player!=null&&player.isPlaying()){
    		player.stop();
    	}
        super.onDestroy();
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Each start replaces the field, so the previous player is released first.
        if (player != null) {
            player.release();
        }
        player = MediaPlayer.create(this, R.raw.voicealarm);
        // Looping keeps the sound going until stopService triggers onDestroy.
        player.setLooping(true);
        player.start();
    }
}
