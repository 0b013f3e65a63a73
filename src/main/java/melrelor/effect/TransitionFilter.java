/*
 * Draws a background bitmap through a transition shader while stepping through a list of
 * EffectParam frames at each frame's fps. The uniforms come from the current effect, or from
 * neutral defaults when there is none. applyFilter passes its input through until a bitmap is set.
 * setBitmap uploads the bitmap and fits it into the output with an orthographic matrix unless a
 * custom transform is set. start, stop and seekTo control playback, and onPreDraw advances it once
 * per draw.
 */
package melrelor.effect;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.jalnelix.android.lib.media.mediakit.gpuimage.EffectParam;

import java.util.ArrayList;
import java.util.List;

import melrelor.image.FileUtils2;
import melrelor.image.GlUtils;
import melrelor.image.ListUtils;
import melrelor.image.MatrixUtils;

public class TransitionFilter extends BaseFilter {

    private List<EffectParam> effects = new ArrayList<>();

    /**
     * These indices select both the uniform name in UNIFORM_NAMES and its cached location in
     * uniformLocations.
     */
    private static final int TEXTURE2_INDEX = 0;
    private static final int ANGLE_X_INDEX = 1;
    private static final int ANGLE_Y_INDEX = 2;
    private static final int ZOOM_INDEX = 3;
    private static final int PIXEL_SIZE_INDEX = 4;
    private static final int RATIO_INDEX = 5;
    private static final int OFFSET_INDEX = 6;
    private static final int TRANSITION_TYPE_INDEX = 7;
    private static final int INTENSITY_INDEX = 8;
    private static final int INTENSITY2_INDEX = 9;
    private static final int UNIFORM_COUNT = 10;
    private static final long MS_PER_SECOND = 1000L;

    private static final String[] UNIFORM_NAMES = new String[]{
            "inputImageTexture2",   // 0: 纹理2
            "angle_x",              // 1: 倾斜角度
            "angle_y",              // 2: 倾斜角度
            "zoomValue",            // 3: 缩放
            "pixelsize",            // 4: 图片尺寸
            "ratio",                // 5: 图片宽高比
            "offset",               // 6: 偏移
            "transitionType",       // 7: 转场ID
            "intensity",            // 8：转场强度
            "intensity2"            // 9：转场强度
    };

    /**
     * The bitmap is kept after upload so onRestore can rebuild the texture from it.
     */
    private Bitmap bitmap;
    private int bitmapTexture;

    private int[] uniformLocations = new int[UNIFORM_COUNT];
    private boolean blurEnabled = false;
    private String effectPath;

    private EffectParam currentEffect;
    private int currentIndex;
    private long lastSwitchTime;
    private boolean customTransform = false;
    private boolean playing = false;
    private int imageWidth;
    private int imageHeight;
    private BlurFilter blurFilter;
    private int transitionType;

    public TransitionFilter() {
        loadVertexShader("shader/transition_vertex.glsl");
        loadFragmentShader("shader/transition_fragment.glsl");
    }

    @Override
    public void onInit(int program) {
        super.onInit(program);
        for (int i = 0; i < UNIFORM_COUNT; i++) {
            // A name absent from the shader yields -1, and GL silently ignores uniform calls on
            // location -1.
            uniformLocations[i] = GLES20.glGetUniformLocation(program, UNIFORM_NAMES[i]);
        }
    }

    @Override
    public void onPreDraw() {
        super.onPreDraw();
        advanceEffect();
    }

    @Override
    public int applyFilter(int oesTexture) {
        // Without a bitmap, the shader never runs and the input texture is returned as it is.
        if (bitmap == null) {
            return oesTexture;
        }
        return super.applyFilter(oesTexture);
    }

