/*
 * Draws one texture into a framebuffer through a GLSL program, scaling it to the view with an
 * orthographic projection chosen by the scale type. Setters for shader sources, model matrix,
 * texture matrix and scale type can be called from any thread: they queue tasks that resize runs
 * on the drawing thread, and only once all four sizes are positive. Sizes are kept in atomics, and
 * on each draw release compares hashes of them, fires the size hooks and rebuilds mvpMatrix when
 * they changed. After draw deletes the GL objects, queuing and drawing are refused. Subclasses
 * react through the protected hooks at the end.
 */
package com.jalnelix.android.lib.media.mediakit.camera.beauty;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

class GLShaderRender implements ShaderRender {

    private final static String TAG = "GLShaderRender";
    private static final int MATRIX_SIZE = 16;

    private String vertexShaderCode;
    private String fragmentShaderCode;

    /**
     * Work posted from any thread and drained in order by runPendingTasks on the drawing thread;
     * draw clears it, so tasks still queued then never run.
     */
    private Queue<Runnable> taskQueue = new ConcurrentLinkedQueue<>();

    /**
     * Locations filled by initProgram; they stay -1 until a program links, and a name the program
     * lacks also gives -1.
     */
    private int positionAttrib = -1;
    private int textureCoordAttrib = -1;
    private int textureUniform = -1;
    private int mvpMatrixUniform = -1;
    private int textureMatrixUniform = -1;

    /**
     * View size (width read by getTextureId, height by getProgram) and texture size (getWidth,
     * getHeight); the drawing path needs all four above zero.
     */
    private AtomicInteger viewWidth = new AtomicInteger();
    private AtomicInteger viewHeight = new AtomicInteger();
    private AtomicInteger textureWidth = new AtomicInteger();
    private AtomicInteger textureHeight = new AtomicInteger();

    /**
     * Viewport origin passed to glViewport; volatile so a write from another thread is seen by the
     * drawing thread.
     */
    private volatile int offsetX = 0;
    private volatile int offsetY = 0;

    /**
     * Set when the linked fragment source contains the external image extension name, which
     * switches texture binding to GL_TEXTURE_EXTERNAL_OES.
     */
    private boolean isOesTexture = false;

    /**
     * Objects of the current program, kept so a relink or draw can delete them; -1 or 0 means
     * none.
     */
    private int vertexShaderId = -1;
    private int fragmentShaderId = -1;
    private int programId = -1;

    /**
     * Turns true once in draw and never back; isReady reads it.
     */
    private AtomicBoolean released = new AtomicBoolean();

    /**
     * mvpMatrix is projectionMatrix times modelMatrix, rebuilt by computeMvpMatrix; textureMatrix
     * is uploaded as t_matrix unchanged.
     */
    private final float[] mvpMatrix = ShaderRender.createIdentityMatrix();
    private final float[] textureMatrix = ShaderRender.createIdentityMatrix();
    private final float[] projectionMatrix = ShaderRender.createIdentityMatrix();
    private final float[] modelMatrix = ShaderRender.createIdentityMatrix();

    private final VertexArray textureCoordBuffer = new VertexArray(TEXTURE_COORDS);
    private final VertexArray vertexBuffer = new VertexArray(VERTEX_COORDS);

    /**
     * Null is treated like FIT_XY by computeMvpMatrix.
     */
    private ScaleType scaleType;

    /**
     * Hashes of the last seen texture size and view size, starting at 0, so release can tell when
     * either changed.
     */
    private int sizeHash;
    private int viewportHash;

    /**
     * Only queues the default program; nothing is compiled until the first resize call that passes
     * the size checks, on a thread with a current GL context.
     */
    public GLShaderRender() {
        setShaderSources(
                "precision mediump float;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nuniform mat4 u_matrix;\nuniform mat4 t_matrix;\n\nvarying vec2 textureCoordinate;\n\nvoid main()\n{\n    gl_Position = u_matrix*position;\n    textureCoordinate = (t_matrix * inputTextureCoordinate).xy;\n}",
                "precision mediump float;\nvarying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\n\nvoid main()\n{\n    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n    gl_FragColor = textureColor;\n}"
        );
    }

