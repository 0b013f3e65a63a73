package com.jalnelix.android.lib.media.image.ucrop.view;

/**
 * Follows the crop frame's fit animation frame by frame: the frame's overall scale about a pivot,
 * and its moves.
 */
public interface ItemSpacingDecoration {
    void onScale(float scale, float pivotX, float pivotY);

    void onTranslate(float dx, float dy);
}
