package com.fenvolin.android.kdnetworkadapter;

import com.qualator.framework.annotation.Export;

import java.util.Map;

/**
 * Parameters added to every request (device, app and session values).
 */
@Export
public interface IParamsProvider {
    Map<String, String> getCommonParams();
}
