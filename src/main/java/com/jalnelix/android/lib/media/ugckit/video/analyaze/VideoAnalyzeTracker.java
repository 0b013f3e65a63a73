/*
 * Runs one video analysis and reports its lifecycle as tracking events, keyed by media session id
 * in a map shared by all instances and by the static upload hook. start reads the remote config,
 * may stop there, registers callbacks, records the session and launches the analyzer. A session
 * moves from start to success or fail, and then to end. End is sent when both the analysis outcome
 * and the uploaded video id are known, from whichever side finishes second. Each session's
 * EventArgs object is the lock for its state changes.
 */
package com.jalnelix.android.lib.media.ugckit.video.analyaze;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.media.base.SdkContext;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.qualator.configcenter.ConfigCenter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoAnalyzeTracker {

    /**
     * Static so onVideoUploaded can find sessions begun by any tracker instance; an entry is
     * removed once its end event is sent.
     */
    private static final Map<String, EventArgs> sessions = new ConcurrentHashMap<>();

    private String path;
    private String mediaSessionId;
    /**
     * Set in the onStart callback; later used to measure both the logged total time and the
     * tracked success time.
     */
    private long startTime;

    public VideoAnalyzeTracker(String path) {
        this.path = path;
    }

    /**
     * Needs to be set before start, because the id is the map key; ConcurrentHashMap throws on a
     * null key.
     */
    public void setMediaSessionId(String mediaSessionId) {
        this.mediaSessionId = mediaSessionId;
    }

    public void start() {
        VideoAnalyzer analyzer = new VideoAnalyzer(path);
        // If fetching the config fails, config stays null, the analyzer keeps its own settings,
        // and analysis stays enabled.
        AnalyzerConfig config = null;
        try {
            config = ConfigCenter.getInstance().getConfigSync(SdkContext.getContext(), "analyzeVideoConfig", AnalyzerConfig.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        boolean enable = true;
        if (config != null) {
            analyzer.setConfig(config);
            enable = config.enable;
        }
        // With analysis disabled, no session is recorded and no event is sent.
        if (!enable) {
            return;
        }

        analyzer.setCallback(new VideoAnalyzer.AnalyzerListener() {
            @Override
            public void onStart() {
                startTime = System.currentTimeMillis();
                Log.v("VideoAnalyzer", "start");
            }

            @Override
            public void onProgress(float process) {
                Log.d("VideoAnalyzer", "process:" + process);
            }

            @Override
            public void onError(Throwable throwable) {
                String errorMsg = throwable.getMessage();
                String stackTrace = Log.getStackTraceString(throwable);
                Log.e("VideoAnalyzer", "errorMsg:" + errorMsg + "\n" + stackTrace);

                onAnalyzeFail(errorMsg, stackTrace);
            }

            @Override
            public void onResult(AnalyzerResult result) {
                onAnalyzeSuccess(result);

                try {
                    Log.i("VideoAnalyzer", "total time:" + (System.currentTimeMillis() - startTime));
                    Log.i("VideoAnalyzer", "result:" + JSON.toJSONString(result));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // The session entry has to exist before start12, because the result and error callbacks
        // drop their outcome when they find no entry.
        trackStart();
        analyzer.start12();
    }

    private void trackStart() {
        // A second start with the same session id keeps the existing entry and its status, and
        // sends no new start event.
        EventArgs eventArgs = sessions.get(mediaSessionId);
        if (eventArgs != null) {
            return;
        }
        eventArgs = new EventArgs();
        synchronized (eventArgs) {
            eventArgs.mediaSessionId = mediaSessionId;
            eventArgs.path = path;
            eventArgs.status = "start";

            sessions.put(mediaSessionId, eventArgs);
            trackEvent("analyzeStart", eventArgs);
        }
    }

    private void onAnalyzeFail(String errorMsg, String errorStackStr) {

        EventArgs eventArgs = sessions.get(mediaSessionId);
        if (eventArgs == null) {
            return;
        }

        synchronized (eventArgs) {
            // Only a session still in "start" accepts an outcome, so a later second result or
            // error is ignored.
            if (!"start".equals(eventArgs.status)) {
                return;
            }

            eventArgs.analyzeSuccess = false;
            eventArgs.errorMsg = errorMsg;
            eventArgs.errorStackStr = errorStackStr;
            eventArgs.status = "fail";
            trackEvent("analyzeFail", eventArgs);

            // If the upload has already supplied a vid, the session closes now; otherwise
            // onVideoUploaded closes it later.
            if (!TextUtils.isEmpty(eventArgs.vid)) {
                eventArgs.status = "end";
                sessions.remove(mediaSessionId);
                trackEvent("analyzeEnd", eventArgs);
            }
        }
    }

    private void onAnalyzeSuccess(AnalyzerResult result) {
        EventArgs eventArgs = sessions.get(mediaSessionId);
        if (eventArgs == null) {
            return;
        }

        synchronized (eventArgs) {
            if (!"start".equals(eventArgs.status)) {
                return;
            }

            eventArgs.firstBlackFramePossible = result.firstBlackFramePossible;
            eventArgs.lastBlackFramePossible = result.lastBlackFramePossible;
            eventArgs.middleBlackFramePossible = result.middleBlackFramePossible;
            eventArgs.blackFramePossible = result.blackFramePossible;
            eventArgs.greenEdgePossible = result.greenEdgePossible;
            eventArgs.fileSize = result.fileSize;
            eventArgs.second = result.second;
            eventArgs.bitrate = result.bitrate;
            eventArgs.width = result.width;
            eventArgs.height = result.height;
            // Elapsed milliseconds times 0.001 give seconds, e.g. 1234 ms becomes 1.234 before
            // rounding.
            eventArgs.analyzeSuccessTime = FloatRounder.roundToTwoDecimals((System.currentTimeMillis() - startTime) * 0.001f);
            eventArgs.analyzeSuccess = true;
            eventArgs.status = "success";
            trackEvent("analyzeSuccess", eventArgs);

            if (!TextUtils.isEmpty(eventArgs.vid)) {
                eventArgs.status = "end";
                sessions.remove(mediaSessionId);
                trackEvent("analyzeEnd", eventArgs);
            }
        }
    }

    /**
     * Records the upload for a session. If the analysis has already succeeded or failed, it sends
     * end and drops the session; if the session is still in "start", it only stores the ids for
     * the outcome handler to use. Unknown session ids are ignored.
     */
    public static void onVideoUploaded(String sessionId, String vid, String url) {
        EventArgs eventArgs = sessions.get(sessionId);
        if (eventArgs == null) {
            return;
        }

        synchronized (eventArgs) {
            eventArgs.vid = vid;
            eventArgs.gifUrl = url;
            eventArgs.videoUrl = toVideoUrl(url);

            if ("success".equals(eventArgs.status) || "fail".equals(eventArgs.status)) {
                eventArgs.status = "end";
                sessions.remove(sessionId);
                trackEvent("analyzeEnd", eventArgs);
            }
        }
    }

    /**
     * Round-trips EventArgs through a JSON string so its fields become the event args. Any failure
     * is printed and swallowed, and callers already holding the same lock re-enter it.
     */
    private static void trackEvent(String event, EventArgs eventArgs) {
        synchronized (eventArgs) {
            try {
                JSONObject args = JSON.parseObject(JSON.toJSONString(eventArgs));
                WDUT.trackEvent(UTEventInfo.newBuilder().setArg1(event).setArgs(args).setEventId(3119).build());
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    private static String toVideoUrl(String url) {
        try {
            // Example: ".../com/gif/a.mp4_s.gif" becomes ".../com/video/a.mp4". A null url throws
            // inside the try and yields an empty string.
            return url.replace("com/gif", "com/video").replaceAll("\\.mp4.*\\.gif", ".mp4");
        } catch (Exception ex) {
            return "";
        }
    }

}
