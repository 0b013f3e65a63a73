/*
 * Receives a file upload's progress, its JSON result on success, the error code, message and video
 * path on failure, and completion.
 */
package com.jalnelix.android.lib.video.base.upload;

import com.alibaba.fastjson.JSONObject;

/**
 * 上传回调接口
 */
public interface FileUploadCallback {

    void onProgress(float percent);

    void onSuccess(JSONObject result);

    void onFail(int errorCode, String errorInfo, String videoPath);

    void onComplete();
}
