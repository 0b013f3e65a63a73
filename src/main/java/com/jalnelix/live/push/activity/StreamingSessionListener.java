package com.jalnelix.live.push.activity;

import android.hardware.Camera;
import com.jalnelix.live.push.func.util.LiveLogger;
import java.util.List;

/**
 * The streaming SDK's questions: a failed microphone is left to the SDK, a stream to restart is restarted, the preview keeps the SDK's size.
 */
final class StreamingSessionListener implements com.qiniu.pili.droid.streaming.StreamingSessionListener {
    private final PushStreamActivity activity;

    StreamingSessionListener(PushStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onRecordAudioFailedHandled(int code) {
        LiveLogger.log("record audio failed: " + code);
        return false;
    }

    @Override
    public boolean onRestartStreamingHandled(int code) {
        activity.sessionHelper.startStreaming(activity.streamingManager);
        return true;
    }

    @Override
    public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
        return null;
    }
}
