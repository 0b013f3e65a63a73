package com.jalnelix.android.lib.media.ugckit.view.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;

import java.util.HashMap;

/**
 * A filter or effect chosen on a panel, as handed to the camera or editor: the material, its
 * place in the panel's list, its level (0..10) and mix level, and the effect parameters that changed.
 */
public class FilterApplyParams {

    private FilterMaterial material;
    private int index = -1;
    private int level;
    private int mixLevel;
    private boolean autoApply;
    private Pair<String, Float> extraLevel;
    private HashMap<String, Float> effectParams;

    public static FilterApplyParams create(FilterMaterial material, int index, boolean autoApply) {
        FilterApplyParams params = new FilterApplyParams();
        params.material = material;
        params.index = index;
        params.autoApply = autoApply;
        return params;
    }

    public FilterMaterial getMaterial() {
        return material;
    }

    public FilterMaterial getFilterMaterial() {
        return material;
    }

    public FilterMaterial getFilter() {
        return material;
    }

    public FilterMaterial getModel() {
        return material;
    }

    public FilterMaterial getFilterModel() {
        return material;
    }

    public void setMaterial(FilterMaterial material) {
        this.material = material;
    }

    public void setFilterMaterial(FilterMaterial material) {
        this.material = material;
    }

    public void setFilter(FilterMaterial material) {
        this.material = material;
    }

    /**
     * The lookup table image of the material, read from its file; null without a material.
     */
    public Bitmap getFilterBitmap() {
        return material == null ? null : BitmapFactory.decodeFile(material.getPath());
    }

    public int getIndex() {
        return index;
    }

    public int getFilterIndex() {
        return index;
    }

    public int getPosition() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setFilterIndex(int index) {
        this.index = index;
    }

    public int getLevel() {
        return level;
    }

    public int getIntensity() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setIntensity(int level) {
        this.level = level;
    }

    public int getMixLevel() {
        return mixLevel;
    }

    public void setMixLevel(int mixLevel) {
        this.mixLevel = mixLevel;
    }

    public void setAutoApply(boolean autoApply) {
        this.autoApply = autoApply;
    }

    public boolean isAutoApply() {
        return autoApply;
    }

    public Pair<String, Float> getExtraLevel() {
        return extraLevel;
    }

    public Pair<String, Float> getEffectPair() {
        return extraLevel;
    }

    public void setEffectParam(Pair<String, Float> extraLevel) {
        this.extraLevel = extraLevel;
    }

    public void setEffectParams(HashMap<String, Float> effectParams) {
        this.effectParams = effectParams;
    }

    public HashMap<String, Float> getEffectParams() {
        return effectParams;
    }
}
