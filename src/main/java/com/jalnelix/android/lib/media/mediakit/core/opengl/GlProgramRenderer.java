/*
 * Runs one GL program per frame. Each drawFrame sets the viewport from the default or overridden
 * size and resolves a vertex and a fragment shader from the configured asset, file or resource
 * source, falling back to the defaults. The program is relinked only when either shader object
 * changes, and the bound program is then handed to the subclass's drawContent. Subclasses read
 * attribute and uniform locations in onProgramLinked, which runs after every relink, and they use
 * the shared coordinate buffers and the mvp and texture matrices through the protected getters and
 * fields. create must succeed before drawFrame so that programId is valid, and release detaches
 * the shaders and deletes the program.
 */
package com.jalnelix.android.lib.media.mediakit.core.opengl;

import android.opengl.GLES20;
import android.text.TextUtils;

import java.nio.FloatBuffer;

import melrelor.image.GlUtils;
import melrelor.image.MatrixUtils;
import melrelor.image.MediaLog;

/**
 * GlTexture图像着色器渲染器
 * <p>
 * 依赖EglCore渲染上下文
 */
public abstract class GlProgramRenderer extends GlRenderNode {
    /**
     * 顶点坐标:位置的坐标信息 position[u0, v0, u1, v1]
     * <pre>
     * |--------------|
     * |(-1,1) (1,1)  |
     * |(-1,-1) (1,-1)|
     * |--------------|
     * </pre>
     */
    public static final float VERTEX_COORDS[] = {
            -1.0f, -1.0f, // 0 left bottom
            1.0f, -1.0f, // 1 right bottom
            -1.0f, 1.0f, // 2 left top
            1.0f, 1.0f, // 3 right top
    };
    /**
     * 纹理坐标信息: textureCoordinate[u0, v0, u1, v1]
     * <pre>
     * |--------------|
     * |(0,1)  (1,1)  |
     * |(0,0)  (1,0)  |
     * |--------------|
     * </pre>
     */
    public static final float TEXTURE_COORDS[] = {
            0.0f, 0.0f, // 0 左下角
            1.0f, 0.0f, // 1 右下角
            0.0f, 1.0f, // 2 左上角
            1.0f, 1.0f, // 3 右上角
    };


    /**
     * 纹理坐标缓冲区
     */
    private FloatBuffer textureCoordBuffer = GlUtils.createFloatBuffer(8);
    /**
     * 顶点坐标缓冲区
     */
    private FloatBuffer positionBuffer = GlUtils.createFloatBuffer(8);

    /**
     * 默认的Assets目录的顶点着色器
     */
    private String vertexAssetPath;
    /**
     * 默认的Assets目录的片段着色器
     */
    private String fragmentAssetPath;

    /**
     * 使用文件目录的顶点着色器
     */
    private String vertexFilePath;
    /**
     * 使用文件目录的片段着色器
     */
    private String fragmentFilePath;

    /**
     * 使用resource的顶点着色器
     */
    private String vertexResName;
    /**
     * 使用resource的片段着色器
     */
    private String fragmentResName;

    /**
     * 默认的片段着色器,作为回退使用
     */
    private String defaultFragmentName;

    /**
     * 默认的顶点着色器,作为回退使用
     */
    private String defaultVertexName;

    /**
     * Viewport origin. The y value is measured from the top of the render area and is flipped in
     * drawFrame.
     */
    private int viewportX;
    private int viewportY;

    /**
     * 如果不为-1，就将图像放到相应的大小
     */
    private int widthOverride = -1;
    /**
     * 如果不为-1，就将图像放到相应的大小
     */
    private int heightOverride = -1;
    /**
     * Default render size. drawFrame reports non-positive values through MediaLog.throwIfDebug and
     * uses height to flip the viewport y.
     */
    private int width = 0;
    private int height = 0;

    /**
     * Program handle set by create, which throws on a non-positive id, so 0 here means create has
     * not yet succeeded.
     */
    private int programId;

