/*
 * Uploads local image files named in a JS request through WDUpload and returns their server URLs.
 * dispatchUpload picks the batch path when the request has an images array and the single-file
 * path otherwise. Each path builds a File from the path part of each URI and a ProgressDialog that
 * is shown only when isShowProgressTips is 1. It then configures a WDUploadRequest with scope
 * jsbridge and the image type, and asks for callbacks on the UI thread. A progress listener is
 * attached only when the dialog is shown, and the finish callback dismisses it.
 */
package com.jalnelix.android.wdb.webview.plugin.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.lib.protocol.upload.UploadException;
import com.jalnelix.android.lib.protocol.upload.UploadFileType;
import com.jalnelix.android.lib.protocol.upload.UploadResult;
import com.jalnelix.android.lib.protocol.upload.WDUpload;
import com.jalnelix.android.lib.protocol.upload.WDUploadBatchCallback;
import com.jalnelix.android.lib.protocol.upload.WDUploadCallback;
import com.jalnelix.android.lib.protocol.upload.WDUploadProgressListener;
import com.jalnelix.android.lib.protocol.upload.WDUploadRequest;
import com.jalnelix.android.wdb.webview.plugin.BaseActivityPlugin;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads one or more local files to the WDUpload service and returns the
 * server URL ("serverId" for single, "succeed" array for batch).
 */
public class UploadImagePlugin extends BaseActivityPlugin {

    private static final String TAG = "UploadImagePlugin";

