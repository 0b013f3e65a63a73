/*
 * BaseFilter variant that draws from an external OES texture with its own fragment shader.
 */
package framework.effect;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

public class OesRenderer extends BaseFilter {

    public OesRenderer() {
        super();
        setShaderSource("shader/oes_fragment.glsl");
    }

    @Override
    public void bindTexture() {
        // External textures must be bound to GL_TEXTURE_EXTERNAL_OES; binding them to
        // GL_TEXTURE_2D would not attach them.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, getTextureId());
    }
}
