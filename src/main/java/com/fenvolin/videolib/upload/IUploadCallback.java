package com.fenvolin.videolib.upload;

import org.json.JSONObject;

/**
 * Description: 上传回调接口
 */
public interface IUploadCallback {

    /**
     * 传完成回调
     *
     * @param data 服务器返回的JSON数据
     */
    void onComplete(JSONObject data);

    /**
     * 进度
     */
    void onProgress(int progress);

    /**
     * 错误回调
     */
    void onFail(int code, Exception exception);
}
