package com.jalnelix.android.lib.media.ugckit.view.filter;

import android.util.Pair;

import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;

import java.util.Map;

/**
 * A beauty panel change as the camera screens see it: the levels of the common BeautyParams plus
 * the filter or effect material picked, its name and id, and the effect's tuned values.
 */
public class BeautyParams extends com.jalnelix.android.lib.video.tx.common.bean.BeautyParams {
    public FilterMaterial filterMaterial;
    public FilterMaterial effectMaterial;
    /** The last tuned effect value: a shader parameter name and its value. */
    public Pair<String, Float> extraLevel;
    /** Every tuned effect value of the current effect, by parameter name. */
    public Map<String, Float> values;
    public String mBeautyName;
    public String mFilterDesc;
    public String identifer;
    public String title;
    public String tablePath;
    public String alphaVideoPath;
}
