/*
 * Renders a filter from an external OES texture: it sets the OES fragment shader asset and binds
 * the texture to the external target.
 */
package melrelor.effect;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

public class OesStickerRenderer extends BaseFilter {

    public OesStickerRenderer() {
        setAssetPath("shader/oes_fragment.glsl");
    }

    @Override
    public void bindTexture() {
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, getTextureId());
    }

}
