/*
 * Blends an overlay frame over the filter's base input on the GPU. The shader pair samples two
 * textures, each through its own coordinate attribute and texture matrix, and picks one of twenty
 * blend formulas from a float uniform. onProgramLinked looks up the overlay uniform and attribute
 * locations once per link, and prepareInput uploads them before each draw. The overlay frame comes
 * from setOverlaySource, the blend mode from the render params, and configure can swap in other
 * shader sources when the params carry an overlay. Calls are expected on the thread that owns the
 * GL context.
 */
package com.jalnelix.android.lib.media.mediakit.core.render;

import static android.opengl.GLES20.glActiveTexture;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glDisableVertexAttribArray;
import static android.opengl.GLES20.glEnableVertexAttribArray;
import static android.opengl.GLES20.glGetAttribLocation;
import static android.opengl.GLES20.glGetUniformLocation;
import static android.opengl.GLES20.glUniform1f;
import static android.opengl.GLES20.glUniform1i;
import static android.opengl.GLES20.glUniform2f;
import static android.opengl.GLES20.glUniformMatrix4fv;
import static android.opengl.GLES20.glVertexAttribPointer;

import android.opengl.GLES20;
import android.text.TextUtils;

import com.jalnelix.android.lib.media.mediakit.core.opengl.EglCore;
import com.jalnelix.android.lib.media.mediakit.core.opengl.GlProgramRenderer;
import com.jalnelix.android.lib.media.mediakit.core.opengl.GlTexture;

import java.nio.FloatBuffer;

import melrelor.decode2.PooledFrame;
import melrelor.image.GlUtils;
import melrelor.image.MatrixUtils;

/**
 * Draws through the FilterRenderer base; this class adds only the second texture unit, coordinate
 * array and matrix, plus the blend uniforms.
 */
public class OverlayBlendFilter extends FilterRenderer<RenderParams2> {

    /**
     * Default vertex shader: position goes through pMatrix, and each coordinate set goes through
     * its own matrix, so the base and overlay can be flipped or cropped separately.
     */
    private static final String vertexShader2 = "" +
            "precision highp float;\n" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            "uniform mat4 pMatrix;\n" +
            "uniform mat4 tMatrix;\n" +
            "uniform mat4 tMatrix2;\n" +
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = pMatrix*position;\n" +
            "    textureCoordinate = (tMatrix*inputTextureCoordinate).xy;\n" +
            "    textureCoordinate2 = (tMatrix2*inputTextureCoordinate2).xy;\n" +
            "}";

