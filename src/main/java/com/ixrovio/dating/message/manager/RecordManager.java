/*
 * Wraps one shared MediaRecorder: init() ends any earlier recording and prepares a new one,
 * startRecord() begins it and stopRecord() stops and releases it, while getMaxAmplitude() may be
 * polled at any point. startRecord needs a prior init in the same cycle.
 */
package com.ixrovio.dating.message.manager;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone into an AMR file, one recording at a time.
 */
public class RecordManager {

    private static final RecordManager INSTANCE = new RecordManager();

    /**
     * Null whenever no recording is prepared; stopRecord resets it.
     */
    private MediaRecorder recorder;

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    /** Prepares a recording into the file (created now, filled by the recorder). */
    public void init(String audioFilePath) throws IOException {
        // Releases a recorder left from an earlier init so only one exists at a time.
        stopRecord();
        // An existing file is left in place; the recorder writes into it.
        new File(audioFilePath).createNewFile();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(audioFilePath);
        // MediaRecorder needs source, format, encoder and output set, in this order, before
        // prepare; prepare's IOException goes to the caller.
        recorder.prepare();
    }

    public void startRecord() {
        recorder.start();
    }

    /** Loudest level since the last call, 0 when not recording. */
    public int getMaxAmplitude() {
        try {
            return recorder == null ? 0 : recorder.getMaxAmplitude();
        } catch (IllegalStateException e) {
            // Thrown when the recorder is prepared but not started.
            return 0;
        }
    }

    public void stopRecord() {
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped right after start: nothing was recorded
        }
        // Released even when stop threw, so the microphone is freed either way.
        recorder.release();
        recorder = null;
    }
}
