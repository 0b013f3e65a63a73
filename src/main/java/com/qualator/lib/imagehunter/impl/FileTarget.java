package com.qualator.lib.imagehunter.impl;

import android.widget.ImageView;

/**
 * Target of a request that wants the loaded image as File; the hunter shows it in the target's view.
 */
public abstract class FileTarget {
    private final ImageView view;

    public FileTarget(ImageView view) {
        this.view = view;
    }

    public ImageView getView() {
        return view;
    }

    public abstract void onResourceReady(java.io.File resource);
}
