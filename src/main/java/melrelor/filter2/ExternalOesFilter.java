/*
 * Behaves like BaseFilter but samples its input through a samplerExternalOES fragment shader,
 * which needs the GL_OES_EGL_image_external extension, and binds textures to
 * GL_TEXTURE_EXTERNAL_OES.
 */
package melrelor.filter2;

import android.opengl.GLES11Ext;

public class ExternalOesFilter extends BaseFilter {

    private final String oesFragmentShader = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = textureColor;\n" +
            "}";

    public ExternalOesFilter() {
        super();
        // super() has already staged both default shaders, so replacing the pending fragment
        // source here makes the first link pair the default vertex shader with this one.
        setFragmentShader(oesFragmentShader);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setFragmentShader(oesFragmentShader);
    }

    @Override
    protected int getTextureTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }
}
