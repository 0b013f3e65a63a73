/*
 * Provider for the NONE entry. Its only usable filter is the plain GPUImageFilter from
 * createPlainFilter, while createFilter, loadThumbnail and getThumbnail all return null.
 */
package com.jalnelix.android.lib.media.image.gpuimage.filter.internal;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalnelix.android.lib.media.image.gpuimage.filter.GPUImageFilter;
import com.jalnelix.android.lib.media.image.gpuimage.filter.core.FilterProvider;

/**
 * 未作任何滤镜特效，只是将图片数据渲染出
 *
 */
public class NoneFilterProvider implements FilterProvider {

    private String name;

    public NoneFilterProvider(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public GPUImageFilter createPlainFilter() {
        return new GPUImageFilter();
    }

    @Override
    public GPUImageFilter createFilter(Context context) {
        // Returns null; ImageFilterEngine.getFilterAt reaches this provider through
        // createPlainFilter instead.
        return null;
    }

    @Override
    public Bitmap loadThumbnail(Context context) {
        return null;
    }

    @Override
    public Bitmap getThumbnail() {
        return null;
    }
}
