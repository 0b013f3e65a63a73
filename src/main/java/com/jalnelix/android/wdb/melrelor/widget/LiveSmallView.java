/*
 * Plays a live stream in a small window with a TXLivePlayer, showing its state in a bar text and a
 * reconnect button. startPlayLive stores the live id, listener and mute flag, stops any current
 * playback and calls refreshData, which asks LiveApiFactory for the live index. A successful reply
 * either starts play with a URL taken from the reply or switches to a paused, ended or error look.
 * The reconnect button runs refreshData again. Each request captures mRequestSeq, and stopPlay
 * advances it.
 */
package com.jalnelix.android.wdb.melrelor.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.request.LiveIdRequest;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveIndexBean;

import melrelor.admin.WdzbLog;
import melrelor.api4.LiveApiFactory;

/**
 * 直播小窗
 */
public class LiveSmallView extends RelativeLayout {
    private static final String TAG = LiveSmallView.class.getSimpleName();
    private TXCloudVideoView mTXCloudVideoView;

    private TXLivePlayer mLivePlayer;
    private TXLivePlayConfig mPlayConfig;
    private String mLivePlayUrl;
    private String mLiveId;
    /**
     * Advanced by stopPlay so that index replies requested before the stop are ignored.
     */
    private int mRequestSeq;
    /**
     * Copied from each live index reply before the status branch runs; play reads it to pick the
     * render mode.
     */
    private int mScreenStatus = 0;

    //静音状态
    private Boolean bMute = true;

    //拉流source
    private String mSource = "";
    private Context mContext;

    private TextView mBarTextView;
    private TextView mSmallViewBtnTv;
    private View mSmallViewBtn;
    private SmallViewListener mStatusListener;
    /**
     * Lower and upper bounds for the player's automatic cache adjustment.
     */
    private static final float CACHE_TIME_SMOOTH = 4;
    private static final float CACHE_TIME_FAST = 1;

    public LiveSmallView(Context context) {
        super(context);
        mContext = context;
        setupViews();
    }

