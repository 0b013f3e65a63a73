/*
 * Reads the X-VDynamic-Ver response header and, when it is non-empty, passes its value to
 * DynamicConfigManager.processDynamicVersion, which throttles it and compares it against the
 * stored head items.
 */
package com.jalnelix.android.lib.vdynamic.config;

import android.text.TextUtils;

import com.jalnelix.android.lib.client.core.ResponseHeaderInterceptor;

import java.util.Map;

/**
 * 动态化配置头部拦截器
 * 用于获取响应中的版本信息头部
 */
@Deprecated
public class DynamicResponseHeaderInterceptor implements ResponseHeaderInterceptor {


    @Override
    public void intercept(String key, Map<String, String> headers) {
        if (headers != null) {
            String value = headers.get("X-VDynamic-Ver");
            if (!TextUtils.isEmpty(value)) {
                DynamicConfigManager.INSTANCE.processDynamicVersion(value);
            }
        }
    }

}
