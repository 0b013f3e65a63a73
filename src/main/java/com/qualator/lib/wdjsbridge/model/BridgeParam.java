/*
 * Holds the action, callback ID and optional status of one bridge call and turns them into JSON,
 * writing null strings as empty strings and leaving the status key out when no status is set.
 */
package com.qualator.lib.wdjsbridge.model;

import android.util.Log;

import org.json.JSONObject;

public class BridgeParam {
    public String action;
    public String callbackID;
    public Status status;

    public JSONObject toJson() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("action", action == null ? "" : action);
            jObj.put("callbackID", callbackID == null ? "" : callbackID);
            if (status != null)
                jObj.put("status", status.toJson());
        } catch (Exception e) {
            Log.e("JSBridge", "BridgeParam toJson() exception", e);
        }
        return jObj;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
