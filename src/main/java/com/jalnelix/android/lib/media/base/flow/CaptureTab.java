package com.jalnelix.android.lib.media.base.flow;

import com.jalnelix.android.lib.media.base.WDCaptureAssetType;

import java.util.Map;

/**
 * A capture container's tab that is its own step and its own flow: executing it hands it the
 * config and the callback (setCaptureCallback), which its page calls when it ends.
 */
public interface CaptureTab extends CaptureFragmentStep<CaptureConfig, CaptureCallback>, CaptureFlow<CaptureRequest2> {

    void setCaptureCallback(CaptureConfig config, CaptureCallback callback);

    @Override
    default void execute(CaptureConfig config, CaptureCallback callback) {
        setCaptureCallback(config, callback);
    }

    @Override
    default WDCaptureAssetType getCaptureType() {
        return getAssetType();
    }

    @Override
    default int getPriority() {
        return 0;
    }

    @Override
    default CaptureFlowService createFlow(CaptureRequest2 request, Map params) {
        return this;
    }

    @Override
    default String getServiceName() {
        return getKey();
    }
}
