/*
 * Holds the two-stage filter chain for camera frames: a camera filter that applies the
 * SurfaceTexture transform and returns a new texture id, and a screen renderer that draws the
 * final texture to the current EGL surface. Frame and display sizes can arrive in either order and
 * reach the filters only once both are non-zero. initialize builds the buffers and filters, after
 * which processFrame runs once per frame.
 */
package melrelor.render;

import java.nio.FloatBuffer;

import melrelor.filter.CameraFilter;
import melrelor.filter.FrameRenderer;
import melrelor.interpolator.GlUtil;
import melrelor.image.MediaLog;

/**
 * 渲染管线：管理相机专用滤镜与最终输出滤镜的生命周期，并维护真实的显示尺寸。
 * 管线既负责处理相机纹理，也负责把结果同步到外部 EGL surface。
 */
public final class RenderPipeline {

    private CameraFilter cameraFilter;
    private FrameRenderer screenFilter;
    private FloatBuffer vertices;
    private FloatBuffer texCoords;
    private FloatBuffer defaultVertices;
    private FloatBuffer defaultTexCoords;
    private int frameWidth;
    private int frameHeight;
    private int displayWidth;
    private int displayHeight;
    private int maxHeight;

    /**
     * 分配顶点数据并构建滤镜链，必须在渲染线程调用。
     */
    public void initialize() {
        createBuffers();
        createFilters();
    }

    /**
     * 释放滤镜及缓存的顶点数据。
     */
    public void release() {
        releaseBuffers();
        releaseFilters();
    }

    private void releaseFilters() {
        if (null != cameraFilter) {
            cameraFilter.release();
            cameraFilter = null;
        }
        if (null != screenFilter) {
            screenFilter.release();
            screenFilter = null;
        }
    }

    private void releaseBuffers() {
        if (null != vertices) {
            vertices.clear();
            vertices = null;
        }
        if (null != texCoords) {
            texCoords.clear();
            texCoords = null;
        }
        if (null != defaultVertices) {
            defaultVertices.clear();
            defaultVertices = null;
        }
        if (null != defaultTexCoords) {
            defaultTexCoords.clear();
            defaultTexCoords = null;
        }
    }

    private void createBuffers() {
        // Buffers are rebuilt on every initialize, and the working vertices and texCoords alias
        // the defaults.
        releaseBuffers();
        defaultVertices = GlUtil.createFloatBuffer(GlUtil.DEFAULT_VERTICES);
        defaultTexCoords = GlUtil.createFloatBuffer(GlUtil.DEFAULT_TEX_COORDS);
        vertices = defaultVertices;
        texCoords = defaultTexCoords;
    }

    private void createFilters() {
        // Old filters are released before new ones are created, so each initialize on a new
        // context replaces them.
        releaseFilters();
        cameraFilter = new CameraFilter();
        screenFilter = new FrameRenderer();
    }

    /**
     * 处理当前相机帧，并返回可直接展示的纹理 id。
     * 回调允许外部对中间纹理做进一步处理。
     */
    public int processFrame(int textureId, float[] texMatrix, CameraRenderer.FrameCallback listener) {
        // Before initialize or after release the input texture is returned unchanged and nothing
        // is drawn.
        if (null == cameraFilter || null == screenFilter) {
            return textureId;
        }
        // 先根据 SurfaceTexture 的变换调整坐标。
        cameraFilter.setTransform(texMatrix);
        // 相机输入经过滤镜后输出到离屏纹理，后续可以供外部监听者继续处理。
        textureId = cameraFilter.process(textureId, vertices, texCoords);
        if (null != listener) {
            // The listener's returned id replaces the filter output and is both drawn and
            // returned, so a listener that returns its argument keeps the chain unchanged.
            textureId = listener.onFrameProcessed(textureId, frameWidth, frameHeight);
        }
        // 最终使用 FrameRenderer 贴图到 WindowSurface。
        screenFilter.draw(textureId, defaultVertices, defaultTexCoords);
        return textureId;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
        MediaLog.debug("<><> setDisplaySize " + displayWidth + "x" + displayHeight + "  " + (float) width / height);
        // Keeps the largest display height seen so far; it is never lowered.
        maxHeight = Math.max(displayHeight, maxHeight);
        // For example, setDisplaySize(1080, 2340) before any frame size only stores values; a
        // later setFrameSize(1280, 720) then pushes both to the filters.
        if (frameWidth != 0 && frameHeight != 0) {
            applySizes();
        }
    }

    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
        if (displayWidth != 0 && displayHeight != 0) {
            applySizes();
        }
    }

    /**
     * The camera filter gets the frame size as input and frame size and the display size as
     * output; the screen renderer gets the same pair. Sizes reach only filters that exist at the
     * call, and initialize creates filters without applying stored sizes.
     */
    private void applySizes() {
        if (null != cameraFilter) {
            // 先通知输入滤镜（相机）当前尺寸，随后通知滤镜输出画布大小。
            cameraFilter.setInputSize(frameWidth, frameHeight);
            cameraFilter.setFrameSize(frameWidth, frameHeight);
            cameraFilter.setOutputSize(displayWidth, displayHeight);
        }
        if (null != screenFilter) {
            // 同步到预览绘制滤镜。
            screenFilter.setFrameSize(frameWidth, frameHeight);
            screenFilter.setDisplaySize(displayWidth, displayHeight);
        }
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }
}
