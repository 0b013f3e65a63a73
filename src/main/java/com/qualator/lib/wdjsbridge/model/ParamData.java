/*
 * Groups the module, identifier, parameters, nested BridgeParam and callback name of one bridge
 * message and renders them as a single JSON object.
 */
package com.qualator.lib.wdjsbridge.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamData {
    public String module;
    public String identifier;
    public JSONObject param;
    public BridgeParam bridgeParam;
    public String callback;

    public JSONObject toJson() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("module", module == null ? "" : module);
            jObj.put("identifier", identifier == null ? "" : identifier);
            // A missing param or bridgeParam becomes an empty object instead of being left out, so
            // a bare ParamData still yields all five keys with empty values.
            jObj.put("param", param == null ? new JSONObject() : param);
            jObj.put("bridgeParam", bridgeParam == null ? new JSONObject() : bridgeParam.toJson());
            jObj.put("callback", callback == null ? "" : callback);
        } catch (JSONException e) {
            Log.e("JSBridge", "ParamData toJson() exception", e);
        }
        return jObj;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
