package com.jalnelix.android.lib.media.mediakit.core.render;

import android.graphics.Bitmap;

/**
 * Data a keyframe hands to a renderer: up to two input images, each as a bitmap or a file path
 * (a path wins over the bitmap), and the fragment shader to draw them with.
 */
public class RenderData {

    private Bitmap primarySource;
    private Bitmap secondarySource;
    private String primarySourcePath;
    private String secondarySourcePath;
    private String fragmentShader;
    private String fragmentResName;
    private String vertexResName;
    private String fragmentFilePath;
    private String vertexFilePath;
    private float intensity = 1f;
    private float opacity = 1f;

    public Bitmap getPrimarySource() {
        return primarySource;
    }

    public void setPrimarySource(Bitmap primarySource) {
        this.primarySource = primarySource;
    }

    public Bitmap getSecondarySource() {
        return secondarySource;
    }

    public void setSecondarySource(Bitmap secondarySource) {
        this.secondarySource = secondarySource;
    }

    public String getPrimarySourcePath() {
        return primarySourcePath;
    }

    public void setPrimarySourcePath(String primarySourcePath) {
        this.primarySourcePath = primarySourcePath;
    }

    public String getSecondarySourcePath() {
        return secondarySourcePath;
    }

    public void setSecondarySourcePath(String secondarySourcePath) {
        this.secondarySourcePath = secondarySourcePath;
    }

    public String getFragmentShader() {
        return fragmentShader;
    }

    public void setFragmentShader(String fragmentShader) {
        this.fragmentShader = fragmentShader;
    }

    public String getFragmentResName() {
        // A shader given as source text (setFragmentShader) is drawn with like a resource one.
        return fragmentResName != null ? fragmentResName : fragmentShader;
    }

    public String getVertexResName() {
        return vertexResName;
    }

    public String getFragmentFilePath() {
        return fragmentFilePath;
    }

    protected void setFragmentFilePath(String fragmentFilePath) {
        this.fragmentFilePath = fragmentFilePath;
    }

    public String getVertexFilePath() {
        return vertexFilePath;
    }

    protected void setVertexFilePath(String vertexFilePath) {
        this.vertexFilePath = vertexFilePath;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public float getOpacity() {
        return opacity;
    }

    protected void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    // The transition code names the two inputs first and second.

    public String getFirstPath() {
        return primarySourcePath;
    }

    public void setFirstPath(String path) {
        this.primarySourcePath = path;
    }

    public Bitmap getFirstValue() {
        return primarySource;
    }

    public void setFirstValue(Bitmap value) {
        this.primarySource = value;
    }

    public String getSecondPath() {
        return secondarySourcePath;
    }

    public void setSecondPath(String path) {
        this.secondarySourcePath = path;
    }

    public Bitmap getSecondValue() {
        return secondarySource;
    }

    public void setSecondValue(Bitmap value) {
        this.secondarySource = value;
    }
}