    /**
     * Default fragment shader. iBlendMode is compared with exact float equality, so only the whole
     * numbers 0 to 19 pick a formula and any other value falls to the final 50% mix. Mode 0 is
     * premultiplied source-over followed by un-premultiplying; for example base (1,0,0,1) under
     * overlay (0,0,1,0.5) gives (0,0,0.5,0.5) + 0.5*(1,0,0,1) = (0.5,0,0.5,1). Mode 19 keeps the
     * overlay pixel when its RGB average is strictly between 0 and 0.9, and otherwise scales the
     * base by the overlay alpha. When iHasOverlay is 0 the overlay sample is output unchanged.
     */
    private static final String fragmentShader2 = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform vec2 inputTextureSize;\n" +
            "uniform vec2 inputTextureSize2;\n" +
            "\n" +
            "uniform float iBlendMode;\n" +
            "uniform float iHasOverlay;\n" +
            "uniform vec2 iResolution;\n" +
            "uniform float iTime;\n" +
            "uniform float iDuration;\n" +
            "uniform float iOpacity;\n" +
            "\n" +
            "vec4 highlight(vec4 A, vec4 B)\n" +
            "{\n" +
            "    if (B.a > .0) {\n" +
            "        vec4 C = vec4(0.0);\n" +
            "        C.r = (B.r <= 0.5) ? (A.r * B.r) / 0.5 : 1.0 - ((1.0 - A.r) * (1.0 - B.r)) / 0.5;\n" +
            "        C.g = (B.g <= 0.5) ? (A.g * B.g) / 0.5 : 1.0 - ((1.0 - A.g) * (1.0 - B.g)) / 0.5;\n" +
            "        C.b = (B.b <= 0.5) ? (A.b * B.b) / 0.5 : 1.0 - ((1.0 - A.b) * (1.0 - B.b)) / 0.5;\n" +
            "        C.a = (B.a <= 0.5) ? (A.a * B.a) / 0.5 : 1.0 - ((1.0 - A.a) * (1.0 - B.a)) / 0.5;\n" +
            "        return C;\n" +
            "    } else {\n" +
            "        return A;\n" +
            "    }\n" +
            "}\n" +
            "vec4 softLight(vec4 A, vec4 B)\n" +
            "{\n" +
            "    if (B.a > .0) {\n" +
            "        vec4 C = vec4(0.0);\n" +
            "        C.r = (B.r <= .5) ? ((A.r * B.r) / .5 + pow(A.r, 2.) * (1. - 2. * B.r)) : (A.r * (1. - B.r) / .5 + sqrt(A.r) * (B.r * 2. - 1.));\n" +
            "        C.g = (B.g <= .5) ? ((A.g * B.g) / .5 + pow(A.g, 2.) * (1. - 2. * B.g)) : (A.g * (1. - B.g) / .5 + sqrt(A.g) * (B.g * 2. - 1.));\n" +
            "        C.b = (B.b <= .5) ? ((A.b * B.b) / .5 + pow(A.b, 2.) * (1. - 2. * B.b)) : (A.b * (1. - B.b) / .5 + sqrt(A.b) * (B.b * 2. - 1.));\n" +
            "        C.a = (B.a <= .5) ? ((A.a * B.a) / .5 + pow(A.a, 2.) * (1. - 2. * B.a)) : (A.a * (1. - B.a) / .5 + sqrt(A.a) * (B.a * 2. - 1.));\n" +
            "        return C;\n" +
            "    } else {\n" +
            "        return A;\n" +
            "    }\n" +
            "}\n" +
            "vec4 hardlight(vec4 A, vec4 B)\n" +
            "{\n" +
            "    if (B.a > .0) {\n" +
            "        vec4 C = vec4(0.0);\n" +
            "        C.r = (B.r <= 0.5) ? (A.r - (1.0 - A.r) * (1.0 - 2.0 * B.r) / (2.0 * B.r)) : A.r + A.r * (2.0 * B.r - 1.0) / (2.0 * (1.0 - B.r));\n" +
            "        C.g = (B.g <= 0.5) ? (A.g - (1.0 - A.g) * (1.0 - 2.0 * B.g) / (2.0 * B.g)) : A.g + A.g * (2.0 * B.g - 1.0) / (2.0 * (1.0 - B.g));\n" +
            "        C.b = (B.b <= 0.5) ? (A.b - (1.0 - A.b) * (1.0 - 2.0 * B.b) / (2.0 * B.b)) : A.b + A.b * (2.0 * B.b - 1.0) / (2.0 * (1.0 - B.b));\n" +
            "        C.a = (B.a <= 0.5) ? (A.a - (1.0 - A.a) * (1.0 - 2.0 * B.a) / (2.0 * B.a)) : A.a + A.a * (2.0 * B.a - 1.0) / (2.0 * (1.0 - B.a));\n" +
            "        return C;\n" +
            "    } else {\n" +
            "        return A;\n" +
            "    }\n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    if (iHasOverlay == 0.0) {\n" +
            "        gl_FragColor = textureColor2;\n" +
            "        return;\n" +
            "    }\n" +
            "\n" +
            "    vec4 lastColor = vec4(.0);\n" +
            "    if (iBlendMode == 0.0) {\n" +
            "        textureColor2.rgb = textureColor2.rgb*textureColor2.a;\n" +
            "        textureColor.rgb = textureColor.rgb*textureColor.a;\n" +
            "        lastColor = textureColor2+(1.0-textureColor2.a)*textureColor;\n" +
            "        if (lastColor.a>0.0){\n" +
            "            lastColor.rgb/=lastColor.a;\n" +
            "        }\n" +
            "    }\n" +
            "    else if (iBlendMode == 1.0) {\n" +
            "        lastColor = vec4(textureColor2.rgb, textureColor2.a);\n" +
            "    }\n" +
            "    else if (iBlendMode == 2.0) {\n" +
            "        // Add\n" +
            "        lastColor = textureColor + textureColor2;\n" +
            "    }\n" +
            "    else if (iBlendMode == 3.0) {\n" +
            "        // Subtract\n" +
            "        lastColor = textureColor - textureColor2;\n" +
            "    }\n" +
            "    else if (iBlendMode == 4.0) {\n" +
            "        // Multiply\n" +
            "        lastColor = textureColor * textureColor2;\n" +
            "    }\n" +
            "    else if (iBlendMode == 5.0) {\n" +
            "        // Divide\n" +
            "        lastColor = textureColor / textureColor2;\n" +
            "    }\n" +
            "    else if (iBlendMode == 6.0) {\n" +
            "        lastColor = mix(textureColor, textureColor2, 0.5);\n" +
            "    }\n" +
            "    else if (iBlendMode == 7.0) {\n" +
            "        lastColor = textureColor * textureColor2.a + textureColor2;\n" +
            "    }\n" +
            "    else if (iBlendMode == 8.0) {\n" +
            "        lastColor = textureColor * (1.0 - textureColor2.a) + textureColor2;\n" +
            "    }\n" +
            "    else if (iBlendMode == 9.0) {\n" +
            "        lastColor = textureColor * textureColor2.a;\n" +
            "    }\n" +
            "    else if (iBlendMode == 10.0) {\n" +
            "        lastColor = textureColor * (1.0 - textureColor2.a);\n" +
            "    }\n" +
            "    else if (iBlendMode == 11.0) {\n" +
            "        lastColor = mix(textureColor2, textureColor, textureColor.a);\n" +
            "    }\n" +
            "    else if (iBlendMode == 12.0) {\n" +
            "        lastColor.rgb = textureColor2.rgb * textureColor2.a + (textureColor.rgb * textureColor.a) * (1.0 - textureColor2.a);\n" +
            "        lastColor.a = textureColor2.a + (textureColor.a * (1.0 - textureColor2.a));\n" +
            "    }\n" +
            "    else if (iBlendMode == 13.0) {\n" +
            "        lastColor.rgb = textureColor.rgb * textureColor.a + (textureColor2.rgb * textureColor2.a) * (1.0 - textureColor.a);\n" +
            "        lastColor.a = textureColor.a + (textureColor2.a * (1.0 - textureColor.a));\n" +
            "    }\n" +
            "    else if (iBlendMode == 14.0) {\n" +
            "        float alpha = textureColor2.a + (textureColor.a * (1.0 - textureColor2.a));\n" +
            "        lastColor = mix(textureColor * textureColor.a, textureColor2 * textureColor2.a, textureColor2.a);\n" +
            "        lastColor.a = alpha;\n" +
            "    }\n" +
            "    else if (iBlendMode == 15.0) {\n" +
            "        // highlight\n" +
            "        textureColor2.rgb = textureColor2.rgb*textureColor2.a;\n" +
            "        textureColor.rgb = textureColor.rgb*textureColor.a;\n" +
            "        lastColor = highlight(textureColor,textureColor2);\n" +
            "        if (lastColor.a>0.0){\n" +
            "            lastColor.rgb/=lastColor.a;\n" +
            "        }\n" +
            "    }\n" +
            "    else if (iBlendMode == 16.0) {\n" +
            "        // hardlight\n" +
            "        textureColor2.rgb = textureColor2.rgb*textureColor2.a;\n" +
            "        textureColor.rgb = textureColor.rgb*textureColor.a;\n" +
            "        lastColor = hardlight(textureColor, textureColor2);\n" +
            "    }\n" +
            "    else if (iBlendMode == 17.0) {\n" +
            "        // softLight\n" +
            "        textureColor2.rgb = textureColor2.rgb*textureColor2.a;\n" +
            "        textureColor.rgb = textureColor.rgb*textureColor.a;\n" +
            "        lastColor = softLight(textureColor, textureColor2);\n" +
            "    }\n" +
            "    else if (iBlendMode == 18.0) {\n" +
            "             // screen\n" +
            "        textureColor2.rgb = textureColor2.rgb*textureColor2.a;\n" +
            "        textureColor.rgb = textureColor.rgb*textureColor.a;\n" +
            "        lastColor = vec4(1.0 - (1.0 - textureColor2) * (1.0 - textureColor));\n" +
            "    }\n" +
            "    else if (iBlendMode == 19.0) {\n" +
            "        float avg = (textureColor2.r + textureColor2.g + textureColor2.b) / 3.;\n" +
            "        if (avg > .0 && avg < 0.9) {\n" +
            "            lastColor = textureColor2;\n" +
            "        } else {\n" +
            "            lastColor = textureColor * textureColor2.a;\n" +
            "        }\n" +
            "    }\n" +
            "    else\n" +
            "    {\n" +
            "        lastColor = mix(textureColor, textureColor2, 0.5);\n" +
            "    }\n" +
            "    gl_FragColor = vec4(lastColor.rgb, lastColor.a);\n" +
            "}";

