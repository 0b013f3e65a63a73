// Stand-in for the Qiniu PLDroid media streaming SDK (com.qiniu.pili.droid.streaming), which no registry serves; the camera
// pusher is a device service not rebuilt here: no camera can be opened on this host, so once resumed the stream reports
// OPEN_CAMERA_FAIL, and starting to stream reports IOERROR and answers false.
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;

public class MediaStreamingManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private StreamingStateChangedListener stateListener;
    private StreamingSessionListener sessionListener;
    private boolean prepared;

    public MediaStreamingManager(Context context, AspectFrameLayout layout, GLSurfaceView surfaceView, AVCodecType codecType) {
    }

    public boolean prepare(CameraStreamingSetting camera, MicrophoneStreamingSetting microphone,
                           WatermarkSetting watermark, StreamingProfile profile) {
        prepared = true;
        report(StreamingState.PREPARING);
        return true;
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) {
        stateListener = listener;
    }

    public void setStreamingSessionListener(StreamingSessionListener listener) {
        sessionListener = listener;
    }

    public boolean resume() {
        if (prepared) {
            report(StreamingState.OPEN_CAMERA_FAIL);
        }
        return false;
    }

    public void pause() {
        report(StreamingState.SHUTDOWN);
    }

    public void destroy() {
        prepared = false;
        stateListener = null;
        sessionListener = null;
    }

    public boolean startStreaming() {
        report(StreamingState.IOERROR);
        return false;
    }

    public boolean stopStreaming() {
        report(StreamingState.SHUTDOWN);
        return true;
    }

    public boolean switchCamera() {
        return false;
    }

    private void report(final StreamingState state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onStateChanged(state, null);
                }
            }
        });
    }
}
