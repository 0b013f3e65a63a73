/*
 * Wraps Fresco's image pipeline for cache queries and eviction behind a lazily created singleton.
 * The size queries read the main file cache and format its byte count as KB or MB strings. The
 * memory and disk checks and the evictions pass straight to the pipeline, after returning false or
 * doing nothing on a null argument. clearDiskCaches and clearMemoryCaches act only after WdImage
 * reports it is initialized. isInDiskCache resolves a cached file's absolute path asynchronously
 * and reports it through ResultCallback on the UI thread.
 */
package com.qualator.wdimage.imagelib.util;

import android.content.Context;
import android.net.Uri;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.datasource.BaseBooleanSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.qualator.wdimage.imagelib.WdImage;
import com.qualator.wdimage.imagelib.request.callback.ResultCallback;

import java.io.File;
import java.text.DecimalFormat;

public class WdImageCacheManager {
    /**
     * volatile, so the double-checked creation in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile WdImageCacheManager mInstance;

    private WdImageCacheManager() {
    }

    public static WdImageCacheManager getInstance() {
        if (mInstance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (WdImageCacheManager.class) {
                if (mInstance == null) {
                    mInstance = new WdImageCacheManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取已经使用的磁盘缓存大小
     */
    private long getUsedDiskCacheSize() {
        // Only the main file cache is counted; the small-image file cache is left out.
        return Fresco.getImagePipelineFactory().getMainFileCache().getSize();
    }

    /**
     * @return 已经使用的磁盘缓存大小,KB
     */
    public String getUsedDiskCacheSizeWithKB() {
        long usedDiskCacheSize = getUsedDiskCacheSize();
        // Zero or negative sizes show as "0" rather than "0.00".
        if (usedDiskCacheSize <= 0) {
            return "0";
        }
        // Two decimals, e.g. 1,536 bytes / 1024.0 = 1.5 → "1.50".
        return new DecimalFormat("0.00").format(usedDiskCacheSize / 1024.0);
    }

    /**
     * @return 已经使用的磁盘缓存大小,MB
     */
    public String getUsedDiskCacheSizeWithMB() {
        long usedDiskCacheSize = getUsedDiskCacheSize();
        if (usedDiskCacheSize <= 0) {
            return "0";
        }
        // e.g. 5,242,880 bytes / 1024 / 1024 = 5.0 → "5.00".
        return new DecimalFormat("0.00").format(usedDiskCacheSize / 1024.0 / 1024.0);
    }

    /**
     * 要检测的URI是否在Bitmap内存缓存中(不包括磁盘缓存)。
     *
     * @param imageUri 非空
     */
    public boolean isInBitmapMemoryCache(Uri imageUri) {
        if (imageUri == null) {
            return false;
        }
        return Fresco.getImagePipeline().isInBitmapMemoryCache(imageUri);
    }

    /**
     * 要检测的图片请求是否在Bitmap内存缓存中(不包括磁盘缓存)。
     *
     * @param imageRequest imageRequest 非空
     */
    public boolean isInBitmapMemoryCache(ImageRequest imageRequest) {
        if (imageRequest == null) {
            return false;
        }
        return Fresco.getImagePipeline().isInBitmapMemoryCache(imageRequest);
    }

    /**
     * 要检测的URI是否在编码内存缓存中(不包括磁盘缓存)。
     *
     * @param imageUri 非空
     */
    public boolean isInEncodedMemoryCache(Uri imageUri) {
        if (imageUri == null) {
            return false;
        }
        return Fresco.getImagePipeline().isInEncodedMemoryCache(imageUri);
    }

    /**
     * 从内存和磁盘缓存中移除特定的URI(不可重复使用)
     *
     * @param imageUri 非空
     */
    public void removeFromMemoryAndDiskCache(Uri imageUri) {
        if (imageUri == null) {
            return;
        }
        // evictFromCache removes both the memory and the disk entries for the URI.
        Fresco.getImagePipeline().evictFromCache(imageUri);
    }

    /**
     * 从内存中移除特定的URI(以前的图像可以重用)
     *
     * @param imageUri 非空
     */
    public void removeFromMemoryCache(Uri imageUri) {
        if (imageUri == null) {
            return;
        }
        // Memory only; the disk copy stays, so the next load can come from disk.
        Fresco.getImagePipeline().evictFromMemoryCache(imageUri);
    }

