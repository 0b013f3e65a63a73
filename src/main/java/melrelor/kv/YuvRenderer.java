/*
 * Draws the camera image as a full-screen background quad, converting gray, RGB, BGR and four YUV
 * layouts to RGB in the fragment shader. The constructor builds the program, four textures and two
 * vertex buffers, and binds the sampler uniforms to texture units 0 to 3 once. For each new frame,
 * uploadFrame sets the viewport, format and position matrix, then splits the FrameData pixel
 * buffer into planes and uploads each plane to its own texture. draw binds the textures the
 * current format needs and renders the quad as a triangle fan, and it does nothing until a frame
 * has been uploaded.
 */
package melrelor.kv;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.jalnelix.android.wdb.ar.sence.FrameData;

import java.nio.Buffer;

import melrelor.gfx.GlUtils;

public class YuvRenderer {
//YUV to RGB
    private static final String VERTEX_SHADER = "" +
        "attribute vec4 positionCoordinate;\n" +
        "attribute vec2 inputTextureCoordinate;\n" +
        "uniform mat4 positionMatrix;\n" +
        "varying vec2 textureCoordinate;\n" +
        "void main(void)\n" +
        "{\n" +
        "    gl_Position = positionMatrix*positionCoordinate;\n" +
        "    textureCoordinate = inputTextureCoordinate;\n" +
        "}\n" +
        "\n";
    /**
     * The pixelFormat uniform picks the path: gray and RGB formats sample texture directly, BGR
     * formats swizzle to bgra, and YUV formats subtract 0.5 from each chroma sample and multiply
     * by YUV_RGB_MATRIX; any other code returns transparent black. GLSL mat3 is column-major, so R
     * = Y + 1.402 Cr, G = Y - 0.344 Cb - 0.714 Cr and B = Y + 1.772 Cb, e.g. Y 0.5 with both
     * chroma samples 0.5 gives gray 0.5. With LUMINANCE_ALPHA the first byte of each pair lands in
     * r and the second in a, so NV21 reads Cr first and NV12 reads Cb first.
     */
    private static final String FRAGMENT_SHADER = "" +
        "#ifdef GL_ES\n" +
        "precision mediump float;\n" +
        "#endif\n" +
        "#define PIXEL_FORMAT_GRAY 1\n" +
        "#define PIXEL_FORMAT_YUV_NV21 2\n" +
        "#define PIXEL_FORMAT_YUV_NV12 3\n" +
        "#define PIXEL_FORMAT_YUV_I420 4\n" +
        "#define PIXEL_FORMAT_YUV_YV12 5\n" +
        "#define PIXEL_FORMAT_RGB888 6\n" +
        "#define PIXEL_FORMAT_BGR888 7\n" +
        "#define PIXEL_FORMAT_RGBA8888 8\n" +
        "#define PIXEL_FORMAT_BGRA8888 9\n" +
        "const mat3 YUV_RGB_MATRIX =  mat3(1.0, 1.0, 1.0,\n" +
        "0.0, -0.344, 1.772,\n" +
        "1.402, -0.714, 0.0);\n" +
        "\n" +
        "uniform sampler2D texture;\n" +
        "uniform sampler2D uv_texture;\n" +
        "uniform sampler2D u_texture;\n" +
        "uniform sampler2D v_texture;\n" +
        "uniform int pixelFormat;\n" +
        "varying vec2 textureCoordinate;\n" +
        "\n" +
        "vec3 yuvToRgb(vec3 yuv){\n" +
        "    return YUV_RGB_MATRIX*yuv;\n" +
        "}\n" +
        "\n" +
        "vec4 getTextureColor(vec2 uv){\n" +
        "    if (pixelFormat ==PIXEL_FORMAT_GRAY\n" +
        "    || pixelFormat == PIXEL_FORMAT_RGB888\n" +
        "    || pixelFormat == PIXEL_FORMAT_RGBA8888){\n" +
        "        return texture2D(texture, uv);\n" +
        "    } else if (pixelFormat == PIXEL_FORMAT_BGR888\n" +
        "    ||pixelFormat == PIXEL_FORMAT_BGRA8888){\n" +
        "        return texture2D(texture, uv).bgra;\n" +
        "    } else if (pixelFormat == PIXEL_FORMAT_YUV_NV21){\n" +
        "        vec2 cbcr = texture2D(uv_texture, uv).ar - vec2(0.5, 0.5);\n" +
        "        vec3 ycbcr = vec3(texture2D(texture, uv).r, cbcr);\n" +
        "        vec3 rgb =  yuvToRgb(ycbcr);\n" +
        "        return vec4(rgb, 1.0);\n" +
        "    } else if (pixelFormat == PIXEL_FORMAT_YUV_NV12){\n" +
        "        vec2 cbcr = texture2D(uv_texture, uv).ra - vec2(0.5, 0.5);\n" +
        "        vec3 ycbcr = vec3(texture2D(texture, uv).r, cbcr);\n" +
        "        vec3 rgb =  yuvToRgb(ycbcr);\n" +
        "        return vec4(rgb, 1.0);\n" +
        "    } else if (pixelFormat == PIXEL_FORMAT_YUV_I420 || pixelFormat == PIXEL_FORMAT_YUV_YV12){\n" +
        "        float cb = texture2D(u_texture, uv).r - 0.5;\n" +
        "        float cr = texture2D(v_texture, uv).r - 0.5;\n" +
        "        vec3 ycbcr = vec3(texture2D(texture, uv).r, cb, cr);\n" +
        "        vec3 rgb =  yuvToRgb(ycbcr);\n" +
        "        return vec4(rgb, 1.0);\n" +
        "    }\n" +
        "    return vec4(0.0);\n" +
        "}\n" +
        "\n" +
        "void main(void)\n" +
        "{\n" +
        "    gl_FragColor =getTextureColor(textureCoordinate);\n" +
        "}\n" +
        "\n";

