/*
 * Declares the same appconf getConfig call as HighVapService, but bound to API version 1.1, with a
 * GetConfigRequest and a Map callback.
 */
package com.qualator.configcenter;

import com.jalnelix.vap.android.Api;
import com.jalnelix.vap.android.LiveEnvProvider;

import java.util.Map;

interface VapService extends BaseService {

    /**
     * @param getConfigRequest 获取配置的请求bean
     * @param callback 接口回调
     */
    @Api(name = "getConfig", scope = "appconf", version = "1.1")
    void getConfig(GetConfigRequest getConfigRequest, LiveEnvProvider<Map> callback);

}
