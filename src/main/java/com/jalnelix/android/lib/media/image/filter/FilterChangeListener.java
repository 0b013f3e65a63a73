package com.jalnelix.android.lib.media.image.filter;

import com.jalnelix.android.lib.media.ugckit.view.filter.FilterApplyParams;

import java.util.HashMap;

/**
 * Hears what the filter panel changes: the filter or effect chosen, the filter's strength and the
 * effect's parameters.
 */
public interface FilterChangeListener {

    void onFilterSelected(FilterApplyParams filterApplyParams);

    void onFilterIntensityChanged(float ratio);

    void onEffectSelected(FilterApplyParams filterApplyParams);

    void onEffectParamChanged(String key, float ratio);

    void onEffectParamsChanged(HashMap<String, Float> map);
}
