/*
 * Runs a video analysis for one file and reports its lifecycle as tracking events. start loads the
 * remote config, attaches a listener and calls trackStart, which stores an EventArgs in the static
 * ACTIVE_EVENTS map under the session id and reports "analyzeStart". The analyzer's result or
 * error moves that record to "success" or "fail", and the static onVideoReady adds the uploaded
 * video's ids. Whichever of these two arrives second marks the record "end", removes it from the
 * map and reports "analyzeEnd". Each record is changed only while its own lock is held.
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

public class AnalyzeReporter {
    /**
     * Key into ACTIVE_EVENTS; it must be set before start, because ConcurrentHashMap rejects a
     * null key.
     */
    private String sessionId;
    private String path;

    /**
     * Set in the listener's onStart, so elapsed times count from when the analyzer reports
     * starting, not from the call to start.
     */
    private long startTimeMs;
    /**
     * Static so that onVideoReady, which has only a session id, can find the record an instance
     * created. There is one record per session id, removed once "analyzeEnd" is reported.
     */
    private static final Map<String, EventArgs> ACTIVE_EVENTS = new ConcurrentHashMap<String, EventArgs>();

    public AnalyzeReporter(String path) {
        this.path = path;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void start() {
        VideoAnalyzer analyzer = new VideoAnalyzer(path);
        AnalyzerConfig config = null;
        try {
            // A failed lookup is only logged; config stays null and the analyzer keeps its own
            // settings.
            config = ConfigCenter.getInstance().getConfigSync(SdkContext.getContext(), "analyzeVideoConfig", AnalyzerConfig.class);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        if (config != null) {
            analyzer.setConfig(config);
        }

        // A missing config counts as enabled. Otherwise its enable flag decides, and false means
        // nothing is analyzed or reported.
        boolean enable = config == null?true:config.enable;

        if(!enable){
            return;
        }
        analyzer.setListener(new VideoAnalyzer.Listener() {

            @Override
            public void onStart() {
                startTimeMs = System.currentTimeMillis();
                Log.v("VideoAnalyzer", "start");
            }

            @Override
            public void onProgress(float progress) {
                Log.d("VideoAnalyzer", "process:" + progress);
            }

            @Override
            public void onError(Throwable e) {
                String errorMsg = e.getMessage();
                String errorStackStr = Log.getStackTraceString(e);
                Log.e("VideoAnalyzer", "errorMsg:" + errorMsg + "\n" + errorStackStr);
                // The stack trace becomes text once, so the same string goes to the log and into
                // the failure event.
                onFailure(errorMsg, errorStackStr);
            }

            @Override
            public void onResult(AnalyzerResult result) {
                // The event is recorded before the log lines, so a failure while serializing the
                // result for logging cannot stop the report.
                onSuccess(result);
                try {
                    long totalTime = System.currentTimeMillis() - startTimeMs;
                    Log.i("VideoAnalyzer", "total time:" + totalTime);
                    Log.i("VideoAnalyzer", "result:" + JSON.toJSONString(result));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Tracking first means the record exists before any listener callback looks it up.
        this.trackStart();
        analyzer.start();
    }

    private void trackStart(){
        EventArgs e = ACTIVE_EVENTS.get(sessionId);
        // A repeated start with the same session id reports nothing new and keeps the first
        // record, which the later outcome then updates.
        if(e != null) return;
        e = new EventArgs();
        synchronized (e) {
            e.mediaSessionId = sessionId;
            e.path = path;

            e.status = "start";

            ACTIVE_EVENTS.put(sessionId, e);
            reportEvent("analyzeStart", e);
        }
    }

    private void onFailure(String errorMsg, String errorStackStr){
        EventArgs e = ACTIVE_EVENTS.get(sessionId);

        if (e == null) {
            return;
        }

        synchronized (e) {
            // Only a record still in "start" takes an outcome, so each session reports at most one
            // success or failure.
            if (!"start".equals(e.status)) {
                return;
            }

            e.analyzeSuccess = false;

            e.errorMsg = errorMsg;
            e.errorStackStr = errorStackStr;

            e.status = "fail";
            reportEvent("analyzeFail", e);

            // The end event waits for the video id; without it the record stays in the map as
            // "fail" until onVideoReady arrives.
            if (!TextUtils.isEmpty(e.vid)) {
                e.status = "end";

                ACTIVE_EVENTS.remove(sessionId);
                reportEvent("analyzeEnd", e);
            }
        }
    }

    private void onSuccess(AnalyzerResult result) {
        EventArgs e = ACTIVE_EVENTS.get(sessionId);
        if (e == null) {
            return;
        }

        synchronized (e) {
            if (!"start".equals(e.status)) {
                return;
            }

            e.firstBlackFramePossible = result.firstBlackFramePossible;
            e.lastBlackFramePossible = result.lastBlackFramePossible;
            e.middleBlackFramePossible = result.middleBlackFramePossible;
            e.blackFramePossible = result.blackFramePossible;
            e.greenEdgePossible = result.greenEdgePossible;

            e.fileSize = result.fileSize;
            e.second = result.second;
            e.bitrate = result.bitrate;
            e.width = result.width;
            e.height = result.height;

            // Milliseconds to seconds rounded to two places: 1234 ms gives 1.234, stored as 1.23.
            float diffTime = (System.currentTimeMillis() - startTimeMs) * 0.001f;
            e.analyzeSuccessTime = FloatRounder.roundToTwoDecimals(diffTime);
            e.analyzeSuccess = true;

            e.status = "success";
            reportEvent("analyzeSuccess", e);

            // Same hand-off as in onFailure: end now if onVideoReady already came, otherwise leave
            // it to onVideoReady.
            if (!TextUtils.isEmpty(e.vid)) {
                e.status = "end";

                ACTIVE_EVENTS.remove(sessionId);
                reportEvent("analyzeEnd", e);
            }
        }
    }

    /**
     * A session id with no active record, including one that has already ended, is ignored.
     */
    public static void onVideoReady(String sessionId, String vid, String gifUrl){
        EventArgs e = ACTIVE_EVENTS.get(sessionId);
        if (e == null) {
            return;
        }

        synchronized (e) {
            e.vid = vid;
            e.gifUrl = gifUrl;
            e.videoUrl = toVideoUrl(gifUrl);

            // While the record is still "start", the ids are only stored and the outcome handler
            // reports the end. Here an empty vid still ends the session, because only the status
            // is checked.
            if ("success".equals(e.status) || "fail".equals(e.status)) {
                e.status = "end";

                ACTIVE_EVENTS.remove(sessionId);
                reportEvent("analyzeEnd", e);
            }
        }
    }

    /**
     * The lock is reentrant for callers that already hold it, so the JSON snapshot sees consistent
     * fields. The record is written to JSON and parsed back into a JSONObject for the event args.
     * Any Throwable is swallowed, so tracking never breaks the callbacks.
     */
    private static void reportEvent(String status, EventArgs e) {
        synchronized (e) {
            try {
                String json = JSON.toJSONString(e);
                JSONObject eventArgs = JSON.parseObject(json);
                WDUT.trackEvent(UTEventInfo.newBuilder()
                        .setArg1(status)
                        .setArgs(eventArgs)
                        .setEventId(3119)
                        .build());
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    private static String toVideoUrl(String gifUrl){
        try {
            // Swaps "com/gif" for "com/video" and cuts from ".mp4" through the last ".gif", so
            // ".../com/gif/a.mp4_s.gif" becomes ".../com/video/a.mp4". A null URL throws and
            // yields an empty string.
            return gifUrl.replace("com/gif", "com/video").replaceAll("\\.mp4.*\\.gif", ".mp4");
        } catch (Exception e) {
            return "";
        }
    }
}
