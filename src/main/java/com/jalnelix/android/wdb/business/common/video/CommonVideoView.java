/*
 * Resolves a video id to a playable URL, using a shared 100-entry LRU cache or a network query,
 * then hands that URL and a cover image to the player. Each instance builds its own
 * CommonListVideoPanel as its media panel. Auto-play is allowed on Wi-Fi, with no network, or once
 * metered playback has been confirmed. While the view is attached and no confirmation is saved, a
 * network observer turns auto-play on or off. A state listener applies the speed factor when
 * playback goes from preparing to playing.
 */
package com.jalnelix.android.wdb.business.common.video;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.vdplayer.view.VDVideoView;
import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;
import com.jalnelix.android.wdb.business.common.util.NetWorkChangeUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.fenvolin.qualator.buyer.request.feed.QueryVideoUrlRequest;

/**
 * Description: 视频控件,当出现视频播放问题,直接重试即可
 */

public class CommonVideoView extends VDPlayerView {

    /**
     * Used as the smallest value setSpeedMod accepts.
     */
    private final int MIN_PLAYBACK_DURATION = 5;
    private final float MAX_PLAYBACK_SPEED = 2.5f;

    /**
     * Static, so a URL fetched by one view is reused by every other view with the same id; past
     * 100 entries, the least recently used id is dropped.
     */
    private static LruCache<String, String> videoIdToUrl = new LruCache<>(100);
    private VideoUrlCallback videoUrlCallBack;

    private String videoId;
    private String thumbUrl;
    private CommonListVideoPanel commonListVideoPanel;
    private boolean autoPlay = true;
    private boolean hasConfirm4GAutoPlay = false;
    private int speedMod = 1;

    public CommonVideoView(Context context) {
        super(context);
        initView();
    }

