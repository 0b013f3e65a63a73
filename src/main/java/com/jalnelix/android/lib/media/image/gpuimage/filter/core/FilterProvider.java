package com.jalnelix.android.lib.media.image.gpuimage.filter.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalnelix.android.lib.media.image.gpuimage.filter.GPUImageFilter;

/**
 * 滤镜信息的提供者,可以获取一个滤镜实例也可以获取一个滤镜的缩略图
 *
 */
public interface FilterProvider {
    /**
     * The displayed name of the filter
     *
     * @return 滤镜的名字，用于展示
     */
    String getName();

    /**
     * Create a {@link GPUImageFilter} object
     *
     * @return 并不可以被正常使用的滤镜实例
     */
    GPUImageFilter createPlainFilter();

    /**
     * Create a filter object that can be properly initialized to use
     *
     * @param context The context
     * @return 可以被正常使用的滤镜示例
     */
    GPUImageFilter createFilter(Context context);

    /**
     * Load the thumbnail if there has one
     *
     * @param context The context
     * @return null if there is no thumbnail
     */
    Bitmap loadThumbnail(Context context);


    /**
     * Get the cached thumbnail bitmap
     *
     * @return 被loadThumbnail加载成功后被缓存的滤镜缩略图
     */
    Bitmap getThumbnail();
}