    public UploadImagePlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<>();
        identifiers.add("uploadImage");
        return identifiers;
    }

    @Override
    public void handle(String action, JSONObject params, ICallback callback) {
        // Every action goes to the upload path; only uploadImage is registered as an identifier.
        dispatchUpload(params, callback);
    }

    /**
     * Routes to the single-file or batch path based on whether the "images"
     * array is present in the request.
     */
    private void dispatchUpload(JSONObject params, ICallback callback) {
        // optJSONArray returns null both for an absent key and for a value that is not an array,
        // so either case goes down the single-file path.
        boolean isBatch = params.optJSONArray("images") != null;
        if (isBatch) {
            uploadMultipleImages(params, callback);
        } else {
            uploadSingleImage(params, callback);
        }
    }

    /**
     * Batch-uploads the files listed in "images". On success the callback receives
     * {succeed: [{absoluteLocalPath: serverUrl}, ...]} in the same order the files
     * were submitted.
     */
    private void uploadMultipleImages(JSONObject request, ICallback callback) {
        List<File> files = new ArrayList<>();
        try {
            JSONArray imageList = request.getJSONArray("images");
            for (int i = 0; i < imageList.length(); i++) {
                String localId = imageList.getString(i);
                Uri u = Uri.parse(localId);
                files.add(new File(u.getPath()));
            }
            // optInt defaults to 0, so progress stays off unless the flag is exactly 1.
            boolean showProgress = request.optInt("isShowProgressTips") == 1;
            // create dialog
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            if (showProgress) {
                progressDialog.show();
            }

            WDUploadRequest uploadRequest = WDUpload.getInstance().createRequest();
            uploadRequest
                    .context(getContext())
                    .scope("jsbridge")
                    .files(files)
                    .fileType(UploadFileType.IMAGE)
                    .callbackOnUI(true);
            uploadRequest.batchCallback(new WDUploadBatchCallback() {
                @Override
                public void onBatchSuccess(List<File> src, List<UploadResult> results) {
                    // The pairing below relies on exactly one result per submitted file, in
                    // submission order.
                    if (results == null || results.size() == 0 || results.size() != files.size()) {
                        return;
                    }
                    try {
                        JSONArray succeedResult = new JSONArray();
                        for (int i = 0; i < results.size(); i++) {
                            JSONObject item = new JSONObject();

                            // Each entry maps one file's absolute path to its server URL, e.g. one
                            // object with key /sdcard/a.jpg and the URL as its value.
                            item.put(files.get(i).getAbsolutePath(), results.get(i).getUrl());
                            succeedResult.put(item);
                        }

                        JSONObject result = new JSONObject();
                        result.put("succeed", succeedResult);
                        callback.onSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBatchError(List<File> src, File errorFile, UploadException e) {
                    // The failure passes only the exception's message; errorFile is not included.
                    callback.onFail(e.getMessage());
                }

                @Override
                public void onBatchFinish(List<File> src) {
                    // The dialog is closed in the finish callback rather than in the success or
                    // error handlers.
                    if (showProgress) {
                        progressDialog.dismiss();
                    }
                }
            });
            if (showProgress) {
                uploadRequest.progress(new WDUploadProgressListener() {
                    @Override
                    public void onProgress(long bytesDone, long bytesTotal, float ratio) {
                        if (showProgress) {
                            // setMax and setProgress take ints, so the byte counts are cast; the
                            // bar shows bytesDone out of bytesTotal.
                            progressDialog.setMax((int) bytesTotal);
                            progressDialog.setProgress((int) bytesDone);
                        }
                    }
                });
            }
            WDUpload.getInstance().uploadBatchAsync(uploadRequest);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Single-file upload. On success the callback receives {serverId: url}; on
     * failure it receives the upload error payload serialized to a JSON string.
     */
    private void uploadSingleImage(JSONObject request, ICallback callback) {
        String localId = request.optString("localId");
        // A missing or empty localId fails at once. The fastjson round trip turns the map into
        // JSON text carrying code -2000 and message "param error", which is passed to onFail as a
        // string.
        if (TextUtils.isEmpty(localId)) {
            Map<String, Object> errorPayload = new HashMap<>();
            errorPayload.put("code", -2000);
            errorPayload.put("message", "param error");
            callback.onFail(JSON.parseObject(JSON.toJSONString(errorPayload)).toString());
            return;
        }
        try {
            Uri imageUri = Uri.parse(localId);
            File imageFile = new File(imageUri.getPath());
            boolean showProgress = request.optInt("isShowProgressTips") == 1;
            // create dialog
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            if (showProgress) {
                progressDialog.show();
            }

            WDUploadRequest uploadRequest = WDUpload.getInstance().createRequest();
            uploadRequest.context(getContext())
                    .scope("jsbridge")
                    .file(imageFile)
                    .fileType(UploadFileType.IMAGE)
                    .callbackOnUI(true);
            uploadRequest.callback(new WDUploadCallback() {
                @Override
                public void onSuccess(File file, UploadResult result) {
                    try {
                        String imageServerId = result.getUrl();
                        JSONObject json = new JSONObject();
                        // serverId carries the uploaded file's URL, not a separate identifier.
                        json.put("serverId", imageServerId);
                        callback.onSuccess(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(File file, UploadException e) {
                    Map<String, Object> errorPayload = new HashMap<>();
                    // The failure string has the same shape as the -2000 parameter error, but
                    // carries the upload exception's own code and message.
                    errorPayload.put("code", e.getCode());
                    errorPayload.put("message", e.getMessage());
                    com.alibaba.fastjson.JSONObject errorJson = JSON.parseObject(JSON.toJSONString(errorPayload));
                    callback.onFail(errorJson.toString());
                }

                @Override
                public void onFinish(File file) {
                    if (showProgress) {
                        progressDialog.dismiss();
                    }
                }
            });
            if (showProgress) {
                uploadRequest.progress(new WDUploadProgressListener() {
                    @Override
                    public void onProgress(long bytesDone, long bytesTotal, float ratio) {
                        if (showProgress) {
                            progressDialog.setMax((int) bytesTotal);
                            progressDialog.setProgress((int) bytesDone);
                        }
                    }
                });
            }
            WDUpload.getInstance().uploadAsync(uploadRequest);
            // The log runs right after the upload is queued, before any result arrives.
            Log.d(TAG, "uploadImage: " + imageFile + " " + showProgress);
        } catch (Exception ex) {
            ex.printStackTrace();
            Map<String, Object> errorPayload = new HashMap<>();
            errorPayload.put("code", -2000);
            errorPayload.put("message", "param error");
            callback.onFail(JSON.parseObject(JSON.toJSONString(errorPayload)).toString());
        }
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