    /**
     * Shaders currently attached to programId. loadShaders compares newly loaded ones against
     * these by reference to decide whether to relink, and both stay null until the first
     * successful load.
     */
    private GlShader vertexShader;

    private GlShader fragmentShader;

    /** 最终的 model-view-projection matrix */
    protected final float[] mvpMatrix = MatrixUtils.newIdentityMatrix();

    /** 纹理 texture matrix */
    protected final float[] textureMatrix = MatrixUtils.newIdentityMatrix();

    /**
     * Fills both buffers with the full-screen quad and its matching texture coordinates, so a
     * subclass draws the whole texture without further setup.
     */
    public GlProgramRenderer() {
        setPositionCoords(VERTEX_COORDS);
        setTextureCoords(TEXTURE_COORDS);
    }

    @Override
    protected void create() {
        programId = GLES20.glCreateProgram();
        // glCreateProgram returns 0 on failure, so any non-positive id aborts here instead of
        // failing later in glUseProgram.
        if (programId <= 0) {
            throw new RuntimeException("programId create fail");
        }
    }

    /**
     * render a frame
     */
    @Override
    protected void drawFrame() {
        // This check only reports the invalid size; drawing carries on with the same values unless
        // throwIfDebug throws.
        if (width <= 0 || height <= 0) {
            MediaLog.throwIfDebug("render size is not valid");
        }

        // -1 means no override. Example: width 1920 with widthOverride 960 gives a 960-wide
        // viewport, while the height still comes from height.
        int outWidth = widthOverride == -1 ? width : widthOverride;
        int outHeight = heightOverride == -1 ? height : heightOverride;
        // GL puts the viewport origin at the bottom-left, so the top-based y is converted. With
        // height 1080, viewportY 100 and outHeight 500 the result is 1080 - 100 - 500 = 480.
        int viewportY = height - this.viewportY - outHeight; // 反转一次y坐标
        int viewportX = this.viewportX;
        GLES20.glViewport(viewportX, viewportY, outWidth, outHeight);

        // Shaders are resolved on every frame so that a changed source takes effect on the next
        // draw.
        loadShaders();
        // Both shaders must exist before the program is used; otherwise the target is cleared
        // instead.
        if (vertexShader != null && fragmentShader != null) {
            GLES20.glUseProgram(programId);
            EglCore.checkGlError();
            drawContent(outWidth, outHeight);
            // Unbinding afterwards leaves no program current for the next node that draws in this
            // context.
            GLES20.glUseProgram(0);
            EglCore.checkGlError();
        } else {
            drawEmptyFrame();
        }
    }

    /**
     * 当shader无效时填充空帧
     */
    protected void drawEmptyFrame() {
        // Clears to fully transparent black so that a frame without valid shaders shows nothing
        // rather than stale pixels.
        GLES20.glClearColor(0, 0, 0, 0);
        EglCore.checkGlError();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        EglCore.checkGlError();
        MediaLog.throwIfDebug("shader is not valid");
    }

    /**
     * 绘制内容，如果shader无效的时候不会调用，会调用 {@link #drawEmptyFrame()}
     *
     * @param viewWith  显示区域的宽
     * @param viewHeith 显示区域的高
     */
    protected abstract void drawContent(int viewWith, int viewHeith);

    /**
     * 在 {@link #loadShaders()} 中链接program后调用
     */
    protected abstract void onProgramLinked(int programId);

    /**
     * destroy shader
     */
    @Override
    protected void release() {
        // Shaders are detached only when their GL object exists. The references are then cleared
        // so that a later loadShaders treats any shader as new and relinks.
        if (vertexShader != null) {
            if (vertexShader.isCreated()) {
                vertexShader.detachFrom(programId);
            }
            vertexShader = null;
        }
        if (fragmentShader != null) {
            if (fragmentShader.isCreated()) {
                fragmentShader.detachFrom(programId);
            }
            fragmentShader = null;
        }
        GLES20.glDeleteProgram(programId);
        EglCore.checkGlError();
    }

