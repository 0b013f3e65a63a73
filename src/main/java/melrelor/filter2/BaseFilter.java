/*
 * Draws one input texture onto a four-corner quad in an OpenGL ES 2.0 viewport, over an optional
 * solid-colour background, and is the base that other filters extend. Setters store shaders,
 * matrices, quad corners, input size and viewport. Changes to size, viewport or corners rerun
 * adjustTextureCoords, which centre-crops the input to the quad's pixel aspect ratio when
 * keepAspectRatio is on. Shader sources are only staged in a ShaderProgram. drawFrame runs one
 * task queued by runOnDraw, then renderFrame links any staged shaders on the draw thread and draws
 * the background and then the input. destroy frees GL objects and rebuilds the default state.
 */
package melrelor.filter2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.LinkedList;

import melrelor.image.GlUtils;
import melrelor.image.MatrixUtils;

public class BaseFilter implements Filter {
    /**
     * 每个顶点的坐标分量个数
     */
    private static final int COORDS_PER_VERTEX = 2;
    /**
     * 顶点数据的浮点数个数
     */
    private static final int VERTEX_FLOAT_COUNT = 8;
    /**
     * 顶点实际个数
     */
    private static final int VERTEX_COUNT = VERTEX_FLOAT_COUNT / COORDS_PER_VERTEX;


    /**
     * Corners in clip space ordered bottom-left, bottom-right, top-left, top-right, the order a
     * four-vertex triangle strip needs to cover the whole viewport; adjustTextureCoords reads
     * indices by this layout.
     */
    public static final float[] FULL_RECTANGLE_VERTICES = new float[]{
            -1.0f, -1.0f, //
            1.0f, -1.0f, //
            -1.0f, 1.0f, //
            1.0f, 1.0f //
    };

    /**
     * position is transformed by u_matrix (mvpMatrix) and each texture coordinate by t_matrix
     * (textureMatrix); the attributes are fed two floats each, so GL fills z with 0 and w with 1.
     */
    private static final String DEFAULT_VERTEX_SHADER = "" +
            "precision mediump float;\n" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 u_matrix;\n" +
            "uniform mat4 t_matrix;\n" +
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = u_matrix*position;\n" +
            "    textureCoordinate = (t_matrix * inputTextureCoordinate).xy;\n" +
            "}";

    public static final String DEFAULT_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = textureColor;\n" +
            "}";

    /**
     * Same corner order as the vertices, with (0, 0) at bottom-left, mapping the whole texture
     * onto the quad; used whenever no crop is computed.
     */
    private static final float[] TEXTURE_COORDS = new float[]{
            0.0F, 0.0F, //
            1.0F, 0.0F, //
            0.0F, 1.0F, //
            1.0F, 1.0F//
    };

    private ShaderProgram shaderProgram;
    private float[] textureMatrix;
    private float[] mvpMatrix;
    /**
     * Eight floats each, one x,y pair per corner; what setVertexCoords and adjustTextureCoords
     * write stays across frames and is only rewound before drawing.
     */
    private FloatBuffer vertexBuffer;
    private FloatBuffer textureCoordBuffer;
    /**
     * 顶点坐标，按左底、右底、左顶、右顶排列
     */
    private float[] vertexCoords = new float[VERTEX_FLOAT_COUNT];
    /**
     * 渲染视口的左下角的x坐标
     */
    private int viewX;
    /**
     * 渲染视口的左下角的y坐标
     */
    private int viewY;
    /**
     * 渲染视口的宽度
     */
    private int viewWidth;
    /**
     * 渲染视口的高度
     */
    private int viewHeight;
    /**
     * 背景纹理ID
     */
    private int backgroundTextureId = -1;
    /**
     * 背景色
     */
    private int backgroundColor;
    /**
     * 输入纹理的宽度
     */
    private int width;
    /**
     * 输入纹理的高度
     */
    private int height;
    /**
     * 是否保持输入纹理的宽高比
     */
    private boolean keepAspectRatio = true;
    private int positionHandle;
    private int textureCoordHandle;
    private int inputImageHandle;
    private int mvpMatrixHandle;
    private int textureMatrixHandle;
    private int inputTextureId;
    /**
     * Guarded by this object's monitor: runOnDraw appends from any thread and drawFrame removes
     * one task per call.
     */
    private LinkedList<Runnable> pendingTasks = new LinkedList<>();

