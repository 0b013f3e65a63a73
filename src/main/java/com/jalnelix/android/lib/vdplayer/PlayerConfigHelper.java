/*
 * Hands a VDVideoView.Config straight to VDPlayerInitializer.init, adding no logic of its own.
 */
package com.jalnelix.android.lib.vdplayer;

import com.jalnelix.android.lib.vdplayer.view.VDVideoView;

public class PlayerConfigHelper {

    /**
     * 应用配置
     */
    public static void applyConfig(VDVideoView.Config config) {
        VDPlayerInitializer.init(config);
    }
}
