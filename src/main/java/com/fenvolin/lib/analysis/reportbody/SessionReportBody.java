/*
 * Builds the JSON payload for a session report from a SessionInfo snapshot plus page-tracking
 * values held statically in CommonUtil. The constructor fixes the report code passed to the
 * superclass. toReportJsonData assembles a top-level object with the session id, the event id and
 * a nested params object. getActionType tags the body as a session action.
 */
package com.fenvolin.lib.analysis.reportbody;

import android.text.TextUtils;

import com.fenvolin.lib.analysis.util.CommonUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class SessionReportBody extends AbsBIReportBody {

    private SessionInfo mSessionInfo;

    public SessionReportBody(SessionInfo sessionInfo) {
        super("2002");
        this.mSessionInfo = sessionInfo;
    }

    @Override
    protected JSONObject toReportJsonData() throws Exception {
        // With no session info there is nothing to report, so null is returned instead of a
        // partial object.
        if (mSessionInfo == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", mSessionInfo.sessionID);
        jsonObject.put("evid", mEventID);
        JSONObject params = new JSONObject();
        params.put("start_millis", mSessionInfo.startTime);
        params.put("end_millis", mSessionInfo.endTime);
        params.put("duration", mSessionInfo.duration);
        params.put("activity", mSessionInfo.activity);
        params.put("id", mSessionInfo.pageId);
        // Previous page and button ids come from shared static state in CommonUtil. They reflect
        // whatever was last recorded there when this body is serialized, not when it was
        // constructed.
        params.put("page_pre", CommonUtil.prePageId);
        params.put("btn_pre", CommonUtil.preMatterId);
        Map<String, String> moreParams = mSessionInfo.moreParams;
        if (moreParams != null) {
            JSONObject more = new JSONObject();
            Set<Map.Entry<String, String>> entrys = moreParams.entrySet();
            for (Iterator<Map.Entry<String, String>> it = entrys.iterator(); it.hasNext(); ) {
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                String value = entry.getValue();
                // Entries with a null or empty key are dropped; with org.json a null value removes
                // the key instead of storing it.
                if (!TextUtils.isEmpty(key)) {
                    more.put(key, value);
                }
            }
            params.put("more", more);
            // This is added after more is placed in params, which still works because params holds
            // the same object. It also overwrites any moreParams entry of that name. When
            // moreParams is null, neither more nor activity_name is sent.
            more.put("activity_name", CommonUtil.mCurPageName);
        }
        jsonObject.put("params", params);
        return jsonObject;
    }

    @Override
    protected ActionType getActionType() {
        return ActionType.ACTION_SESSION;
    }

    /**
     * Fields are read at serialization time rather than copied in the constructor, so changes made
     * after construction still reach the report.
     */
    public final static class SessionInfo {
        public String sessionID;
        public String activity;
        public String pageId;
        public long startTime;
        public long endTime;
        public long duration;
        public Map<String, String> moreParams;
    }
}
