package com.fenvolin.lib.im.ui.image.scale;

import android.view.View;
import android.widget.ImageView;

/**
 * Makes the big image of the preview zoomable (when asked) and passes taps and long presses on.
 */
public class IMScaleImageWrap {

    private PhotoViewAttacher mAttacher;
    private ImageView mImageView;

    public void setImageView(ImageView imageView, boolean zoomable) {
        mImageView = imageView;
        mAttacher = zoomable && imageView != null ? new PhotoViewAttacher(imageView) : null;
    }

    public float getScale() {
        return mAttacher == null ? 1f : mAttacher.getScale();
    }

    public float getMinimumScale() {
        return mAttacher == null ? 1f : mAttacher.getMinimumScale();
    }

    public void setScale(float scale) {
        if (mAttacher != null) {
            mAttacher.setScale(scale);
        }
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        if (mAttacher != null) {
            mAttacher.setOnViewTapListener(listener);
        } else if (mImageView != null) {
            mImageView.setOnClickListener(listener == null ? null
                    : v -> listener.onViewTap(v, v.getWidth() / 2f, v.getHeight() / 2f));
        }
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        if (mAttacher != null) {
            mAttacher.setOnLongClickListener(listener);
        } else if (mImageView != null) {
            mImageView.setOnLongClickListener(listener);
        }
    }
}
