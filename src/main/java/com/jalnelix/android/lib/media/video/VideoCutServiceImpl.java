package com.jalnelix.android.lib.media.video;

import com.jalnelix.android.lib.media.base.flow.ConfigurableService;

/**
 * The video cutting service of the registry: registered and unregistered under its name; the
 * cutter itself runs inside the edit page (VideoCutterFragment).
 */
public class VideoCutServiceImpl implements ConfigurableService<VideoCaptureConfig> {

    @Override
    public String getServiceName() {
        return "com.jalnelix.android.lib.media.video.VideoCutServiceImpl";
    }

    @Override
    public void shutdown() {
    }
}
