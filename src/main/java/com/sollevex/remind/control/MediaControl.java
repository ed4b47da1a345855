/*
 * Single process-wide holder of one MediaPlayer, reached through getInstance by the play, pause,
 * seek bar and progress classes. Each play method stops and releases the previous player before
 * building a new one. isStop is set on stop or completion and drives isPlaying. mIsPauseFlag marks
 * a loaded player that startMedia can resume. seekTo can reload a stopped file into a paused
 * state, so a later start continues from the chosen spot.
 */
package com.sollevex.remind.control;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/** 
* @ClassName: MediaControl 
 */
public class MediaControl{

	/**
	 * Created eagerly when the class loads; the private constructor keeps it the only instance.
	 */
	private static MediaControl mediaControl= new MediaControl();
	public MediaRecorder mRecorder = null;
	public MediaPlayer playerVedio = null;
	/**
	 * Starts false, so isPlaying reports true before anything has played.
	 */
	private boolean isStop;
	private boolean mIsPauseFlag;
	private MediaControl(){
		
	}
	/**
	 * mediaControl的唯一实例
	 * 
	 * @return
	 */
	public static MediaControl getInstance(){
		return mediaControl;
	}

	/**
	 * 回放指定文件的声音
	 * @param  path 声音文件路径
	 * @return 
	 */
	public int playMediaDuration(String path) throws IllegalArgumentException,
			IllegalStateException, IOException{
		// Stopping first clears both flags when a player was playing or loaded, before the old
		// player is released.
		stopMedia();
		if (playerVedio != null) {
			playerVedio.release();
		}

		playerVedio = new MediaPlayer();
		playerVedio.reset();
		playerVedio.setDataSource(path);
		playerVedio.prepare();
		playerVedio.start();
		return playerVedio.getDuration();
	}
	
	/**
	 * 准备回放指定文件的声音
	 * @param  path 声音文件路径
	 * @return 
	 */
	public int playMedia(String path) throws IllegalArgumentException,
			IllegalStateException, IOException {
		stopMedia();
		if (playerVedio != null) {
			playerVedio.release();
		}
		
		playerVedio = new MediaPlayer();
		playerVedio.reset();
		playerVedio.setDataSource(path);
		// On completion, the flags mark the player as stopped and not resumable, so the next Play
		// click loads the file again.
		playerVedio.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            
            public void onCompletion(MediaPlayer player) {

                isStop = true;
                mIsPauseFlag = false;
                playerVedio.stop();
            } 
        });
		// The player is left prepared but not started; startMedia is expected next.
		playerVedio.prepare();
		// A zero duration is reported as 1, so this never returns 0.
		return playerVedio.getDuration()==0?1:playerVedio.getDuration();
	}
	
	
	public void playLocalMedia(AssetFileDescriptor localPath) throws IllegalArgumentException,
    IllegalStateException, IOException {
        stopMedia();
        if (playerVedio != null) {
            playerVedio.release();
        }
        playerVedio = new MediaPlayer();
        playerVedio.reset();
        playerVedio.setDataSource(localPath.getFileDescriptor(), localPath.getStartOffset(), localPath.getLength());
        playerVedio.prepare();
        playerVedio.start();
}
	
	public int playMediaLooping(String path) throws IllegalArgumentException,
            IllegalStateException, IOException {
        stopMedia();
        isStop = false;
        if (playerVedio != null) {
            playerVedio.release();
        }
        playerVedio = new MediaPlayer();
        playerVedio.reset();
        playerVedio.setDataSource(path);
        playerVedio.prepare();
        playerVedio.start();
        playerVedio.setLooping(true);
        return playerVedio.getDuration();
    }
	
	/**
	 * 暂停声音播放
	 */
	public void pauseMedia() {
		playerVedio.pause();
		
	}

	/**
	 * 启动声音播放
	 */
	public void startMedia() {
		isStop = false;
		playerVedio.start();
	}
	
	public boolean isPlaying(){
	    // Only the stop flag is consulted, so a paused player still counts as playing.
	    return !isStop;
	}

	/**
	 * 停止声音播放
	 */
	public void stopMedia() {
	    try{

            // stop runs only when the player is playing or marked resumable; any exception here is
            // swallowed and leaves the flags unchanged.
            if (playerVedio != null && (playerVedio.isPlaying() || mIsPauseFlag)) {
                playerVedio.stop();
                isStop = true;
                mIsPauseFlag = false;
            }
	    }catch(Exception exception){
	        
	    }
	}
	
	/**
	 * seekTo is a fraction of the duration from 0 to 1: 0.25 of an 80000 ms file seeks to 20000
	 * ms.
	 */
	public void seekTo(float seekTo,String fullName){
		int mPosition = 0;
		if (null == playerVedio || isStop ) {
			if (null == fullName) {
				return;
			}
			try {
				// playMedia only prepares, so start then pause puts the player into the paused
				// state before seeking; the flags then mark it loaded and not stopped.
				playMedia(fullName);
				playerVedio.start();
				playerVedio.pause();
				
				mPosition = (int) (getDuration() * seekTo);
				playerVedio.seekTo(mPosition);
				mIsPauseFlag = true;
				isStop = false;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		} else {
			mPosition = (int) (getDuration() * seekTo);
			playerVedio.seekTo(mPosition) ;
		}
	}

	public boolean ismIsPauseFlag() {
		return mIsPauseFlag;
	}
	public void setmIsPauseFlag(boolean mIsPauseFlag) {
		this.mIsPauseFlag = mIsPauseFlag;
	}

	 public int getCurrentPosition(){

         if (null != playerVedio) {
             return playerVedio.getCurrentPosition();
         }else{
             return 0;
         }
     }
     public int getDuration(){

        if (null != playerVedio) {
            return playerVedio.getDuration();
        }else{
            return 0;
        }
     }
	 
	 public void deleteMedia(String filePath){
		 
		 File file = new File(filePath);
		 if(file.exists()){
			 file.delete();
		 }
		 
		 // filePath must contain a slash; its folder is removed only when no files remain in it.
		 File dir = new File(filePath.substring(0, filePath.lastIndexOf("/")));
		 if(dir.exists()&&dir.listFiles().length==0){
			 dir.delete();
		 }
		 
	 }

}
