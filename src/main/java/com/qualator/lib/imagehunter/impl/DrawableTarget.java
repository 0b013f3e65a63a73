package com.qualator.lib.imagehunter.impl;

import android.widget.ImageView;

/**
 * Target of a request that wants the loaded image as Drawable; the hunter shows it in the target's view.
 */
public abstract class DrawableTarget {
    private final ImageView view;

    public DrawableTarget(ImageView view) {
        this.view = view;
    }

    public ImageView getView() {
        return view;
    }

    public abstract void onResourceReady(android.graphics.drawable.Drawable resource);
}
