/*
 * Serializable holder for one picture-template transform: an alpha value plus optional scale,
 * rotation and translate items, each a TransformItem that stays null until set. The getters and
 * setters pass references straight through with no checks, and toString prints all four fields.
 */
package com.jalnelix.android.lib.media.materialbox.model;

import java.io.Serializable;

public class PicTemplateTransform implements Serializable {
    private static final long serialVersionUID = -7407430185556044059L;

    /**
     * Defaults to 1.0f rather than the float default of 0, so an instance whose alpha is never set
     * reports 1.0.
     */
    private float alpha = 1.0f;
    private TransformItem scale;
    private TransformItem rotation;
    private TransformItem translate;


    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public TransformItem getScale() {
        return scale;
    }

    public void setScale(TransformItem scale) {
        this.scale = scale;
    }

    public TransformItem getRotation() {
        return rotation;
    }

    public void setRotation(TransformItem rotation) {
        this.rotation = rotation;
    }

    public TransformItem getTranslate() {
        return translate;
    }

    public void setTranslate(TransformItem translate) {
        this.translate = translate;
    }

    @Override
    public String toString() {
        return "PicTemplateTransform{" +
                "alpha=" + alpha +
                ", scale=" + scale +
                ", rotation=" + rotation +
                ", translate=" + translate +
                '}';
    }
}
