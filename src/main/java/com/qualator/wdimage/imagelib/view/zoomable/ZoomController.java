package com.qualator.wdimage.imagelib.view.zoomable;

import android.graphics.Matrix;

/**
 * The user's zoom of a zoomable drawee: the transform it adds on top of the image's fit, and its reset.
 */
public interface ZoomController {
    Matrix getTransform();

    void reset();
}
