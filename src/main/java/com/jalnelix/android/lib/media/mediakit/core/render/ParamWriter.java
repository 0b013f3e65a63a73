package com.jalnelix.android.lib.media.mediakit.core.render;

/**
 * The default transition of filter keyframes: the start value's shader, resources and uniform
 * values are written to the result, its intensity and opacity run linearly to the end value.
 */
public class ParamWriter extends Transition2<FilterParams> {

    @Override
    protected void onReset(FilterParams params) {
        params.setIntensity(1f);
        params.setOpacity(1f);
    }

    @Override
    protected void onInterpolate(float progress, FilterParams from, FilterParams to,
                                 FilterParams result) {
        result.setFragmentShader(from.getFragmentShader());
        result.setFragmentFilePath(from.getFragmentFilePath());
        result.setVertexFilePath(from.getVertexFilePath());
        result.setResourcePath(from.getBasePath());
        result.setParameters(from.getParameters());
        result.setIntensity(PurpleVGiftSession.lerp(from.getIntensity(), to.getIntensity(), progress));
        result.setOpacity(PurpleVGiftSession.lerp(from.getOpacity(), to.getOpacity(), progress));
    }
}
