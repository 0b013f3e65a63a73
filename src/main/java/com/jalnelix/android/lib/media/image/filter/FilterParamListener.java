/*
 * Callback for filter changes: a whole selection is set or removed, an overall intensity is
 * applied, and named float parameters are set one at a time or as a map.
 */
package com.jalnelix.android.lib.media.image.filter;

import com.jalnelix.android.lib.media.ugckit.view.filter.FilterSelection;

import java.util.HashMap;

/**
 * 滤镜参数监听回调
 */
public interface FilterParamListener {

    void setIntensity(float value);

    void setFilter(FilterSelection filter);

    void setParam(String code, float value);

    void setParams(HashMap<String, Float> params);

    void removeFilter(FilterSelection filter);
}
