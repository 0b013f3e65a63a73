package com.jalnelix.expcommunity.adapter;

import android.content.Context;

import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * What a NineImgView cell shows and does: it makes the cell's image view, loads a picture into it
 * and answers a tap on it.
 */
public abstract class ImageAdapter<T> {

    public abstract void loadImage(Context context, WdImageView imageView, T resource);

    public abstract void onImageClick(Context context, WdImageView imageView, int position, T resource);

    public WdImageView createImageView(Context context) {
        return new WdImageView(context);
    }

    public void displayImage(Context context, WdImageView imageView, T resource) {
        loadImage(context, imageView, resource);
    }
}
