package framework.effect;

import java.io.File;

/**
 * The GL filter step of the framework.effect filters: melrelor.effect.BaseFilter under the hook
 * names these filters override (init, prepare, draw, release).
 */
public class BaseFilter extends melrelor.effect.BaseFilter {

    public void setVertexShaderFile(File file) {
        setVertexFile(file);
    }

    public void setFragmentShaderFile(File file) {
        setFragmentFile(file);
    }

    public void setVertexShaderAsset(String assetPath) {
        setVertexShaderPath(assetPath);
    }

    public void setFragmentShaderAsset(String assetPath) {
        setFragmentShaderPath(assetPath);
    }

    public int getWidth() {
        return getScreenWidth();
    }

    public int getHeight() {
        return getScreenHeight();
    }

    /** Draws textureId into the bound framebuffer; returns the texture to read next. */
    public int process(int textureId) {
        return applyFilter(textureId);
    }

    public void setTransformMatrix(float[] matrix) {
        setTexMatrix(matrix);
    }

    public void runInBackground(Runnable task) {
        runAsync(task);
    }

    /** Program built: look up uniforms. */
    public void init(int program) {
    }

    /** Before the attributes are set. */
    public void prepare() {
    }

    /** Right before the draw call: set uniforms. */
    public void draw() {
    }

    /** Frees the GL objects; the next apply builds them again. */
    public void release() {
        super.onRestore();
    }

    /** Drops the GL objects and the pending GL work; the next apply builds them again. */
    public void reset() {
        onDestroy();
    }

    @Override
    public final void onInit(int programHandle) {
        super.onInit(programHandle);
        init(programHandle);
    }

    @Override
    public final void onPreDraw() {
        prepare();
    }

    @Override
    public final void onDraw() {
        draw();
    }

    @Override
    public final void onRestore() {
        release();
    }
}
