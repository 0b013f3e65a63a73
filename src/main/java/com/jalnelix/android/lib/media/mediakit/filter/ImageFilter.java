/*
 * Draws one input texture onto the framebuffer of the inherited output buffer as a full-viewport
 * quad, using a GLSL shader pair that can be swapped. Each onProcess call runs a fixed sequence:
 * setupDraw binds the target framebuffer and blending, and ensureProgram builds or reuses the
 * program and makes it current. Then uploadUniforms feeds the quad, sizes, texture matrix and
 * input texture, drawQuad issues the draw, and cleanup unbinds everything. The shader strings, the
 * texture matrix and the coordinate buffer persist across frames, and a shader change takes effect
 * on the next frame.
 */
package com.jalnelix.android.lib.media.mediakit.filter;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Objects;

import static android.opengl.GLES20.*;

public class ImageFilter extends AbstractFilter {
    /**
     * Passes vertex positions through unchanged and multiplies each texture coordinate, extended
     * to (s, t, 0, 1), by inputTextureMatrix; with the identity matrix the coordinate comes out
     * unchanged.
     */
    public static final String VERTEX_SHADER = "precision highp float;\n" +
            "attribute vec4 position;\n" +
            "attribute vec2 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform mat4 inputTextureMatrix;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = (inputTextureMatrix*vec4(inputTextureCoordinate,0.0,1.0)).xy;\n" +
            "}";
    /**
     * Samples the input texture at the interpolated coordinate and outputs it as is; the four size
     * uniforms are declared but not read, so GL may treat them as inactive and return -1 for their
     * locations.
     */
    public static final String FRAGMENT_SHADER = "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform  float textureWidth;\n" +
            "uniform  float textureHeight;\n" +
            "uniform  float viewWidth;\n" +
            "uniform  float viewHeight;\n\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = textureColor;\n" +
            "}";

    /**
     * 顶点坐标
     */
    private static final float VERTICES[] = new float[]{
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    /**
     * 纹理坐标，左下角为原点
     */
    private static final float TEXTURE_COORDS[] = new float[]{
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };
    /**
     * Direct, native-order buffers are used because glVertexAttribPointer reads the floats from
     * native memory; the vertices are in triangle-strip order, so (-1,-1),(1,-1),(-1,1) and
     * (1,-1),(-1,1),(1,1) make the two triangles.
     */
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer textureCoordBuffer;
    /**
     * Shader text the current program was built from; both are null before the first frame, so the
     * first ensureProgram call always compiles.
     */
    private String lastVertexShader;
    private String lastFragmentShader;
    /**
     * Program id and its locations stay -1 until initLocations runs, and a location stays -1 when
     * the shader has no variable of that name.
     */
    private int program = -1;
    private int positionLocation = -1;
    private int textureLocation = -1;
    private int texCoordLocation = -1;
    private int textureWidthLocation = -1;
    private int textureHeightLocation = -1;
    private int viewWidthLocation = -1;
    private int viewHeightLocation = -1;
    private int matrixLocation = -1;
    /**
     * Column-major 4x4 matrix that the vertex shader applies to texture coordinates; it starts as
     * identity.
     */
    private final float[] textureMatrix = new float[16];
    private String vertexShader;
    private String fragmentShader;

    public ImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;

        vertexBuffer = ByteBuffer.allocateDirect(VERTICES.length * Float.BYTES)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(VERTICES);
        // clear() resets the position to 0 after put, so the buffer is read from its first float.
        vertexBuffer.clear();

        textureCoordBuffer = ByteBuffer.allocateDirect(TEXTURE_COORDS.length * Float.BYTES)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureCoordBuffer.put(TEXTURE_COORDS);
        textureCoordBuffer.clear();

        Matrix.setIdentityM(textureMatrix, 0);
    }

