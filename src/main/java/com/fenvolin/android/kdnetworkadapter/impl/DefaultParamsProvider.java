package com.fenvolin.android.kdnetworkadapter.impl;

import android.os.Build;

import com.fenvolin.android.kdnetworkadapter.IParamsProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The device params every request carries: platform, OS version, brand and model.
 */
public class DefaultParamsProvider implements IParamsProvider {

    @Override
    public Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("platform", "android");
        params.put("os", String.valueOf(Build.VERSION.SDK_INT));
        params.put("brand", Build.BRAND == null ? "" : Build.BRAND);
        params.put("mobile_station", Build.MODEL == null ? "" : Build.MODEL);
        return params;
    }
}
