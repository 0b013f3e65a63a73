/*
 * Builds flat string maps of event parameters. The base map holds id, type, action, a locale value
 * and two constant keys. The other two methods start from buildBaseParams and add an "extra" entry
 * holding a JSON object string. If building that JSON throws, the failure is logged and the base
 * map is returned without "extra".
 */
package com.fenvolin.payment.util;

import com.fenvolin.lib.log.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EventParamMaps {
    /**
     * The errorCode argument is stored under the "locale" key; no error key is written here.
     */
    public static Map<String, String> buildBaseParams(int id,int type,int action,String errorCode){
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("type", String.valueOf(type));
        params.put("action", String.valueOf(action));
        params.put("locale", errorCode);
        params.put("app_key", "YOUR_APP_KEY");
        params.put("module_version", "5.6.0");
        return params;
    }

    public static Map<String, String> buildParamsWithExtra(int id,int type,int action,String errorCode,
                                                           Map<String,String>extra) {
        // A null extra map throws inside the try at keySet(). The exception is logged, and the
        // result has no "extra" key.
        Map<String, String> params = buildBaseParams(id,type,action,errorCode);
        try {
            JSONObject extraJson = new JSONObject();
            for (String key : extra.keySet()) {
                // Values stay JSON strings because extra holds Strings; for example, {a=1} gives
                // "extra" = {"a":"1"}.
                extraJson.put(key, extra.get(key));
            }
            params.put("extra", extraJson.toString());
        } catch (Exception e) {
            LoggerFactory.getDefaultLogger().e("generateErrorEventParamMap() handle extra failed!!!");
        }
        return params;
    }

    public static Map<String, String> buildParamsWithError(int id,int type,int action,String locale,
                                                           int errorCode,String desc) {
        Map<String, String> params = buildBaseParams(id,type,action,locale);
        try {
            JSONObject extraJson = new JSONObject();
            // errorCode is stored as a JSON number, as in {"errorCode":500,"errorDesc":"x"}, while
            // locale goes to the base "locale" key.
            extraJson.put("errorCode", errorCode);
            extraJson.put("errorDesc", desc);
            params.put("extra", extraJson.toString());
        } catch (Exception e) {
            LoggerFactory.getDefaultLogger().e("generateErrorEventParamMap() handle extra failed!!!");
        }
        return params;
    }
}