    @Override
    public void setUniforms() {
        prepareBlur();
        super.setUniforms();

        GLES20.glUniform1f(uniformLocations[RATIO_INDEX], getWidth() * 1.0f / getHeight());
        GLES20.glUniform2f(uniformLocations[PIXEL_SIZE_INDEX], getWidth(), getHeight());

        if (currentEffect != null) {
            GLES20.glUniform1f(uniformLocations[ZOOM_INDEX], currentEffect.getScale());
            // Effect angles are in degrees and are converted to radians, so 90 becomes about
            // 1.5708.
            GLES20.glUniform1f(uniformLocations[ANGLE_X_INDEX], (float) (currentEffect.getAngle() * Math.PI / 180));
            GLES20.glUniform1f(uniformLocations[ANGLE_Y_INDEX], (float) (currentEffect.getAngle2() * Math.PI / 180));
            GLES20.glUniform2f(uniformLocations[OFFSET_INDEX], currentEffect.getOffsetX(), currentEffect.getOffsetY());
            // A nonzero transitionType from setTransitionType overrides the type of the current
            // effect.
            GLES20.glUniform1f(uniformLocations[TRANSITION_TYPE_INDEX], transitionType == 0 ? currentEffect.getType() : transitionType);
            GLES20.glUniform1f(uniformLocations[INTENSITY_INDEX], currentEffect.getIntensity());
            GLES20.glUniform1f(uniformLocations[INTENSITY2_INDEX], currentEffect.getIntensity2());

        } else {
            // With no current effect, zoom is 1 and every other value is 0, which the shader
            // receives as neutral values.
            GLES20.glUniform1f(uniformLocations[ZOOM_INDEX], 1f);
            GLES20.glUniform1f(uniformLocations[ANGLE_X_INDEX], 0);
            GLES20.glUniform1f(uniformLocations[ANGLE_Y_INDEX], 0);
            GLES20.glUniform2f(uniformLocations[OFFSET_INDEX], 0f, 0f);
            GLES20.glUniform1f(uniformLocations[INTENSITY_INDEX], 0f);
            GLES20.glUniform1f(uniformLocations[INTENSITY2_INDEX], 0f);
            GLES20.glUniform1f(uniformLocations[TRANSITION_TYPE_INDEX], 0f);
        }
    }

    private void prepareBlur() {
        if (blurFilter == null) {
            // The blur filter is created on first use. Its sizes are refreshed on every draw
            // before the optional blur of the bitmap texture.
            blurFilter = new BlurFilter();
        }

        blurFilter.setSize(getWidth(), getHeight());
        blurFilter.setWidth(imageWidth);
        blurFilter.setHeight(imageHeight);
        // 模糊
        if (bitmapTexture > 0 && blurEnabled) {
            blurFilter.applyBlur(bitmapTexture);
        }
    }

    @Override
    public int getBitmapTexture() {
        return bitmapTexture;
    }

    /**
     * 创建背景纹理
     */
    public void setBitmap(Bitmap bitmap) {
        // The same bitmap is skipped only while its texture is alive. After onRestore zeroes the
        // texture, the same bitmap is uploaded again.
        if (this.bitmap == bitmap && bitmapTexture > 0) {
            return;
        }

        this.bitmap = bitmap;

        GlUtils.deleteTexture(bitmapTexture);
        bitmapTexture = 0;

        if (this.bitmap == null) {
            return;
        }

        bitmapTexture = GlUtils.createTextureFromBitmap(bitmap);
        // The image size is cached for fitting and for the blur filter's dimensions.
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();

        // create transform
        updateTransform();
    }

    private void updateTransform() {
        float[] m;
        // With a custom transform applied through applyTransform, the matrix stays identity.
        // Otherwise it fits the image size into the output size.
        if (customTransform) {
            m = MatrixUtils.newIdentityMatrix();
        } else {
            m = MatrixUtils.newIdentityMatrix();
            MatrixUtils.orthoFitInt(m, imageWidth, imageHeight, getWidth(), getHeight());
        }
        setMatrix(m);
    }

    public void setEffectPath(String path) {
        // The file is read only when the path differs from the last one. Passing null clears the
        // effects, and the same path again causes no re-read.
        if (path != null && !path.equals(effectPath)) {
            setEffects(EffectParam.parseList(FileUtils2.readFileAsText(path)));
        } else if (path == null) {
            setEffects((List<EffectParam>) null);
        }
        this.effectPath = path;
    }