    @Override
    public void setShaderSources(String vertexCode, String fragmentCode) {
        // Compiling needs the GL context, so it is deferred to the drawing thread through the
        // queue; nothing is queued once released.
        post(() -> initProgram(vertexCode, fragmentCode));
    }

    /**
     * Locations are refreshed only when linkProgram reports a new program; identical or failing
     * sources keep the previous program and its locations.
     */
    private void initProgram(String vertexCode, String fragmentCode) {
        if (linkProgram(vertexCode, fragmentCode)) {
            positionAttrib = GLES20.glGetAttribLocation(programId, "position");
            textureCoordAttrib = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
            textureUniform = GLES20.glGetUniformLocation(programId, "inputImageTexture");
            mvpMatrixUniform = GLES20.glGetUniformLocation(programId, "u_matrix");
            textureMatrixUniform = GLES20.glGetUniformLocation(programId, "t_matrix");
            onProgramCreated(programId);
        }
    }

    @Override
    public boolean attachTexture(int textureId) {
        // An id of zero or below is logged and skipped with true, before the release check.
        if (textureId <= 0) {
            Log.w(TAG, "textureId is not valid");
            return true;
        }
        if (rejectIfReleased()) {
            return false;
        }
        // Clears the default framebuffer 0 and then draws into it.
        ShaderRender.clearFramebuffer(0);
        return resize(0, textureId);
    }

