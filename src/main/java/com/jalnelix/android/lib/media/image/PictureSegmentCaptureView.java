/*
 * A capture step that hands off to PicSegmentActivity and reports its result through the
 * AssetSelectCallback. Only executeWithParams() does any work. It stores the callbacks and params,
 * then launches the activity with the asset from params and an inner MyReceiver. MyReceiver later
 * forwards either a RESULT_OK list or a cancel. The descriptive getters return 0 or null, and
 * execute() does nothing.
 */
package com.jalnelix.android.lib.media.image;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.media.base.SdkContext;
import com.jalnelix.android.lib.media.base.WDCaptureAssetType;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.image.ui.PicSegmentActivity;

import java.util.ArrayList;
import java.util.Map;

import melrelor.params.PlayParams;

public class PictureSegmentCaptureView implements com.jalnelix.android.lib.media.base.flow.CaptureFragmentStep {
    private com.jalnelix.android.lib.media.base.flow.AssetSelectCallback captureListener = null;
    private com.jalnelix.android.lib.media.base.flow.CaptureConfig flowCallback;
    private Map extraParams = null;
    /**
     * Set from the isInnerPlay param. While it is true, a non-OK result is ignored instead of
     * being reported as a cancel.
     */
    private boolean innerPlay = false;

    @Override
    public WDCaptureAssetType getAssetType() {
        return WDCaptureAssetType.PicSegment;
    }

    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public int getIconRes() {
        return 0;
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public Fragment getFragment() {
        return null;
    }

    @Override
    public void execute(com.jalnelix.android.lib.media.base.flow.CaptureConfig callback, com.jalnelix.android.lib.media.base.flow.AssetSelectCallback assetSelectCallback) {

    }

    @Override
    public void executeWithParams(com.jalnelix.android.lib.media.base.flow.CaptureConfig callback, Map params, com.jalnelix.android.lib.media.base.flow.AssetSelectCallback assetSelectCallback) {
        captureListener = assetSelectCallback;
        flowCallback = callback;
        extraParams = params;
        // Keeps the previous value when the key is absent.
        if (params != null && params.containsKey("isInnerPlay")) {
            this.innerPlay = (boolean) params.get("isInnerPlay");
        }
        boolean withEdit = PlayParams.isSegmentPlayWithoutEdit(params);
        Intent intent = new Intent(SdkContext.getContext(), PicSegmentActivity.class);
        // params must hold an EditPhotoAsset under this key, and the same key is reused as the
        // extra name.
        intent.putExtra("ImageShowFragment_image_path", (EditPhotoAsset) params.get("ImageShowFragment_image_path"));
        intent.putExtra("withEdit", withEdit);
        // The flag lets the launch succeed from a context that may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With a null Handler, the result is handled on whichever thread calls send instead of
        // being posted to a looper.
        intent.putExtra("result_receiver", new MyReceiver(null));
        SdkContext.getContext().startActivity(intent);
    }

    class MyReceiver extends ResultReceiver {
        public MyReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList assetInterfaces = resultData.getParcelableArrayList("result_data");
                captureListener.onAssetsSelected(assetInterfaces);
            } else {
                // A non-OK result resets innerPlay, so only the first cancel after an inner-play
                // launch is ignored.
                if (!innerPlay) {
                    captureListener.onSelectCanceled();
                }
                innerPlay = false;
            }
        }
    }
}
