/*
 * Plays a live stream inside a card. play takes a live id, stops any current playback and asks the
 * PlayGateway service for the live's info. The response's status picks the outcome: a live status
 * sets playUrl and screenStatus and starts the TXLivePlayer through startPlayer. Pause, finish or
 * anything unexpected hides the video and shows a status text. Each outcome is reported to the
 * LiveCardViewListener given to play, and requestSeq makes answers to requests made before the
 * latest stop be ignored.
 */
package com.jalnelix.flutter.buyer_assemble.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.flutter.buyer_assemble.R;
import com.jalnelix.flutter.buyer_assemble.view.model.LiveIdRequest;
import com.jalnelix.flutter.buyer_assemble.view.model.LiveIndexBean;
import com.jalnelix.flutter.buyer_assemble.view.model.PlayGateway;

/**
 * 直播播放view
 */
public class LiveCardView extends RelativeLayout {

    private static final String TAG = "LiveCardView";

    private static final float MIN_CACHE_TIME = 1;
    private static final float MAX_CACHE_TIME = 4;

    /**
     * Set from the live info before startPlayer runs; 1 selects the resolution-adjusting render
     * mode, and any other value fills the screen.
     */
    private int screenStatus;//横屏状态
    private String liveId;
    private String playUrl;

    private Context context;

    private TXCloudVideoView videoView;
    private TextView statusText;
    private LiveCardViewListener listener;
    private TXLivePlayer player;
    private TXLivePlayConfig playConfig;

    /**
     * Applied to the player when it starts and again after a successful start; setMute stores it
     * even when nothing is playing.
     */
    private Boolean mute = true;// 默认禁音

    /**
     * Advanced by stopPlayer so that live info answers requested before the stop are ignored.
     */
    private int requestSeq;

    public LiveCardView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public LiveCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public LiveCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private RelativeLayout cardLayout;

    private void initViews() {
        final LayoutInflater mInflater = LayoutInflater.from(getContext());
        mInflater.inflate(R.layout.wdb_live_card_view, this);
        cardLayout = this.findViewById(R.id.card_view);
        videoView = this.findViewById(R.id.video_view_tx);
        statusText = this.findViewById(R.id.card_view_text);
    }

    /**
     * 设置播放的直播id
     *
     * @param liveId
     */
    public void play(String liveId, boolean mute, LiveCardViewListener listener) {
        this.liveId = liveId;
        this.listener = listener;
        this.mute = mute;
        // An empty id still replaces the stored id and listener, but leaves any current playback
        // and pending request alone.
        if (TextUtils.isEmpty(liveId)) {
            return;
        }

        // stopPlayer advances requestSeq before requestLiveInfo captures it, so an answer to an
        // earlier request is dropped. For example, with a request pending at seq 3, play makes it
        // 4 and only the answer tagged 4 is handled.
        stopPlayer();

        requestLiveInfo();
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        if (player != null && player.isPlaying()) {
            player.setMute(this.mute);
        }
    }


    public void stopPlayer() {
        requestSeq++;
        if (player != null && player.isPlaying()) {
            player.stopPlay(true);
        }
    }

    /**
     * 开始播放
     */
    private void startPlayer() {
        int rMode = TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN;
        if (screenStatus == 1) {
            rMode = TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION;
        }

        // The player is created once and reused; its settings and listener are applied again on
        // each start.
        if (player == null) {
            player = new TXLivePlayer(context);
        }

        player.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
        player.setRenderMode(rMode);
        player.setMute(mute);

        playConfig = new TXLivePlayConfig();
        playConfig.setAutoAdjustCacheTime(true);
        playConfig.setMaxAutoAdjustCacheTime(4f);
        playConfig.setMinAutoAdjustCacheTime(1f);
        player.setConfig(playConfig);
        player.setPlayerView(videoView);
        player.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int i, Bundle bundle) {
                // Play end shows the finish state. A connection failure asks for the live info
                // again so the status is rechecked, and any other negative event shows the net
                // error.
                if (i == 2006) {
                    //播放结束
                    showStreamFinish();
                } else if (i == -2301) {
                    //网络无法连接播放
                    requestLiveInfo();
                } else if (i < 0) {
                    showNetError();
                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {

            }
        });

        // playConfig was already handed to the player above, so setConfig is called again below to
        // make these settings reach it too: messages on, a retry interval of 3 and a retry count
        // of 1.
        playConfig.setEnableMessage(true);
        playConfig.setConnectRetryInterval(3);
        playConfig.setConnectRetryCount(1);

        player.setConfig(playConfig);

