/*
 * Reports video-editing analytics events through WDUT. A static concurrent map holds session-wide
 * values that initSession resets and putSessionParam and report add to. Most events copy these
 * values, merge their own parameters on top and send the result under one fixed event id.
 * onWorkStart stamps the start time and bumps the edit counter; onWorkFinish and onWorkCancel
 * report that counter and the elapsed time, so onWorkStart must run first for their durations to
 * mean anything. All state is static and shared by every caller.
 */
package com.jalnelix.android.lib.media.ugckit.utils;

import com.jalnelix.android.lib.media.base.CloudConfig2;
import com.jalnelix.android.lib.media.base.ut.SessionUTUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import melrelor.editor.EditSession;
import melrelor.editor.VideoEditor2;

/**
 * 视频编辑相关UT上报
 *
 */
public class VideoReportUtil {

    public static final String RECORD = "video_record";

    public static final String EDIT = "video_edit";

    public static final String CLIP = "video_clip";

    public static final String COVER = "video_cover";

    public static final String FILM = "video_film";

    public static final String ONE_FILM = "video_one_film";

    /**
     * Every event sent by this class uses this one event id.
     */
    private static final int EVENT_ID = 3119;

    /**
     * Stays 0 until onWorkStart sets it, so getDuration called before any start returns the full
     * current epoch time in milliseconds.
     */
    private static long workStartTime;

    /**
     * ConcurrentHashMap rejects null keys and values, which is why putSessionParam skips nulls.
     */
    private static Map<String, Object> sessionParams = new ConcurrentHashMap<>();

    // 编辑次数
    private static int editCount = 0;

    /**
     * Clears all earlier session values, then seeds both session ids and editType (1 when the
     * "wdsdkEnable" cloud flag is on, else 0), and resets the edit count.
     */
    public static void initSession() {
        sessionParams.clear();
        sessionParams.put("videoSessionId", SessionUTUtil.getSessionId());
        sessionParams.put("mediaSessionId", SessionUTUtil.getSessionId());
        int editType = 0;
        if (CloudConfig2.getBoolean("wdsdkEnable", false)) {
            editType = 1;
        }
        sessionParams.put("editType", editType);
        editCount = 0;
    }

    public static void onWorkStart() {
        workStartTime = System.currentTimeMillis();
        // Each start bumps editCount, so the third start in a session reports "3"; the minClipTime
        // and maxClipTime keys carry the editor's quality and bitrate values.
        editCount++;
        Map<String, Object> params = new HashMap<>();
        params.put("editCount", "" + editCount);
        params.put("minClipTime", EditSession.getInstance().getQuality());
        params.put("maxClipTime", EditSession.getInstance().getBitrate());
        trackEvent("videoWorkStart", params);
    }

    public static void onWorkFinish() {
        Map<String, Object> params = new HashMap<>();
        // Measured from the most recent onWorkStart.
        params.put("duration", getDuration());
        params.put("videoFrom", VideoEditor2.getInstance().getPlaybackRate());
        params.put("editCount", "" + editCount);
        trackEvent("videoWorkFinish", params);
    }

    public static void onWorkCancel() {
        // 取消
        Map<String, Object> params = new HashMap<>();
        params.put("duration", getDuration());
        params.put("videoFrom", VideoEditor2.getInstance().getPlaybackRate());
        params.put("editCount", "" + editCount);
        trackEvent("videoWorkCancel", params);
    }

    public static long getDuration() {
        return System.currentTimeMillis() - workStartTime;
    }

    public static void putSessionParam(String key, String value) {
        if (key != null && value != null) {
            sessionParams.put(key, value);
        }
    }

    /**
     * Records one value of the edit session; every later event carries it. A null value throws,
     * as ConcurrentHashMap rejects nulls.
     */
    public static void report(String key, String value) {
        sessionParams.put(key, value);
    }

    public static void report(String ut, Map<String, Object> params) {
        trackEvent(ut, params);
    }

    /**
     * Sends the live session map itself, with no videoFrom and no per-call values;
     * trackEvent(String) below does the same without a page.
     */
    public static void trackPage(String page, String ut) {
        WDUT.trackEvent(UTEventInfo.newBuilder()
                .setPage(page)
                .setArg1(ut)
                .setArgs(sessionParams)
                .setEventId(EVENT_ID)
                .build());
    }

    public static void trackEvent(String ut) {
        WDUT.trackEvent(UTEventInfo.newBuilder()
                .setArg1(ut)
                .setArgs(sessionParams)
                .setEventId(EVENT_ID)
                .build());
    }

    public static void trackEvent(String page, String ut, Map<String, Object> params) {
        Map<String, Object> newParams = new HashMap<>();
        if (sessionParams == null) {
            sessionParams = new ConcurrentHashMap<>();
        }

        // Session values are copied first and params second, so a per-call value overrides a
        // session value with the same key; a null params throws in putAll.
        for (String key : sessionParams.keySet()) {
            if (sessionParams.get(key) != null) {
                newParams.put(key, sessionParams.get(key));
            }
        }
        newParams.putAll(params);
        WDUT.trackEvent(UTEventInfo.newBuilder()
                .setPage(page)
                .setArg1(ut)
                .setArgs(newParams)
                .setEventId(EVENT_ID)
                .build());
    }


    public static void trackEvent(String ut, Map<String, Object> params) {
        if (sessionParams == null) {
            sessionParams = new ConcurrentHashMap<>();
        }

        Map<String, Object> map = new HashMap<>();
        // Precedence runs from the playback rate as videoFrom, to session values, to params, each
        // overriding the one before.
        map.put("videoFrom", VideoEditor2.getInstance().getPlaybackRate());
        for (String key : sessionParams.keySet()) {
            if (sessionParams.get(key) != null) {
                map.put(key, sessionParams.get(key));
            }
        }

        map.putAll(params);
        WDUT.trackEvent(UTEventInfo.newBuilder()
                .setArg1(ut)
                .setArgs(map)
                .setEventId(EVENT_ID)
                .build());
    }

    /**
     * Same merge as trackEvent(String, Map), but nothing is sent, and a null params just leaves
     * out the per-call values.
     */
    public static Map<String, Object> buildParams(Map<String, Object> params) {
        if (sessionParams == null) {
            sessionParams = new ConcurrentHashMap<>();
        }

        Map<String, Object> map = new HashMap<>();
        map.put("videoFrom", VideoEditor2.getInstance().getPlaybackRate());
        for (String key : sessionParams.keySet()) {
            if (sessionParams.get(key) != null) {
                map.put(key, sessionParams.get(key));
            }
        }

        if (params != null) {
            map.putAll(params);
        }
        return map;
    }

}
