package com.jalnelix.android.lib.media.materialbox;

import com.jalnelix.android.lib.media.base.CloudConfig2;

/**
 * Remote switch of the material box. With local effects on, materials come from the local cache
 * and assets only, and no list or newest-flag request goes to the server.
 */
public final class MaterialBoxSwitch {

    private MaterialBoxSwitch() {
    }

    public static boolean useLocalData() {
        return CloudConfig2.getBoolean(CloudConfig2.EFFECTS_LOCAL, false);
    }

    public static boolean isLocalDataEnabled() {
        return useLocalData();
    }

    public static boolean isUseLocalAsset() {
        return useLocalData();
    }

    /**
     * The online material panels (categories from the server) are off while local data is used.
     */
    public static boolean isDisabled() {
        return useLocalData();
    }
}
