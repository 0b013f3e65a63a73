/*
 * Plays a video in a player view given a video id. The id is resolved to playable URLs through a
 * remote query, and the high-quality URL is kept in an LRU cache shared by all instances. The
 * result is handed to the player as a data source with a cover image. Auto-play is gated by both
 * the stored autoPlay flag and the caller's request, and it is re-applied on network changes while
 * attached and when a network prompt is answered. Once playback moves from preparing to playing,
 * an optional speed-up derived from the duration is applied.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.vdplayer.player.VideoInfo;
import com.jalnelix.android.lib.vdplayer.view.VDVideoView;
import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;
import com.jalnelix.android.wdb.business.common.util.NetWorkChangeUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.model.QueryVideoResultBean;
import com.jalnelix.android.wdb.homepage.request.QueryVideoUrlRequest;
import com.jalnelix.android.wdb.homepage.util.VideoNetworkUtil;
import melrelor.api3.HomeThorApi;

/**
 * 全面屏视频播放view
 *
 */
public class FullScreenVideo extends VDPlayerView implements VideoNetworkUtil.NetworkCallback {

    /**
     * Static, so every instance shares it: maps a video id to its high-quality URL, holding at
     * most 100 entries with least-recently-used eviction.
     */
    private static LruCache<String, String> urlCache = new LruCache<>(100);
    public int index;
    /**
     * setSpeedMod ignores values below this, so speedMod is either the default 1, meaning no speed
     * change, or at least 5.
     */
    private final int minSpeedMod = 5;
    private final float maxSpeed = 2.5f;
    private String videoId;
    private String thumbUrl;
    private boolean autoPlay = true;

    // 加速
    private int speedMod = 1;

    /**
     * Registered only while attached and not already playing. On a change it warns when the new
     * status counts as metered data, then turns auto-play on if the autoPlay flag allows it.
     */
    private NetWorkChangeUtil.NetWorkChangeObserver networkObserver = new NetWorkChangeUtil.NetWorkChangeObserver() {
        @Override
        public void observe(NetWorkChangeUtil.NetStatus status) {
            if (getDefaultLogicController() == null) {
                return;
            }
            if (NetWorkChangeUtil.NetStatus.isFlow(status)) {
                VideoNetworkUtil.showWifiToast(AppUtil.getAppContext());
            }
            setupAutoPlay(true);
        }
    };
    private VideoUrlCallback callback;

    public FullScreenVideo(Context context) {
        super(context);
        initPlayer();
    }

