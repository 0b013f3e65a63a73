/*
 * Supplies the video-template capture asset with the VideoTemplate type, a fixed order of 100 and
 * its class name as its name. createFlow initializes the flow framework and returns a new
 * TemplateFragment as the flow.
 */
package com.jalnelix.android.lib.media.template;

import com.jalnelix.android.lib.media.base.WDCaptureAssetType;
import com.jalnelix.android.lib.media.base.flow.CaptureAsset;
import com.jalnelix.android.lib.media.base.flow.CaptureFlow;
import com.jalnelix.android.lib.media.base.flow.FlowConfig;
import com.jalnelix.android.lib.media.template.ui.TemplateFragment;

import java.util.Map;

import framework.flow.FlowInitializer;

public class TemplateProvider implements CaptureAsset<FlowConfig> {
    TemplateFragment fragment;

    @Override
    public WDCaptureAssetType getAssetType() {
        return WDCaptureAssetType.VideoTemplate;
    }

    @Override
    public CaptureFlow createFlow(FlowConfig config, Map extra) {
        FlowInitializer.init();
        // Each call replaces the stored fragment and ignores config and extra, so release only
        // reaches the latest fragment.
        fragment = new TemplateFragment();
        return fragment;
    }

    @Override
    public String getName() {
        return this.getClass().getName();
    }

    @Override
    public int getOrder() {
        return 100;
    }

    @Override
    public void release() {
        if (fragment != null) {
            fragment.release();
        }
    }
}
