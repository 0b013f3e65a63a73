/*
 * Resolves a Weex route by returning the string the dynamic config manager holds for the URL under
 * the Weex type; configKey returns that type's key.
 */
package com.jalnelix.android.lib.vdynamic.route.fetcher.impl.dynamic;

import com.jalnelix.android.lib.vdynamic.config.DynamicConfigManager;
import com.jalnelix.android.lib.vdynamic.config.DynamicType;
import com.jalnelix.android.lib.vdynamic.route.fetcher.ProtocolFetcher;

public class WeexProtocolFetcher implements ProtocolFetcher {
    @Override
    public String getProtocol(String url) {
        return DynamicConfigManager.INSTANCE.getDataFromConfigWithType(DynamicType.Weex, url);
    }

    @Override
    public String configKey() {
        return DynamicType.Weex.getKey();
    }
}
