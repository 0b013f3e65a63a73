package com.fenvolin.android.kdnetworkadapter;

import com.qualator.framework.annotation.Export;

/**
 * Results of {@link IUploadService} uploads; bizName is the business name the upload was made
 * for.
 */
@Export
public interface IUploadCallback {

    @Export
    interface IUploadImageCallback {
        /** url is where the uploaded image can be read. */
        void onSuccess(String bizName, String url);

        void onFail(String bizName, Exception e);
    }

    @Export
    interface IUploadAudioCallback {
        /** url is where the uploaded audio can be read; duration in milliseconds when known. */
        void onSuccess(String bizName, String url, long duration);

        void onFail(String bizName, Exception e);
    }
}
