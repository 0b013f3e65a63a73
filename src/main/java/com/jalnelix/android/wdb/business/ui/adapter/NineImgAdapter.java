package com.jalnelix.android.wdb.business.ui.adapter;

import android.content.Context;

import com.qualator.wdimage.imagelib.view.WdImageView;

/** Binds the images of a nine-image grid: how each cell shows its data and what a tap on it does. */
public abstract class NineImgAdapter<T> {

    /** Shows data in the cell's image view. */
    public abstract void defineImg(Context context, WdImageView imageView, T data);

    /** A tap on the cell at position. */
    public abstract void ItemClick(Context context, WdImageView imageView, int position, T data);

    /** A new cell's image view. */
    public WdImageView getImageView(Context context) {
        return new WdImageView(context);
    }
}
