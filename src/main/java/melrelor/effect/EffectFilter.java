/*
 * Drives a single multi-effect shader pair loaded from shader assets: onInit caches four uniform
 * locations, and each onDraw pushes the selected effect index, a looping time value and the screen
 * size. The effect index is held in an AtomicInteger so setEffectType can be called from any
 * thread while the GL thread reads it.
 */
package melrelor.effect;

import android.opengl.GLES20;

import java.util.concurrent.atomic.AtomicInteger;

public class EffectFilter extends BaseFilter {

    /**
     * Display labels; their count bounds the valid effect indices to 0 through 16, checked in
     * setEffectType.
     */
    public static final String[] EFFECT_NAMES = {
            "无", "马赛克", "灵魂出窍", "抖动", "毛刺", "幻觉", "素描", "上下分镜", "左右分镜",
            "四分镜", "网格化", "淡入", "淡出", "闪屏", "水彩画", "油画", "卡通"
    };

    private int mTypeLocation;
    private int timeLocation;
    private int pixelWidthLocation;
    private int pixelHeightLocation;
    private float time = 0.0f;
    private AtomicInteger effectType = new AtomicInteger(0);

    public EffectFilter() {
        setVertexShaderPath("shader/effects.vsh");
        setFragmentShaderPath("shader/effects.fsh");
    }

    @Override
    public void onInit(int programHandle) {
        super.onInit(programHandle);
        mTypeLocation = GLES20.glGetUniformLocation(programHandle, "mType");
        pixelWidthLocation = GLES20.glGetUniformLocation(programHandle, "mPixelWidth");
        pixelHeightLocation = GLES20.glGetUniformLocation(programHandle, "mPixelHeight");
        timeLocation = GLES20.glGetUniformLocation(programHandle, "timeValue");
        time = 0f;
    }

    @Override
    public void onDraw() {
        super.onDraw();
        GLES20.glUniform1f(mTypeLocation, effectType.get());
        // Steps by 0.033 per frame and wraps to 0 once past 1.0, so the shader sees a sawtooth
        // that repeats every 31 draws.
        time = (float) (time + 0.033);
        if (time > 1.0f) time = 0.0f;
        GLES20.glUniform1f(timeLocation, time);
        GLES20.glUniform1f(pixelWidthLocation, getScreenWidth());
        GLES20.glUniform1f(pixelHeightLocation, getScreenHeight());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        effectType.set(0);
    }

    public void setEffectType(int type) {
        if (type >= 0 && type < EFFECT_NAMES.length) {
            effectType.set(type);
        }
    }
}
