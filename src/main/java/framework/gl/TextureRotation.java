package framework.gl;

import com.jalnelix.android.lib.media.image.gpuimage.Rotation;

import framework.fk.TextureCoordinates;

/**
 * Texture coordinates of a filter's second input for a rotation and flips.
 */
public final class TextureRotation {

    private TextureRotation() {
    }

    public static float[] getTextureCoordinates(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        return TextureCoordinates.forRotation(rotation, flipHorizontal, flipVertical);
    }
}
