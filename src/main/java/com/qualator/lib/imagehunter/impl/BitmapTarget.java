package com.qualator.lib.imagehunter.impl;

import android.widget.ImageView;

/**
 * Target of a request that wants the loaded image as Bitmap; the hunter shows it in the target's view.
 */
public abstract class BitmapTarget {
    private final ImageView view;

    public BitmapTarget(ImageView view) {
        this.view = view;
    }

    public ImageView getView() {
        return view;
    }

    public abstract void onResourceReady(android.graphics.Bitmap resource);
}
