/*
 * Draws one GlTexture as a full quad into the current viewport, fitting or cropping it to the
 * view's aspect ratio. The built-in shaders transform positions by pMatrix and texture coordinates
 * by tMatrix, and the fragment shader outputs transparent black outside the 0..1 coordinate range.
 * onProgramLinked caches attribute and uniform locations after each link. drawContent then
 * recomputes the projection from the texture and view sizes, binds the inherited buffers and draws
 * a 4-vertex triangle strip.
 */
package com.jalnelix.android.lib.media.mediakit.core.opengl;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

import melrelor.image.MatrixUtils;

/**
 * GlTexture渲染
 */
public class GlTextureRenderer extends GlProgramRenderer {
    /**
     * 默认的顶点着色器
     */
    private static final String DEFAULT_VERTEX_SHADER = "" +
            "precision highp float;\n" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 pMatrix;\n" +
            "uniform mat4 tMatrix;\n" +
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = pMatrix*position;\n" +
            "    textureCoordinate = (tMatrix * inputTextureCoordinate).xy;\n" +
            "}";

    /**
     * 默认的片段着色器
     */
    private static final String DEFAULT_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 inputTextureSize;\n" +
            "float bound(vec2 uv){\n" +
            "    return float(uv.x>=0.0)*float(uv.x<=1.0) *float(uv.y>=0.0)*float(uv.y<=1.0);\n" +
            "}\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color  = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    color*=bound(textureCoordinate); \n" +
            "    gl_FragColor = color;\n" +
            "}";

    /**
     * 顶点坐标attribute的id
     */
    private int positionAttr;

    /**
     * 纹理坐标attribute的id
     */
    private int texCoordAttr;

    /**
     * 纹理uniform的id
     */
    private int textureUniform;

    /**
     * 模型转投影矩阵uniform的id
     */
    private int mvpUniform;

    /**
     * 纹理矩阵的uniform的id
     */
    private int textureMatrixUniform;

    /**
     * 图像size的uniform的id
     */
    private int textureSizeUniform;
    /**
     * 显示区域的size的uniform的id
     */
    private int resolutionUniform;

    /**
     * 要绘制的Texture
     */
    private GlTexture texture;

    /**
     * 用于裁剪纹理的操作类型
     */
    private ScaleType scaleType = ScaleType.FIT_CENTER;

    /**
     * 缩放矩阵
     */
    private final float[] scaleMatrix = MatrixUtils.newIdentityMatrix();

    /**
     * 正交矩阵
     */
    private final float[] orthoMatrix = MatrixUtils.newIdentityMatrix();

    /**
     * The built-in sources are fallbacks, used only when no asset, file or resource shader is
     * configured.
     */
    public GlTextureRenderer() {
        setDefaultVertexName(DEFAULT_VERTEX_SHADER);
        setDefaultFragmentName(DEFAULT_FRAGMENT_SHADER);
    }

