/*
 * Provides the capture flow for video-template assets. createFlowService prepares common tracking
 * parameters, then builds a TemplateFragment that serves as the flow service and keeps it in a
 * field. release later frees the most recently created fragment and does nothing if no fragment
 * was created.
 */
package com.jalnelix.android.lib.media.template;

import com.jalnelix.android.lib.media.base.WDCaptureAssetType;
import com.jalnelix.android.lib.media.base.flow.CaptureFlow;
import com.jalnelix.android.lib.media.base.flow.CaptureFlowService;
import com.jalnelix.android.lib.media.base.flow.CaptureRequest2;
import com.jalnelix.android.lib.media.template.ui.TemplateFragment;
import framework.media3.MediaUtTracker;

import java.util.Map;

public class VideoTemplateFlow implements CaptureFlow<CaptureRequest2> {
    TemplateFragment fragment;

    @Override
    public int getPriority() {
        return 100;
    }

    @Override
    public CaptureFlowService createFlowService(CaptureRequest2 input, Map extProperties) {
        MediaUtTracker.initCommonParams();
        fragment = new TemplateFragment();
        return fragment;
    }


    @Override
    public WDCaptureAssetType getAssetType() {
        return WDCaptureAssetType.VideoTemplate;
    }

    @Override
    public String getFlowId() {
        // The id is the runtime fully qualified class name, so any subclass reports its own id.
        return this.getClass().getName();
    }

    @Override
    public void release() {
        if (fragment != null) {
            fragment.release();
        }
    }
}