    public LiveSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setupViews();
    }

    public LiveSmallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setupViews();
    }

    private void setupViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_live_small_view, this);
        mTXCloudVideoView = findViewById(R.id.video_view_tx);
        mSmallViewBtn = findViewById(R.id.small_view_btn);
        mBarTextView = findViewById(R.id.small_view_bar_text);
        mSmallViewBtnTv = findViewById(R.id.small_view_btn_tv);
        // Close stops playback and reports onLiveViewClose. It does not hide the view itself.
        findViewById(R.id.img_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlay();
                if(mStatusListener != null){
                    mStatusListener.onLiveViewClose();
                }
            }
        });
        // Reconnect hides itself and requests the live index again; the reply decides whether the
        // button comes back.
        mSmallViewBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSmallViewBtn.setVisibility(GONE);
                refreshData();
            }
        });

        // A tap elsewhere on the window reports onClickJump, then navigates to the live page URI
        // built from mLiveId and mSource. Any exception from either step is printed and dropped.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //点击回调
                    if(mStatusListener != null){
                        mStatusListener.onClickJump();
                    }
                    Nav.from(mContext)
                            .toUri("weidianbuyer://wdb/video_live?id=" + mLiveId + "&source=" + mSource);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The id, listener and mute flag are stored even when liveId is empty, but then nothing is
     * stopped or requested. Otherwise stopPlay runs before the new request is sent.
     */
    public void startPlayLive(final String liveId, String source, boolean mute, SmallViewListener listener) {
        WdzbLog.debug(TAG + " " + liveId + " " + source);
        mLiveId = liveId;
        mStatusListener = listener;
        bMute = mute;
        if (TextUtils.isEmpty(liveId)) {
            return;
        }
        stopPlay();
        refreshData();
    }

    /**
     * A null source keeps the previous value, which starts as an empty string.
     */
    public void setSource(String source) {
        if (source != null) {
            mSource = source;
        }
    }

    /**
     * The flag is always stored but reaches the player only while it is playing; play applies it
     * when a stream starts.
     */
    public void setMute(boolean mute) {
        this.bMute = mute;
        if (mLivePlayer != null && mLivePlayer.isPlaying()) {
            mLivePlayer.setMute(this.bMute);
        }
    }

    /**
     * 停止播放
     */
    public void stopPlay() {
        // Advanced even when nothing is playing, so every call invalidates success replies still
        // in flight.
        mRequestSeq++;
        if (mLivePlayer != null && mLivePlayer.isPlaying()) {
            mLivePlayer.stopPlay(true);
        }
    }


    /**
     * 播放直播
     */
    private void play() {
        // Example: mScreenStatus 1 gives render mode 1; 0 or any other value gives 0.
        int rotate = 0;
        if(mScreenStatus == 1){
            rotate = 1;
        }

        // The player is created once and reused; each call gives it a fresh config.
        if (mLivePlayer == null) {
            mLivePlayer = new TXLivePlayer(mContext);
        }
        mLivePlayer.setRenderRotation(0);
        mLivePlayer.setRenderMode(rotate);
        mLivePlayer.setMute(this.bMute);

        mPlayConfig = new TXLivePlayConfig();
        //自动调整缓存
        mPlayConfig.setAutoAdjustCacheTime(true);
        mPlayConfig.setMaxAutoAdjustCacheTime(CACHE_TIME_SMOOTH);
        mPlayConfig.setMinAutoAdjustCacheTime(CACHE_TIME_FAST);
        mLivePlayer.setConfig(mPlayConfig);
        mLivePlayer.setPlayerView(mTXCloudVideoView);
        // Event 2006 shows the ended look. Every negative event, -2301 included, shows the retry
        // look. Other positive events are ignored.
        mLivePlayer.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle param) {
                if (event == 2006) {
                    liveEnd();
                } else if (event == -2301) {
                    liveRetry();
                } else if (event < 0) {
                    liveRetry();
                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {

            }
        });
        // 重试相关
        mPlayConfig.setEnableMessage(true);
        mPlayConfig.setConnectRetryInterval(3);
        mPlayConfig.setConnectRetryCount(1);
        // The config is passed again after the retry fields are changed: one reconnect attempt,
        // with interval 3.
        mLivePlayer.setConfig(mPlayConfig);

        // A URL containing ".m3u8" is started with play type 3; any other URL uses 1.
        int mPlayType = mLivePlayUrl.contains(".m3u8") ? 3 : 1;
        int playResult = mLivePlayer.startPlay(mLivePlayUrl, mPlayType);
        // A negative start result shows the retry look and reports onStreamPause. Success shows
        // the video and reapplies mute now that the player is playing.
        if (playResult < 0) {
            liveRetry();
            if(mStatusListener != null){
                mStatusListener.onStreamPause();
            }
        } else {
            mBarTextView.setText("直播中");
            mTXCloudVideoView.setVisibility(VISIBLE);
            setMute(bMute);
        }
    }

    /**
     * Any Throwable raised while building or sending the request is shown as a failed request.
     */
    private void refreshData(){
        try {
            // Read before the request is built. Example: seq 4 is captured, then stopPlay moves
            // mRequestSeq to 5, so the later success reply returns without touching the view.
            // Failure replies skip this check and always show the retry look.
            final int seq = mRequestSeq;
            LiveIdRequest liveIdRequest = new LiveIdRequest();
            liveIdRequest.setId(mLiveId);
            liveIdRequest.setTag("Stream_3");
            ThorCallback thorCallback = new ThorCallback<LiveIndexBean>() {
                @Override
                public void onSuccess(ThorStatus status, LiveIndexBean data) {
                    if (seq != mRequestSeq) {
                        return;
                    }
                    handleLiveInfo(status, data);
                }

                public void handleLiveInfo(ThorStatus status, final LiveIndexBean data) {
                    // A null reply or null live info shows the retry look. Otherwise the screen
                    // status is stored and the live status picks one of four branches.
                    if(data != null && data.getLiveInfo() != null ){
                        mScreenStatus = data.getLiveInfo().getScreenStatus();
                        //直播中
                        if (data.getLiveInfo().getLiveNewStatus() == 100) {
                            // A suggested URL type of zero or less uses the plain play URL; a
                            // positive one uses the FLV URL.
                            if(data.getLiveInfo().getSugUsePlayUrlType() <= 0){
                                mLivePlayUrl = data.getLiveInfo().getPlayurl();
                            }else{
                                mLivePlayUrl = data.getLiveInfo().getFlvPlayurl();
                            }
                            play();
                        }
                        // 断流
                        else if(data.getLiveInfo().getLiveNewStatus() == 150) {
                            livePause();
                            if(mStatusListener != null){
                                mStatusListener.onStreamPause();
                            }
                        }
                        // 结束
                        else if(data.getLiveInfo().getLiveNewStatus() == 300) {
                            liveEnd();
                        } else {
                            otherError();
                            if (mStatusListener != null) {
                                mStatusListener.onStreamBreak();
                            }
                        }
                    }else{
                        liveRetry();
                    }
                }

                @Override
                public void onFailure(final ThorException e) {
                    liveRetry();
                }

            };
            LiveApiFactory.getLiveApi().getLiveIndex(liveIdRequest, thorCallback);
        }catch (Throwable throwable){
            throwable.printStackTrace();
            liveRetry();
        }
    }

    /**
     * Stops play, hides the video and shows the reconnect button with error texts. It does not
     * notify the listener.
     */
    private void liveRetry(){
        stopPlay();
        mTXCloudVideoView.setVisibility(GONE);
        mSmallViewBtn.setVisibility(VISIBLE);
        mSmallViewBtnTv.setText("重新链接");
        mBarTextView.setText("连接出错");
    }

    /**
     * Same views as liveRetry but with different button and bar texts; the caller reports
     * onStreamPause.
     */
    private void livePause(){
        stopPlay();
        mTXCloudVideoView.setVisibility(GONE);
        mSmallViewBtn.setVisibility(VISIBLE);
        mSmallViewBtnTv.setText("刷新");
        mBarTextView.setText("稍后回来");
    }

    /**
     * Shows no reconnect button and notifies onStreamFinish itself.
     */
    private void liveEnd() {
        stopPlay();
        mTXCloudVideoView.setVisibility(GONE);
        mBarTextView.setText("已结束");
        if (mStatusListener != null) {
            mStatusListener.onStreamFinish();
        }
    }

    private void otherError(){
        stopPlay();
        mTXCloudVideoView.setVisibility(GONE);
        mSmallViewBtn.setVisibility(VISIBLE);
        mSmallViewBtnTv.setText("重新链接");
        mBarTextView.setText("连接出错");
    }

    /**
     * Host callbacks: onStreamFinish comes from liveEnd, onStreamPause from a paused status or a
     * failed start, onStreamBreak from an unknown status, onLiveViewClose from the close button
     * and onClickJump from a tap on the window.
     */
    public interface SmallViewListener {
        void onStreamFinish();

        void onStreamPause();

        void onStreamBreak();

        void onErrorClose();

        void onLiveViewClose();

        void onClickJump();
    }

    private float touchDownX;
    private boolean mScrolling;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                mScrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float distance = Math.abs(touchDownX - ev.getX());
                mScrolling = distance >= ViewConfiguration.get(getContext()).getScaledTouchSlop();
                break;
            case MotionEvent.ACTION_UP:
                mScrolling = false;
                break;
            default:
                break;
        }
        return mScrolling;
    }



}
