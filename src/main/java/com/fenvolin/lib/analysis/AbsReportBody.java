/*
 * Builds the JSON body of an analytics report. A subclass supplies an action type and optional
 * extra fields through getExtraBody. buildReport copies those extras, then adds common fields
 * taken from AnalysisConfig and ReportUtil: action name, user id, location, ip and app key.
 */
package com.fenvolin.lib.analysis;

import com.android.internal.util.Predicate;

import com.fenvolin.lib.analysis.log.ReportLogger;
import com.fenvolin.lib.config.AnalysisConfig;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsReportBody {
    protected ReportLogger logger = ReportUtil.getLogger();

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Each constant holds the wire name written under "action". toString returns that same name,
     * so the constant can be used directly in string building.
     */
    public enum ActionType{
        ACTION_LAUNCH("launch"),
        ACTION_EVENT("event"),
        ACTION_SESSION("session");

        private String mAction;

        static {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        ActionType(String action){
            this.mAction = action;
        }

        public String getActionName(){
            return mAction;
        }

        @Override
        public String toString() {
            return this.mAction;
        }
    }

    /**
     * The extras are copied through a string round trip, so the puts below do not touch the
     * subclass's object. The common keys are put after the copy, so they replace any same-named
     * extra key. Any exception, including JSONException from getExtraBody, stops the filling
     * without a message. The caller then gets whatever was filled so far, which may be an empty
     * object but is never null.
     */
    public JSONObject buildReport(){
        JSONObject report = new JSONObject();
        try {
            final JSONObject extra = getExtraBody();

            if(extra != null && extra.length() > 0){
                report = new JSONObject(extra.toString());
            }

            report.put("action", getActionType().getActionName());
            report.put("user_id", AnalysisConfig.userId);
            report.put("longitude", AnalysisConfig.longitude);
            report.put("latitude", AnalysisConfig.latitude);
            report.put("ip", ReportUtil.getIp());
            report.put("appKey", AnalysisConfig.getAppKey());
        } catch (Exception e) {
        }
        return report;
    }

    protected abstract JSONObject getExtraBody() throws JSONException;

    protected abstract ActionType getActionType();
}
