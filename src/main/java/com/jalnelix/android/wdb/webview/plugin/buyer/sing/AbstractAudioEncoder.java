/*
 * Base class for Recorder2 audio recorders, holding the capture settings: input source, sample
 * rate, bits per sample, channel count and output path. It also holds a PhaseHolder whose state
 * and phase are exposed through getState and getElapsedTime. Subclasses call dispatchFrame to hand
 * that PhaseHolder to the result listener and notifyError to report a code and message. Both are
 * no-ops when the listener is unset.
 */
package com.jalnelix.android.wdb.webview.plugin.buyer.sing;

import android.media.MediaRecorder;

import melrelor.state.PhaseHolder;
import melrelor.record.ErrorListener2;
import melrelor.record.Recorder2;
import melrelor.record.ResultListener;

public abstract class AbstractAudioEncoder implements Recorder2 {
    /**
     * These defaults are only initial field values. The constructor always overwrites the source,
     * rate, bits and channels.
     */
    protected static final int DEFAULT_SOURCE = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    protected static final int DEFAULT_SAMPLE_RATE = 8000;
    protected static final int DEFAULT_BITS = 16;
    protected static final int DEFAULT_CHANNELS = 2;

    protected ErrorListener2 errorListener;
    protected ResultListener frameListener;

    protected int sampleRate = DEFAULT_SAMPLE_RATE;
    protected int bitsPerSample = DEFAULT_BITS;
    protected int channels = DEFAULT_CHANNELS;

    protected int audioSource = DEFAULT_SOURCE;

    protected PhaseHolder timer = new PhaseHolder();

    protected String outputPath;


    public AbstractAudioEncoder(boolean useRecommend, int sampleRate, int bitsPerSample, int channels,
                                String outputPath) {
        // useRecommend true selects the platform default source; false selects the
        // voice-communication source.
        this.audioSource = useRecommend ? MediaRecorder.AudioSource.DEFAULT : MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.channels = channels;
        this.outputPath = outputPath;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getState() {
        return this.timer.getState();
    }

    /**
     * Reports the PhaseHolder's phase value unchanged.
     */
    public int getElapsedTime() {
        return this.timer.getPhase();
    }

    @Override
    public void setErrorListener(ErrorListener2 l) {
        this.errorListener = l;
    }

    @Override
    public void setResultListener(ResultListener l) {
        this.frameListener = l;
    }

    protected void dispatchFrame() {
        if (frameListener != null) {
            // The listener receives the live timer object rather than a copy, so it reads whatever
            // state and phase hold at that moment.
            frameListener.onResult(this.timer);
        }
    }

    protected void notifyError(int errorCode, String msg) {
        if (errorListener != null) {
            errorListener.onError(errorCode, msg);
        }
    }

    /**
     * Returns 0 and leaves data untouched; subclasses that deliver samples must override it.
     */
    @Override
    public int read(short[] data, int pos, int len) {
        return 0;
    }



}
