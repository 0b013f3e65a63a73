/*
 * Serves MediaFileUpload in one of two ways: it uploads base64 data directly, or it first asks
 * chooseImage for local files and then uploads them through uploadImage on the bridge. handle
 * checks for control.scope, stores the request and callback, and passes a new UploadCallback2 to
 * the next plugin. That callback adds the chosen images to the request, starts the upload and
 * forwards the final result to the page. The JSON helpers build the result array shape used for
 * both upload results and errors.
 */
package com.qualator.lib.wdjsbridge.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.protocol.upload.UploadException;
import com.jalnelix.android.lib.protocol.upload.UploadResult;
import com.qualator.lib.wdjsbridge.core.JSBridge;
import com.qualator.lib.wdjsbridge.interfaces.IExtCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaFileUploadPlugin extends AbsPlugin<IExtCallback> {

    private static final String TAG = "MediaFileUploadPlugin";

    private IExtCallback callback;
    private JSONObject data;
    /**
     * Only the two-argument constructor sets bridge, and both handle and UploadCallback2 call
     * plugins through it.
     */
    private JSBridge bridge;

    public MediaFileUploadPlugin(Context context) {
        super(context);
    }

    public MediaFileUploadPlugin(Context context, JSBridge bridge) {
        super(context);
        this.bridge = bridge;
    }

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<String>();
        identifiers.add("MediaFileUpload");
        return identifiers;
    }

    @Override
    public void handle(String identifier, JSONObject data, IExtCallback callback) {
        // Request and callback are kept in fields; each UploadCallback2 captures them when it is
        // created, so a newer request does not redirect the replies of an earlier one.
        this.callback = callback;
        this.data = data;
        JSONObject control = data.optJSONObject("control");
        // A request with no control object, or with an empty control.scope, fails at once with
        // code -500001, before any picker or upload starts.
        if (control == null || TextUtils.isEmpty(control.optString("scope"))) {
            this.callback.onFail(errorResultJson(-500001, "scope can not be null"), "failed");
            Log.e(TAG, "scope can not be null");
            return;
        }
        // Base64 content under data.base64 skips image choosing and sends the whole request
        // straight to uploadImage.
        if (hasBase64Data(data.optJSONObject("data"))) {//upload base64
            bridge.callPlugin("WDJSBridge", "uploadImage", data, new UploadCallback2());
            return;
        }

        //choose image if no chosen
        JSONObject choose = data.optJSONObject("choose");
        // Defaults for a missing choose object or missing keys: one image, gallery instead of
        // camera, no ratio, customizeRatio -1, no circle crop and editMode 0.
        int limit = 1;
        boolean camera = false;
        JSONObject crop;
        int ratio = 0;
        double customizeRatio = -1;
        boolean circleCrop = false;
        int editMode = 0;
        if (choose != null) {
            limit = choose.optInt("limit", 1);
            // camera and circleCrop count as true only for the value 1, not for any other non-zero
            // value.
            camera = choose.optInt("camera", 0) == 1 ? true : false;
            crop = choose.optJSONObject("crop");
            if (crop != null) {
                ratio = crop.optInt("ratio", 0);
                customizeRatio = crop.optDouble("customizeRatio", -1);
                circleCrop = crop.optInt("circleCrop", 0) == 1 ? true : false;
            }
            editMode = choose.optInt("editMode", 0);
        }

        JSONObject params = new JSONObject();
        try {
            // Renames the fields to chooseImage's keys: camera becomes type 1 and gallery type 0,
            // and limit becomes count. For example, choose with limit 3 and crop ratio 2 yields
            // type 0, count 3 and ratio 2.
            params.put("type", camera ? 1: 0);
            params.put("count", limit);
            params.put("ratio", ratio);
            params.put("editMode", editMode);
            params.put("customizeRatio", customizeRatio);
            params.put("circleCrop", circleCrop);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // ChooseImagePlugin looks for an UploadCallback2 in the callback chain it receives. When
        // it finds one, it calls onImagesChosen, failWith or succeedWith on it.
        bridge.callPlugin("WDJSBridge", "chooseImage", params, new UploadCallback2());
    }

    private boolean hasBase64Data(JSONObject jsonObject) {
        return !(jsonObject == null || TextUtils.isEmpty(jsonObject.optString("base64")));
    }

    /**
     * Each UploadResult becomes one array entry with code, message, url, innerUrl and traceId.
     */
    private JSONObject resultsToJson(List<UploadResult> results) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (UploadResult result : results) {
                jsonArray.put(resultToJson(result));
            }
            jsonObject.put("result", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private JSONObject resultToJson(UploadResult result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", result.getCode());
            jsonObject.put("message", result.getMessage());
            jsonObject.put("url", result.getUrl());
            jsonObject.put("innerUrl", result.getInnerUrl());
            jsonObject.put("traceId", result.getTraceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Puts a single error entry into the same result array shape as upload results, so the page
     * reads errors and results the same way.
     */
    private JSONObject errorResultJson(int code, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(errorToJson(code, msg));
            jsonObject.put("result", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private JSONObject exceptionResultJson(UploadException exception) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(exceptionToJson(exception));
            jsonObject.put("result", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * A null exception becomes code 99999 with the message unknown.
     */
    private JSONObject exceptionToJson(UploadException exception) {
        if (exception != null) {
            return buildErrorJson(exception.getCode(), exception.getMessage(), exception.getTraceId(), exception.getCurrentFile());
        } else {
            return errorToJson(99999, "unknown");
        }
    }

    private JSONObject errorToJson(int code, String msg) {
        return buildErrorJson(code, msg, null, null);
    }

    /**
     * JSONObject.put with a null value removes the key, so an error built by errorToJson has only
     * code and message.
     */
    private JSONObject buildErrorJson(int code, String msg, String traceId, File file) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("message", msg);
            jsonObject.put("traceId", traceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }

    /**
     * Inner class: every instance reports to the callback and reuses the request that the outer
     * plugin held when the instance was created.
     */
    public class UploadCallback2 implements IExtCallback {
        private final IExtCallback callback = MediaFileUploadPlugin.this.callback;
        private final JSONObject data = MediaFileUploadPlugin.this.data;

        @Override
        public void onSuccess(JSONObject result) {
            if (callback != null)
                callback.onSuccess(result);
        }

        @Override
        public void onFail(JSONObject result, String message) {
            callback.onFail(result, message);
        }

        /**
         * Cancel, the message-only onFail and onNoReadWhiteAccess do nothing here; picker cancels
         * arrive through succeedWith instead.
         */
        @Override
        public void onCancel() {
        }

        @Override
        @Deprecated
        public void onFail(String message) {
        }

        @Override
        public void onNoReadWhiteAccess(JSONObject jsonObject, String str) {
        }

        /**
         * Adds the chosen paths as an images array inside the request's data object, creating that
         * object if it is absent, and writes it back into the captured request. The request then
         * goes to uploadImage with this same instance, so the upload result reaches the page. For
         * example, two paths give data.data.images with those two entries.
         */
        public void onImagesChosen(List<String> images) {
            JSONObject jsonObject = data.optJSONObject("data");
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            try {
                JSONArray jsonArray = new JSONArray();
                for (String file : images) {
                    jsonArray.put(file);
                }
                jsonObject.put("images", jsonArray);
                data.put("data", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            bridge.callPlugin("WDJSBridge", "uploadImage", data, this);
        }

        /**
         * Reports a picker error that is not a cancel through onFail, with a one-entry result
         * array and the message failed.
         */
        public void failWith(int errorCode, String reason) {
            callback.onFail(errorResultJson(errorCode, reason), "failed");
        }

        /**
         * Used for the cancel codes: the page gets onSuccess with a one-entry result array holding
         * the code and reason, such as -600003 with user canceled. Nothing is sent when no
         * callback was captured.
         */
        public void succeedWith(int code, String msg) {
            if (callback == null) {
                return;
            }
            callback.onSuccess(errorResultJson(code, msg));
        }
    }
}
