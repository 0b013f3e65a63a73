/*
 * Glide module whose two callbacks pass a GlideHunterDiskCacheFactory built from the context to
 * builder.a, and pass the GlideUrl and InputStream classes with a new
 * StreamLoaders.StreamLoaderFactory to registry.c. Glide calls applyOptions while building its
 * instance and registerComponents once that instance exists.
 */
package com.qualator.lib.imagehunter.glidehunter;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.qualator.lib.imagehunter.glidehunter.loader.StreamLoaders;

import java.io.InputStream;

/**
 * Glide配置：包括磁盘缓存、网络图片加载等
 */
public class CustomGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        //设置图片磁盘缓存
        builder.a(new GlideHunterDiskCacheFactory(context));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.c(GlideUrl.class, InputStream.class, new StreamLoaders.StreamLoaderFactory());
    }
}
