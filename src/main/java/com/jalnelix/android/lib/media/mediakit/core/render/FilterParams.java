package com.jalnelix.android.lib.media.mediakit.core.render;

import java.util.List;

/**
 * Params of a material filter: its shader files, the folder its resources lie in, its named
 * uniform values and the orientation it is drawn at.
 */
public class FilterParams extends RenderData {

    private String basePath;
    private List<ValueParameter> parameters;
    private float orientationX;
    private float orientationY;
    private float orientationZ;

    public void setShaderPath(String path) {
        setFragmentFilePath(path);
    }

    public void setVertexShaderPath(String path) {
        setVertexFilePath(path);
    }

    public String getBasePath() {
        return basePath;
    }

    public void setResourcePath(String basePath) {
        this.basePath = basePath;
    }

    public List<ValueParameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<ValueParameter> parameters) {
        this.parameters = parameters;
    }

    public float getOrientationX() {
        return orientationX;
    }

    public float getOrientationY() {
        return orientationY;
    }

    public float getOrientationZ() {
        return orientationZ;
    }

    public void setVertexShader(String path) {
        setVertexFilePath(path);
    }

    public void setFragmentShaderPath(String path) {
        setFragmentFilePath(path);
    }

    /**
     * The fragment shader's source text itself, not a file.
     */
    public void setShaderSource(String source) {
        setFragmentShader(source);
    }

    public void setOrientationX(float orientationX) {
        this.orientationX = orientationX;
    }

    public void setOrientationY(float orientationY) {
        this.orientationY = orientationY;
    }

    public void setOrientationZ(float orientationZ) {
        this.orientationZ = orientationZ;
    }
}
