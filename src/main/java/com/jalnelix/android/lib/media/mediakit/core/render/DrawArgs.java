package com.jalnelix.android.lib.media.mediakit.core.render;

/**
 * Arguments of one Gaussian blur pass: the sampling direction (x, y in pixels; one pass runs along
 * each axis) and the kernel radius.
 */
public class DrawArgs extends RenderData {

    private int directionX;
    private int directionY;
    private int radius;

    /**
     * Step along x between samples of this pass.
     */
    public void setPass(int directionX) {
        this.directionX = directionX;
    }

    /**
     * Step along y between samples of this pass.
     */
    public void setPassTarget(int directionY) {
        this.directionY = directionY;
    }

    public int getDirectionX() {
        return directionX;
    }

    public int getDirectionY() {
        return directionY;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
