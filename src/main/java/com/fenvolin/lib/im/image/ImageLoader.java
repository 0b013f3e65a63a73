/*
 * Contract for image loaders: make an ImageView through ViewFactory, show an image in a view as
 * options describe, load an image by path with a callback, and release held resources.
 */
package com.fenvolin.lib.im.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * 加载图片相关接口
 *
 */
public interface ImageLoader extends ViewFactory<ImageView> {

    /**
     * 显示图片
     */
    public void displayImage(ImageView view, ImageOptions options, ImageLoadListener listener);

    /**
     * 释放资源
     */
    public void release();

    void loadImage(Context mContext, String filePath, boolean cacheInMemory, IRequestImageCallback callback);
}
