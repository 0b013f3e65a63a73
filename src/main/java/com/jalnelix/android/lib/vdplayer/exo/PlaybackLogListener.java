/*
 * Turns ExoPlayer analytics callbacks into playback events sent through PlayerEventReporter:
 * session start, first frame, stalls and their end, pauses, reaching the end, errors and
 * completion. setUrl opens a session with an id, a start time and a stall counter. The first
 * rendered frame, once rendering has settled for 200 ms on the main thread, ends the startup phase
 * by zeroing startTime and turns on stall tracking. Video size, duration, cached bytes and
 * bandwidth are captured as they arrive, and buildEventParams attaches them to every event. The
 * owner calls setUrl before playback and onStop or onRelease at the end; onSeek opens a one-second
 * window in which buffering is not counted as a stall.
 */
package com.jalnelix.android.lib.vdplayer.exo;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheSpan;
import com.google.android.exoplayer2.upstream.cache.CacheUtil;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.EventLogger;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vdplayer.PlayerStats;
import com.jalnelix.android.lib.vdplayer.VDPlayerInitializer;
import com.jalnelix.android.lib.vdplayer.utils.DebugConfig;
import com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime;
import framework.player.PlayerSettings;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaybackLogListener extends EventLogger {

    private static final String TAG = "ExoLogListener";
    /**
     * Position in ms below which buffering counts as startup rather than a stall; also the length
     * of the window that suppresses buffering after a seek.
     */
    private static final int POSITION_THRESHOLD_MS = 1000;
    private boolean playing = false;
    private boolean firstFrameRendered = false;
    private String url = "";
    /**
     * Nonzero from the setUrl that opens a session until the first-frame report runs; zero means
     * the next setUrl starts a new session.
     */
    private long startTime = 0;
    /**
     * Session start that survives the zeroing of startTime, used for playTotalTime.
     */
    private long sessionStartTime = 0;
    private boolean buffering = false;
    private long bufferStartTime;
    /**
     * Extra keys merged into the first-frame event: cache state from onVideoSizeChanged and the
     * Cronet flag.
     */
    private Map<String, Object> extraInfo = new HashMap<>();
    private String sessionId = "";
    /**
     * Stalls counted in the current session; setUrl resets it and it is reported as waitCount.
     */
    private int bufferCount = 0;
    private Runnable firstFrameRunnable;
    /**
     * Main-looper handler owned by this listener, so onRelease can clear all of its pending
     * runnables.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private long prepareTime = 0;
    private long setUrlTime = 0;
    private boolean hasPreUrl = false;
    private long loadTime = 0;
    private int videoWidth;
    private int videoHeight;
    private long videoSize;
    private long videoBitrate;
    private long videoDuration;
    private Cache cache;
    private boolean mp4LayerReverse = false;
    /**
     * Read for duration, position and buffered position; buildEventParams checks it for null.
     */
    SimpleExoPlayer player;
    private DefaultBandwidthMeter bandwidthMeter;
    /**
     * Start of the previous stall, -1 until the first one, used to report the interval between
     * stalls.
     */
    private long lastBufferTime = -1;
    /**
     * True while buffering must not count as a stall; set by suppressBufferEvents.
     */
    private boolean seekInProgress = false;
    private Runnable resetRunnable = null;
    /**
     * Set once playComplete is sent; setUrl clears it.
     */
    private boolean completeReported = false;

    public PlaybackLogListener(Context context,com.google.android.exoplayer2.trackselection.MappingTrackSelector trackSelector,SimpleExoPlayer player) {
        super(trackSelector);
        this.player = player;
        // With an initial estimate of 0, videoBandwidth reads 0 until this meter has measured
        // transfers; getBandwidthMeter exposes it so it can be wired into the data sources.
        bandwidthMeter = new DefaultBandwidthMeter.Builder(context.getApplicationContext()).setInitialBitrateEstimate(0).build();
    }

    /**
     * Each call cancels the pending reset and starts a fresh 1000 ms window, so rapid seeks keep
     * suppression on until a second after the last one; the first buffering state also ends it
     * early.
     */
    public void suppressBufferEvents(){
        seekInProgress = true;
        if (resetRunnable != null) {
            handler.removeCallbacks(resetRunnable);
        }
        handler.postDelayed(resetRunnable = new Runnable() {
            @Override
            public void run() {
                seekInProgress = false;
            }
        }, POSITION_THRESHOLD_MS);
    }

    @Override
    public void onDecoderInputFormatChanged(EventTime eventTime, int trackType, Format format) {
        super.onDecoderInputFormatChanged(eventTime, trackType, format);
        // Only video formats update the duration, which feeds videoBitrate in onVideoSizeChanged,
        // so the bitrate is nonzero only if this format change came first.
        if(format!=null&&format.sampleMimeType!=null&&format.sampleMimeType.startsWith("video")){
            videoDuration = player.getDuration();
        }
    }

    @Override
    public void onVideoSizeChanged(EventTime eventTime, int width, int height,
                  int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        super.onVideoSizeChanged(eventTime, width, height, unappliedRotationDegrees,
                pixelWidthHeightRatio);
        videoWidth = width;
        videoHeight = height;
        if (cache != null) {
            try {
                // getCached gives the content length, -1 when unknown, and the bytes already
                // cached for the url.
                Pair<Long, Long> result = CacheUtil.getCached(
                        new DataSpec(Uri.parse(url)), cache, CacheUtil.DEFAULT_CACHE_KEY_FACTORY);
                videoSize = result.first;
                // Kilobits per second from bytes and whole seconds: 1,048,576 bytes over 8,500 ms
                // gives 1048576*8/1024 = 8192, divided by 8 = 1024; an unknown length or a
                // duration under one second gives 0.
                videoBitrate = videoSize != -1 && videoDuration >= 1000 ? (videoSize * 8) / 1024
                        / (videoDuration / 1000) : 0;
                NavigableSet<CacheSpan> cachedSpans = cache
                        .getCachedSpans(CacheUtil.generateKey(Uri.parse(url)));
                // Each cached span becomes a start/end byte range, with the end exclusive.
                JSONArray jsonArray = new JSONArray();
                if (cachedSpans != null) {
                    for (CacheSpan cachedSpan : cachedSpans) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("start", cachedSpan.position);
                        jsonObject.put("end", cachedSpan.position + cachedSpan.length);
                        jsonArray.put(jsonObject);
                    }
                }
                extraInfo.put("videoCacheSize", result.second);
                extraInfo.put("videoCachePart", jsonArray);
                Log.i(TAG, " cache map: " + extraInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady,
                  int playbackState) {
        super.onPlayerStateChanged(eventTime, playWhenReady, playbackState);
        if (DebugConfig.isDebug()) {
            Log.i(TAG, "onPlayerStateChanged playState: "
                    + stateName(playbackState));
        }
        // playing latches true once playback was requested and is cleared when a pause is reported,
        // so each pause is reported once.
        if (playWhenReady) {
            playing = true;
        }
        if (playing && !playWhenReady) {
            playing = false;
            PlayerEventReporter.trackEvent("playPause", buildEventParams());
        }
        // 2: buffering, 3: ready, 4: ended
        switch (playbackState) {
            case 3:
                // Reaching ready after a counted stall closes it and reports its duration in ms.
                if (buffering) {
                    buffering = false;
                    Map<String, Object> bufferParams = buildEventParams();
                    bufferParams.put("bufferTime",SystemClock.elapsedRealtime()-bufferStartTime);
                    PlayerEventReporter.trackEvent("playBufferOver",bufferParams);
                }
                // Measured once per setUrl, from the session start to the first ready state; it
                // only appears in the debug log.
                if (prepareTime == 0) {
                    prepareTime = SystemClock.elapsedRealtime() - startTime;
                }
                break;
            case 4:
                PlayerEventReporter.trackEvent("playArriveEnd", buildEventParams());
                break;
            case 2:

                DebugConfig.printStack(TAG);
                // Counted as a stall only after the first-frame report ran, beyond the first
                // second of the media, and outside a seek window.
                if (firstFrameRendered && player != null
                        && player.getCurrentPosition() > POSITION_THRESHOLD_MS
                        && !seekInProgress) {
                    DebugConfig.LogI(TAG, " start buffer current position: "
                            + player.getCurrentPosition());
                    long bufferPeriod = -1;
                    int bufferCountPre = bufferCount;
                    // bufferTime here is the gap since the previous stall started, not a duration;
                    // it is left out for the first stall of a session.
                    if (lastBufferTime > 0) {
                        bufferPeriod = SystemClock.elapsedRealtime()
                                - lastBufferTime;
                    }
                    lastBufferTime = SystemClock.elapsedRealtime();
                    buffering = true;
                    bufferCount++;
                    bufferStartTime = SystemClock.elapsedRealtime();
                    Map<String, Object> bufferParams = buildEventParams();
                    if (bufferPeriod > 0) {
                        bufferParams.put("bufferTime", bufferPeriod);
                    }

                    PlayerEventReporter.trackEvent("playBufferStart",
                            bufferParams);
                }
                // Any buffering state ends the seek window, so only the first buffering after a
                // seek is skipped.
                seekInProgress = false;
                break;
        }

    }

    @Override
    public void onPositionDiscontinuity(EventTime eventTime, int reason) {
        super.onPositionDiscontinuity(eventTime, reason);
        // Reason 0 after the first frame counts as reaching the end, the same event as state 4.
        if (reason == 0
                && firstFrameRendered) {
            PlayerEventReporter.trackEvent("playArriveEnd", buildEventParams());
        }
    }

    @Override
    public void onRenderedFirstFrame(EventTime eventTime, Surface surface) {
        super.onRenderedFirstFrame(eventTime, surface);

        Log.i(TAG, " onRenderedFirstFrame");
        // Recomputed on each render; the delayed runnable reads the latest value when it runs.
        loadTime = SystemClock.elapsedRealtime() - startTime;
        // Built once and reused so that removeCallbacks can cancel the pending post.
        if (firstFrameRunnable == null) {
            firstFrameRunnable = new Runnable() {
                @Override
                public void run() {
                    // From here on, stalls and end-by-discontinuity are tracked.
                    firstFrameRendered = true;
                    Map<String, Object> firstFrameParams = buildEventParams();
                    firstFrameParams.put("loadTime",loadTime);
                    firstFrameParams.put("seekTime", player.getCurrentPosition());
                    firstFrameParams.put("bufferPosition",player.getBufferedPosition());
                    firstFrameParams.put("setUrlTime",setUrlTime);
                    firstFrameParams.put("hasPreUrl",hasPreUrl);
                    firstFrameParams.put("mp4LayerReverse",mp4LayerReverse);
                    firstFrameParams.put("localTime",SystemClock.elapsedRealtime());
                    if(!TextUtils.isEmpty(PlayerStats.getCacheSpeed(url))){
                        String cacheSpeed = PlayerStats.getCacheSpeed(url);
                        firstFrameParams.put("cacheSpeed", cacheSpeed);
                    }
                    if(!TextUtils.isEmpty(PlayerStats.lastVideoUrl)){
                        firstFrameParams.put("preIntentInfo", PlayerStats.lastVideoUrl);
                    }
                    if (DebugConfig.isDebug()) {
                        Log.i(TAG,
                                "prepare: " + prepareTime + " firstFrame: "
                                        + loadTime + " prepare to first: "
                                        + (loadTime - prepareTime)
                                        + " click to url: " + setUrlTime
                                        + " has pre url: " + hasPreUrl
                                        + " layer reverse: " + mp4LayerReverse);
                    }
                    firstFrameParams.putAll(extraInfo);
                    // Zeroing startTime ends the startup phase, so the next setUrl starts a new
                    // session.
                    startTime = 0;
                    PlayerEventReporter.trackEvent("playFirstFrameStart",
                            firstFrameParams);
                }
            };
        }
        if (!firstFrameRendered) {
            handler.removeCallbacks(firstFrameRunnable);
            // Each render before the report reschedules it 200 ms later, so it fires only once
            // rendering has settled for 200 ms.
            handler.postDelayed(firstFrameRunnable, 200);
        }

    }

    @Override public void onSeekStarted(EventTime eventTime) {
        super.onSeekStarted(eventTime);
        // A seek within the 200 ms window cancels the report; the next rendered frame posts it
        // again.
        if (!firstFrameRendered && firstFrameRunnable != null) {
            handler.removeCallbacks(firstFrameRunnable);
        }
    }

    @Override
    public void onLoadError(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo,
                  MediaSourceEventListener.MediaLoadData loadData, IOException error, boolean wasCanceled) {
        super.onLoadError(eventTime, loadEventInfo, loadData, error, wasCanceled);
        // Every load error is reported as loaderror, whatever wasCanceled says.
        PlayerEventReporter.trackError(error, buildEventParams(), "loaderror");
    }

    @Override
    public void onPlayerError(EventTime eventTime, ExoPlaybackException error) {
        // Only the base class logs here; the playerror report goes through onPlayerErrorReport,
        // which the owner calls.
        super.onPlayerError(eventTime, error);

    }

    /**
     * Reports the error as playerror with the current event params; the owner must call it,
     * because onPlayerError does not.
     */
    public void onPlayerErrorReport(
            EventTime eventTime, ExoPlaybackException error) {
        Map<String, Object> errorParams = buildEventParams();
        if (DebugConfig.isDebug()) {
            Log.i("ExoLogListener", " error: " + error + " url: " + url);
        }
        PlayerEventReporter.trackError(error, errorParams, "playerror");
    }

    /**
     * Sends playComplete with the time since session start and the stall count, stores that count
     * in PlayerStats, and cancels a pending first-frame report so it does not arrive after
     * completion.
     */
    public void reportPlayComplete() {
        Map<String, Object> completeParams = buildEventParams();
        PlayerStats.setPlayerIndex(bufferCount);
        completeParams.put("playTotalTime", SystemClock.elapsedRealtime()-sessionStartTime);
        completeParams.put("waitCount", bufferCount);
        PlayerEventReporter.trackEvent("playComplete", completeParams);
        if (firstFrameRunnable != null) {
            handler.removeCallbacks(firstFrameRunnable);
        }

    }

    /** Recorded with the session's events: false when Cronet failed and the default HTTP stack took over. */
    public void setCronetLoadSuccess(boolean cronetLoadSuccess) {
        extraInfo.put("cronetLoadSuccess", cronetLoadSuccess);
    }

    /** Playback was asked for, so every later pause is reported. */
    public void onStart() {
        playing = true;
    }

    /** Records the stall count of the session so far. */
    public void onPause() {
        PlayerStats.setPlayerIndex(bufferCount);
    }

    /** A seek was issued: the buffering it causes within the next second is no stall. */
    public void onSeek() {
        suppressBufferEvents();
    }

    /** Ends the session with playComplete, once. */
    public void onStop() {
        // Only a session that has started, and has not completed since the last setUrl, sends
        // playComplete.
        if (!completeReported && (startTime != 0 || firstFrameRendered)) {
            completeReported = true;
            reportPlayComplete();
        }
    }

    /** Ends the session as onStop does and drops pending reports. */
    public void onRelease() {
        onStop();
        // null removes every pending runnable of this handler, including the seek-window reset.
        handler.removeCallbacksAndMessages(null);
    }

    public DefaultBandwidthMeter getBandwidthMeter() {
        return bandwidthMeter;
    }

    /**
     * Bits per second divided by 1024, so 2,048,000 b/s gives 2000.
     */
    private long getBandwidthKbps() {
        if (bandwidthMeter != null) {
            return bandwidthMeter.getBitrateEstimate() / 1024;
        }
        return 0;
    }

    public void setMp4LayerReverse(boolean mp4LayerReverse) {
        this.mp4LayerReverse = mp4LayerReverse;
    }

    /**
     * Called before each play: measures the time since the click recorded in PlayerStats, resets
     * prepare timing and the complete flag, and opens a new session only when none is pending.
     */
    public void setUrl(String url) {
        long startSetUrl = System.currentTimeMillis();
        this.url = url;
        if (DebugConfig.isDebug()) {
            Log.i(TAG, " set url: " + url);
        }
        // A click recorded for this url sets hasPreUrl; otherwise the time since the default_url
        // click is used.
        long clickTime = PlayerStats.getClickTime(url);
        if (clickTime > 0) {
            setUrlTime = SystemClock.elapsedRealtime() - clickTime;
            hasPreUrl = true;
        } else if(PlayerStats.getClickTime("default_url") > 0) {
            setUrlTime = SystemClock.elapsedRealtime() - PlayerStats
                .getClickTime("default_url");
        }
        prepareTime = 0;
        completeReported = false;
        // A setUrl before the first-frame report keeps the current session, its id and its start
        // time.
        if (startTime == 0) {
            startTime = SystemClock.elapsedRealtime();
            sessionStartTime = startTime;
            firstFrameRendered = false;
            bufferCount = 0;
            lastBufferTime = -1;
            // Session id: hex MD5 of the CUID, the url and the wall-clock ms.
            sessionId = md5(WDUT.getCUIDSync() + "_" + url + System.currentTimeMillis());

            PlayerEventReporter.trackEvent("playStart", buildEventParams());
        }
        // Registers a listener so that a later settings change updates mp4LayerReverse; each call
        // adds one.
        PlayerSettings.getInstance().addListener(new PlayerSettings.SettingsListener() {
            @Override public void onMp4LayerReverseChanged(boolean reverse) {
                mp4LayerReverse = reverse;
            }
        });
        // Wall-clock time spent in setUrl.
        Log.i(TAG, " consuem time: " + (System.currentTimeMillis() - startSetUrl));
    }

    public void setCache(Cache cache) {
        this.cache = cache;
    }

    /**
     * Returns a new map on each call, so callers can add keys without affecting other events;
     * videoFps is always 0.
     */
    public Map<String, Object> buildEventParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("videoUrl", url);
        params.put("videoDuration", videoDuration);
        params.put("videoWidth", videoWidth);
        params.put("videoHeight", videoHeight);
        params.put("videoSize", videoSize);
        params.put("videoBitrate", videoBitrate);
        params.put("videoBandwidth", getBandwidthKbps());
        params.put("videoFps", 0);
        params.put("playSessionId", sessionId);
        // prePage comes from the current page object, else from VDPlayerInitializer.curPage
        // prefixed with Pre, else it is absent.
        if (WDUT.getCurPageObj() != null
                && !TextUtils.isEmpty(WDUT.getCurPageObj().getPrePage())) {
            params.put("prePage", WDUT.getCurPageObj().getPrePage());
        } else if (!TextUtils.isEmpty(VDPlayerInitializer.curPage)) {
            params.put("prePage", "Pre"
                    + VDPlayerInitializer.curPage);
        }
        if (DebugConfig.isDebug()) {
            Log.i(TAG, " pre page: " + params.get("prePage"));
        }
        // Reading the position is guarded, so building the params never fails on it.
        try {
            if (null != player) {
                params.put("videoCurrentPlayTime",
                        player.getCurrentPosition());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Lowercase hex MD5 of the string's default-charset bytes, 32 characters; empty or null input
     * and a digest failure give an empty string.
     */
    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // b & 0xff keeps negative bytes positive, so -1 becomes ff; single digits are
                // padded, so 10 becomes 0a.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Names states 2, 3 and 4; any other code, including 1, gives State_End.
     */
    public static String stateName(int playState) {
        String stateName;
        switch (playState) {
            case 2:
                stateName = "STATE_BUFFERING";
                break;
            case 4:
                stateName = "STATE_ENDED";
                break;
            case 3:
                stateName = "STATE_READY";
                break;
            default:
                stateName = "State_End";
        }
        return stateName;
    }
}
