package com.jalnelix.android.lib.media.ugckit.view.filter;

import android.util.Pair;

import java.util.HashMap;

import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;

/**
 * A filter or effect to apply: its material, the strength (level 0..10), its place in the panel,
 * and for an effect the tuned parameter and all its tuned values. Callers name the same values under several names
 * (filter/material, level/intensity, position/index); those accessors read the same fields.
 */
public class FilterApplyParams {
    private FilterMaterial filterMaterial;
    private int level;
    private int position = -1;
    private Pair<String, Float> extraLevel;
    private boolean autoApply;
    private HashMap<String, Float> extraValues;

    public static FilterApplyParams create(FilterMaterial material, int level, boolean autoApply) {
        FilterApplyParams params = new FilterApplyParams();
        params.filterMaterial = material;
        params.level = level;
        params.autoApply = autoApply;
        return params;
    }

    public FilterMaterial getFilterMaterial() {
        return filterMaterial;
    }

    public void setFilterMaterial(FilterMaterial filterMaterial) {
        this.filterMaterial = filterMaterial;
    }

    public FilterMaterial getFilter() {
        return filterMaterial;
    }

    public void setFilter(FilterMaterial filter) {
        this.filterMaterial = filter;
    }

    public FilterMaterial getMaterial() {
        return filterMaterial;
    }

    public void setMaterial(FilterMaterial material) {
        this.filterMaterial = material;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getIntensity() {
        return level;
    }

    public void setIntensity(int intensity) {
        this.level = intensity;
    }

    public int getMixLevel() {
        return level;
    }

    public void setMixLevel(int mixLevel) {
        this.level = mixLevel;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getIndex() {
        return position;
    }

    public void setIndex(int index) {
        this.position = index;
    }

    public void setFilterIndex(int index) {
        this.position = index;
    }

    public Pair<String, Float> getExtraLevel() {
        return extraLevel;
    }

    public void setExtraLevel(Pair<String, Float> extraLevel) {
        this.extraLevel = extraLevel;
    }

    public Pair<String, Float> getEffectPair() {
        return extraLevel;
    }

    public void setEffectParam(Pair<String, Float> param) {
        this.extraLevel = param;
    }

    public HashMap<String, Float> getExtraValues() {
        return extraValues;
    }

    public void setEffectParams(HashMap<String, Float> values) {
        this.extraValues = values;
    }

    public boolean isAutoApply() {
        return autoApply;
    }

    public void setAutoApply(boolean autoApply) {
        this.autoApply = autoApply;
    }

    /** The material's effect id as text, or null without a material. */
    public String getIdentifer() {
        return filterMaterial == null ? null : String.valueOf(filterMaterial.getEffectId());
    }

    public long getEffectId() {
        return filterMaterial == null ? -1 : filterMaterial.getEffectId();
    }
}
