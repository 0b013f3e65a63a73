package com.jalnelix.android.lib.media.mediakit.core.opengl;

import android.opengl.GLES20;

/**
 * Draws a decoder's external (OES) texture. For HDR video the PQ or HLG signal is turned into
 * linear light, tone mapped against the content's average luminance (setAlpha, in nits) and
 * encoded back to SDR gamma.
 */
public class HdrTextureRenderer extends GlTextureRenderer {
    private static final String HEAD = "#extension GL_OES_EGL_image_external : require\n"
            + "precision highp float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "uniform float iAlpha;\n";
    private static final String SDR = HEAD
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";
    private static final String TONE_MAP = "vec3 toneMap(vec3 nits) {\n"
            + "    float ref = iAlpha > 0.0 ? iAlpha : 203.0;\n"
            + "    vec3 x = nits / ref;\n"
            + "    return pow(x / (1.0 + x), vec3(1.0 / 2.2));\n"
            + "}\n";
    private static final String PQ = HEAD + TONE_MAP
            + "vec3 pqToNits(vec3 e) {\n"
            + "    vec3 p = pow(e, vec3(1.0 / 78.84375));\n"
            + "    vec3 y = pow(max(p - 0.8359375, 0.0) / (18.8515625 - 18.6875 * p), vec3(1.0 / 0.1593017578125));\n"
            + "    return y * 10000.0;\n"
            + "}\n"
            + "void main() {\n"
            + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(toneMap(pqToNits(c.rgb)), c.a);\n"
            + "}";
    private static final String HLG = HEAD + TONE_MAP
            + "vec3 hlgToNits(vec3 e) {\n"
            + "    vec3 lo = e * e / 3.0;\n"
            + "    vec3 hi = (exp((e - 0.55991073) / 0.17883277) + 0.28466892) / 12.0;\n"
            + "    return mix(lo, hi, step(0.5, e)) * 1000.0;\n"
            + "}\n"
            + "void main() {\n"
            + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(toneMap(hlgToNits(c.rgb)), c.a);\n"
            + "}";

    private int alphaUniform = -1;
    private float alpha;

    public HdrTextureRenderer() {
        setDefaultFragmentName(SDR);
    }

    public void enablePqShader() {
        setDefaultFragmentName(PQ);
    }

    public void enableHlgShader() {
        setDefaultFragmentName(HLG);
    }

    /** Average luminance of the content in nits; 0 or less uses the 203-nit reference white. */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /** Replaces the texture matrix, for example with a SurfaceTexture's transform. */
    public void setTransform(float[] transform) {
        System.arraycopy(transform, 0, getTextureMatrix(), 0, 16);
    }

    @Override
    protected void onProgramLinked(int programId) {
        super.onProgramLinked(programId);
        alphaUniform = GLES20.glGetUniformLocation(programId, "iAlpha");
    }

    @Override
    protected void drawContent(int viewWith, int viewHeith) {
        GLES20.glUniform1f(alphaUniform, alpha);
        super.drawContent(viewWith, viewHeith);
    }
}
