/*
 * Chain end that ignores its parameter and returns the bitmap as given.
 */
package framework.picmerge;

import android.graphics.Bitmap;

/**
 * 什么也不做
 */

public class PassthroughFilterStage extends AbstractFilterNode {

    @Override
    public Bitmap apply(Object o, Bitmap bitmap) {
        return bitmap;
    }
}
