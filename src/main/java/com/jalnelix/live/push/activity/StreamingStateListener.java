package com.jalnelix.live.push.activity;

import android.widget.Toast;
import com.jalnelix.live.push.func.util.LiveLogger;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;

/**
 * The stream's state: once streaming the start is done; a lost connection is retried three times; a camera that can't open is told.
 */
final class StreamingStateListener implements StreamingStateChangedListener {
    private final PushStreamActivity activity;

    StreamingStateListener(PushStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(final StreamingState state, Object extra) {
        LiveLogger.log("stream state: " + state);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.destroyed) {
                    return;
                }
                switch (state) {
                    case STREAMING:
                        activity.startPending = false;
                        activity.retryCount = 0;
                        break;
                    case IOERROR:
                    case DISCONNECTED:
                        if (!activity.stopPending && activity.retryCount < 3) {
                            activity.retryCount++;
                            activity.sessionHelper.startStreaming(activity.streamingManager);
                        } else if (!activity.stopPending) {
                            Toast.makeText(activity, "直播连接失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case OPEN_CAMERA_FAIL:
                        Toast.makeText(activity, "摄像头打开失败", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