    /**
     * 绘制纹理
     *
     * @param viewWith  显示区域的宽
     * @param viewHeith 显示区域的高
     */
    @Override
    protected void drawContent(int viewWith, int viewHeith) {
        // A missing, zero-sized or released texture clears the target instead of being drawn.
        if (texture == null
                || texture.getWidth() <= 0
                || texture.getHeight() <= 0
                || texture.isReleased()) {
            drawEmptyFrame();
            return;
        }

        // The default shaders declare no iResolution, so its location is -1 and GL ignores this
        // upload; custom shaders can read it.
        GLES20.glUniform2f(resolutionUniform, viewWith, viewHeith);

        updateMatrices(texture.getWidth(), texture.getHeight(), viewWith, viewHeith);

        FloatBuffer mVertexBuffer = getPositionBuffer(); // 加载顶点坐标缓冲区
        FloatBuffer mTextureBuffer = getTextureCoordBuffer(); // 纹理坐标缓冲区
        // clear resets the position to 0 so the pointers below read from the first vertex.
        mVertexBuffer.clear();
        mTextureBuffer.clear();

        EglCore.checkGlError();

        GLES20.glEnableVertexAttribArray(positionAttr); // 启用顶点坐标数组
        EglCore.checkGlError();

        GLES20.glEnableVertexAttribArray(texCoordAttr); // 启用纹理坐标数据
        EglCore.checkGlError();

        // Two floats per vertex, tightly packed.
        GLES20.glVertexAttribPointer(positionAttr, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
        EglCore.checkGlError();

        GLES20.glVertexAttribPointer(texCoordAttr, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
        EglCore.checkGlError();

        GLES20.glUniformMatrix4fv(mvpUniform, 1, false, mvpMatrix, 0);
        EglCore.checkGlError();

        GLES20.glUniformMatrix4fv(textureMatrixUniform, 1, false, textureMatrix, 0);
        EglCore.checkGlError();

        // Texture unit 0 matches the sampler value set below.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        EglCore.checkGlError();

        // Binds with the texture's own target. The default fragment shader samples a sampler2D, so
        // an OES texture needs a custom shader that uses samplerExternalOES.
        GLES20.glBindTexture(texture.getTarget(), texture.getTextureId());
        EglCore.checkGlError();

        GLES20.glUniform2f(textureSizeUniform, texture.getWidth(), texture.getHeight());
        EglCore.checkGlError();

        GLES20.glUniform1i(textureUniform, 0);
        EglCore.checkGlError();

        // With the default coordinates, the vertices bottom-left, bottom-right, top-left and
        // top-right form two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        EglCore.checkGlError();

        // Disabling the arrays and unbinding the texture restore the state for the next node
        // drawing in this context.
        GLES20.glDisableVertexAttribArray(positionAttr);
        EglCore.checkGlError();
        GLES20.glDisableVertexAttribArray(texCoordAttr);
        EglCore.checkGlError();
        GLES20.glBindTexture(texture.getTarget(), 0);
        EglCore.checkGlError();
    }

    /**
     * 初始化ProgramId
     *
     * @param programId
     */
    @Override
    protected void onProgramLinked(int programId) {
        // Locations can change with each link, so they are refreshed here. A name the linked
        // program lacks returns -1.
        positionAttr = GLES20.glGetAttribLocation(programId, "position");
        texCoordAttr = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");;
        textureUniform = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        mvpUniform = GLES20.glGetUniformLocation(programId, "pMatrix");
        textureMatrixUniform = GLES20.glGetUniformLocation(programId, "tMatrix");
        textureSizeUniform = GLES20.glGetUniformLocation(programId, "inputTextureSize");
        resolutionUniform = GLES20.glGetUniformLocation(programId, "iResolution");
    }

    /**
     * 更新 mvp 和 texture 矩阵
     *
     * @param srcWidth
     * @param srcHeight
     * @param dstWidth
     * @param dstHeight
     */
    private void updateMatrices(float srcWidth, float srcHeight, float dstWidth, float dstHeight) {
        MatrixUtils.setIdentity(scaleMatrix);
        MatrixUtils.setIdentity(orthoMatrix);

        // Aspect ratios fall back to 0 for degenerate sizes, and ratio is the source ratio over
        // the view ratio. Example: a 1920x1080 texture (1.778) in a 1080x1920 view (0.5625) gives
        // a ratio of about 3.16.
        float srcRatio =
                srcWidth >= 0 && srcHeight > 0 ? srcWidth / srcHeight : 0.0f;
        float dstRatio =
                dstWidth >= 0 && dstHeight > 0 ? dstWidth / dstHeight : 0.0f;
        float ratio =
                srcRatio > 0 && dstRatio > 0 ? srcRatio / dstRatio : 0.0f;
        float actual = ratio > 0 ? srcRatio : dstRatio > 0 ? dstRatio : 1.0f;

        Matrix.scaleM(scaleMatrix, 0, 1.0f / actual, 1.0f, 1.0f);
        Matrix.scaleM(scaleMatrix, 0, actual, 1.0f, 1.0f);

        // A ratio of 0 leaves orthoMatrix as identity, which stretches the quad over the whole
        // viewport. The same happens for any scaleType other than the two handled here.
        if (ratio > 0.0f) {
            if (scaleType == ScaleType.FIT_CENTER) {
                if (ratio > 1) {
                    // FIT_CENTER with ratio 3.16: y spans ±3.16, so the quad covers 1/3.16 of the
                    // view height at full width. The source keeps its 1.778 aspect, with empty
                    // bands above and below.
                    Matrix.orthoM(orthoMatrix, 0, -1.0f, 1.0f, -ratio, ratio, -1.0f, 1.0f);
                } else {
                    // When the source is narrower than the view, x spans ±1/ratio, which shrinks
                    // the quad's width by ratio while it fills the height.
                    Matrix.orthoM(orthoMatrix, 0, -1.0f / ratio, 1.0f / ratio, -1.0f, 1.0f, -1.0f, 1.0f);
                }
            } else if (scaleType == ScaleType.CENTER_CROP) {
                if (ratio > 1) {
                    // CENTER_CROP swaps the two cases: the quad is enlarged by ratio along one
                    // axis and the viewport clips the overflow. With ratio 3.16 the quad is 3.16
                    // times the view width at full height.
                    Matrix.orthoM(orthoMatrix, 0, -1.0f / ratio, 1.0f / ratio, -1.0f, 1.0f, -1.0f, 1.0f);
                } else {
                    Matrix.orthoM(orthoMatrix, 0, -1.0f, 1.0f, -ratio, ratio, -1.0f, 1.0f);
                }
            }
        }

        // Combines orthoMatrix and scaleMatrix into mvpMatrix, which drawContent uploads as
        // pMatrix.
        MatrixUtils.multiplyMatrices(mvpMatrix, orthoMatrix, scaleMatrix);
    }


    /**
     * 纹理矩阵
     *
     * @return
     */
    public float[] getTextureMatrix() {
        // Returns the live array uploaded as tMatrix, so changes made by the caller apply on the
        // next draw. It starts as identity.
        return textureMatrix;
    }

    /**
     * 需要被渲染的Texture
     *
     * @param texture
     */
    public void setTexture(GlTexture texture) {
        // The renderer never releases the texture; it only checks isReleased before each draw.
        this.texture = texture;
    }

    /**
     * 设置适配显示区域的方式
     * {@link ScaleType#FIT_CENTER}
     * {@link ScaleType#CENTER_CROP}
     *
     * @param scaleType 适配模式
     */
    public void setScaleType(ScaleType scaleType) {
        // null falls back to FIT_CENTER.
        this.scaleType = scaleType == null ? ScaleType.FIT_CENTER : scaleType;
    }
}
