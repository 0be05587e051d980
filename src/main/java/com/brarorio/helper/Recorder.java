/*
 * Records microphone audio to a file as mono AMR narrowband through one shared MediaRecorder, and
 * measures how long each recording ran. initAndStartRecord calls stopRecord first, so at most one
 * recorder is live at a time. stopRecord stores the elapsed milliseconds and releases the
 * recorder.
 */
package com.brarorio.helper;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

public class Recorder {

    private MediaRecorder recorder;
    private long startTime = 0;
    private long recordTime;
    private String errMsg;


    private static Recorder instance = new Recorder();
    public static Recorder getInstance() {
        return instance;
    }

    /**
     * Whole seconds, truncated: 2500 ms gives 2.
     */
    public long getRecordTime() {
        return recordTime/1000;
    }

    public String getErrorMsg() {
        return errMsg;
    }

    public static String testFunc() {
    	Log.e("zzsf", "\ufffd\ufffd\ufffd\u0732\ufffd\ufffd\ufffdfor voice");
    	return "xxxxx";
    }
    
    public boolean stopRecord() {
        // Measured even when no recorder is live; if nothing was ever started, startTime is 0 and
        // the result is the current epoch time.
        recordTime = System.currentTimeMillis() - startTime;
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop fails when no audio came in, as right after start; the recorder is still released.
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
             return true;
        }
        return true;
    }

    public boolean initAndStartRecord(String filePath) {
        stopRecord();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setAudioChannels(1);
        // 4000 bits per second.
        recorder.setAudioEncodingBitRate(4000);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        recorder.setOutputFile(filePath);
        try {
            recorder.prepare();
        } catch (IOException e) {
            // Kept for getErrorMsg; a later successful start does not clear it.
            errMsg = e.toString();
            e.printStackTrace();
            recorder.release();
            recorder = null;
            return false;
        }
        // Taken just before start so that stopRecord measures only the recording time.
        startTime = System.currentTimeMillis();
        recorder.start();

        return true;
    }


}
