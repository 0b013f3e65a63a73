/*
 * Declares the getConfig remote call in the appconf scope at API version 1.2, taking a
 * GetConfigRequest and reporting a Map through the callback.
 */
package com.qualator.configcenter;

import com.jalnelix.vap.android.Api;
import com.jalnelix.vap.android.LiveEnvProvider;

import java.util.Map;

interface HighVapService extends BaseService {

    /**
     * @param getConfigRequest 获取配置的请求bean
     * @param callback 接口回调
     */
    @Api(name = "getConfig", scope = "appconf", version = "1.2")
    void getConfig(GetConfigRequest getConfigRequest, LiveEnvProvider<Map> callback);

}