    /**
     * Full clip-space quad in triangle-fan order, transformed in the vertex shader by
     * positionMatrix.
     */
    private static final float[] POSITION_COORDS = new float[] {
        -1.0f, -1.0f, 0.0f,
        1.0f, -1.0f, 0.0f,
        1.0f, 1.0f, 0.0f,
        -1.0f, 1.0f, 0.0f,
    };
    /**
     * v runs from 1 at the bottom to 0 at the top, so the buffer's first row is drawn at the top
     * of the quad.
     */
    private static final float[] TEXTURE_COORDS = new float[] {
        0.0f, 1.0f,
        1.0f, 1.0f,
        1.0f, 0.0f,
        0.0f, 0.0f,
    };

    private int yTexture;
    private int uvTexture;
    private int uTexture;
    private int vTexture;
    private int vertexBuffer;
    private int texCoordBuffer;

    private int program;
    private int positionAttrib;
    private int texCoordAttrib;
    private int matrixUniform;
    private int formatUniform;

    private int viewWidth;
    private int viewHeight;
    /**
     * Starts at 0, which is not a supported code, so the first accepted frame always sends the
     * format uniform.
     */
    private int pixelFormat = 0;
    /**
     * -1 means nothing has been uploaded yet; draw checks for it, and uploadFrame compares it with
     * frameId to skip repeated frames.
     */
    private int lastFrameIndex = -1;