    public void setEffects(List<EffectParam> effects) {
        // An equal list is ignored. Any change stops playback and resets it to the first effect
        // with no current effect.
        if (this.effects.equals(effects)) {
            return;
        }

        // update effects
        this.effects.clear();
        ListUtils.addAllIfAbsent(this.effects, effects);

        playing = false;
        currentIndex = 0;
        lastSwitchTime = 0L;
        currentEffect = null;
    }

    public void start() {
        // Start does nothing with an empty list. Otherwise it restarts from the first effect, and
        // the timer begins on the next advance.
        if (effects.size() <= 0) {
            return;
        }
        playing = true;
        currentIndex = 0;
        lastSwitchTime = 0;
    }

    public void stop() {
        // Stopping keeps currentEffect, so the last shown frame's uniforms remain until playback
        // changes.
        playing = false;
        lastSwitchTime = 0;
    }

    public void setBlurEnabled(boolean enabled) {
        blurEnabled = enabled;
    }

    public void setTransform(float[] transform) {
        if (transform == null || transform.length != 8) {    // 参数一维数组长度为8
            customTransform = false;
        } else {
            customTransform = true;
            applyTransform(transform);
        }
        updateTransform();
    }

    /**
     * Each effect is held for 1000/fps ms. Once the index passes the end, playback halts on the
     * last effect and does not loop. An fps of 0 or less never advances.
     */
    private void advanceEffect() {
        if (playing == false) {
            return;
        }
        if (currentIndex >= effects.size()) {
            return;
        }
        // get current effect
        currentEffect = effects.get(currentIndex);

        // update last switch time
        if (lastSwitchTime <= 0) {
            lastSwitchTime = System.currentTimeMillis();
        }
        // Multiplying rather than dividing avoids dividing by fps. At fps 25, 39 ms gives 975
        // (hold) and 40 ms gives 1000 (advance).
        if ((System.currentTimeMillis() - lastSwitchTime) * currentEffect.getFps() < MS_PER_SECOND) {
            return;
        }

        lastSwitchTime = System.currentTimeMillis();
        // increase current index
        currentIndex += 1;
    }

    /**
     * @param loop 是否循环播放
     */
    public void seekTo(long ms, boolean loop) {
        // Maps a time to an index using the first effect's fps for every frame. With fps 10, ms
        // 2500 and 10 effects, the raw index is 25, giving 2 loops and remainder 5. Looping
        // selects index 5, and non-looping clamps to 9.
        if (effects.size() <= 0) {
            return;
        }

        ms = ms < 0 ? 0 : ms;

        currentIndex = (int) (ms * effects.get(0).getFps() / MS_PER_SECOND);

        int loops = currentIndex / effects.size();
        int lastIndex = currentIndex % effects.size();
        if (loops >= 1 && loop == false) {
            currentIndex = effects.size() - 1;
        } else {
            currentIndex = lastIndex;
        }

        currentEffect = effects.get(currentIndex);
        // Restarting the timer holds the sought effect for a full frame interval.
        lastSwitchTime = System.currentTimeMillis();
    }

    /**
     * 设置转场效果的type
     */
    public void setTransitionType(int transitionType) {
        this.transitionType = transitionType;
    }

    @Override
    public void onRestore() {
        super.onRestore();

        // Zeroing bitmapTexture here is what lets the deferred setBitmap call re-upload the same
        // bitmap.
        GlUtils.deleteTexture(bitmapTexture);
        bitmapTexture = 0;

        if (null != blurFilter) {
            blurFilter.onRestore();
        }

        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                setBitmap(bitmap);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Clears the effect list and drops the bitmap reference, and destroys the blur filter if
        // one was created.
        super.onDestroy();

        effects.clear();
        bitmap = null;

        if (null != blurFilter) {
            blurFilter.onDestroy();
            blurFilter = null;
        }
    }

    @Override
    public void onDrawStart() {

    }

    @Override
    public int getFilterType() {
        return 1;
    }
}
