/*
 * One keyframe record: its own id, a material_id, an int time, and transform, effect and filter
 * objects, any of which may be null.
 */
package com.jalnelix.android.lib.media.materialbox.model.theme;

import java.io.Serializable;

public class KeyframesResBean implements Serializable {
    private long id;
    /**
     * Under default Java serialization the field name is part of the stored form, so renaming it
     * stops older serialized data from filling it; it reads 0 until set.
     */
    private long material_id;
    private int time;
    private TransformBean transform;
    private EffectBean effect;
    /**
     * Typed as MaterialShaderBean, the same type MaterialsBean uses for its filters, fxs,
     * transitions and animations lists.
     */
    private MaterialShaderBean filter;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public TransformBean getTransform() {
        return transform;
    }

    public void setTransform(TransformBean transform) {
        this.transform = transform;
    }

    public EffectBean getEffect() {
        return effect;
    }

    public void setEffect(EffectBean effect) {
        this.effect = effect;
    }

    public MaterialShaderBean getFilter() {
        return filter;
    }

    public void setFilter(MaterialShaderBean filter) {
        this.filter = filter;
    }

    public long getMaterial_id() {
        return material_id;
    }

    public void setMaterial_id(long material_id) {
        this.material_id = material_id;
    }
}