    /**
     * load shaders
     */
    private void loadShaders() {
        // Each setter clears the other two sources of the same stage, so at most one custom source
        // is set. If several were set anyway, the resource name would win because it is checked
        // last.
        EglCore instance = EglCore.getInstance();
        GlShader vertexShader = null;
        GlShader fragmentShader = null;

        if (!TextUtils.isEmpty(vertexAssetPath)) {
            vertexShader = instance.loadAssetShader(vertexAssetPath);
        }
        if (!TextUtils.isEmpty(vertexFilePath)) {
            vertexShader = instance.loadFileShader(vertexFilePath);
        }
        if (!TextUtils.isEmpty(vertexResName)) {
            vertexShader = instance.loadResShader(vertexResName);
        }
        // Falls back to the default source when no custom source is set or loading returned null.
        if (vertexShader == null) {
            vertexShader = instance.loadResShader(defaultVertexName);
        }

        if (!TextUtils.isEmpty(fragmentAssetPath)) {
            fragmentShader = instance.loadAssetShader(fragmentAssetPath);
        }
        if (!TextUtils.isEmpty(fragmentFilePath)) {
            fragmentShader = instance.loadFileShader(fragmentFilePath);
        }
        if (!TextUtils.isEmpty(fragmentResName)) {
            fragmentShader = instance.loadResShader(fragmentResName);
        }
        if (fragmentShader == null) {
            fragmentShader = instance.loadResShader(defaultFragmentName);
        }

        // Without both shaders the program is left as it was, and drawFrame clears the frame while
        // its fields are still null.
        if (vertexShader == null || fragmentShader == null) {
            return;
        }

        // The comparison is by reference, so relinking happens only when the loader hands back a
        // different object than the one already attached.
        if (vertexShader == this.vertexShader && fragmentShader == this.fragmentShader) {
            // the same shader
            return;
        }

        // OpenGL ES 2.0 rejects attaching a second shader to a stage that already has one, so the
        // old shaders are detached first.
        if (this.vertexShader != null) {
            this.vertexShader.detachFrom(programId);
        }
        if (this.fragmentShader != null) {
            this.fragmentShader.detachFrom(programId);
        }
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        this.fragmentShader.attachTo(programId);
        this.vertexShader.attachTo(programId);

        // onProgramLinked runs after every relink so that subclasses refresh their attribute and
        // uniform locations, which can change between links.
        GLES20.glLinkProgram(programId);
        EglCore.checkGlError();

        onProgramLinked(programId);

    }

    /**
     * gl viewport start x
     *
     * @return
     */
    public int getViewportX() {
        return viewportX;
    }

    /**
     * gl viewport start x
     *
     * @param viewportX
     */
    public void setViewportX(int viewportX) {
        this.viewportX = viewportX;
    }

    /**
     * gl viewport start y
     *
     * @return
     */
    public int getViewportY() {
        return viewportY;
    }

    /**
     * gl viewport start y
     *
     * @param viewportY
     */
    public void setViewportY(int viewportY) {
        this.viewportY = viewportY;
    }

    /**
     * -1 restores the default width; any other value becomes the viewport width in drawFrame.
     */
    public void setWidthOverride(int width) {
        this.widthOverride = width;
    }

    /**
     * -1 restores the default height; any other value becomes the viewport height and also shifts
     * the flipped y origin.
     */
    public void setHeightOverride(int height) {
        this.heightOverride = height;
    }

    /**
     * 默认图像高度
     *
     * @return
     */
    @Override
    public int getHeight() {
        return height;
    }

    /**
     * 默认图像高度
     *
     * @param height
     */
    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * 默认图像宽度
     *
     * @return
     */
    @Override
    public int getWidth() {
        return width;
    }

    /**
     * 默认图像宽度
     *
     * @param width
     */
    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Ignores the passed context and calls rebuild from the base class.
     */
    @Override
    public void attachContext(EglCore eglCore) {
        rebuild();
    }