    /**
     * The uniform and attribute locations below are filled by onProgramLinked; a location of -1
     * (name absent from a custom shader) makes the glUniform calls no-ops.
     */
    private int overlayTextureLocation;
    private int textureSizeLocation2;
    private int blendModeLocation;
    private int hasOverlayLocation;

    /**
     * Eight floats by default (four vertices, two components each), fed to
     * inputTextureCoordinate2.
     */
    private FloatBuffer texCoordBuffer;
    private int texCoordLocation2;

    /**
     * Uploaded as tMatrix2 on every prepareInput; it starts as identity, and a subclass may change
     * its contents but not replace the array.
     */
    protected final float[] transformMatrix;
    private int matrixLocation2;
    /**
     * Read at each prepareInput rather than copied, so a frame set here is used by the next draw;
     * null means no overlay texture is bound.
     */
    private PooledFrame overlaySource;

    /**
     * The overlay coordinate buffer is created before setTexCoords runs, so the default
     * coordinates fit without reallocating.
     */
    public OverlayBlendFilter() {
        super();
        texCoordBuffer = GlUtils.createFloatBuffer(8);
        setDefaultVertexName(vertexShader2);
        setDefaultFragmentName(fragmentShader2);
        setTexCoords(GlProgramRenderer.TEXTURE_COORDS);
        transformMatrix = MatrixUtils.newIdentityMatrix();
    }

