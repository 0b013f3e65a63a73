package com.jalnelix.android.lib.media.mediakit.core.render;

/**
 * The default transition of transform keyframes: each value runs linearly from the start to the
 * end value; fit mode and mirror type are taken from the start.
 */
public class PurpleVGiftSession extends Transition2<RenderParams> {

    /**
     * Resets params to no translation or rotation, full opacity, the given scale and open fit and
     * mirror, with rotation about z.
     */
    public void applyTransform(float rotation, float scaleX, float scaleY, RenderParams params) {
        params.setOpacity(1f);
        params.setTranslateX(0);
        params.setTranslateY(0);
        params.setTranslateZ(0);
        params.setScaleX(scaleX);
        params.setScaleY(scaleY);
        params.setScaleZ(1f);
        params.setRotationX(0);
        params.setRotationY(0);
        params.setRotationZ(rotation);
        params.setFitMode(-1);
        params.setMirrorType(-1);
    }

    @Override
    protected void onReset(RenderParams params) {
        applyTransform(0f, 1f, 1f, params);
    }

    @Override
    protected void onInterpolate(float progress, RenderParams from, RenderParams to,
                                 RenderParams result) {
        result.setOpacity(lerp(from.getOpacity(), to.getOpacity(), progress));
        result.setTranslateX(lerp(from.getTranslateX(), to.getTranslateX(), progress));
        result.setTranslateY(lerp(from.getTranslateY(), to.getTranslateY(), progress));
        result.setTranslateZ(lerp(from.getTranslateZ(), to.getTranslateZ(), progress));
        result.setScaleX(lerp(from.getScaleX(), to.getScaleX(), progress));
        result.setScaleY(lerp(from.getScaleY(), to.getScaleY(), progress));
        result.setScaleZ(lerp(from.getScaleZ(), to.getScaleZ(), progress));
        result.setRotationX(lerp(from.getRotationX(), to.getRotationX(), progress));
        result.setRotationY(lerp(from.getRotationY(), to.getRotationY(), progress));
        result.setRotationZ(lerp(from.getRotationZ(), to.getRotationZ(), progress));
        result.setFitMode(from.getFitMode());
        result.setMirrorType(from.getMirrorType());
    }

    static float lerp(float from, float to, float progress) {
        return from + (to - from) * progress;
    }
}
