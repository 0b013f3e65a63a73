/*
 * Runs one effects shader pair from assets, where a float uniform picks which effect is drawn.
 * After the base setup, init looks up the uniform handles and zeroes the clock. Each draw then
 * uploads the chosen type, an advancing time value and the current size in pixels. The chosen type
 * is held in an atomic integer, so setEffectType and reset can change it from another thread while
 * draw reads it.
 */
package framework.effect;

import android.opengl.GLES20;

import java.util.concurrent.atomic.AtomicInteger;

public class EffectsFilter extends BaseFilter {
    /**
     * The array length is the bound on accepted effect types: any index from 0 up to length minus
     * one is accepted, and 0 is the value reset restores.
     */
    public static final String[] EFFECT_NAMES = new String[]{"无", "马赛克", "灵魂出窍", "抖动", "毛刺", "幻觉", "素描", "上下分镜", "左右分镜", "四分镜", "网格化", "淡入", "淡出", "闪屏", "水彩画", "油画", "卡通"};
    private AtomicInteger effectType = new AtomicInteger(0);
    private int typeLocation;
    private int pixelWidthLocation;
    private int pixelHeightLocation;
    private int timeLocation;
    private float time = 0f;

    public EffectsFilter() {
        setVertexShaderAsset("shader/effects.vsh");
        setFragmentShaderAsset("shader/effects.fsh");
    }

    @Override
    public void init(int program) {
        super.init(program);
        typeLocation = GLES20.glGetUniformLocation(program, "mType");
        pixelWidthLocation = GLES20.glGetUniformLocation(program, "mPixelWidth");
        pixelHeightLocation = GLES20.glGetUniformLocation(program, "mPixelHeight");
        timeLocation = GLES20.glGetUniformLocation(program, "timeValue");
        time = 0f;
    }

    @Override
    public void draw() {
        super.draw();
        GLES20.glUniform1f(typeLocation, effectType.get());
        // Adds 0.033 per drawn frame and wraps to 0 once past 1.0, so the shader sees a sawtooth
        // within [0, 1]; for example 0.99 plus 0.033 gives 1.023, which wraps to 0.
        time = (float) (time + 0.033);
        if (time > 1.0) {
            time = 0f;
        }
        GLES20.glUniform1f(timeLocation, time);
        GLES20.glUniform1f(pixelWidthLocation, getWidth());
        GLES20.glUniform1f(pixelHeightLocation, getHeight());
    }

    @Override
    public void reset() {
        super.reset();
        effectType.set(0);
    }

    public void setEffectType(int type) {
        // Negative values and values at or above the array length are ignored, so the current type
        // is kept.
        if (type < 0 || type >= EFFECT_NAMES.length) {
            return;
        }
        effectType.set(type);
    }
}
