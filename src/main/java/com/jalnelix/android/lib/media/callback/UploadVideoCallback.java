/*
 * Declares the callback that receives an UploadVideoBean describing a published video.
 */
package com.jalnelix.android.lib.media.callback;

import com.jalnelix.android.lib.media.upload.bean.UploadVideoBean;

/**
 * 视频发布结果操作
 */
public interface UploadVideoCallback {

    void onAddMedia(UploadVideoBean uploadVideoBean);
}
