/*
 * Hosts a VDPlayerView for a goods video, with a GoodsVideoPanel inflated as the player's media
 * panel and play button. A source is set in one of two ways. setVideoUrl sets it directly.
 * setVideoInfo shows only the cover and asks a remote service for the playable URL; the reply is
 * applied only if its id is still the current one. Auto play and auto prepare are off while a live
 * view is visible and otherwise follow canAutoPlay. A network observer re-checks auto play when
 * the Wi-Fi state flips, unless the user paused. startVideo forces playback on and broadcasts the
 * play state, a message route turns auto play off, and subclasses supply the click and play hooks.
 */
package com.jalnelix.android.wdb.goods.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.util.NetWorkChangeUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.activity.GoodsDetailActivity;
import com.jalnelix.android.wdb.goods.bean.message.GoodsVideoMessage;
import com.jalnelix.android.wdb.homepage.request.QueryVideoUrlRequest;
import com.jalnelix.android.wdb.business.common.video.QueryVideoResultBean;
import com.jalnelix.android.wdb.goods.util.VideoPlayUtil;
import com.jalnelix.android.wdb.goods.util.GoodsRouter;
import com.jalnelix.android.wdb.melrelor.floatwindow.LiveFloatUtil;

import melrelor.api2.GoodsThorApi;

public abstract class GoodsVideoView extends FrameLayout {
    private static final String TAG = "GoodsVideoView";
    protected String videoUrl;
    protected String faceVideoUrl;

    private String videoId;

    private GoodsVideoPanel videoPanel;

    protected boolean manualPaused;
    public boolean autoStartBlocked;

    protected VDPlayerView playerView;
    private String trackParam;

