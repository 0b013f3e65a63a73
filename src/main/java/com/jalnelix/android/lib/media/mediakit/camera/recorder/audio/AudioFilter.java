package com.jalnelix.android.lib.media.mediakit.camera.recorder.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

import framework.media.MediaEncoder;
import melrelor.recorder.Encoder;

/**
 * The microphone track of a camera recording (AudioBufferRecorder at the recording speed) as a
 * framework.media source of Mp4Muxer: pause finishes the track, stop cancels it, release drops it.
 */
public class AudioFilter extends AudioBufferRecorder implements MediaEncoder {

    public AudioFilter(float speed) {
        super(speed);
    }

    @Override
    public void start() {
        start6();
    }

    @Override
    public boolean isRunning() {
        return isRecording();
    }

    @Override
    public void setCallback(MediaEncoder.EncoderListener listener) {
        setCallback(listener == null ? null : new Encoder.EncoderListener() {
            @Override
            public void onStarted(Encoder e) {
                listener.onStart(AudioFilter.this);
            }

            @Override
            public void onProgress(Encoder e, long progress) {
                listener.onProgress(AudioFilter.this, progress);
            }

            @Override
            public void onFormatChanged(Encoder e, MediaFormat format) {
                listener.onFormatChanged(AudioFilter.this, format);
            }

            @Override
            public void onError(Encoder e, Exception error) {
                listener.onError(AudioFilter.this, error);
            }

            @Override
            public void onBufferAvailable(Encoder e, ByteBuffer buffer, MediaCodec.BufferInfo info) {
                listener.onBuffer(AudioFilter.this, buffer, info);
            }

            @Override
            public void onStopped(Encoder e) {
                listener.onStop(AudioFilter.this);
            }

            @Override
            public void onFinished(Encoder e) {
                listener.onRelease(AudioFilter.this);
            }
        });
    }
}