        // FLV live playback is used unless the URL contains .m3u8, which is played as HLS.
        int type = TXLivePlayer.PLAY_TYPE_LIVE_FLV;
        if (playUrl.contains(".m3u8")) {
            type = TXLivePlayer.PLAY_TYPE_VOD_HLS;
        }

        int result = player.startPlay(playUrl, type);
        // A negative result from startPlay counts as a net error. Otherwise the video is shown and
        // onStreamStart is reported as soon as startPlay returns, not from a player event.
        if (result < 0) {
            showNetError();
        } else {
            statusText.setVisibility(GONE);
            videoView.setVisibility(VISIBLE);
            setMute(mute);

            if (listener != null) {
                listener.onStreamStart();
            }

        }
    }

    /**
     * 请求直播数据
     */
    private void requestLiveInfo() {
        try {
            cardLayout.setBackgroundResource(R.drawable.wdb_live_play_bg);

            LiveIdRequest request = new LiveIdRequest();
            request.setId(this.liveId);
            request.setTag("Stream_2");

            PlayGateway mPlayGateway = ThorManager.getInstance()
                    .getService(PlayGateway.class);
            // The sequence at request time; both callbacks compare it with the current value and
            // ignore the answer if a stop came in between.
            final int seq = requestSeq;

            mPlayGateway.getLiveIndex(request, new ThorCallback<LiveIndexBean>() {
                @Override
                public void onSuccess(ThorStatus thorStatus, LiveIndexBean liveIndexBean) {
                    if (seq != requestSeq) {
                        return;
                    }
                    handleLiveInfo(thorStatus, liveIndexBean);
                }

                public void handleLiveInfo(ThorStatus thorStatus, LiveIndexBean liveIndexBean) {
                    if (liveIndexBean == null || liveIndexBean.getLiveInfo() == null) {
                        showNetError();
                    } else {
                        screenStatus = liveIndexBean.getLiveInfo().getScreenStatus();
                        //开始推流
                        if (liveIndexBean.getLiveInfo().getLiveNewStatus() == 100) {
                            // A suggested URL type of zero or less uses the default play URL; a
                            // positive type uses the FLV URL.
                            if (liveIndexBean.getLiveInfo().getSugUsePlayUrlType() <= 0) {
                                playUrl = liveIndexBean.getLiveInfo().getPlayurl();
                            } else {
                                playUrl = liveIndexBean.getLiveInfo().getFlvPlayurl();
                            }
                            startPlayer();
                        } else if (liveIndexBean.getLiveInfo().getLiveNewStatus() == 150) {
                            //直播暂停
                            showStreamPause();
                        } else if (liveIndexBean.getLiveInfo().getLiveNewStatus() == 300) {
                            //直播已结束
                            showStreamFinish();
                        } else {
                            // Any other live status, like a missing body or missing live info
                            // above, is shown as a net error.
                            showNetError();
                        }
                    }
                }

                @Override
                public void onFailure(ThorException e) {
                    if (seq != requestSeq) {
                        return;
                    }
                    showNetError();
                }
            });
        } catch (Throwable e) {
            // Any failure while setting up the request also ends in the net error state.
            e.printStackTrace();
            showNetError();
        }
    }

    private void showNetError() {
        // Each show method stops the player first, which also advances requestSeq, then reports to
        // the listener and swaps the video for the status text.
        stopPlayer();
        if (listener != null) {
            listener.onNetError();
        }
        cardLayout.setBackgroundResource(R.drawable.wdb_live_play_bg);
        videoView.setVisibility(GONE);
        statusText.setVisibility(VISIBLE);
        statusText.setText("网络连接失败，请稍后重试");
    }

    private void showStreamPause() {
        stopPlayer();
        if (listener != null) {
            listener.onStreamPause();
        }
        cardLayout.setBackgroundResource(R.drawable.wdb_live_play_bg);
        videoView.setVisibility(GONE);
        statusText.setVisibility(VISIBLE);
        statusText.setText("主播暂时离开，请稍后");
    }

    private void showStreamFinish() {
        stopPlayer();
        if (listener != null) {
            listener.onStreamFinish();
        }
        cardLayout.setBackgroundResource(R.drawable.wdb_live_play_bg);
        videoView.setVisibility(GONE);
        statusText.setVisibility(VISIBLE);
        statusText.setText("直播已结束");
    }


    /**
     * Callbacks go to the listener passed to the latest play call. onStreamStart comes from
     * startPlayer, the others from the status and player-event paths.
     */
    public interface LiveCardViewListener {

        /**
         * 推流开始
         */
        void onStreamStart();

        /**
         * 网络错误
         */
        void onNetError();

        /**
         * 推流暂停
         */
        void onStreamPause();

        /**
         * 推流结束
         */
        void onStreamFinish();

    }

}