    public GoodsVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            manualPaused = false;
            autoStartBlocked = false;
            init(context);
        } finally {
            // Registration sits in the finally block, so the view is subscribed to messages even
            // when init throws.
            WDMessager.getInstance().register(this);
        }

    }


    /**
     * True when the host is a GoodsDetailActivity showing its living view, or when the floating
     * live window is up; either one keeps this video from starting on its own.
     */
    protected boolean isLiveVisible() {
        Log.e(TAG, "------------------------LiveFloatUtil.getInstance().isShowing()-----" + LiveFloatUtil.getInstance().isShowing());
        return (getContext() instanceof GoodsDetailActivity && ((GoodsDetailActivity) getContext()).livingViewVisible())
                || LiveFloatUtil.getInstance().isShowing();
    }

    public GoodsVideoView(Context context) {
        this(context, null);
        WDMessager.getInstance().register(this);
    }

    public GoodsVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        WDMessager.getInstance().register(this);
    }

    protected void init(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_goods_video_layout, this);

        videoPanel = new GoodsVideoPanel(getContext(), this);
        GoodsVideoPanel.PlayClickListener playBtnListener = new GoodsVideoPanel.PlayClickListener() {
            @Override
            public void onPlayClick() {
                // The play button starts playback first and only then runs the subclass hook.
                startVideo();
                onPlayRequested();
            }
        };
        videoPanel.setOnPlayBtnClickListener(playBtnListener);
        addView(videoPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        playerView = findViewById(R.id.luc_player_view);
        playerView.setMediaPanel(videoPanel);
        // Auto play and auto prepare get the same decision: both are false while live content is
        // visible, otherwise both take canAutoPlay.
        playerView.getDefaultLogicController().setAutoPlay(isLiveVisible() ? false : canAutoPlay(context));
        playerView.getDefaultLogicController().setAutoPrepare(isLiveVisible() ? false : canAutoPlay(context));
        playerView.getDefaultLogicController().setAutoSeek(true);
        playerView.getDefaultLogicController().setAutoPlayVisibleAreaRatio(0.01f);
        // Tapping the player opens the full-screen route with the current fields; after
        // setVideoInfo, videoUrl stays null until the query returns.
        playerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodsRouter.playFullVideo(videoUrl, faceVideoUrl, trackParam);
                onPlayerClicked();
            }
        });
    }

    /**
     * Dismisses any floating live window, clears both pause flags, starts the player, then forces
     * auto play and auto prepare on, so the player's own visibility logic does not hold it back
     * afterwards.
     */
    public void startVideo() {
        Log.e("NetworkState", "startVideo");
        if (LiveFloatUtil.getInstance().isShowing()) {
            LiveFloatUtil.getInstance().dismiss();
        }
        manualPaused = false;
        autoStartBlocked = false;
        playerView.start();
        playerView.getDefaultLogicController().setAutoPlay(true);
        playerView.getDefaultLogicController().setAutoPrepare(true);
        // Tells other listeners that this video is now playing.
        postPlayState(true);
    }

    /**
     * An empty or null string becomes a null Uri, so setSource("", cover) clears the video and
     * keeps only the cover image.
     */
    public void setSource(String videoUrl, String faceVideoUrl) {
        playerView.setDataSource(TextUtils.isEmpty(videoUrl) ? null : Uri.parse(videoUrl),
                TextUtils.isEmpty(faceVideoUrl) ? null : Uri.parse(faceVideoUrl));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The Wi-Fi state is sampled on attach, so the observer compares later changes against
        // that moment. The observer is tied to the app context and removed again on detach.
        wasWifi = NetWorkChangeUtil.isWifi();
        NetWorkChangeUtil.getInstance().addObserver(networkObserver, AppUtil.getAppContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NetWorkChangeUtil.getInstance().removeObserver(networkObserver, AppUtil.getAppContext());
    }

    /**
     * Returns true only when the context is an Activity that has a pic_in_pic_view and that view
     * is VISIBLE; INVISIBLE, GONE or absent all give false.
     */
    protected boolean isPicInPicShowing(Context context) {
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            PicInPicView picInPicView = activity.findViewById(R.id.pic_in_pic_view);
            if (picInPicView == null) {
                return false;
            } else if (picInPicView.getVisibility() == VISIBLE) {
                return true;
            }
        }
        return false;
    }


    public boolean canAutoPlay(Context context) {
        // Both checks must pass. Picture-in-picture is checked on the given context and
        // playability on this view's own context.
        return !isPicInPicShowing(context) && VideoPlayUtil.canPlayVideo(getContext());
    }

    protected abstract void onPlayerClicked();

    protected abstract void onPlayRequested();

    protected abstract void onVideoPrepared();

    /**
     * 网络切换时更新自动播放
     */
    private NetWorkChangeUtil.NetWorkChangeObserver networkObserver = new NetWorkChangeUtil.NetWorkChangeObserver() {
        @Override
        public void observe(NetWorkChangeUtil.NetStatus status) {
            Log.e("NetworkState", "------------" + "start");
            // Any network event reaches here; only a change in Wi-Fi state gets past this check,
            // e.g. Wi-Fi to mobile goes on, while mobile to another non-Wi-Fi state returns.
            if (wasWifi == NetWorkChangeUtil.isWifi()) {
                return;
            }
            wasWifi = NetWorkChangeUtil.isWifi();
            Log.e("NetworkState", "------------" + status.name());
            if (playerView == null || playerView.getDefaultLogicController() == null) {
                return;
            }

            // A manual pause is left untouched. Only auto play is changed here, never auto
            // prepare.
            if (!manualPaused) {
                if (isLiveVisible()) {
                    playerView.getDefaultLogicController().setAutoPlay(false);
                } else {
                    playerView.getDefaultLogicController().setAutoPlay(canAutoPlay(getContext()));
                }
            }
        }
    };
    /**
     * Last Wi-Fi state seen, set on attach and on each flip the observer accepts.
     */
    private boolean wasWifi;

    public void postPlayState(boolean play) {
        GoodsVideoMessage message = new GoodsVideoMessage();
        message.play = play;
        message.videoUrl = videoUrl;
        message.faceVideoUrl = faceVideoUrl;
        message.position = playerView.getCurrentPosition();
        // The cast needs the host context to be an Activity; any other context throws
        // ClassCastException here.
        message.sendMessageActivity = (Activity) getContext();
        WDMessager.getInstance().post("wdb_goods_video_play_state_change", message);
    }

    /**
     * An empty id is ignored and the previous video stays. Otherwise videoUrl is cleared, so
     * clicks cannot use the old link while the new one is fetched.
     */
    public void setVideoInfo(String videoId, String faceVideoUrl, String trackParam) {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        this.videoId = videoId;
        this.videoUrl = null;
        this.trackParam = trackParam;
        this.faceVideoUrl = faceVideoUrl;
        setSource("", faceVideoUrl);
        getWdVideoUrl();
    }

    /**
     * An empty URL is ignored. No query is made and videoId is not changed.
     */
    public void setVideoUrl(String url, String faceVideoUrl, String trackParam) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        this.videoUrl = url;
        this.trackParam = trackParam;
        this.faceVideoUrl = faceVideoUrl;
        setSource(url, faceVideoUrl);
    }

    /**
     * Remembers the id the request was made for, so a reply can be matched against the view's
     * current videoId.
     */
    private class VideoQueryCallback extends ThorCallback {

        String videoId;

        @Override
        public void onSuccess(ThorStatus thorStatus, Object result) {
            handleResponse(thorStatus, (QueryVideoResultBean) result);
        }

        public VideoQueryCallback(String id) {
            this.videoId = id;
        }

        public void handleResponse(ThorStatus thorStatus, QueryVideoResultBean result) {
            if (result != null && result.videos != null) {
                // Drops replies for an id that is no longer current, e.g. setVideoInfo("a") then
                // setVideoInfo("b"): the reply for "a" arrives, "a" differs from "b", and nothing
                // changes.
                if (!TextUtils.equals(GoodsVideoView.this.videoId, videoId)) {
                    return;
                }
                videoUrl = result.videos.f0;
                setSource(videoUrl, faceVideoUrl);
            } else {
                // A null result or null videos list only shows an error toast; the player keeps
                // the cover-only source.
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "播放源存在问题,请重试");
            }
        }

        @Override
        public void onFailure(ThorException e) {
            // A failure for an old id is dropped, as in handleResponse. Otherwise clears videoUrl
            // but leaves the player source as it was.
            if (!TextUtils.equals(GoodsVideoView.this.videoId, videoId)) {
                return;
            }
            videoUrl = "";
            ToastManager.appDefaultToast(AppUtil.getAppContext(), "播放源存在问题,请重试");
        }
    }

    /**
     * Returns silently when VideoPlayUtil.checkNetwork fails, leaving videoUrl null and the player
     * on the cover.
     */
    public void getWdVideoUrl() {

        if (!VideoPlayUtil.checkNetwork(getContext())) {
            return;
        }
        QueryVideoUrlRequest request = new QueryVideoUrlRequest();
        request.id = videoId;

        VideoQueryCallback videoQueryCallback = new VideoQueryCallback(videoId);
        ThorManager.getInstance().getService(GoodsThorApi.class).queryVideoPublicUrl(request, videoQueryCallback);

    }

    /**
     * Turns off auto play and auto prepare and pauses. manualPaused stays false, so a later Wi-Fi
     * flip can turn auto play back on.
     */
    @WDSubscribe(route = "wdb_goods_video_stop_auto_play")
    public void stopAutoPlay(WDMessage m) {
        playerView.getDefaultLogicController().setAutoPlay(false);
        playerView.getDefaultLogicController().setAutoPrepare(false);
        playerView.pause();
    }
}