    /**
     * initialize calls onInit, so a subclass's onInit runs inside this constructor, before that
     * subclass's own field initializers.
     */
    public BaseFilter() {
        initialize();
    }

    @Override
    public void setVertexShader(String code) {
        shaderProgram.setPendingVertexSource(code);
    }

    @Override
    public void setVertexShaderUri(Uri uri) {
        shaderProgram.setPendingVertexUri(uri);
    }

    @Override
    public void setFragmentShader(String code) {
        shaderProgram.setPendingFragmentSource(code);
    }

    @Override
    public void setFragmentShaderUri(Uri uri) {
        shaderProgram.setPendingFragmentUri(uri);
    }

    @Override
    public void setTextureMatrix(float[] matrix) {
        MatrixUtils.copyMatrix(matrix, this.textureMatrix);
    }

    @Override
    public void getTextureMatrix(float[] matrix) {
        MatrixUtils.copyMatrix(this.textureMatrix, matrix);
    }

    /**
     * Input size only feeds the aspect-ratio crop, so the crop is recomputed just when a dimension
     * actually changes.
     */
    @Override
    public void setSize(int width, int height) {
        int oldWidth = this.width;
        int oldHeight = this.height;
        this.width = width;
        this.height = height;
        if (oldWidth != width || oldHeight != height) {
            onSizeChanged(width, height);
        }
    }

    @Override
    public void setVertexCoords(float[] vertices) {
        // Anything but exactly eight floats is ignored silently.
        if (vertices == null || vertices.length != VERTEX_FLOAT_COUNT) {
            return;
        }
        if (Arrays.equals(this.vertexCoords, vertices)) {
            return;
        }
        System.arraycopy(vertices, 0, this.vertexCoords, 0, VERTEX_FLOAT_COUNT);
        // clear rewinds the position so put overwrites from index 0; the crop is recomputed
        // because it depends on the quad's shape.
        vertexBuffer.clear();
        vertexBuffer.put(this.vertexCoords);
        adjustTextureCoords();
    }