    /**
     * 设置顶点坐标
     *
     * @param coords
     */
    public void setPositionCoords(float[] coords) {
        // null leaves the current coordinates in place.
        if (coords == null) {
            return;
        }
        // The buffer is replaced only when it is too small, so a shorter array reuses the larger
        // buffer.
        if (positionBuffer == null
                || positionBuffer.capacity() < coords.length) {
            positionBuffer = GlUtils.createFloatBuffer(coords.length);
        }
        // clear before put makes the write start at index 0. The clear after put resets the
        // position to 0 and the limit to capacity, so glVertexAttribPointer reads from the start.
        positionBuffer.clear();
        positionBuffer.put(coords);
        positionBuffer.clear();
    }

    /**
     * 设置纹理坐标
     *
     * @param coords
     */
    public void setTextureCoords(float[] coords) {
        if (coords == null) {
            return;
        }
        // Same buffer handling as setPositionCoords.
        if (textureCoordBuffer == null
                || textureCoordBuffer.capacity() < coords.length) {
            textureCoordBuffer = GlUtils.createFloatBuffer(coords.length);
        }
        textureCoordBuffer.clear();
        textureCoordBuffer.put(coords);
        textureCoordBuffer.clear();
    }

    /**
     * 片段着色器的路径
     *
     * @param fragmentFilePath 文件路径
     */
    public void setFragmentFilePath(String fragmentFilePath) {
        // Setting one fragment source clears the other two, so loadShaders sees a single choice.
        this.fragmentFilePath = fragmentFilePath;
        this.fragmentAssetPath = null;
        this.fragmentResName = null;
    }

    /**
     * 片段着色器的路径
     *
     * @param fragmentAssetPath 文件路径
     */
    public void setFragmentAssetPath(String fragmentAssetPath) {
        this.fragmentAssetPath = fragmentAssetPath;
        this.fragmentFilePath = null;
        this.fragmentResName = null;
    }

    /**
     * 顶点着色器的路径
     *
     * @param vertexFilePath 文件路径
     */
    public void setVertexFilePath(String vertexFilePath) {
        this.vertexFilePath = vertexFilePath;
        this.vertexAssetPath = null;
        this.vertexResName = null;
    }

    /**
     * 顶点着色器的路径
     *
     * @param vertexAssetPath 文件路径
     */
    public void setVertexAssetPath(String vertexAssetPath) {
        this.vertexAssetPath = vertexAssetPath;
        this.vertexFilePath = null;
        this.vertexResName = null;
    }

    /**
     * 顶点着色器的Resource名称
     *
     * @param vertexResName resource名称
     */
    public void setVertexResName(String vertexResName) {
        this.vertexResName = vertexResName;
        this.vertexFilePath = null;
        this.vertexAssetPath = null;
    }

    /**
     * 片段着色器的Resource名称
     *
     * @param fragmentResName resource名称
     */
    public void setFragmentResName(String fragmentResName) {
        this.fragmentResName = fragmentResName;
        this.fragmentAssetPath = null;
        this.fragmentFilePath = null;
    }

    /** The fragment shader is the source text of the app's raw resource resId. */
    public void setFragmentResId(int resId) {
        // The raw resource is read immediately and its text is stored as the resource name. That
        // is the same slot through which loadResShader receives the default shader sources.
        setFragmentResName(EglCore.readRawText(resId));
    }

    /**
     * 当没有自定义shader时使用默认着色器的名称
     *
     * @param defaultFragmentName resource名称
     */
    public void setDefaultFragmentName(String defaultFragmentName) {
        this.defaultFragmentName = defaultFragmentName;
    }

    /**
     * 当没有自定义shader时使用默认着色器的名称
     *
     * @param defaultFragmentName resource名称
     */
    public void setDefaultVertexName(String defaultFragmentName) {
        // Sets the vertex fallback that loadShaders uses when no custom vertex source yields a
        // shader.
        this.defaultVertexName = defaultFragmentName;
    }

    /**
     * Returns the live buffer, not a copy, so callers that move its position should reset it, as
     * drawContent does with clear.
     */
    protected FloatBuffer getPositionBuffer() {
        return positionBuffer;
    }

    protected FloatBuffer getTextureCoordBuffer() {
        return textureCoordBuffer;
    }


}