    /**
     * Runs the base setup first, then binds the overlay to texture unit 1 and uploads the
     * overlay-specific uniforms for this draw.
     */
    @Override
    protected void prepareInput(RenderParams2 params, int width, int height, int texWidth, int texHeight) {
        super.prepareInput(params, width, height, texWidth, texHeight);
        // Switching to unit 1 after the base class has set up its input makes the bind below land
        // on unit 1, which matches the sampler value 1 set further down.
        glActiveTexture(GLES20.GL_TEXTURE1);
        GlTexture overlayGlTexture = overlaySource == null ? null : overlaySource.getGlFrame();
        int overLaytextureWidth, overLaytextureHeight;
        // A recycled texture's id may no longer be valid, so it is treated like a missing overlay.
        if(overlayGlTexture != null && !overlayGlTexture.isRecycled()) {
            glBindTexture(GLES20.GL_TEXTURE_2D, overlayGlTexture.getTextureId());
            overLaytextureWidth = overlayGlTexture.getWidth();
            overLaytextureHeight = overlayGlTexture.getHeight();
        } else {
            // Unbinding clears any overlay left on unit 1 by an earlier frame and reports a 0x0
            // size to the shader.
            glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            overLaytextureWidth = overLaytextureHeight = 0;
        }
        glUniform1i(overlayTextureLocation, 1);
        // glGetAttribLocation returns -1 when the linked shader does not use
        // inputTextureCoordinate2; enabling -1 would raise a GL error, so the array is skipped.
        if(texCoordLocation2 >= 0) {
            glEnableVertexAttribArray(texCoordLocation2);
            glVertexAttribPointer(texCoordLocation2, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        }
        glUniform2f(textureSizeLocation2, overLaytextureWidth, overLaytextureHeight);
        // The mode is sent as a float because the shader compares it against float literals.
        glUniform1f(blendModeLocation, params.getBlendMode());
        // Always 1 here, so this method never selects the shader branch that outputs only the
        // overlay sample.
        glUniform1f(hasOverlayLocation, 1f);
        // Transpose must be false in OpenGL ES 2.0; the array is read column-major from offset 0.
        glUniformMatrix4fv(matrixLocation2, 1, false, transformMatrix, 0);
    }

    /**
     * Turns off the second coordinate array at the location held when super.loadShaders returns,
     * so the enable from prepareInput does not stay on for the next program.
     */
    @Override
    protected void loadShaders() {
        super.loadShaders();
        if(texCoordLocation2 >= 0) {
            glDisableVertexAttribArray(texCoordLocation2);
        }
    }

    /**
     * Locations are taken per program, so they are looked up again on every relink, for example
     * after configure swaps the shader sources.
     */
    @Override
    protected void onProgramLinked(int program) {
        super.onProgramLinked(program);
        overlayTextureLocation = glGetUniformLocation(program, "inputImageTexture2");
        blendModeLocation = glGetUniformLocation(program, "iBlendMode");
        hasOverlayLocation = glGetUniformLocation(program, "iHasOverlay");
        textureSizeLocation2 = glGetUniformLocation(program, "inputTextureSize2");
        texCoordLocation2 = glGetAttribLocation(program, "inputTextureCoordinate2");
        matrixLocation2 = glGetUniformLocation(program, "tMatrix2");
    }

    /**
     * Fills the coordinate buffer for the overlay texture only; a null array leaves the current
     * coordinates unchanged.
     */
    public void setTexCoords(float[] coords) {
        if(coords == null) return;
        // The buffer grows only when the new array is longer and is otherwise reused; a shorter
        // array overwrites just its own prefix, and the later floats keep their old values.
        if(texCoordBuffer == null || texCoordBuffer.capacity() < coords.length) {
            texCoordBuffer = GlUtils.createFloatBuffer(coords.length);
        }
        // The first clear moves the position to 0 so put writes from the start.
        texCoordBuffer.clear();
        texCoordBuffer.put(coords);
        // The second clear rewinds the position to 0 after put, because glVertexAttribPointer with
        // a Buffer reads from the current position; without it GL would start reading past the
        // written data.
        texCoordBuffer.clear();
    }

    /**
     * Hands the params to the base class as input, then, only when they report an overlay,
     * replaces the shader sources; params without an overlay keep whatever shaders are already
     * set.
     */
    public void configure(RenderParams2 config) {
        super.setInput(config);
        // For each shader a non-empty resource name wins over the resource id; TextUtils.isEmpty
        // treats both null and "" as empty.
        if(config != null && config.hasOverlay()) {
            if(!TextUtils.isEmpty(config.getVertexResName())) {
                setVertexResName(config.getVertexResName());
            } else {
                // With no vertex name, the vertex text is read from the raw resource id through
                // EglCore.readRawText and the result is passed to setVertexResName.
                setVertexResName(EglCore.readRawText(config.getVertexResId()));
            }
            if(!TextUtils.isEmpty(config.getFragmentResName())) {
                setFragmentResName(config.getFragmentResName());
            } else {
                // With no fragment name, the fragment resource id is passed on directly rather
                // than read here.
                setFragmentResId(config.getFragmentResId());
            }
        }
    }

    /**
     * Stores only the reference, so the frame must stay valid until the draw that uses it; passing
     * null makes the next draw bind no overlay.
     */
    public void setOverlaySource(PooledFrame overlaySource) {
        this.overlaySource = overlaySource;
    }
}