    public YuvRenderer() {
        this.program = GlUtils.linkProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        this.yTexture = GlUtils.createTexture();
        this.uvTexture = GlUtils.createTexture();
        this.uTexture = GlUtils.createTexture();
        this.vTexture = GlUtils.createTexture();
        this.vertexBuffer = GlUtils.createBuffer();
        this.texCoordBuffer = GlUtils.createBuffer();

        GlUtils.uploadFloats(this.vertexBuffer, POSITION_COORDS);
        GlUtils.uploadFloats(this.texCoordBuffer, TEXTURE_COORDS);

        GLES30.glUseProgram(this.program);
        this.positionAttrib = GLES30.glGetAttribLocation(this.program, "positionCoordinate");
        this.texCoordAttrib = GLES30.glGetAttribLocation(this.program, "inputTextureCoordinate");
        this.matrixUniform = GLES30.glGetUniformLocation(this.program, "positionMatrix");
        this.formatUniform = GLES30.glGetUniformLocation(this.program, "pixelFormat");

        int yTextureUnif = GLES30.glGetUniformLocation(this.program, "texture");
        int uvTextureUnif = GLES30.glGetUniformLocation(this.program, "uv_texture");
        int uTextureUnif = GLES30.glGetUniformLocation(this.program, "u_texture");
        int vTextureUnif = GLES30.glGetUniformLocation(this.program, "v_texture");
        // Samplers are fixed to units 0 to 3 here, and uploadFrame and draw bind the full or Y
        // image, the interleaved chroma, U and V textures to those same units.
        GLES30.glUniform1i(yTextureUnif, 0);
        GLES30.glUniform1i(uvTextureUnif, 1);
        GLES30.glUniform1i(uTextureUnif, 2);
        GLES30.glUniform1i(vTextureUnif, 3);

        GLES30.glUseProgram(0);
    }

    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public void uploadFrame(FrameData frameData) {
        // frameData.width holds the format code written by ArCameraController; a repeated frame
        // index or a code outside 1 to 9 leaves textures and uniforms untouched.
        if (lastFrameIndex != frameData.frameId && isSupportedFormat(frameData.width)) {
            lastFrameIndex = frameData.frameId;

            GLES20.glUseProgram(program);
            GLES20.glViewport(0, 0, viewWidth, viewHeight);

            // glUniform calls apply to the program in use, which is why the program is bound
            // around them; the format uniform is sent only when it changes.
            if (this.pixelFormat != frameData.width){
                this.pixelFormat = frameData.width;
                GLES30.glUniform1i(this.formatUniform, this.pixelFormat);
            }
            GLES30.glUniformMatrix4fv(this.matrixUniform, 1, false, frameData.cameraPose.getMatrix(), 0);
            GLES20.glUseProgram(0);

            if (isSingleTextureFormat(this.pixelFormat)) {
                GlUtils.bindTexture(GLES30.GL_TEXTURE0, this.yTexture);
                int internalFormat;
                // Code 1 is gray, 6 and 7 are three-byte RGB and BGR, and 8 and 9 are four-byte
                // RGBA and BGRA; BGR channel order is handled by the shader swizzle, not here.
                if (this.pixelFormat == 1){
                    internalFormat = GLES30.GL_LUMINANCE;
                } else if (this.pixelFormat == 7 || this.pixelFormat == 6){
                    internalFormat = GLES30.GL_RGB;
                } else {
                    internalFormat = GLES30.GL_RGBA;
                }
                ((Buffer) frameData.pixels).mark();
                GlUtils.uploadTexture(frameData.pixelFormat, frameData.height, frameData.stride, internalFormat, internalFormat, frameData.pixels);
                ((Buffer) frameData.pixels).reset();
                GlUtils.unbindTexture();
            } else {
                GlUtils.bindTexture(GLES30.GL_TEXTURE0, this.yTexture);
                ((Buffer) frameData.pixels).mark();
                // For the YUV formats the luma plane goes to unit 0 as one-byte luminance.
                GlUtils.uploadTexture(frameData.pixelFormat, frameData.height, frameData.stride, GLES30.GL_LUMINANCE, GLES30.GL_LUMINANCE, frameData.pixels);
                ((Buffer) frameData.pixels).reset();
                // The luma plane's byte count is frameData.pixelFormat times frameData.rotation,
                // the values the controller took from pixelWidth() and pixelHeight(), e.g. 1280 x
                // 720 = 921600. The interleaved chroma plane starts at that offset and is uploaded
                // as LUMINANCE_ALPHA pairs at half of each dimension.
                if (this.pixelFormat == 3 || this.pixelFormat == 2){
                    //yuv nv12 nv21
                    int dataSize = frameData.pixelFormat * frameData.rotation;
                    ((Buffer) frameData.pixels).mark();
                    ((Buffer) frameData.pixels).position(dataSize);
                    GlUtils.bindTexture(GLES30.GL_TEXTURE1, uvTexture);
                    GlUtils.uploadTexture(frameData.pixelFormat / 2, frameData.height / 2, frameData.stride / 2,
                            GLES30.GL_LUMINANCE_ALPHA, GLES30.GL_LUMINANCE_ALPHA, frameData.pixels);
                    ((Buffer) frameData.pixels).reset();
                } else {
                    GlUtils.bindTexture(GLES30.GL_TEXTURE2, uTexture);
                    // I420 (4) stores U then V, and YV12 (5) stores V then U. For 1280 x 720 the
                    // first chroma plane starts at 921600 and the second at 921600 x 5 / 4 =
                    // 1152000, each a quarter of the luma size. position throws if an offset
                    // passes the buffer limit.
                    int dataSize  = this.pixelFormat == 4 ? frameData.pixelFormat * frameData.rotation :
                            frameData.pixelFormat * frameData.rotation * 5 /4;
                    ((Buffer) frameData.pixels).mark();
                    ((Buffer) frameData.pixels).position(dataSize);
                    GlUtils.uploadTexture(frameData.pixelFormat / 2, frameData.height / 2, frameData.stride / 2, GLES30.GL_LUMINANCE, GLES30.GL_LUMINANCE, frameData.pixels);
                    ((Buffer) frameData.pixels).reset();

                    GlUtils.bindTexture(GLES30.GL_TEXTURE3, vTexture);
                    // V takes whichever offset U did not, so the two planes swap between I420 and
                    // YV12.
                    dataSize  = this.pixelFormat == 4 ? frameData.pixelFormat * frameData.rotation * 5 /4:
                            frameData.pixelFormat * frameData.rotation;
                    ((Buffer) frameData.pixels).mark();
                    ((Buffer) frameData.pixels).position(dataSize);
                    GlUtils.uploadTexture(frameData.pixelFormat / 2, frameData.height / 2, frameData.stride / 2, GLES30.GL_LUMINANCE, GLES30.GL_LUMINANCE, frameData.pixels);
                    ((Buffer) frameData.pixels).reset();
                }

                GlUtils.unbindTexture();
            }


        }
    }

