/*
 * Passes the editor's result back to a FlowCallback. The Bundle carries EditPhotoAsset items under
 * EXTRA_RESULT_DATA. The main-looper Handler means results are delivered on the main thread, after
 * which each photo may be tracked.
 */
package com.jalnelix.android.lib.media.image;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片编辑结果的Receiver
 */

public class ImageEditResultReceiver extends ResultReceiver {
    public static final String EXTRA_RESULT_DATA = "result_data";
    private com.jalnelix.android.lib.media.base.flow.FlowCallback<EditPhotoAsset> callback;
    private int assetState;

    public ImageEditResultReceiver(com.jalnelix.android.lib.media.base.flow.FlowCallback<EditPhotoAsset> callback, int assetState) {
        super(new Handler(Looper.getMainLooper()));
        this.assetState = assetState;
        this.callback = callback;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // Any result other than RESULT_OK with a non-null Bundle counts as a cancel.
        if (resultCode == Activity.RESULT_OK && resultData != null) {
            ArrayList<EditPhotoAsset> photos = resultData.getParcelableArrayList(EXTRA_RESULT_DATA);
            onEditorCallback(photos);
        } else if (callback != null) {
            callback.onCancel();
        }
    }

    private void onEditorCallback(List<EditPhotoAsset> photos) {
        if (callback == null) {
            return;
        }
        callback.onResult(photos);
        // State 2 skips tracking. Any other state reports media_source as the state plus one, so
        // state 0 sends 1, once for each EditPhotoAsset in the list.
        if (assetState == 2) {
            return;
        }
        for (AssetInterface p : photos) {
            if (p instanceof EditPhotoAsset) {
                Map<String, Object> params = new HashMap<>(2);
                params.put("media_source", assetState + 1);
                melrelor.bitmap2.EditTracker.trackSharpness(params);
            }
        }
    }
}
