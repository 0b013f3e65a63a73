// Stand-in for the Tencent live SDK's replay (VOD) player (a renderer, not rebuilt): keeps position and state and reports begin and progress events.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXVodPlayListener listener;
    private TXCloudVideoView playerView;
    private TXVodPlayConfig config;
    private String url;
    private boolean autoPlay = true;
    private boolean loop;
    private boolean playing;
    private int renderMode;
    private int renderRotation;
    private float positionSeconds;

    public TXVodPlayer(Context context) {
        this.context = context;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.playerView = view;
    }

    public void setConfig(TXVodPlayConfig config) {
        this.config = config;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setRenderMode(int mode) {
        this.renderMode = mode;
    }

    public void setRenderRotation(int rotation) {
        this.renderRotation = rotation;
    }

    public boolean enableHardwareDecode(boolean enable) {
        return true;
    }

    /** 0 on start, -1 for an empty url. */
    public int startPlay(String playUrl) {
        if (TextUtils.isEmpty(playUrl)) {
            return -1;
        }
        url = playUrl;
        positionSeconds = 0f;
        if (autoPlay) {
            playing = true;
            post(TXLiveConstants.PLAY_EVT_PLAY_BEGIN);
            post(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS);
        }
        return 0;
    }

    public void seek(float seconds) {
        positionSeconds = Math.max(0f, seconds);
        post(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS);
    }

    public void pause() {
        playing = false;
    }

    public void resume() {
        if (url != null && !playing) {
            playing = true;
            post(TXLiveConstants.PLAY_EVT_PLAY_BEGIN);
        }
    }

    public int stopPlay(boolean clearLastFrame) {
        playing = false;
        url = null;
        handler.removeCallbacksAndMessages(null);
        return 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    private void post(final int event) {
        final Bundle param = new Bundle();
        param.putString(TXLiveConstants.EVT_MSG, "event " + event);
        param.putInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS, (int) (positionSeconds * 1000));
        param.putInt(TXLiveConstants.EVT_PLAY_DURATION_MS, 0);
        param.putInt(TXLiveConstants.EVT_PLAYABLE_DURATION_MS, 0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && url != null) {
                    listener.onPlayEvent(TXVodPlayer.this, event, param);
                }
            }
        });
    }
}