    public ImageFilter() {
        this(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public final boolean onProcess(Frame input, Frame output) {
        setupDraw();
        ensureProgram();
        uploadUniforms();
        drawQuad();
        cleanup();
        return true;
    }

    protected void setupDraw() {
        glBindFramebuffer(GL_FRAMEBUFFER, outputBuffer.getFramebufferId());
        glViewport(0, 0, outputBuffer.getWidth(), outputBuffer.getHeight());
        glEnable(GL_BLEND);
        // Premultiplied-alpha source-over: result = src + dst * (1 - srcAlpha), so a source alpha
        // of 0.25 keeps 75% of the existing pixel.
        glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Must run again whenever the program changes, because locations belong to one linked program.
     */
    protected void initLocations(int program) {
        positionLocation = glGetAttribLocation(program, "position");
        texCoordLocation = glGetAttribLocation(program, "inputTextureCoordinate");
        textureLocation = glGetUniformLocation(program, "inputImageTexture");
        textureWidthLocation = glGetUniformLocation(program, "textureWidth");
        textureHeightLocation = glGetUniformLocation(program, "textureHeight");
        viewWidthLocation = glGetUniformLocation(program, "viewWidth");
        viewHeightLocation = glGetUniformLocation(program, "viewHeight");
        matrixLocation = glGetUniformLocation(program, "inputTextureMatrix");
    }

    protected void uploadUniforms() {
        // 设置不随纹理变化的响应变量值
        glUniform1f(viewWidthLocation, outputBuffer.getWidth());
        glUniform1f(viewHeightLocation, outputBuffer.getHeight());
        // GL ignores glUniform calls with location -1, so the uniforms need no guard; the
        // attribute calls below are guarded because -1 is not a valid attribute index.
        glUniformMatrix4fv(matrixLocation, 1, false, textureMatrix, 0);

        // 设置顶点数据
        if (positionLocation >= 0) {
            vertexBuffer.position(0);
            glEnableVertexAttribArray(positionLocation);
            glVertexAttribPointer(positionLocation, 2, GL_FLOAT, false, 0, vertexBuffer);
        }

        // 设置纹理坐标数据
        if (texCoordLocation >= 0) {
            // The position is reset each frame because setTextureCoords leaves its buffer
            // positioned after the data it wrote.
            textureCoordBuffer.position(0);
            glEnableVertexAttribArray(texCoordLocation);
            glVertexAttribPointer(texCoordLocation, 2, GL_FLOAT, false, 0, textureCoordBuffer);
        }

        // 设置根据纹理变化而变化的uniform
        glUniform1f(textureWidthLocation, inputBuffer.getWidth());
        glUniform1f(textureHeightLocation, inputBuffer.getHeight());

        // 激活并绑定纹理，并将位置设置为0，以便由shader使用
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(inputBuffer.getTarget(), inputBuffer.getTextureId());
        // 只有一个输入纹理，将其设置为位置0
        glUniform1i(textureLocation, 0);
    }

    protected void drawQuad() {
        // Four vertices in a strip give two triangles that cover the viewport.
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
    }

    protected void cleanup() {
        if (positionLocation >= 0) {
            glDisableVertexAttribArray(positionLocation);
        }
        if (texCoordLocation >= 0) {
            glDisableVertexAttribArray(texCoordLocation);
        }

        // Restores default bindings so the next pass starts from a known state, and sets the
        // viewport back to the renderer's output size.
        glBindTexture(GL_TEXTURE_2D, 0);
        glUseProgram(0);
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
        glViewport(0, 0, renderer.getOutputWidth(), renderer.getOutputHeight());
        glDisable(GL_BLEND);
        glFlush();
    }

    public void setVertexShader(String vertexShader) {
        this.vertexShader = vertexShader;
    }

    public void setFragmentShader(String fragmentShader) {
        this.fragmentShader = fragmentShader;
    }

    public String getFragmentShader() {
        return fragmentShader;
    }

    public String getVertexShader() {
        return vertexShader;
    }

    public float[] getTextureMatrix() {
        // Returns a copy, so the matrix can only be changed through setTextureMatrix.
        return Arrays.copyOf(textureMatrix, 16);
    }

    public void setTextureMatrix(float[] matrix) {
        // Accepts exactly 16 values; a null array throws NullPointerException at the length check.
        if (matrix.length != 16) {
            throw new IllegalArgumentException();
        }
        System.arraycopy(matrix, 0, textureMatrix, 0, 16);
    }

    /**
     * 提供自定义的纹理坐标
     */
    public void setTextureCoords(float[] textureCoords) {
        // The write is handed to queueTask instead of touching the buffer here; with capacity 8,
        // more than 8 values throws BufferOverflowException when the task runs, and fewer leave
        // the rest of the old coordinates in place.
        queueTask(new FilterTask() {
            @Override
            public void run() {
                textureCoordBuffer.clear();
                textureCoordBuffer.put(textureCoords);
            }
        });
    }

    /**
     * shader变化时重新创建程序，否则沿用已有程序
     */
    private void ensureProgram() {
        // A change to either string rebuilds the program, while setting identical text again keeps
        // it.
        if (!Objects.equals(vertexShader, lastVertexShader)
                || !Objects.equals(fragmentShader, lastFragmentShader)) {
            // The check program > 0 skips the initial -1, so only an id created earlier is
            // released before it is replaced.
            if (program > 0) {
                ProgramCache.release(program);
            }
            program = ProgramCache.create(vertexShader, fragmentShader);
            lastVertexShader = vertexShader;
            lastFragmentShader = fragmentShader;
            initLocations(program);
        }
        glUseProgram(program);
    }
}