    @Override
    public void setBackgroundColor(int color) {
        // Rebuild is skipped only when the colour is unchanged and a texture exists, so the first
        // call, or the first after destroy, always creates one, even for colour 0.
        if (this.backgroundColor == color && this.backgroundTextureId > 0) {
            return;
        }
        this.backgroundColor = color;
        if (this.backgroundTextureId > 0) {
            GlUtils.deleteTexture(this.backgroundTextureId);
        }
        // A 1×1 texture samples to the same colour at any coordinate, so drawn over the quad it
        // fills it with that colour.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.argb(Color.alpha(backgroundColor), Color.red(backgroundColor),
                Color.green(backgroundColor), Color.blue(backgroundColor)));
        this.backgroundTextureId = GlUtils.createTextureFromBitmap(bitmap);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setInputTextureId(int textureID) {
        this.inputTextureId = textureID;
    }

    @Override
    public void setViewport(int x, int y, int width, int height) {
        int oldWidth = this.viewWidth;
        int oldHeight = this.viewHeight;
        this.viewX = x;
        this.viewY = y;
        this.viewWidth = width;
        this.viewHeight = height;
        // Only a size change fires onViewportChanged; moving x or y just stores the new origin for
        // applyViewport.
        if (width != oldWidth || height != oldHeight) {
            onViewportChanged(width, height);
        }
    }

    @Override
    public void setMvpMatrix(float[] matrix) {
        if (matrix == null || matrix.length != 16) {
            return;
        }
        if (Arrays.equals(matrix, this.mvpMatrix)) {
            return;
        }
        System.arraycopy(matrix, 0, mvpMatrix, 0, 16);
    }

    protected int getViewX() {
        return viewX;
    }

    protected int getViewY() {
        return viewY;
    }

    protected int getViewWidth() {
        return viewWidth;
    }

    protected int getViewHeight() {
        return viewHeight;
    }

    /**
     * FilterGroup overrides this and calls super first, which keeps the crop in step with the
     * viewport.
     */
    protected void onViewportChanged(int width, int height) {
        adjustTextureCoords();
    }

    protected void onSizeChanged(int width, int height) {
        adjustTextureCoords();
    }

    /**
     * 更新纹理采样的坐标
     */
    private void adjustTextureCoords() {
        // Picks texture coordinates that centre-crop the input to the quad's on-screen aspect
        // ratio, so the image fills the quad without stretching.
        float[] vertices = this.vertexCoords;
        boolean isFullScale = true;
        // True only when the corners form an axis-aligned rectangle: both left x values equal,
        // both right x values equal, both bottom y values equal and both top y values equal.
        isFullScale &= vertices[0] == vertices[4];
        isFullScale &= vertices[2] == vertices[6];
        isFullScale &= vertices[3] == vertices[1];
        isFullScale &= vertices[5] == vertices[7];
        if (!isFullScale || !keepAspectRatio) {
            textureCoordBuffer.clear();
            textureCoordBuffer.put(TEXTURE_COORDS);
            return;
        }
        // Clip-space span times half the viewport gives the quad's size in pixels; the full quad
        // spans 2, giving exactly viewWidth.
        float widthDiff = (vertices[2] - vertices[0]) / 2 * viewWidth;
        float heightDiff = (vertices[5] - vertices[3]) / 2 * viewHeight;
        // Zero sizes, as during construction before any viewport or input size is set, fall back
        // to the full texture and avoid dividing by zero.
        if (height <= 0 || width <= 0 || widthDiff <= 0 || heightDiff <= 0) {
            textureCoordBuffer.clear();
            textureCoordBuffer.put(TEXTURE_COORDS);
            return;
        }
        float originalRatio = (this.width * 1.0F) / this.height;
        float targetRatio = (widthDiff * 1.0F) / heightDiff;
        final float[] textureCoordinates = new float[VERTEX_FLOAT_COUNT];
        // Input wider than the quad: crop left and right. 1920×1080 (1.778) into a 1080×1080 full
        // quad (1.0) gives diffRatio 0.5625, so u runs 0.21875 to 0.78125 and v keeps 0 to 1.
        if (originalRatio > targetRatio) {
            float diffRatio = targetRatio / originalRatio;
            // 左底
            textureCoordinates[0] = (1.0F - diffRatio) / 2;
            textureCoordinates[1] = 0.0F;
            // 右底
            textureCoordinates[2] = 1.0F - (1.0F - diffRatio) / 2;
            textureCoordinates[3] = 0.0F;
            // 左上
            textureCoordinates[4] = (1.0F - diffRatio) / 2;
            textureCoordinates[5] = 1.0F;
            // 右上
            textureCoordinates[6] = 1.0F - (1.0F - diffRatio) / 2;
            textureCoordinates[7] = 1.0F;
        } else {
            // Input as tall as or taller than the quad: crop top and bottom. 1080×1920 (0.5625)
            // into 1080×1080 gives diffRatio 0.5625 and v from 0.21875 to 0.78125; equal ratios
            // give diffRatio 1, the full texture.
            float diffRatio = originalRatio / targetRatio;
            // 左底
            textureCoordinates[0] = 0.0F;
            textureCoordinates[1] = (1.0F - diffRatio) / 2;
            // 右底
            textureCoordinates[2] = 1.0F;
            textureCoordinates[3] = (1.0F - diffRatio) / 2;
            // 左上
            textureCoordinates[4] = 0.0F;
            textureCoordinates[5] = 1.0F - (1.0F - diffRatio) / 2;
            // 右上
            textureCoordinates[6] = 1.0F;
            textureCoordinates[7] = 1.0F - (1.0F - diffRatio) / 2;
        }
        textureCoordBuffer.clear();
        textureCoordBuffer.put(textureCoordinates);
        Log.i("TAG", " current texture coordinate: " + Arrays.toString(textureCoordinates));
    }

    @Override
    public void setKeepAspectRatio(boolean keep) {
        // Only stores the flag; coordinates change on the next size, viewport or vertex change.
        this.keepAspectRatio = keep;
    }

    @Override
    public final int drawFrame() {
        synchronized (this) {
            if (!pendingTasks.isEmpty()) {
                pendingTasks.removeFirst().run();
            }
        }
        if (viewWidth <= 0 || viewHeight <= 0) {
            return inputTextureId;
        }
        return renderFrame();
    }

    @Override
    public void runOnDraw(final Runnable runnable) {
        if (runnable == null) {
            return;
        }
        synchronized (this) {
            pendingTasks.addLast(runnable);
        }
    }

    /**
     * Replacement shaders must declare these exact names; GL returns -1 for a name the linked
     * program lacks.
     */
    protected void initHandles(int programId) {
        positionHandle = GLES20.glGetAttribLocation(programId, "position");
        textureCoordHandle = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        inputImageHandle = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        mvpMatrixHandle = GLES20.glGetUniformLocation(programId, "u_matrix");
        textureMatrixHandle = GLES20.glGetUniformLocation(programId, "t_matrix");
    }

    /**
     * Returns -1 when there is no input texture or no linked program, otherwise draws and returns
     * the input id. linkProgram reports true only when it has just linked newly staged shaders, so
     * handles are looked up once per new program.
     */
    protected int renderFrame() {
        if (inputTextureId <= 0) {
            return -1;
        }
        if (shaderProgram.linkProgram()) {
            initHandles(shaderProgram.getProgramId());
        }
        if (!shaderProgram.useProgram()) {
            return -1;
        }
        // Buffers are rewound before attribute pointers are set, the viewport is applied before
        // drawing, and the background is drawn before the input so the input covers it.
        clearBuffers();
        applyViewport();
        drawBackground();
        bindTexture(inputTextureId);
        drawQuad();
        disableVertexAttribs();
        return inputTextureId;
    }

    private void drawBackground() {
        // No background texture exists until setBackgroundColor runs, and none after destroy.
        if (backgroundTextureId < 0) {
            return;
        }
        int textureUnit = getTextureUnit();
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glEnableVertexAttribArray(textureCoordHandle);
        GLES20.glVertexAttribPointer(positionHandle, // 属性
                COORDS_PER_VERTEX, // 向量尺寸
                GLES20.GL_FLOAT, // 数据类型
                false, // 是否需要归一化
                0, // 相邻顶点间的字节步长
                vertexBuffer);
        GLES20.glVertexAttribPointer(textureCoordHandle, // 属性
                COORDS_PER_VERTEX, // 向量尺寸
                GLES20.GL_FLOAT, // 数据类型
                false, // 是否需要归一化
                0, // 相邻顶点间的字节步长
                textureCoordBuffer);
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
        float[] textureMatrix = this.textureMatrix;
        GLES20.glUniformMatrix4fv(textureMatrixHandle, 1, false, textureMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
        GLES20.glBindTexture(getTextureTarget(), backgroundTextureId);
        GLES20.glUniform1i(inputImageHandle, textureUnit);
        // 绘制
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, VERTEX_COUNT);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureCoordHandle);
    }

    protected void applyViewport() {
        if (viewWidth < 0 || viewHeight < 0) {
            return;
        }
        GLES20.glViewport(viewX, viewY, viewWidth, viewHeight);
    }

    protected void clearBuffers() {
        // clear resets position and limit without erasing data, so the stored corners and texture
        // coordinates stay intact.
        vertexBuffer.clear();
        textureCoordBuffer.clear();
    }

    /**
     * Leaves both attribute arrays enabled for drawQuad; disableVertexAttribs follows the draw.
     */
    protected void bindTexture(int textureId) {
        int textureUnit = getTextureUnit();
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glEnableVertexAttribArray(textureCoordHandle);
        GLES20.glVertexAttribPointer(positionHandle, // 属性
                COORDS_PER_VERTEX, // 向量尺寸
                GLES20.GL_FLOAT, // 数据类型
                false, // 是否需要归一化
                0, // 相邻顶点间的字节步长
                vertexBuffer);
        GLES20.glVertexAttribPointer(textureCoordHandle, // 属性
                COORDS_PER_VERTEX, // 向量尺寸
                GLES20.GL_FLOAT, // 数据类型
                false, // 是否需要归一化
                0, // 相邻顶点间的字节步长
                textureCoordBuffer);
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
        float[] textureMatrix = this.textureMatrix;
        GLES20.glUniformMatrix4fv(textureMatrixHandle, 1, false, textureMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
        GLES20.glBindTexture(getTextureTarget(), textureId);
        GLES20.glUniform1i(inputImageHandle, textureUnit);
    }

    protected void drawQuad() {
        // 绘制
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, VERTEX_COUNT);
    }

    protected void disableVertexAttribs() {
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureCoordHandle);
    }

    /**
     * Releases the program, drops queued tasks and runs onDestroy; initialize then restores
     * default shaders, identity matrices, the full quad and an empty viewport. Background colour,
     * input size and keepAspectRatio are kept.
     */
    @Override
    public final void destroy() {
        shaderProgram.release();
        synchronized (this) {
            pendingTasks.clear();
        }
        onDestroy();
        initialize();
    }

    protected void onDestroy() {
        // 删除背景纹理
        GlUtils.deleteTexture(backgroundTextureId);
        backgroundTextureId = -1;
    }

    /**
     * 初始化
     */
    private void initialize() {
        shaderProgram = new ShaderProgram();
        shaderProgram.setPendingVertexSource(DEFAULT_VERTEX_SHADER);
        shaderProgram.setPendingFragmentSource(DEFAULT_FRAGMENT_SHADER);
        // 初始化矩阵
        this.mvpMatrix = MatrixUtils.newIdentityMatrix();
        this.textureMatrix = MatrixUtils.newIdentityMatrix();
        this.textureCoordBuffer = GlUtils.createFloatBuffer(VERTEX_FLOAT_COUNT);
        this.vertexBuffer = GlUtils.createFloatBuffer(VERTEX_FLOAT_COUNT);
        // Zeroing first keeps setVertexCoords from taking its equality early return, so the
        // freshly created vertex buffer is filled.
        Arrays.fill(this.vertexCoords, 0.0F);
        setVertexCoords(FULL_RECTANGLE_VERTICES);
        // setVertexCoords may have computed a crop from the previous viewport and input size,
        // which are still set after destroy, so full coordinates are forced here.
        textureCoordBuffer.clear();
        textureCoordBuffer.put(TEXTURE_COORDS);
        this.inputTextureId = -1;
        this.viewX = 0;
        this.viewY = 0;
        this.viewWidth = 0;
        this.viewHeight = 0;
        this.positionHandle = -1;
        this.textureCoordHandle = -1;
        this.inputImageHandle = -1;
        this.mvpMatrixHandle = -1;
        this.textureMatrixHandle = -1;
        onInit();
    }

    /**
     * 获取当前绑定的纹理单元
     */
    protected int getTextureUnit() {
        return 0;
    }

    /**
     * 获取当前绑定的纹理目标
     */
    protected int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    /**
     * Runs at the end of initialize, at construction and again after each destroy.
     */
    protected void onInit() {
        // empty body
    }
}