    public FullScreenVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer();
    }

    public FullScreenVideo(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayer();
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    /**
     * Callback from the network prompt: a refusal leaves playback untouched; otherwise auto-play
     * is re-applied and playback starts at once.
     */
    @Override
    public void onResult(boolean refused) {
        if (refused) {
            return;
        }
        setupAutoPlay(autoPlay);
        start();
    }

    private void initPlayer() {
        // The minimum velocity is 400 scaled by screen density, e.g. 1200 at density 3.0.
        getDefaultLogicController().setAutoPlayMinVelocity(400 * AppUtil.getAppContext().getResources().getDisplayMetrics().density);

        addStateListener(new VDVideoView.OnStateListener() {
            @Override
            public void beforeStateChange(VDVideoView.PlayStateParams prevState, VDVideoView.PlayStateParams newState) {

            }

            @Override
            public void onStateChange(VDVideoView.PlayStateParams prevState, VDVideoView.PlayStateParams newState) {

                onPlayStateChanged(prevState, newState);

            }

            @Override
            public void onError(int type, int error) {

            }

            @Override
            public void onBufferingStart() {

            }

            @Override
            public void onBufferingEnd() {

            }
        });
        // autoPlay is still true here, so auto-play starts enabled; a later setAutoPlay2 takes
        // effect only at the next setupAutoPlay call.
        setupAutoPlay(autoPlay);
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * Only stores the flag; the player is not updated until setupAutoPlay runs again, from
     * onResult or a network change.
     */
    public FullScreenVideo setAutoPlay2(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public void setSpeedMod(int speedMod) {
        if (speedMod < minSpeedMod) {
            return;
        }

        this.speedMod = speedMod;
    }

    private void onPlayStateChanged(VDVideoView.PlayStateParams prevState, VDVideoView.PlayStateParams newState) {

        // A speedMod of 1 means no speed-up is configured, so the playback speed is left alone.
        if (speedMod <= 1) {
            return;
        }

        if (prevState == VDVideoView.PlayStateParams.PREPARING) {
            if (newState == VDVideoView.PlayStateParams.PLAYING) {
                // The speed is the duration in whole seconds divided by speedMod with integer
                // division, capped at 2.5. With speedMod 5: 20000 ms gives 20/5 = 4, capped to
                // 2.5; 8000 ms gives 1, so speed 1.0; 3000 ms gives 0 and no speed is set.
                long duration = getDuration() / 1000L;
                float speed = Math.min(duration / speedMod, maxSpeed);
                if (speed <= 0.f) {
                    return;
                }
                setSpeed(speed);
            }
        }
    }

    /**
     * Reuses the current index and clears the thumbnail.
     */
    public void setVideoId(String videoId) {
        loadVideo(videoId, null, index);
    }

    /**
     * An empty id is ignored and leaves the previous video in place. A cache hit plays the cached
     * high-quality URL directly, with no backup source; a miss needs a network connection and
     * starts an asynchronous query whose callback plays the result.
     */
    public void loadVideo(String id, String thumbUrl, int index) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        this.videoId = id;
        this.thumbUrl = thumbUrl;
        this.index = index;
        if (TextUtils.isEmpty(urlCache.get(id))) {
            // Without a network the fields already point to the new id, but nothing is loaded.
            if (!AppUtil.hasNetWork(AppUtil.getAppContext())) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "网络有点弱");
                return;
            }
            // Each request gets its own callback. The id set here is the key its result is
            // cached under.
            callback = new VideoUrlCallback();
            callback.setVideoId2(id);
            QueryVideoUrlRequest requset = new QueryVideoUrlRequest();
            requset.id = id;
            ThorManager.getInstance().getService(HomeThorApi.class).queryVideoPublicUrl(requset, callback);
        } else {
            String url = urlCache.get(id);
            setDataSource(TextUtils.isEmpty(url) ? null : Uri.parse(url), TextUtils.isEmpty(thumbUrl) ? null : Uri.parse(thumbUrl));
        }
    }

    /**
     * Remembers the id it was created for, so a late response can be matched against the view's
     * current videoId.
     */
    private class VideoUrlCallback extends ThorCallback {

        String videoId;

        @Override
        public void onSuccess(ThorStatus status, Object successResult) {
            QueryVideoResultBean resultBean = (QueryVideoResultBean) successResult;
            handleResult(status, resultBean);
        }

        public void setVideoId2(String videoId) {
            this.videoId = videoId;
        }

        public void handleResult(ThorStatus status, QueryVideoResultBean resourceSet) {

            // A missing body or video set shows an error toast and leaves the player as it was.
            if (resourceSet == null || resourceSet.videos == null) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "系统有点累了");
                return;
            }

            String highQ = resourceSet.videos.getHighQualityVideo();
            String lowQ = resourceSet.videos.getLowQualityVideo();
            if (!TextUtils.isEmpty(highQ)) {
                // Only the high-quality URL is cached, so a later cache hit plays it without the
                // low-quality backup.
                urlCache.put(videoId, highQ);
            }
            // A response for an id that is no longer current is cached but not played.
            if (!TextUtils.equals(videoId, FullScreenVideo.this.videoId)) {
                return;
            }
            // With both URLs the low-quality one is the backup source; with only one, that one
            // plays.
            if (!TextUtils.isEmpty(lowQ) && !TextUtils.isEmpty(highQ)) {
                playUrlWithBackup(highQ, lowQ, thumbUrl);
            } else {
                playUrl(TextUtils.isEmpty(highQ) ? lowQ : highQ, thumbUrl);
            }
            return;
        }

        @Override
        public void onFailure(ThorException exception) {
            if (BPluginDebugUtil.isDebug()) {
                Log.e(FullScreenVideo.class.getSimpleName(), exception.getMessage());
            }
            ToastManager.appDefaultToast(AppUtil.getAppContext(), "网络有点弱");
            // Clears the video source but still shows a cover, using the view's current thumbnail.
            setDataSource(null, TextUtils.isEmpty(thumbUrl) ? null : Uri.parse(thumbUrl));
        }
    }

    /**
     * Repeats the last load with the same id, thumbnail and index; if no id was ever set,
     * loadVideo returns at once.
     */
    public void reloadVideo() {
        loadVideo(videoId, thumbUrl, index);
    }

    /**
     * Auto-play is on only when both the request and the stored autoPlay flag are true.
     */
    private void setupAutoPlay(boolean requestedAutoPlay) {
        if (requestedAutoPlay && autoPlay) {
            getDefaultLogicController().setAutoPlay(true);
        } else {
            getDefaultLogicController().setAutoPlay(false);
        }
    }

    /**
     * Prefers the cached URL for the current id and otherwise falls back to the URI the player
     * holds.
     */
    public String getVideoUrl() {
        String cacheUrl = "";
        if (!TextUtils.isEmpty(videoId)) {
            cacheUrl = urlCache.get(videoId);
        }
        return TextUtils.isEmpty(cacheUrl) ? getVideoUri().toString() : cacheUrl;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view re-attached while already playing does not register for network changes.
        if (isPlaying()) {
            return;
        }
        NetWorkChangeUtil.getInstance().addObserver(networkObserver, getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NetWorkChangeUtil.getInstance().removeObserver(networkObserver, getContext());
    }

    /**
     * When no thumbnail is given, one is derived from the video URL; an empty video URL sets a
     * null source.
     */
    public void playUrl(String highQ, String thumbUrl) {
        this.thumbUrl = thumbUrl;
        if (TextUtils.isEmpty(this.thumbUrl) && !TextUtils.isEmpty(highQ)) {
            this.thumbUrl = VideoNetworkUtil.toCoverUrl(highQ);
        }
        setDataSource(TextUtils.isEmpty(highQ) ? null : Uri.parse(highQ), TextUtils.isEmpty(this.thumbUrl) ? null : Uri.parse(this.thumbUrl));
    }

    public void playUrlWithBackup(String highQ, String lowQ, String thumbUrl) {
        this.thumbUrl = thumbUrl;
        if (TextUtils.isEmpty(this.thumbUrl) && !TextUtils.isEmpty(highQ)) {
            this.thumbUrl = VideoNetworkUtil.toCoverUrl(highQ);
        }
        // With an empty lowQ no VideoInfo is built, and this behaves like playUrl.
        if (!TextUtils.isEmpty(lowQ)) {
            VideoInfo videoInfo = new VideoInfo.Builder().setBackupUri(Uri.parse(lowQ)).setSourceUri(Uri.parse(highQ)).build();
            setVideoInfo(videoInfo);
        }
        setDataSource(TextUtils.isEmpty(highQ) ? null : Uri.parse(highQ), TextUtils.isEmpty(this.thumbUrl) ? null : Uri.parse(this.thumbUrl));
    }
}
