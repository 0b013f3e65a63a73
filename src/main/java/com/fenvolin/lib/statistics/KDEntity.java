/*
 * Holds one device's identity record and converts it to and from a flat JSON object keyed by the
 * field names, so a saved record reloads with the same values.
 */
package com.fenvolin.lib.statistics;

import android.text.TextUtils;

import com.fenvolin.lib.statistics.util.LogUtil2;

import org.json.JSONObject;

public class KDEntity {

    public String cuid;
    public String suid;
    public String suid_debug;
    public String imei;
    public String mac;
    public String machineName;

    /**
     * Valid only when the server id for the current mode is set (suid_debug while
     * AnalysisUtil.debug is true, suid otherwise) and cuid, imei, mac and machineName are all
     * non-empty; e.g. with debug off, suid set, suid_debug empty and the rest set, the result is
     * true.
     */
    public boolean isValid() {
        return !(AnalysisUtil.debug && TextUtils.isEmpty(suid_debug)
                || !AnalysisUtil.debug && TextUtils.isEmpty(suid))
            && !(TextUtils.isEmpty(cuid) || TextUtils.isEmpty(imei)
                    || TextUtils.isEmpty(mac) || TextUtils.isEmpty(machineName));
    }

    public String toJson() {
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cuid", cuid);
            jsonObject.put("suid", suid);
            jsonObject.put("suid_debug", suid_debug);
            jsonObject.put("imei", imei);
            jsonObject.put("mac", mac);
            jsonObject.put("machineName", machineName);
            json = jsonObject.toString();
        } catch (Exception e) {
            LogUtil2.error("to json error", e);
        }

        return json;
    }

    /**
     * Returns null for null or empty input; if the text is not JSON, the entity comes back with
     * every field null.
     */
    public static KDEntity parseKDEntity(String string) {
        KDEntity mKDEntity = null;
        if (!TextUtils.isEmpty(string)) {
            mKDEntity = new KDEntity();

            try {
                JSONObject json = new JSONObject(string);
                mKDEntity.cuid = json.optString("cuid");
                mKDEntity.suid = json.optString("suid");
                mKDEntity.suid_debug = json.optString("suid_debug");
                mKDEntity.imei = json.optString("imei");
                mKDEntity.mac = json.optString("mac");
                mKDEntity.machineName = json.optString("machineName");
            } catch (Exception e) {
                LogUtil2.error("parseKDEntity error", e);
            }
        }

        return mKDEntity;
    }
}
