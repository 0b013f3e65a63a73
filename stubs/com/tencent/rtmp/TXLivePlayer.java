// Stand-in for the Tencent live SDK's live stream player (a renderer, not rebuilt): keeps state and reports the events a start, switch and pause give.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_FLV = 1;
    public static final int PLAY_TYPE_VOD_HLS = 3;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXLivePlayListener listener;
    private TXCloudVideoView playerView;
    private TXLivePlayConfig config;
    private String url;
    private int renderMode;
    private int renderRotation;
    private boolean mute;
    private boolean playing;
    private boolean hardwareDecode;

    public TXLivePlayer(Context context) {
        this.context = context;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.playerView = view;
    }

    public void setConfig(TXLivePlayConfig config) {
        this.config = config;
    }

    public void setRenderMode(int mode) {
        this.renderMode = mode;
    }

    public void setRenderRotation(int rotation) {
        this.renderRotation = rotation;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean enableHardwareDecode(boolean enable) {
        hardwareDecode = enable;
        return true;
    }

    /** 0 on start, -1 for an empty url, -2 for a play type this player does not know. */
    public int startPlay(String playUrl, int playType) {
        if (TextUtils.isEmpty(playUrl)) {
            return -1;
        }
        if (playType != PLAY_TYPE_LIVE_FLV && playType != PLAY_TYPE_VOD_HLS) {
            return -2;
        }
        url = playUrl;
        playing = true;
        post(TXLiveConstants.PLAY_EVT_CONNECT_SUCC, null);
        Bundle frame = new Bundle();
        frame.putString(TXLiveConstants.EVT_PARAM1, String.valueOf(playerView == null ? 0 : playerView.getWidth()));
        frame.putString(TXLiveConstants.EVT_PARAM2, String.valueOf(playerView == null ? 0 : playerView.getHeight()));
        post(TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME, frame);
        post(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, null);
        return 0;
    }

    /** 0 when the switch is under way (success reported by event), -1 when nothing plays or the url is empty. */
    public int switchStream(String playUrl) {
        if (!playing || TextUtils.isEmpty(playUrl)) {
            return -1;
        }
        url = playUrl;
        post(TXLiveConstants.PLAY_EVT_STREAM_SWITCH_SUCC, null);
        return 0;
    }

    public void pause() {
        playing = false;
    }

    public void resume() {
        if (url != null && !playing) {
            playing = true;
            post(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, null);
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

    private void post(final int event, Bundle extra) {
        final Bundle param = extra == null ? new Bundle() : extra;
        param.putString(TXLiveConstants.EVT_MSG, "event " + event);
        param.putString("EVT_USERID", url);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && url != null) {
                    listener.onPlayEvent(event, param);
                }
            }
        });
    }
}