    public void draw() {
        // Nothing is drawn until the first upload, because no frame data has yet reached the
        // textures.
        if (lastFrameIndex < 0){
            return;
        }
        // Depth test, blending and culling are turned off so the background quad covers the whole
        // view whatever state earlier drawing left behind.
        GLES30.glDisable(GLES30.GL_DEPTH_TEST);
        GLES30.glDisable(GLES30.GL_BLEND);
        GLES30.glDisable(GLES30.GL_CULL_FACE);

        GLES30.glUseProgram(this.program);
        GLES30.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.vertexBuffer);
        GLES30.glEnableVertexAttribArray(this.positionAttrib);
        GLES30.glVertexAttribPointer(this.positionAttrib, 3, GLES30.GL_FLOAT, false, 0, 0);

        GLES30.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.texCoordBuffer);
        GLES30.glEnableVertexAttribArray(this.texCoordAttrib);
        GLES30.glVertexAttribPointer(this.texCoordAttrib, 2, GLES30.GL_FLOAT, false, 0, 0);

        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, this.yTexture);
        // Only the chroma textures the current format samples are bound; gray and RGB formats use
        // unit 0 alone.
        if (this.pixelFormat == 3 || this.pixelFormat == 2){
            GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, this.uvTexture);
        } else if (this.pixelFormat == 4 || this.pixelFormat == 5){
            GLES30.glActiveTexture(GLES30.GL_TEXTURE2);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, this.uTexture);

            GLES30.glActiveTexture(GLES30.GL_TEXTURE3);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, this.vTexture);
        }

        // Four vertices drawn as a fan give the two triangles of the quad.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_FAN, 0, 4);
        GLES30.glDisableVertexAttribArray(this.positionAttrib);
        GLES30.glDisableVertexAttribArray(this.texCoordAttrib);

        GLES30.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);

        GLES30.glUseProgram(0);
    }

    private boolean isSupportedFormat(int pixelFormat){
        // Accepts codes 1 through 9, the same values as the shader's PIXEL_FORMAT defines.
        return pixelFormat == 1 || pixelFormat == 6 || pixelFormat == 8
                || pixelFormat == 7 || pixelFormat == 9 || pixelFormat == 2
                || pixelFormat == 3 || pixelFormat == 4 || pixelFormat == 5;
    }

    // Gray and RGB/BGR formats fit in one texture; YUV formats need extra planes
    private boolean isSingleTextureFormat(int pixelFormat){
        return pixelFormat == 1 || pixelFormat == 6 || pixelFormat == 8
                || pixelFormat == 7 || pixelFormat == 9;
    }
}
