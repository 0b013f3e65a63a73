package com.jalnelix.android.lib.media.mediakit.core.render;

/**
 * A layer's transform for one frame: opacity, translation, scale and rotation on each axis, and
 * how the source fits (fitMode) and is mirrored (mirrorType); -1 leaves those two to the layer.
 */
public class RenderParams extends RenderData {

    private float translateX;
    private float translateY;
    private float translateZ;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float scaleZ = 1f;
    private float rotationX;
    private float rotationY;
    private float rotationZ;
    private int fitMode = -1;
    private int mirrorType = -1;

    @Override
    public void setOpacity(float opacity) {
        super.setOpacity(opacity);
    }

    public float getTranslateX() {
        return translateX;
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }

    public float getTranslateZ() {
        return translateZ;
    }

    public void setTranslateZ(float translateZ) {
        this.translateZ = translateZ;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    public void setScaleZ(float scaleZ) {
        this.scaleZ = scaleZ;
    }

    public float getRotationX() {
        return rotationX;
    }

    public void setRotationX(float rotationX) {
        this.rotationX = rotationX;
    }

    public float getRotationY() {
        return rotationY;
    }

    public void setRotationY(float rotationY) {
        this.rotationY = rotationY;
    }

    public float getRotationZ() {
        return rotationZ;
    }

    public void setRotationZ(float rotationZ) {
        this.rotationZ = rotationZ;
    }

    public int getFitMode() {
        return fitMode;
    }

    public void setFitMode(int fitMode) {
        this.fitMode = fitMode;
    }

    public int getMirrorType() {
        return mirrorType;
    }

    public void setMirrorType(int mirrorType) {
        this.mirrorType = mirrorType;
    }

    public void setTranslationX(float translateX) {
        setTranslateX(translateX);
    }

    public void setTranslationY(float translateY) {
        setTranslateY(translateY);
    }

    public void setTranslationZ(float translateZ) {
        setTranslateZ(translateZ);
    }

    public void setAlpha(float alpha) {
        setOpacity(alpha);
    }
}
