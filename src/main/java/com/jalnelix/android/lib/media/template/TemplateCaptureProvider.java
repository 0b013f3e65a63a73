/*
 * Supplies the video-template step of the capture flow. It reports the VideoTemplate asset type
 * and a service name equal to its class name. Each createStep call resets TemplateTracker's common
 * arguments and builds a new TemplateFragment. Only the latest fragment is kept, so shutdown
 * releases that fragment's receivers, and it does nothing if createStep never ran.
 */
package com.jalnelix.android.lib.media.template;

import com.jalnelix.android.lib.media.base.WDCaptureAssetType;
import com.jalnelix.android.lib.media.base.flow.CaptureConfig;
import com.jalnelix.android.lib.media.base.flow.CaptureFragmentStep;
import com.jalnelix.android.lib.media.base.flow.FlowItem;
import com.jalnelix.android.lib.media.template.ui.TemplateFragment;
import melrelor.template.TemplateTracker;

import java.util.Map;

public class TemplateCaptureProvider implements FlowItem<CaptureConfig> {

    TemplateFragment fragment;

    @Override
    public WDCaptureAssetType getAssetType() {
        return WDCaptureAssetType.VideoTemplate;
    }

    @Override
    public CaptureFragmentStep createStep(CaptureConfig config, Map map) {
        TemplateTracker.resetCommonArgs();
        fragment = new TemplateFragment();
        return fragment;
    }

    @Override
    public String getServiceName() {
        return getClass().getName();
    }

    @Override
    public void shutdown(){
        if(fragment!=null){
            fragment.releaseReceivers();
        }
    }

    @Override
    public int getPriority() {
        return 100;
    }
}
