/*
 * Capture flow item for taking a photo. createStep() starts a fresh EditTracker session and builds
 * a TakePhotoFragment whose arguments carry the optional createSame and from values.
 */
package com.jalnelix.android.lib.media.image;

import android.os.Bundle;

import com.jalnelix.android.lib.media.base.WDCaptureAssetType;
import com.jalnelix.android.lib.media.base.flow.CaptureFragmentStep;
import com.jalnelix.android.lib.media.base.flow.FlowItem;
import com.jalnelix.android.lib.media.image.ui.TakePhotoFragment;

import java.util.Map;

import org.json.JSONObject;

import melrelor.bitmap2.EditTracker;

public class TakePhotoService implements FlowItem<ImageEditConfig> {
    @Override
    public WDCaptureAssetType getAssetType() {
        return WDCaptureAssetType.TakePhoto;
    }

    @Override
    public int getPriority() {
        return 400;
    }

    @Override
    public CaptureFragmentStep createStep(ImageEditConfig config, Map params) {
        EditTracker.resetSession();
        Bundle bundle = new Bundle();
        // The two blocks are independent, so malformed createSame JSON still lets from be copied.
        // A null params map fails both blocks and leaves the bundle empty. JSON fields that are
        // absent give an empty type and an id of 0.
        try {
            // 创建同款参数
            if (params.containsKey("createSame")) {
                String createSame = (String) params.get("createSame");
                JSONObject jsonObject = new JSONObject(createSame);
                bundle.putString("create_same_mt", jsonObject.optString("type"));
                bundle.putLong("create_same_id", jsonObject.optLong("id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (params.containsKey("from")) {
                String from = (String) params.get("from");
                bundle.putString("from", from);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fragment is returned as this flow's CaptureFragmentStep.
        return TakePhotoFragment.newInstance(bundle);
    }

    @Override
    public String getServiceName() {
        return "com.jalnelix.android.lib.media.image.TakePhotoServiceImpl";
    }

    @Override
    public void shutdown() {

    }
}
