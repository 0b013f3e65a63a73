/*
 * Adapts an ExoPlayer SimpleExoPlayer to the library's AbstractMediaPlayer interface. The
 * constructor builds the player with a load control whose buffer sizes come from cloud config. It
 * registers two analytics listeners: the inner one turns ExoPlayer events into the base class
 * notify callbacks, and PlaybackLogListener records playback for reporting. setDataSource picks or
 * builds a MediaSource (RTMP, DASH, HLS or progressive, optionally through a disk cache) and
 * stores it in videoSource. prepareAsync, reset and the error retry all hand videoSource to
 * exoPlayer.prepare, and a source whose URI matches the one already set is treated as preloaded
 * and kept.
 */
package com.jalnelix.android.lib.vdplayer.exo;

import android.content.Context;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.jalnelix.android.lib.vdplayer.exo.cronet.CronetDataSourceFactory;
import com.jalnelix.android.lib.vdplayer.player.AbstractMediaPlayer;
import com.jalnelix.android.lib.vdplayer.player.IMediaPlayer;
import com.jalnelix.android.lib.vdplayer.player.OnFirstFrameListener;
import com.jalnelix.android.lib.vdplayer.player.VDMediaDataSource;
import com.jalnelix.android.lib.vdplayer.utils.CloudConfig;
import com.jalnelix.android.lib.vdplayer.utils.DebugConfig;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class ExoMediaPlayer extends AbstractMediaPlayer {

    /**
     * Last size reported by onVideoSizeChanged; release sets both back to 0.
     */
    private int videoWidth= 0;
    private int videoHeight= 0;
    /**
     * True from a STATE_BUFFERING callback until the next callback with another state, so the
     * end-of-buffering info is sent once per buffering period.
     */
    private boolean isBuffering = false;
    
    /**
     * Only incremented in onPlayerError; needRetry allows a retry only while it is below 1, so one
     * retry in total for this player.
     */
    private int retryCount = 0;

    /**
     * Latest ExoPlayer state from onPlayerStateChanged, -1 before the first callback;
     * setOnPreparedListener reads it to call a late listener at once.
     */
    private  int playbackState = -1;
    /**
     * Saved only when setDataSource builds a new source; needRetry needs it non-null to switch to
     * the backup source.
     */
    private Context context = null;
    private boolean keepScreenOn;

    /**
     * Lets a listener attached after the first frame still get the callback; release clears it.
     */
    private boolean firstFrameConfirm = false;

    private final SimpleExoPlayer exoPlayer;
    private SurfaceHolder surfaceHolder;
    /**
     * The source given to prepare; replaced by setDataSource or, on decoder failure, by
     * createMediaSource with the backup source.
     */
    private MediaSource videoSource;
    /**
     * Source last accepted by setDataSource; its URI is compared with a new source to detect reuse
     * of a preloaded one.
     */
    private VDMediaDataSource dataSource;
    private PlaybackLogListener exoLogListener;

    /**
     * Bridges ExoPlayer analytics callbacks to the base class notify methods and drives the retry
     * and buffering info.
     */
    private AnalyticsListener analyticsListener = new AnalyticsListener() {
        @Override
        public void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            videoWidth = width;
            videoHeight = height;
            notifyOnVideoSizeChanged(width, height);
            // Rotation the renderer did not apply is sent separately as info code 10001 with the
            // degrees as extra.
            if (unappliedRotationDegrees != 0) {
                notifyOnInfo(10001, unappliedRotationDegrees);
            }
        }

        @Override
        public void onRenderedFirstFrame(EventTime eventTime, Surface surface) {
            Log.i(TAG, " on render first frame width: " + getVideoWidth() + " height: " + getVideoHeight());
            if (onFirstFrameListener != null) {
                onFirstFrameListener.onFirstFrame(ExoMediaPlayer.this);
            }
            firstFrameConfirm = true;
            notifyOnInfo(17, 0);
        }

        @Override
        public void onSeekProcessed(EventTime eventTime) {
            notifyOnSeekComplete();
        }

        @Override
        public void onPlayerError(EventTime eventTime, ExoPlaybackException error) {
            // The full stack trace text, causes included, is searched for exception names to
            // decide on a retry.
            StringWriter writer = new StringWriter();
            PrintWriter out = new PrintWriter(writer);
            error.printStackTrace(out);
            out.flush();
            boolean hasRetry = needRetry(writer.toString());

            // The retry re-prepares whatever videoSource holds, keeping position and state; if
            // needRetry switched to the backup source, that new source is prepared.
            if (hasRetry) {
                retryCount ++;
                Log.i(TAG, "retry start");
                //重试时保留播放位置和状态
                exoPlayer.prepare(videoSource, false ,false);
            } else {
                // With no retry, the error goes to the log listener first, then to the error
                // listener with the error type and renderer index.
                if (exoLogListener != null) {
                    exoLogListener.onPlayerErrorReport(eventTime, error);
                }
                notifyOnError(error.type,  error.rendererIndex);
            }

        }

        // True only for a socket timeout or decoder initialization failure while retryCount is 0.
        // Example: a first DecoderInitializationException gives 0 < 1, so true; a second gives
        // false. The backup source switch below happens whatever the answer.
        private boolean needRetry(String error) {
            // 主要对网络问题，内存问题进行重试
            boolean forNetwork = error.contains("SocketTimeout");
            // 主要对系统资源以及其他占用解码器的情况进行重试
            boolean forMemory = error.contains("DecoderInitializationException");
            boolean needRetry = forNetwork || forMemory;
            boolean hasRetry = (retryCount < 1) && needRetry && exoPlayer != null;

            // 解码器初始化失败时切换到备用源
            if (error.contains("DecoderInitializationException")) {
                // The backup is used only if it is itself a VDMediaDataSource and setDataSource
                // saved a context.
                if (dataSource != null && dataSource.getBackupSource() instanceof VDMediaDataSource && context != null) {
                    DebugConfig.LogI(TAG, " use backup source");
                    createMediaSource(context, (VDMediaDataSource) dataSource.getBackupSource());
                }
            }
            return hasRetry;
        }


        @Override
        public void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int state) {
            Log.i(TAG, "onPlayerStateChanged status: "  + state + " play ready: " + playWhenReady);
            // notifyOnPrepared runs on every callback reporting STATE_READY, so it can repeat
            // after a rebuffer or a playWhenReady change.
            switch (state) {
                case Player.STATE_IDLE:
                    break;
                case Player.STATE_READY:
                    //等调用prepare时才会有
                    notifyOnPrepared();
                    break;
                case Player.STATE_ENDED:
                    notifyOnCompletion();
                    break;
                default:
                    break;
            }
            // Stored after the switch so setOnPreparedListener sees READY only once
            // notifyOnPrepared has run.
            playbackState = state;
            // Info 701 is sent on each callback reporting buffering; 702 is sent once on the first
            // other state after it.
            if(state == Player.STATE_BUFFERING) {
                isBuffering = true;
                notifyOnInfo(701, 0);
            } else if (isBuffering != false) {
                isBuffering = false;
                notifyOnInfo(702, 0);
            }

        }
    };
    private OnFirstFrameListener onFirstFrameListener = null;
    private String TAG = "ExoMediaPlayer";

    public ExoMediaPlayer(Context context) {
        // The hash suffix tells apart the logs of several players alive at once.
        TAG += "_" + hashCode();
        AdaptiveTrackSelection.Factory trackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        Context applicationContext = context.getApplicationContext();
        // 缓存相关配置外置
        int bufferShortLong = CloudConfig.getInstance().getIntConfig(" player_play_buffed_ms", 1500);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(applicationContext,trackSelectionFactory);
        DefaultLoadControl loadControl;
        // Cloud config can pick ExoPlayer's default buffer sizes; otherwise minimum and maximum
        // buffer are both 50000 ms and playback starts after bufferShortLong ms.
        if (CloudConfig.getInstance().getBooleanConfig("player_use_default_control", false)) {
            loadControl = new DefaultLoadControl();
        } else {
            loadControl = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(50000, 50000, bufferShortLong, DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS)
                    .createDefaultLoadControl();
        }
        exoPlayer = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context))
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();
        // Both listeners receive every analytics event of this player.
        exoLogListener = new PlaybackLogListener(context, trackSelector, exoPlayer);
        exoPlayer.addAnalyticsListener(analyticsListener);
        exoPlayer.addAnalyticsListener(exoLogListener);
    }


    @Override
    public void setDisplay(SurfaceHolder sh) {
        exoPlayer.setVideoSurfaceHolder(sh);
        // Kept so setScreenOnWhilePlaying can apply the keep-screen-on flag to this holder.
        surfaceHolder = sh;
    }

    @Override
    public void setDataSource(Context context, VDMediaDataSource source) throws IOException {
        if (DebugConfig.isDebug()) {
            Log.i(TAG, "setDataSource source: " + source);
        }
        // A ready-made MediaSource in the ext source is used directly, skipping preload matching
        // and createMediaSource.
        if (source.getExtSource() instanceof MediaSource) {
            videoSource = (MediaSource) source.getExtSource();
        } else  {
            // 只有与预加载的url完全一致时才视为使用预加载
            boolean usePreloadSource = source != null && source.getSourceUri() != null
                    && this.dataSource != null && this.dataSource.getSourceUri() != null
                    && source.getSourceUri().toString().equals(this.dataSource.getSourceUri().toString());
            // On an exact URI match the earlier source and MediaSource are kept: only the log URL
            // is updated and a missing backup copied over, and dataSource is not replaced.
            if (usePreloadSource) {
                if (exoLogListener != null) {
                    exoLogListener.setUrl(source.getSourceUri().toString());
                }
                Log.i(TAG, " use preload data source");
                if (this.dataSource.getBackupSource() == null && source.getBackupSource() != null) {
                    this.dataSource.setBackupSource(source.getBackupSource());
                }
                return;
            }
            // Uses the passed context; this.context is saved only after the source is built.
            createMediaSource(context, source);
            this.context = context;
        }

        this.dataSource = source;
    }

    public void setOnFirstFrameListener(OnFirstFrameListener listener) {
        onFirstFrameListener = listener;
        // If the first frame already rendered, the new listener is called at once.
        if (firstFrameConfirm && listener != null ) {
            listener.onFirstFrame(this);
        }
    }

    /**
     * Builds videoSource from the URI: an rtmp prefix uses the RTMP factory, anything else an HTTP
     * factory with a Referer header and the log listener's bandwidth meter, then DASH, HLS or
     * progressive by inferred type. A null source leaves videoSource unchanged.
     */
    private void createMediaSource(Context context, VDMediaDataSource source) {
        if (source == null) {
            return;
        }
        // Sources marked fromPreload do not update the log URL here.
        if (exoLogListener != null && source.getSourceUri() != null && !source.fromPreload()) {
            exoLogListener.setUrl(source.getSourceUri().toString());
        }
        if (source.getSourceUri().toString().startsWith("rtmp")) {
            RtmpDataSourceFactory rtmpDataSourceFactory = new RtmpDataSourceFactory();
            videoSource = new ProgressiveMediaSource.Factory(rtmpDataSourceFactory).createMediaSource(source.getSourceUri());
        } else {
            HttpDataSource.Factory contentDataSourceFactory;
            // Cronet is tried when cloud config enables it; any Throwable while creating it,
            // linkage errors included, falls back to the default HTTP factory and marks Cronet as
            // failed in the log listener.
            if (CloudConfig.getInstance().isHttpCronetEnable()) {
                try {
                    contentDataSourceFactory = CronetDataSourceFactory.getDefault(context);
                } catch (Throwable e) {
                    //如果开cronet还挂掉了，就默认还是下面的factory
                    contentDataSourceFactory = new DefaultHttpDataSourceFactory(
                            Util.getUserAgent(context, context.getPackageName()));
                    if (exoLogListener != null) {
                        exoLogListener.setCronetLoadSuccess(false);
                    }
                }
            } else {
                contentDataSourceFactory = new DefaultHttpDataSourceFactory(
                        Util.getUserAgent(context, context.getPackageName()));
            }
            final HttpDataSource.Factory sourceFactory = contentDataSourceFactory;
            // Wraps each created HTTP data source to add a fixed Referer request header.
            DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    HttpDataSource dataSource = sourceFactory.createDataSource();
                    dataSource.setRequestProperty("Referer", "https://android.shop.example");
                    return dataSource;
                }
            };
            // DefaultDataSourceFactory reads local URIs such as file or asset ones itself and
            // sends network ones through the wrapped HTTP factory.
            DefaultDataSourceFactory dataSourceFactoryWithMeter = new DefaultDataSourceFactory(context, exoLogListener != null ? exoLogListener.getBandwidthMeter() : null, dataSourceFactory);
            // Inferred from the URI alone with no extension override; for example a path ending in
            // .m3u8 selects HLS.
            int type = Util.inferContentType(source.getSourceUri(), null);
            switch (type) {
                case C.TYPE_DASH:
                    videoSource = new DashMediaSource.Factory(
                            new DefaultDashChunkSource.Factory(dataSourceFactoryWithMeter),
                            dataSourceFactoryWithMeter)
                            .createMediaSource(source.getSourceUri());
                    break;
                case C.TYPE_HLS:
                    videoSource = new HlsMediaSource.Factory(dataSourceFactoryWithMeter).createMediaSource(source.getSourceUri());
                    break;
                case C.TYPE_OTHER:
                    // Only progressive media goes through the disk cache; the log listener is
                    // given the cache even when it is null.
                    SimpleCache cache = VideoCacheManager.getCache(context);
                    if (exoLogListener != null) {
                        exoLogListener.setCache(cache);
                    }
                    if (cache == null) {
                        // 如果缓存创建失败,则不使用
                        videoSource = new ProgressiveMediaSource.Factory(dataSourceFactoryWithMeter)
                                .createMediaSource(source.getSourceUri());
                    } else {
                        CacheDataSourceFactory cacheDataSourceFactory
                                = new CacheDataSourceFactory(cache, dataSourceFactoryWithMeter);
                        videoSource = new ProgressiveMediaSource.Factory(cacheDataSourceFactory)
                                .createMediaSource(source.getSourceUri());
                    }
                    break;
                default: {
                    // Other types, such as Smooth Streaming, throw to the caller of setDataSource.
                    throw new IllegalStateException("Unsupported type: " + type);
                }
            }
        }
    }

    @Override
    public VDMediaDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public void prepareAsync(){
        if (DebugConfig.isDebug()) {
            Log.i(TAG, " prepareAsync invoked");
            DebugConfig.printStack("prepareAsync");
        }
        // Prepares whatever videoSource holds, so setDataSource must run first.
        exoPlayer.prepare(videoSource);
    }

    @Override
    public void start() {
        // For preloaded sources the mp4LayerReverse value is handed to the log listener before
        // playback starts.
        if (dataSource != null && dataSource.fromPreload() && dataSource.mp4LayerReverse() != null ) {
            exoLogListener.setMp4LayerReverse(dataSource.mp4LayerReverse());
        }
        if (DebugConfig.isDebug()) {
            Log.i(TAG, " start invoked");
        }
        // The player starts playing as soon as it is ready; before that this only records the wish
        // to play.
        exoPlayer.setPlayWhenReady(true);
        exoLogListener.onStart();
    }

    @Override
    public void stop() {
        if (DebugConfig.isDebug()) {
            Log.i(TAG, " stop invoked");
        }
        exoPlayer.stop();
        exoLogListener.onStop();
    }

    @Override
    public void pause() {
        if (DebugConfig.isDebug()) {
            Log.i(TAG, " pause invoked");
        }
        exoPlayer.setPlayWhenReady(false);
        exoLogListener.onPause();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        // Only a change is applied, and it reaches the screen only if setDisplay supplied a
        // holder.
        if (keepScreenOn != screenOn) {
            keepScreenOn = screenOn;
            updateKeepScreenOn();
        }
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public boolean isPlaying() {
        // Reports the wish to play, not actual playback, so it stays true while buffering or after
        // the end.
        return exoPlayer.getPlayWhenReady();
    }

    @Override
    public void seekTo(long msec) {
        if (DebugConfig.isDebug()) {
            Log.i(TAG, " seekTo invoked : " + msec);
        }
        if (exoLogListener != null) {
            // The log listener is told to suppress buffer events before the seek causes them.
            exoLogListener.suppressBufferEvents();
        }
        exoPlayer.seekTo(msec);
        exoLogListener.onSeek();
    }

    @Override
    public long getCurrentPosition() {
        return exoPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        // ExoPlayer returns C.TIME_UNSET while the duration is unknown.
        return exoPlayer.getDuration();
    }

    @Override
    public void release() {
        if (exoLogListener != null) {
            exoLogListener.onRelease();
        }
        if (DebugConfig.isDebug()) {
            Log.i(TAG, " release invoked");
        }
        // Surfaces are detached before the player is released; resetListeners afterwards drops the
        // client callbacks.
        firstFrameConfirm = false;
        exoPlayer.setVideoSurfaceHolder(null);
        exoPlayer.setVideoSurface(null);
        exoPlayer.release();
        resetListeners();
        surfaceHolder = null;
        videoHeight = 0;
        videoWidth = 0;
    }

    @Override
    public void reset() {
        if (DebugConfig.isDebug()) {
            Log.i(TAG, " reset invoked");
        }
        // Re-prepares the current source instead of clearing it, so the same media can be started
        // again.
        if (videoSource != null) {
            exoPlayer.prepare(videoSource);
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // exo 只支持一个音量值
        exoPlayer.setVolume(leftVolume);
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        // Maps a legacy stream type to the matching audio usage and content type.
        exoPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(Util.getAudioUsageForStreamType(streamtype)).setContentType(Util.getAudioContentTypeForStreamType(streamtype)).build());
    }

    @Override
    public boolean isLooping() {
        // Looping means repeat-all; repeat-one reports as not looping.
        return exoPlayer.getRepeatMode() == Player.REPEAT_MODE_ALL;
    }

    @Override
    public void setLooping(boolean looping) {
        exoPlayer.setRepeatMode(looping ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
    }

    @Override
    public void setSurface(Surface surface) {
        if (DebugConfig.isDebug()) {
            Log.i(TAG, " setSurface surface:" + surface);
        }
        exoPlayer.setVideoSurface(surface);
    }

    @Override
    public void setSpeed(float speed) {
        PlaybackParameters params = new PlaybackParameters(speed);
        exoPlayer.setPlaybackParameters(params);
    }

    private void updateKeepScreenOn() {
        if (surfaceHolder != null) {
            surfaceHolder.setKeepScreenOn(keepScreenOn);
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        super.setOnPreparedListener(listener);
        // A listener set when the player is already ready is called immediately.
        if (listener != null && playbackState == Player.STATE_READY) {
            Log.i(TAG, " already prepared");
            listener.onPrepared(this);
        }
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        super.setOnCompletionListener(listener);
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        super.setOnSeekCompleteListener(listener);
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        super.setOnVideoSizeChangedListener(listener);
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        super.setOnErrorListener(listener);
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        super.setOnInfoListener(listener);
    }

    @Override
    public int getAudioSessionId() {
        // Always 0; no session id is read from ExoPlayer.
        return 0;
    }

}
