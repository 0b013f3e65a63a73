/*
 * Filter effect material that adds the id of the built-in original filter and a type code for
 * dynamic filters.
 */
package com.jalnelix.android.lib.media.materialbox.model;

/**
 * <p>
 * 滤镜信息
 */
public class FilterMaterial extends EffectMaterial {

    public static long ORIGINAL_FILTER_EFFECT_ID = 1000000000;

    private static final long serialVersionUID = 3168724573875363780L;
    public static final int TYPE_DYNAMIC_FILTER = 1;

}
