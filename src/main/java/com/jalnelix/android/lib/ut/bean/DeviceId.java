/*
 * Holds a device's identifiers and converts them to and from JSON under the keys "cuid" and
 * "suid". toJson can also add debug fields read from DeviceInfo.
 */
package com.jalnelix.android.lib.ut.bean;

import android.text.TextUtils;

import org.json.JSONObject;

import melrelor.analytics2.DeviceInfo;

/**
 * Export Device Id
 */

public class DeviceId {

    public String cuid;
    public String oaid;
    public String suid;  //设备id

    /**
     * from json string to device id
     */
    public static DeviceId parse(String deviceIdJson) {
        // getString throws when a key is missing, so null input, invalid JSON, or JSON lacking
        // either key all return null. An empty cuid also returns null.
        try {
            JSONObject jsonObject = new JSONObject(deviceIdJson);
            DeviceId deviceId = new DeviceId();
            deviceId.cuid = jsonObject.getString("cuid");
            deviceId.suid = jsonObject.getString("suid");
            if (TextUtils.isEmpty(deviceId.cuid)) {
                return null;
            }
            return deviceId;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * from cuid json string to device id
     */
    public static boolean parse(DeviceId deviceId, String deviceIdJson) {
        // Only "cuid" is read, and suid is set to the same value. On failure the passed object is
        // left unchanged and false is returned; a null deviceId also ends in the catch and gives
        // false.
        try {
            JSONObject jsonObject = new JSONObject(deviceIdJson);
            String cuid = jsonObject.getString("cuid");
            deviceId.cuid = cuid;
            deviceId.suid = cuid;
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * device id to json string
     */
    public static String toJson(DeviceId deviceId, boolean needDebugInfo) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cuid", deviceId.cuid);
            jsonObject.put("suid", deviceId.suid);
            // Debug mode adds suid_debug and three DeviceInfo values, each passed through
            // String.valueOf so that a null becomes the text "null".
            if (needDebugInfo) {
                jsonObject.put("suid_debug", deviceId.suid);
                jsonObject.put("imei", String.valueOf(DeviceInfo.getImei()));
                jsonObject.put("mac", String.valueOf(DeviceInfo.getMacAddress()));
                jsonObject.put("machineName", String.valueOf(DeviceInfo.getDeviceModel()));
            }
            return jsonObject.toString();
        } catch (Throwable e) {
            // If anything above throws, a second attempt writes only cuid and suid. An empty
            // string comes back only when that also fails, for example when deviceId is null.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cuid", deviceId.cuid);
                jsonObject.put("suid", deviceId.suid);
                return jsonObject.toString();
            } catch (Exception e1) {
            }
        }
        return "";
    }
}
