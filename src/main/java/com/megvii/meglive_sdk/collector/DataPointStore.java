/*
 * Keeps collected event points in an in-memory JSON array and hands them out as JSON array
 * strings. addDataPoint appends each point and, when ConfigUtil2 reports open type 2 and SDK
 * params exist, also uploads that single point at once. getDataPoints copies the array into the
 * dataPoints snapshot, and getMergedDataPoints appends cached device data to that snapshot, so it
 * sees new points only after getDataPoints has run again. All four methods synchronize on the
 * class.
 */
package com.megvii.meglive_sdk.collector;

import android.content.Context;
import android.text.TextUtils;

import com.megvii.meglive_sdk.model.SdkParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 埋点数据
 *
 */
public final class DataPointStore {

    /**
     * Last string snapshot of the array: empty until getDataPoints finds a point, and emptied
     * again by clearDataPoints.
     */
    public static String dataPoints = "";
    /**
     * Device data from DeviceUtil, fetched on a call that finds it empty; clearDataPoints does not
     * reset it, so later calls reuse it.
     */
    public static String mergedDataPoints = "";

    /**
     * Null until the first addDataPoint or clearDataPoints call.
     */
    private static JSONArray array;

    /**
     * get dataPoint
     */
    public static synchronized String getDataPoints() {
        // With no points the previous snapshot is kept rather than overwritten.
        if (array != null && array.length() > 0) {
            dataPoints = array.toString();
            Logger2.debug("dataPoint", dataPoints);
        }
        // An empty snapshot is returned as the text of an empty JSON array, never as an empty
        // string.
        if (TextUtils.isEmpty(dataPoints)) {
            return new JSONArray().toString();
        } else {
            return dataPoints;
        }
    }

    /**
     * get megData
     */
    public static synchronized String getMergedDataPoints(Context context) {
        if (TextUtils.isEmpty(mergedDataPoints)) {
            mergedDataPoints = DeviceUtil.getDeviceData(context);
        }
        String megData;
        // Without device data the raw snapshot is returned as is, and that may be an empty string.
        if (TextUtils.isEmpty(mergedDataPoints)) {
            megData = dataPoints;
        } else {
            try {
                JSONObject jsonObject;
                JSONArray megDataJsonArray;
                // Points come first, then device entries: snapshot [{a}] with device data
                // [{d1},{d2}] gives [{a},{d1},{d2}].
                if (!TextUtils.isEmpty(dataPoints)) {
                    megDataJsonArray = new JSONArray(dataPoints);
                } else {
                    megDataJsonArray = new JSONArray();
                }
                JSONArray deviceDataJsonArray = new JSONArray(mergedDataPoints);

                for (int i = 0; i < deviceDataJsonArray.length(); i++) {
                    // The cast requires every device data element to be a JSON object.
                    jsonObject = (JSONObject) deviceDataJsonArray.get(i);
                    megDataJsonArray.put(jsonObject);
                }
                megData = megDataJsonArray.toString();
            } catch (JSONException e) {
                // A parse failure returns an empty array instead of partial data.
                e.printStackTrace();
                megData = new JSONArray().toString();
            }
        }
        return megData;
    }

    /**
     * 添加
     */
    public static synchronized void addDataPoint(JSONObject jsonObject) {
        if (array == null) {
            array = new JSONArray();
        }
        // The point is kept locally whether or not it is also uploaded.
        array.put(jsonObject);
        // Both lookups use the context held by the LivenessDetector singleton, so that context
        // must be set before points are added.
        int openType = ConfigUtil2.getOpenType(framework.codec.LivenessDetector.getInstance().context);
        SdkParams sdkParams = ConfigUtil2.getSdkParams(framework.codec.LivenessDetector.getInstance().context);
        if (openType == 2 && sdkParams != null) {
            Logger2.debug("buriedPoint: log", jsonObject.toString());
            Uploader.uploadLog(sdkParams, sdkParams.logUploadUrl, jsonObject.toString(), sdkParams.logUploadKey);
        }
    }
    /**
     * 清空
     */
    public static synchronized void clearDataPoints() {
        // The array is replaced rather than set to null, so the next add reuses this instance.
        array = new JSONArray();
        dataPoints = "";
    }

}
