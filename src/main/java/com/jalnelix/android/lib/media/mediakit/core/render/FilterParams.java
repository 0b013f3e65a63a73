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
}
