/*
 * Tests whether the microphone really delivers audio by starting a 44.1 kHz mono 16-bit recording
 * and reading one buffer. getRecordState returns STATE_SUCCESS only when recording starts and the
 * read yields data. An exception on start or an empty read gives STATE_NO_PERMISSION, and a
 * recorder not in the recording state gives STATE_RECORDING.
 */
package com.sollevex.will.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class CheckRecord {

    public static final int STATE_NO_PERMISSION = -2;
    public static final int STATE_RECORDING = -1;
    public static final int STATE_SUCCESS = 1;

    public static int getRecordState() {

        int Buffsize = AudioRecord.getMinBufferSize(44100,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        // The recorder's internal buffer is a hundred times the minimum size, while the single
        // read below asks for only Buffsize samples.
        AudioRecord audioRecord=new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
                44100, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Buffsize*100);
        //开始录制音频
        try{
            audioRecord.startRecording();
        }catch(Exception e){
            audioRecord.release();
            return STATE_NO_PERMISSION;
        }

        //根据开始录音判断是否有录音权限
        if(audioRecord.getRecordingState()!= AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.stop();
            audioRecord.release();
            return STATE_RECORDING;
        }
        // The read blocks until samples arrive; every exit path releases the recorder.
        short [] buffer = new short[Buffsize];
        //获取录制到的音频流
        int audioRecordLength = audioRecord.read(buffer,0,buffer.length);
        //根据录制的音频流大小来判断是否有权限
        if (audioRecordLength<=0) {
            audioRecord.stop();
            audioRecord.release();
            return STATE_NO_PERMISSION;
        }

        audioRecord.stop();
        audioRecord.release();

        return STATE_SUCCESS;
    }
}