    public CommonVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommonVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        commonListVideoPanel = new CommonListVideoPanel(getContext());
        setMediaPanel(commonListVideoPanel);
        addStateListener(new VDVideoView.OnStateListener() {
            @Override
            public void beforeStateChange(VDVideoView.PlayStateParams fromState, VDVideoView.PlayStateParams toState) {

            }

            @Override
            public void onStateChange(VDVideoView.PlayStateParams fromState, VDVideoView.PlayStateParams toState) {
                setupSpeed(fromState, toState);
            }

            @Override
            public void onError(int what, int extra) {

            }

            @Override
            public void onBufferingStart() {

            }

            @Override
            public void onBufferingEnd() {

            }
        });
        // autoPlay is still true here, so the initial auto-play depends only on canAutoPlay.
        setupAutoPlay(autoPlay && canAutoPlay());
    }

    /**
     * 迷你播放模式
     */
    public void miniPlayMode() {
        commonListVideoPanel.miniPlayMode();
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * Only stores the flag; it takes effect the next time setupAutoPlay runs, which happens on a
     * network change while the view is attached.
     */
    public CommonVideoView setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    /**
     * 设置播放速度至少是{@link CommonVideoView#MIN_PLAYBACK_DURATION},否则不设置倍速
     */
    public void setSpeedMod(int speedMod) {
        // Values below 5 are ignored, keeping the previous factor; the default of 1 means no speed
        // change.
        if(speedMod < MIN_PLAYBACK_DURATION){
            return;
        }
        this.speedMod = speedMod;
    }

    private void setupSpeed(VDVideoView.PlayStateParams fromState, VDVideoView.PlayStateParams toState) {
        if (speedMod <= 1) {
            return;
        }
        if (fromState == VDVideoView.PlayStateParams.PREPARING && toState == VDVideoView.PlayStateParams.PLAYING) {
            // The speed is the length in seconds divided by speedMod, capped at 2.5. For a 10000
            // ms video with speedMod 5 it is 10000 / 1000 / 5 = 2; for 20000 ms it would be 4,
            // capped to 2.5. A non-positive result leaves the speed unchanged.
            float duration = Math.min(getDuration() / 1000 / speedMod, MAX_PLAYBACK_SPEED);
            if (duration <= 0) {
                return;
            }
            setSpeed(duration);
        }
    }

    public void setVideoId(String videoId) {
        setVideoId(videoId, null);
    }

    public void setVideoId(String videoId, String thumbUrl) {
        // An empty id is ignored, and the previous id and thumbnail are kept.
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        this.videoId = videoId;
        this.thumbUrl = thumbUrl;

        // On a cache hit the source is set at once; the explicit thumbnail wins, otherwise a cover
        // is derived from the URL.
        if (!TextUtils.isEmpty(videoIdToUrl.get(videoId))) {
            String videoUrl = videoIdToUrl.get(videoId);
            setDataSource(
                    TextUtils.isEmpty(videoUrl) ? null : Uri.parse(videoUrl),
                    TextUtils.isEmpty(thumbUrl) ? getVideoCover(videoUrl) : Uri.parse(thumbUrl));
        } else {
            // Each request gets its own callback, so a response is cached under the id it was
            // requested for.
            videoUrlCallBack = new VideoUrlCallback();
            videoUrlCallBack.setRequestedVideoId(videoId);
            QueryVideoUrlRequest request = new QueryVideoUrlRequest();
            request.id = videoId;
            ThorManager.getInstance().getService(VideoUrlService.class).queryVideoUrl(request, videoUrlCallBack);
        }
    }

    public void reTryToPlay() {
        // Repeats the last setVideoId call. If the URL has since been cached, it sets the source
        // again; otherwise it sends a new request.
        setVideoId(videoId, thumbUrl);
    }

    private void setupAutoPlay(boolean autoPlay) {
        // Both the argument and the autoPlay field must be true for the controller to auto-play.
        getDefaultLogicController().setAutoPlay(autoPlay && this.autoPlay);
    }

    public String getVideoUrl() {
        return getVideoUrl(videoId);
    }

    /**
     * Prefers the cached URL and falls back to the current player URI. It returns an empty string
     * for an empty id; for an uncached id with no URI it returns null.
     */
    public String getVideoUrl(String videoId) {
        String url = "";
        if (!TextUtils.isEmpty(videoId)) {
            url = videoIdToUrl.get(videoId);
        }
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        if (getVideoUri() != null) {
            url = getVideoUri().toString();
        }
        return url;
    }

    public void putVideoUrl(String videoID, String videoUrl) {
        // Empty ids and empty URLs are never cached.
        if (!TextUtils.isEmpty(videoID) && !TextUtils.isEmpty(videoUrl)) {
            videoIdToUrl.put(videoID, videoUrl);
        }
    }

    private class VideoUrlCallback extends ThorCallback {

        /**
         * The id this request was sent for, compared with the view's current id to detect stale
         * responses.
         */
        String requestedVideoId;

        @Override
        public void onSuccess(ThorStatus thorStatus, Object queryVideoResultBean) {
            handleVideoResult(thorStatus, (QueryVideoResultBean) queryVideoResultBean);
        }

        public void setRequestedVideoId(String requestedVideoId) {
            this.requestedVideoId = requestedVideoId;
        }

        public void handleVideoResult(ThorStatus thorStatus, QueryVideoResultBean result) {

            // A missing result only shows a toast; the player's source is left as it was.
            if (result == null || result.videos == null) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "播放源存在问题,请重试");
                return;
            }

            String videoUrl = result.videos.getVideoUrl();
            if (!TextUtils.isEmpty(videoUrl)) {
                // Cached even when the view has moved to another id, so a later setVideoId for
                // this id hits the cache.
                videoIdToUrl.put(requestedVideoId, videoUrl);
            }
            if (!TextUtils.equals(requestedVideoId, videoId)) {
                return;
            }
            setDataSource(TextUtils.isEmpty(videoUrl) ? null : Uri.parse(videoUrl),
                    TextUtils.isEmpty(thumbUrl) ? getVideoCover(videoUrl) : Uri.parse(thumbUrl));
        }

        @Override
        public void onFailure(ThorException e) {
            if (BPluginDebugUtil.isDebug()) {
                Log.e(CommonVideoView.class.getSimpleName(), e.getMessage());
            }
            // A stale failure is dropped silently.
            if (!TextUtils.equals(requestedVideoId, videoId)) {
                return;
            }
            ToastManager.appDefaultToast(AppUtil.getAppContext(), "播放源存在问题,请重试");
            // Clears the video URI but keeps an explicit thumbnail. With no URI, the panel's play
            // button calls reTryToPlay instead of playing.
            setDataSource(null, TextUtils.isEmpty(thumbUrl) ? null : Uri.parse(thumbUrl));
        }
    }

    private NetWorkChangeUtil.NetWorkChangeObserver netWorkChangeObserver = new NetWorkChangeUtil.NetWorkChangeObserver() {
        @Override
        public void observe(NetWorkChangeUtil.NetStatus status) {
            if (getDefaultLogicController() == null) {
                return;
            }
            // On a metered network, auto-play follows the saved confirmation; on any other status
            // it is enabled, still subject to the autoPlay field.
            if (NetWorkChangeUtil.NetStatus.isFlow(status)) {
                setupAutoPlay(getConfirm4GAutoPlay());
            } else {
                setupAutoPlay(true);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Once confirmation is saved, no observer is added, so a network change no longer affects
        // auto-play.
        if (!getConfirm4GAutoPlay()) { //尚未确认过流量自动播放时监听网络变化
            NetWorkChangeUtil.getInstance().addObserver(netWorkChangeObserver, getContext());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NetWorkChangeUtil.getInstance().removeObserver(netWorkChangeObserver, getContext());
    }

    /**
     * A true value is kept in memory. A false value is read again from preferences on each call,
     * so a confirmation saved by the panel's dialog under the same key is picked up.
     */
    public boolean getConfirm4GAutoPlay() {
        if(hasConfirm4GAutoPlay){
            return true;
        }
        hasConfirm4GAutoPlay = FileUtil.loadBoolean(AppUtil.getAppContext(), "video_4g_toast", false);
        return hasConfirm4GAutoPlay;
    }

    private boolean canAutoPlay() {
        return NetWorkChangeUtil.isWifi() ||
                !AppUtil.hasNetWork(AppUtil.getAppContext()) ||
                getConfirm4GAutoPlay();
    }

    /**
     * Builds the cover by swapping the "/video/" path part for "/cover/" and adding a fixed
     * suffix: "a/video/x" becomes "a/cover/x.s_270.p0.jpg". An empty URL, or any exception, gives
     * null.
     */
    private Uri getVideoCover(String videoUrl) {
        if(TextUtils.isEmpty(videoUrl)){
            return null;
        }
        try {
            String after = videoUrl.replace("/video/", "/cover/").concat(".s_270.p0.jpg");
            return Uri.parse(after);
        } catch (Exception e) {
            return null;
        }
    }
}
