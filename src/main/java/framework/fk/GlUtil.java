package framework.fk;

import android.graphics.Bitmap;

/**
 * Bitmap textures of the GPUImageRenderer.
 */
public final class GlUtil {

    private GlUtil() {
    }

    /**
     * Uploads the bitmap into the given texture, or a new one when textureId is -1; returns the
     * texture. The bitmap is recycled when asked.
     */
    public static int loadTexture(Bitmap bitmap, int textureId, boolean recycle) {
        return melrelor.interpolator.GlUtil.loadBitmapTexture(bitmap, textureId, recycle);
    }
}
