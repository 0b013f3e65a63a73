/*
 * Sends analytics events for video creation under one fixed event id, merging shared session
 * parameters into each event. resetSession fills those parameters with session ids and an
 * edit-type flag, and it zeroes the edit counter. startWork, finishWork and cancelWork bracket one
 * editing run: startWork records the start time and counts the run, and the other two report the
 * elapsed time. Caller params are merged last, so they win over session values with the same key.
 */
package com.jalnelix.android.lib.media.ugckit.utils;

import com.jalnelix.android.lib.media.base.ConfigUtil2;
import com.jalnelix.android.lib.media.base.ut.SessionUTUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import framework.editor.ChooseViewModel;
import framework.editor.VideoEditor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoUtTracker {
    /**
     * Every event sent from this class carries this id.
     */
    private static final int EVENT_ID = 3119;

    public static final String TYPE_RECORD = "video_record";
    public static final String TYPE_CLIP = "video_clip";
    public static final String TYPE_FILM = "video_film";
    public static final String TYPE_ONE_FILM = "video_one_film";
    public static final String TYPE_COVER = "video_cover";
    public static final String TYPE_EDIT = "video_edit";

    /**
     * Set by startWork and read by getWorkDuration; it stays zero until startWork runs.
     */
    private static long workStartTime;

    // video 会话
    // 会话公参。
    private static Map<String, Object> sessionParams = new ConcurrentHashMap<>();
    /**
     * Counts startWork calls since the last resetSession and is sent as a string in work events.
     */
    private static int editCount = 0;

    public static void resetSession() {
        sessionParams.clear();
        // Both ids are filled from SessionUTUtil.getSessionId.
        sessionParams.put("videoSessionId", SessionUTUtil.getSessionId());
        sessionParams.put("mediaSessionId", SessionUTUtil.getSessionId());
        // editType is 1 when the wdsdkEnable config flag is on and 0 otherwise, with the flag off
        // by default.
        int editType = ConfigUtil2.getBoolean("wdsdkEnable", false) ? 1 : 0;
        sessionParams.put("editType", editType);
        editCount = 0;
    }

    public static void startWork() {
        workStartTime = System.currentTimeMillis();
        // Incremented before reporting, so the first run after resetSession reports editCount "1".
        editCount++;
        // 记录最大最小编辑时长。
        Map<String, Object> map = new HashMap<>();
        map.put("editCount", editCount + "");
        map.put("minClipTime", ChooseViewModel.getInstance().getMinClipTime());
        map.put("maxClipTime", ChooseViewModel.getInstance().getMaxClipTime());
        trackEventWithParams("videoWorkStart", map);
    }

    public static void finishWork() {
        Map<String, Object> params = new HashMap<>();
        params.put("duration", getWorkDuration());
        params.put("videoFrom", VideoEditor.getInstance().getEditMode());
        params.put("editCount", editCount + "");
        trackEventWithParams("videoWorkFinish", params);
    }

    public static void cancelWork() {
        Map<String, Object> params = new HashMap<>();
        params.put("duration", getWorkDuration());
        params.put("videoFrom", VideoEditor.getInstance().getEditMode());
        params.put("editCount", editCount + "");
        trackEventWithParams("videoWorkCancel", params);
    }

    public static long getWorkDuration() {
        // Milliseconds since the last startWork.
        return System.currentTimeMillis() - workStartTime;
    }

    public static void putSessionParam(String key, String value) {
        // Null keys or values are skipped, since ConcurrentHashMap throws on null.
        if (key != null && value != null) {
            sessionParams.put(key, value);
        }
    }

    public static void trackArgEvent(String pageName, String arg1) {
        // Only the session parameters go in as args here; no videoFrom is added, unlike
        // trackEventWithParams.
        WDUT.trackEvent(UTEventInfo.newBuilder().setPage(pageName).setArg1(arg1).setArgs(sessionParams).setEventId(EVENT_ID).build());
    }

    public  static void trackSimpleEvent(String arg1) {
        WDUT.trackEvent(UTEventInfo.newBuilder().setArg1(arg1).setArgs(sessionParams).setEventId(EVENT_ID).build());
    }

    public static void trackPageEvent(String pageName, String arg1, Map<String, Object> params) {
        Map<String, Object> tmpParams = new HashMap<>();
        if (sessionParams == null) {
            sessionParams = new ConcurrentHashMap<>();
        }
        // Session values are copied first, so caller params override any key they share; null
        // values are not copied.
        for (String key : sessionParams.keySet()) {
            if (sessionParams.get(key) != null) {
                tmpParams.put(key, sessionParams.get(key));
            }
        }
        // params has to be non-null here, unlike in buildCommonParams.
        tmpParams.putAll(params);

        WDUT.trackEvent(UTEventInfo.newBuilder().setPage(pageName).setArg1(arg1).setArgs(tmpParams).setEventId(EVENT_ID).build());
    }

    public static void trackEventWithParams(String arg1, Map<String, Object> params){
        if (sessionParams == null) {
            sessionParams = new ConcurrentHashMap<>();
        }
        Map<String, Object> tmpParams = new HashMap<>();
        // videoFrom is put first, so a session or caller param with the same key replaces it;
        // finishWork, for example, passes videoFrom again with the same edit mode.
        tmpParams.put("videoFrom", VideoEditor.getInstance().getEditMode());

        for (String key : sessionParams.keySet()) {
            if (sessionParams.get(key) != null) {
                tmpParams.put(key, sessionParams.get(key));
            }
        }
        tmpParams.putAll(params);

        WDUT.trackEvent(UTEventInfo.newBuilder().setArg1(arg1).setArgs(tmpParams).setEventId(EVENT_ID).build());
    }

    /**
     * Returns the same merged map that trackEventWithParams would send, without sending it; null
     * params are allowed and add nothing.
     */
    public static Map<String, Object> buildCommonParams(Map<String, Object> params){
        if (sessionParams == null) {
            sessionParams = new ConcurrentHashMap<>();
        }
        Map<String, Object> tmpParams = new HashMap<>();
        tmpParams.put("videoFrom", VideoEditor.getInstance().getEditMode());

        for (String key : sessionParams.keySet()) {
            if (sessionParams.get(key) != null) {
                tmpParams.put(key, sessionParams.get(key));
            }
        }
        if (params != null) {
            tmpParams.putAll(params);
        }
        return tmpParams;
    }
}
