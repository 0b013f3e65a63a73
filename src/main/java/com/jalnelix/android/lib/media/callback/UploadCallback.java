/*
 * Reports an upload's percent progress, the uploaded asset on success, or an error code and
 * message.
 */
package com.jalnelix.android.lib.media.callback;

import com.jalnelix.android.lib.media.upload.bean.UploadedAsset;

public interface UploadCallback {

  void onUploadProgress(int percent);

  void onUploadSuccess(UploadedAsset uploadedAsset);

  void onFail(int errorCode, String errorMsg);


}