    /**
     * 从磁盘缓存中移除特定的URI
     *
     * @param imageUri 非空
     */
    public void removeFromDiskCache(Uri imageUri) {
        if (imageUri == null) {
            return;
        }
        Fresco.getImagePipeline().evictFromDiskCache(imageUri);
    }

    /**
     * 从磁盘缓存中移除特定的ImageRequest
     *
     * @param request 非空
     */
    public void removeFromDiskCache(ImageRequest request) {
        if (request == null) {
            return;
        }
        Fresco.getImagePipeline().evictFromDiskCache(request);
    }

    /**
     * 清除在Disk中所有的缓存
     */
    public void clearDiskCaches() {
        // Does nothing until WdImage reports it is initialized.
        if (WdImage.getInstance().isInit()) {
            Fresco.getImagePipeline().clearDiskCaches();
        }
    }

    /**
     * 清除在Memory中所有的缓存
     */
    public void clearMemoryCaches() {
        if (WdImage.getInstance().isInit()) {
            Fresco.getImagePipeline().clearMemoryCaches();
        }
    }

    /**
     * 判断图片是否在磁盘缓存 *
     * 是否在缓存中通过查询结果的第一个参数判断，true表示缓存存在，则返回对应图片的String形式的路径；否则返回null <br>
     * 注意：该方法只能在UI线程调用！！！！
     *
     * @param context  上下文
     * @param imageUri 图片有效的uri地址
     * @param callback 回调
     */
    public void isInDiskCache(Context context, Uri imageUri, ResultCallback<String> callback) {
        // A null URI becomes a null request, which the overload answers with (false, null).
        isInDiskCache(context, imageUri == null ? (ImageRequest) null : ImageRequest.fromUri(imageUri), callback);
    }

    /**
     * 判断图片是否在磁盘缓存 *
     * 是否在缓存中通过查询结果的第一个参数判断，true表示缓存存在，则返回对应图片的String形式的路径；否则返回null <br>
     * 注意：该方法只能在UI线程调用！！！！
     *
     * @param context      上下文
     * @param imageRequest 图片请求
     * @param callback     回调
     */
    public void isInDiskCache(final Context context, final ImageRequest imageRequest, final ResultCallback<String> callback) {
        if (imageRequest == null) {
            callback.onResult(false, null);
            return;
        }
        // The pipeline looks the request up asynchronously, and the answer arrives in the
        // subscriber below.
        DataSource<Boolean> diskCache = Fresco.getImagePipeline().isInDiskCache(imageRequest);
        // A null data source is reported as not cached.
        if (diskCache == null) {
            callback.onResult(false, null);
            return;
        }
        // Both outcomes are delivered through UiThreadImmediateExecutorService, so the callback
        // runs on the UI thread and may touch views.
        diskCache.subscribe(new BaseBooleanSubscriber() {
            @Override
            protected void onNewResultImpl(boolean isInCache) {
                if (callback == null) {
                    return;
                }
                if (isInCache) {
                    //注意: 这个是非常耗时的操作
                    CacheKey encodedCacheKey = ImagePipelineConfig.newBuilder(context).build().getCacheKeyFactory().getEncodedCacheKey(imageRequest, null);
                    // Only a file-backed resource has an absolute path to hand to the callback.
                    BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(encodedCacheKey);
                    // The main file cache is tried first and the small-image file cache second,
                    // since the entry can be stored in either.
                    if (resource == null) {
                        resource = ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(encodedCacheKey);
                    }
                    // A missing or non-file resource is reported as not cached, even though the
                    // pipeline said the image was in the cache.
                    if (!(resource instanceof FileBinaryResource)) {
                        callback.onResult(false, null);
                        return;
                    }
                    File cacheFile = ((FileBinaryResource) resource).getFile();
                    // Success carries the absolute path of the cached file.
                    callback.onResult(true, cacheFile.getAbsolutePath());
                } else {
                    callback.onResult(false, null);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<Boolean> dataSource) {
                // A failed lookup is reported as not cached.
                if (callback != null) {
                    callback.onResult(false, null);
                }
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * 注意：该方法只能在UI线程调用！！！！
     *
     * @see #isInDiskCache(Context, Uri, ResultCallback)
     */
    @Deprecated
    public void isInDiskCache(Uri imageUri, ResultCallback<String> callback) {
        // Uses the library's stored context and otherwise behaves like the overload that takes a
        // context.
        isInDiskCache(WdImage.getInstance().getContext(), imageUri, callback);
    }


}
