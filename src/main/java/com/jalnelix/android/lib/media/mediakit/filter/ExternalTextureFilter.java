package com.jalnelix.android.lib.media.mediakit.filter;

/**
 * Draws the renderer's SurfaceTexture (an external OES texture) into a regular frame, sampling it
 * through the SurfaceTexture's transform matrix set with setTextureMatrix.
 */
class ExternalTextureFilter extends ImageFilter {
    private static final String OES_FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    ExternalTextureFilter() {
        super(VERTEX_SHADER, OES_FRAGMENT_SHADER);
    }
}
