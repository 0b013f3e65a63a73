package com.jalnelix.android.lib.media.mediakit.core.render;

/**
 * A layer's transform (translation, rotation in degrees, scale), its mirror and fill modes and
 * size, and the uniforms of the parametric shape ShapeRenderer draws.
 */
public class ShapeParams extends RenderData {

    private float translateX;
    private float translateY;
    private float translateZ;
    private float rotateX;
    private float rotateY;
    private float rotateZ;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float scaleZ = 1f;
    private int mirrorType;
    private int fillMode;
    private int width;
    private int height;

    private float dimensionX;
    private float dimensionY;
    private float positionX;
    private float positionY;
    private float positionZ;
    private int fillColor;
    private float reverse;
    private float roundness;
    private float radius;
    private float angle;

    public float getTranslateX() {
        return translateX;
    }

    public void setTranslationX(float translateX) {
        this.translateX = translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public void setTranslationY(float translateY) {
        this.translateY = translateY;
    }

    public float getTranslateZ() {
        return translateZ;
    }

    public void setTranslationZ(float translateZ) {
        this.translateZ = translateZ;
    }

    public float getRotateX() {
        return rotateX;
    }

    public void setRotationX(float rotateX) {
        this.rotateX = rotateX;
    }

    public float getRotateY() {
        return rotateY;
    }

    public void setRotationY(float rotateY) {
        this.rotateY = rotateY;
    }

    public float getRotateZ() {
        return rotateZ;
    }

    public void setRotationZ(float rotateZ) {
        this.rotateZ = rotateZ;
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

    public void setAlpha(float alpha) {
        setOpacity(alpha);
    }

    public int getMirrorType() {
        return mirrorType;
    }

    public void setMirrorType(int mirrorType) {
        this.mirrorType = mirrorType;
    }

    public int getFillMode() {
        return fillMode;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getDimensionX() {
        return dimensionX;
    }

    public float getDimensionY() {
        return dimensionY;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public float getPositionZ() {
        return positionZ;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getReverse() {
        return reverse;
    }

    public float getRoundness() {
        return roundness;
    }

    public float getRadius() {
        return radius;
    }

    public float getAngle() {
        return angle;
    }
}