    /**
     * Draws textureId into framebuffer as a four-vertex triangle strip after running queued
     * setters and refreshing sizes; returns false when released, when a size is missing or when no
     * program exists.
     */
    @Override
    public boolean resize(int framebuffer, int textureId) {
        if (textureId <= 0) {
            Log.w(TAG, "textureId is not valid");
            return true;
        }
        if (rejectIfReleased()) {
            return false;
        }
        // Pending tasks stay queued while any size is zero, so shader and matrix changes wait for
        // valid sizes.
        if (!canDraw()) {
            return false;
        }
        // Runs queued setters here, on the thread with the GL context, so a program can exist
        // before the check below.
        runPendingTasks();

        if (programId <= 0) {
            Log.w(TAG, "draw fail because shader program  is not valid");
            return false;
        }

        // Picks up size changes since the last draw and rebuilds mvpMatrix before it is uploaded.
        release();

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        // Viewport starts at offsetX, offsetY and spans the view width from getTextureId and the
        // view height from getProgram.
        GLES20.glViewport(offsetX, offsetY, getTextureId(), getProgram());
        GLES20.glUseProgram(programId);

        // The GL binding reads each buffer from its current position, so both are rewound before
        // being passed.
        vertexBuffer.rewindBuffer();
        textureCoordBuffer.rewindBuffer();

        GLES20.glEnableVertexAttribArray(positionAttrib);
        GLES20.glEnableVertexAttribArray(textureCoordAttrib);
        GLES20.glVertexAttribPointer(positionAttrib, vertexBuffer.getCoordsPerVertex(),
                GLES20.GL_FLOAT, false, 0, vertexBuffer.getBuffer());
        GLES20.glVertexAttribPointer(textureCoordAttrib, textureCoordBuffer.getCoordsPerVertex(),
                GLES20.GL_FLOAT, false, 0, textureCoordBuffer.getBuffer());
        GLES20.glUniformMatrix4fv(mvpMatrixUniform, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(textureMatrixUniform, 1, false, textureMatrix, 0);

        // Unit 0 here must match the sampler value 0 set two lines below.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(isOesTexture ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureUniform, 0);
        onBeforeDraw();

        //绘制
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Leaves attributes disabled, the default framebuffer and no texture bound for GL code
        // that runs afterwards.
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(textureCoordAttrib);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(!isOesTexture ? GLES20.GL_TEXTURE_2D : GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        onAfterDraw();
        return true;
    }

    /**
     * True, with a warning, once draw has released the renderer.
     */
    private boolean rejectIfReleased() {
        if (isReady()) {
            Log.w(TAG, "shader render is released");
            return true;
        }
        return false;
    }

    /**
     * Fails while any of the four sizes is zero, logging all of them.
     */
    private boolean canDraw() {
        if (!isFlipped()) {
            Log.w(TAG, "shader render can not draw,"
                    + "because size is not valid, viewHeight: " + viewHeight +
                    " viewWidth: " + viewWidth + " textureWidth: " + textureWidth +
                    " textureHeight: " + textureHeight);
            return false;
        }
        return true;
    }

    @Override
    public void draw() {
        // getAndSet lets only the first call delete the GL objects, which needs the thread owning
        // the GL context; clearing the queue drops setters that never ran.
        if (!released.getAndSet(true)) {
            taskQueue.clear();
            if (vertexShaderId > 0) {
                GLES20.glDeleteShader(vertexShaderId);
            }
            if (fragmentShaderId > 0) {
                GLES20.glDeleteShader(fragmentShaderId);
            }
            if (programId > 0) {
                GLES20.glDeleteProgram(programId);
            }
            onReleased();
        }
    }

    /**
     * Returns the shader id, or 0 for empty source, creation failure or compile failure; a shader
     * that failed to compile is already deleted.
     */
    private int compileShader(int type, String shaderCode) {
        if (TextUtils.isEmpty(shaderCode)) {
            Log.w(TAG, "shaderCode is null");
            return 0;
        }

        int shaderId = GLES20.glCreateShader(type);
        if (shaderId != 0) {
            GLES20.glShaderSource(shaderId, shaderCode);
            GLES20.glCompileShader(shaderId);
            int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
            if (compileStatus[0] == 0) {
                Log.e(TAG, "compile shader fail" + GLES20.glGetShaderInfoLog(shaderId));
                GLES20.glDeleteShader(shaderId);
                shaderId = 0;
            }
        } else {
            Log.e(TAG, "create shaderId fail");
        }

        return shaderId;
    }

    /**
     * Returns false without touching state for empty sources or for the same sources as the
     * current program.
     */
    private boolean linkProgram(String vertexShaderCode, String fragmentShaderCode) {
        if (TextUtils.isEmpty(vertexShaderCode) || TextUtils.isEmpty(fragmentShaderCode)) {
            return false;
        }

        if (TextUtils.equals(vertexShaderCode, this.vertexShaderCode) &&
                TextUtils.equals(fragmentShaderCode, this.fragmentShaderCode)) {
            return false;
        }

        // Both shaders must compile; when the fragment shader fails the vertex shader is deleted.
        int vertexId = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        if (vertexId <= 0) {
            return false;
        }
        int fragmentId = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
        if (fragmentId <= 0) {
            GLES20.glDeleteShader(vertexId);
            return false;
        }

        int newProgramId = GLES20.glCreateProgram();
        if (newProgramId <= 0) {
            Log.e(TAG, "create programId fail");
            return false;
        }

        GLES20.glAttachShader(newProgramId, vertexId);
        GLES20.glAttachShader(newProgramId, fragmentId);
        GLES20.glLinkProgram(newProgramId);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(newProgramId, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] == 0) {
            Log.e(TAG, "link program fail" + GLES20.glGetProgramInfoLog(newProgramId));
            GLES20.glDeleteProgram(newProgramId);
            GLES20.glDeleteShader(vertexId);
            GLES20.glDeleteShader(fragmentId);
            return false;
        }

        // Old objects are deleted only after the new program links, so a failed relink leaves the
        // current program drawable.
        if (vertexShaderId > 0) {
            GLES20.glDeleteShader(vertexShaderId);
        }
        if (fragmentShaderId > 0) {
            GLES20.glDeleteShader(fragmentShaderId);
        }
        if (programId > 0) {
            GLES20.glDeleteProgram(programId);
        }
        programId = newProgramId;
        vertexShaderId = vertexId;
        fragmentShaderId = fragmentId;
        this.vertexShaderCode = vertexShaderCode;
        this.fragmentShaderCode = fragmentShaderCode;
        // Example: a fragment source with an #extension line naming GL_OES_EGL_image_external
        // makes each draw bind GL_TEXTURE_EXTERNAL_OES.
        isOesTexture = fragmentShaderCode.contains("GL_OES_EGL_image_external");
        return true;
    }

    @Override
    public void setVertices(float[] matrix) {
        // Arrays other than 16 floats are ignored. The array is read when the task runs, not now,
        // so callers should leave it unchanged until then; an equal matrix skips the recompute.
        if (matrix != null && matrix.length == MATRIX_SIZE) {
            post(() -> {
                if (!Arrays.equals(modelMatrix, matrix)) {
                    System.arraycopy(matrix, 0, modelMatrix, 0, MATRIX_SIZE);
                    computeMvpMatrix();
                }
            });
        }
    }

    @Override
    public void setTextureCoords(float[] matrix) {
        if (matrix != null && matrix.length == MATRIX_SIZE) {
            post(() -> {
                // No recompute is needed because textureMatrix is uploaded directly on each draw.
                if (!Arrays.equals(textureMatrix, matrix)) {
                    System.arraycopy(matrix, 0, textureMatrix, 0, MATRIX_SIZE);
                }
            });
        }
    }

    @Override
    public int getProgram() {
        // Returns the view height.
        return viewHeight.get();
    }

    @Override
    public void setRotation(int viewHeight) {
        // Stores a positive value as the view height; zero or negative values are ignored.
        if (viewHeight <= 0) {
            return;
        }
        this.viewHeight.getAndSet(viewHeight);
    }

    @Override
    public int getTextureId() {
        // Returns the view width.
        return viewWidth.get();
    }

    @Override
    public void setFlip(int viewWidth) {
        // Stores a positive value as the view width; zero or negative values are ignored.
        if (viewWidth <= 0) {
            return;
        }
        this.viewWidth.getAndSet(viewWidth);
    }

    @Override
    public int getWidth() {
        // Returns the texture width.
        return textureWidth.get();
    }

    @Override
    public void setBlendMode(int textureWidth) {
        // Stores the texture width and, while no view width is set, uses it as the view width too.
        if (textureWidth <= 0) {
            return;
        }
        int oldValue;
        int newValue;
        // compareAndSet retries if another thread wrote the view width between read and write, so
        // a width set by setFlip is kept. Example: view width 0 and a call with 1280 gives 1280; a
        // view width of 1080 stays 1080.
        do {
            oldValue = viewWidth.get();
            newValue = oldValue > 0 ? oldValue : textureWidth;
        } while (!viewWidth.compareAndSet(oldValue, newValue));
        this.textureWidth.getAndSet(textureWidth);
    }

    @Override
    public int getHeight() {
        // Returns the texture height.
        return textureHeight.get();
    }

    @Override
    public void setFramebuffer(int textureHeight) {
        // Same as setBlendMode for heights: the texture height also seeds an unset view height.
        if (textureHeight <= 0) {
            return;
        }
        int oldValue;
        int newValue;
        do {
            oldValue = viewHeight.get();
            newValue = oldValue > 0 ? oldValue : textureHeight;
        } while (!viewHeight.compareAndSet(oldValue, newValue));
        this.textureHeight.getAndSet(textureHeight);
    }

    /**
     * Compares view size and texture size with the hashes from the previous call, calls the hook
     * for each change and rebuilds mvpMatrix if either changed. Example: view 1080 by 1920 hashes
     * to 31 * (31 + 1080) + 1920 = 36361, unlike the starting 0, so the first draw with it fires
     * onViewSizeChanged.
     */
    @Override
    public void release() {
        int oldViewportHash = viewportHash;
        viewportHash = Objects.hash(getTextureId(), getProgram());

        int oldSizeHash = sizeHash;
        sizeHash = Objects.hash(getWidth(), getHeight());

        boolean viewportChanged = oldViewportHash != viewportHash;
        boolean sizeChanged = oldSizeHash != sizeHash;

        if (viewportChanged) {
            onViewSizeChanged(getTextureId(), getProgram());
        }

        if (sizeChanged) {
            onTextureSizeChanged(getWidth(), getHeight());
        }

        if (viewportChanged || sizeChanged) {
            computeMvpMatrix();
        }
    }

    /**
     * Leaves the matrices untouched while any size is zero.
     */
    private void computeMvpMatrix() {
        if (!isFlipped()) {
            return;
        }
        if (scaleType != ScaleType.FIT_XY && scaleType != null) {
            // Ratios are width over height. Example: view 1080 by 1920 gives 0.5625 and texture
            // 1920 by 1080 about 1.778, so the texture is wider than the view.
            float viewRatio = (float) getTextureId() / getProgram();
            float textureRatio = (float) getWidth() / getHeight();
            if (textureRatio > viewRatio) {
                switch (scaleType) {
                    // CENTER_CROP narrows the x range to about ±0.316 for the example, stretching
                    // the quad past the viewport sides so they are cut off while it fills the
                    // height.
                    case CENTER_CROP: {
                        Matrix.orthoM(projectionMatrix, 0,
                                -viewRatio / textureRatio, viewRatio / textureRatio,
                                -1, 1, 1, 10);
                    }
                    break;
                    // FIT_CENTER widens the y range to about ±3.16 for the example, shrinking the
                    // quad to about a third of the height with empty bands above and below.
                    case FIT_CENTER: {
                        Matrix.orthoM(projectionMatrix, 0,
                                -1, 1,
                                -textureRatio / viewRatio, textureRatio / viewRatio,
                                1, 10);
                    }
                    break;
                }
            } else {
                // When the texture is as tall as the view or taller, the same two cases swap axes;
                // a scale type matched by neither case leaves projectionMatrix as before.
                switch (scaleType) {
                    case CENTER_CROP: {
                        Matrix.orthoM(projectionMatrix, 0,
                                -1, 1,
                                -textureRatio / viewRatio, textureRatio / viewRatio,
                                1, 10);
                    }
                    break;
                    case FIT_CENTER: {
                        Matrix.orthoM(projectionMatrix, 0,
                                -viewRatio / textureRatio, viewRatio / textureRatio,
                                -1, 1,
                                1, 10);
                    }
                    break;
                }
            }
        } else {
            // FIT_XY and null map the -1..1 quad onto the whole viewport.
            Matrix.orthoM(projectionMatrix, 0, -1, 1, -1, 1, -1, 1);
        }
        // The model transform applies first, then the projection.
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Deferred like the other setters; an unchanged scale type skips the recompute.
        post(() -> {
            if (this.scaleType != scaleType) {
                this.scaleType = scaleType;
                computeMvpMatrix();
            }
        });
    }

    @Override
    public boolean isInitialized() {
        // Reports whether the current fragment shader samples an external texture.
        return isOesTexture;
    }

    @Override
    public int getFramebuffer() {
        return offsetX;
    }

    /**
     * Sets the viewport x origin, used on the next draw without going through the queue.
     */
    @Override
    public void setWidth(int offsetX) {
        this.offsetX = offsetX;
    }

    @Override
    public int getOutputTexture() {
        return offsetY;
    }

    /**
     * Sets the viewport y origin, used on the next draw without going through the queue.
     */
    @Override
    public void setHeight(int offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * Returns false once released; otherwise the task waits for the next draw that passes the size
     * checks.
     */
    private boolean post(Runnable task) {
        if (rejectIfReleased()) {
            return false;
        }
        return taskQueue.offer(task);
    }

    private void runPendingTasks() {
        // Tasks posted while draining also run in this call.
        while (!taskQueue.isEmpty()) {
            taskQueue.remove().run();
        }
    }

    @Override
    public boolean isFlipped() {
        // True only when texture height and width and view height and width are all positive.
        return getHeight() > 0 && getWidth() > 0 && getProgram() > 0 && getTextureId() > 0;
    }

    @Override
    public boolean isReady() {
        return released.get();
    }

    /**
     * Hooks for subclasses, called on the drawing thread: the size hooks from release,
     * onProgramCreated after a new program links, onBeforeDraw with program and texture bound just
     * before glDrawArrays, onAfterDraw after unbinding, onReleased once from draw.
     */
    protected void onViewSizeChanged(int width, int height) {
    }

    protected void onTextureSizeChanged(int width, int height) {
    }

    protected void onProgramCreated(int programId) {
    }

    protected void onBeforeDraw() {
    }

    protected void onAfterDraw() {
    }

    protected void onReleased() {
    }
}
