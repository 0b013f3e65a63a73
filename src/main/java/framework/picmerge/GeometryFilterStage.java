/*
 * Chain stage that draws the sticker list from its MergeParams over the bitmap at the given size,
 * then forwards the result.
 */
package framework.picmerge;

import android.graphics.Bitmap;

import com.jalnelix.android.lib.media.ugckit.utils.CollectionUtils;

import framework.image.BitmapComposer;

/**
 * 用作渲染贴纸
 */

public class GeometryFilterStage extends AbstractFilterNode<MergeParams, Object> {

    @Override
    public Bitmap apply(MergeParams p, Bitmap bitmap) {
        // Null params, an empty sticker list or a non-positive size skip drawing, and the input is
        // forwarded unchanged.
        if (!isValid(p)) {
            return getNext().apply(getPayload(), bitmap);
        }
        Bitmap sourceBitmap = BitmapComposer.composeStickers(p.getWidth(), p.getHeight(), bitmap, p.getStickers());
        // If composing returns null, the input bitmap is forwarded instead.
        if (sourceBitmap == null) {
            return getNext().apply(getPayload(), bitmap);
        }
        return getNext().apply(getPayload(), sourceBitmap);
    }

    private boolean isValid(MergeParams p) {
        return p != null && !CollectionUtils.isEmpty(p.getStickers()) && p.getHeight() > 0 && p.getWidth() > 0;
    }
}
