/*
 * Runs image segmentation requests on a shared background pool and delivers a SegmentResult or an
 * error through the callback. For each request, segment tries the bitmap cache first. On a miss it
 * compresses and uploads the source, sends the returned string to the remote segmentation API,
 * downloads the segmented image, optionally runs it through SegmentPipeline and adds a padding
 * border. It then builds an original-image bitmap matching the segmented size and, when alphaOnly
 * is set, the bounds. One lazily created instance holds the disk and memory BitmapCache, the
 * bounds map and the main-thread Handler shared by all requests.
 */
package com.jalnelix.android.lib.media.imagesegment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.fenvolin.util.BitmapFactoryWrapper;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThreadPoolExecutor;
import com.jalnelix.android.lib.media.base.SdkContext;
import com.jalnelix.android.lib.media.base.util.DebugLogger;
import com.jalnelix.android.lib.media.mediakit.MediaEnvironment;
import melrelor.imagecache.BitmapCache;

import android.content.Context;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class DefaultImageSegment implements ImageSegment {
    final File segmentDir;
    final File cacheDir;
    final Handler mainHandler;
    /**
     * Bounds computed for alphaOnly requests, keyed by segment key; kept in memory only, and
     * synchronized because several pool threads read and write it at once.
     */
    final Map<String, RectF> segmentCache;
    /**
     * Backs both a memory cache and a disk cache stored in segmentDir, so cached bitmaps survive
     * process restarts.
     */
    final BitmapCache bitmapCache;

    private static final String TAG = "DefaultImageSegment";
    private static final String IMAGE_DIR_NAME = "segment_image";
    private static final String TEMP_DIR_NAME = "segment_temp";
    /**
     * Used as the memory-cache size: 50 MiB = 52,428,800 bytes, while MAX_CACHE_BYTES (104,857,600
     * bytes) bounds the disk cache.
     */
    private static final int MIN_CACHE_BYTES = 50 * 1024 * 1024;
    private static final int MAX_CACHE_BYTES = 100 * 1024 * 1024;
    private static final int KEEP_ALIVE_SECONDS = 30;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Core and maximum sizes are equal, so the pool never grows past its core threads; with 4
     * processors that is 2*4+1 = 9 threads, and the unbounded TASK_QUEUE holds any further
     * requests.
     */
    private static final int CORE_POOL_SIZE = 2 * CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = 2 * CPU_COUNT + 1;
    private static final BlockingQueue<Runnable> TASK_QUEUE = new LinkedBlockingQueue<>();
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Thread names are numbered from 1 and the counter is atomic, so each thread gets a
            // distinct number.
            String threadName = "ImageSegmentThread" + " #" + threadCounter.getAndIncrement();
            return ShadowThread.newThread(r, threadName,
                    "\u200bcom.jalnelix.android.lib.media.imagesegment.DefaultImageSegment$1");
        }
    };

    private static final ExecutorService EXECUTOR;

    private volatile static DefaultImageSegment instance;

    static {
        ThreadPoolExecutor tmpPool = ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(
                CORE_POOL_SIZE, MAX_POOL_SIZE,
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                TASK_QUEUE, THREAD_FACTORY,
                "\u200bcom.jalnelix.android.lib.media.imagesegment.DefaultImageSegment");
        // Lets even core threads exit after KEEP_ALIVE_SECONDS idle, so an unused pool holds no
        // threads.
        tmpPool.allowCoreThreadTimeOut(true);
        EXECUTOR = tmpPool;
    }

    public DefaultImageSegment() {
        Context context = SdkContext.getContext();
        segmentDir = new File(context.getFilesDir(), IMAGE_DIR_NAME);
        segmentDir.mkdirs();
        cacheDir = context.getCacheDir();
        mainHandler = new Handler(Looper.getMainLooper());
        segmentCache = Collections.synchronizedMap(new HashMap<String, RectF>());
        BitmapCache.Builder builder = new BitmapCache.Builder(context);
        builder.enableDiskCache(true)
                .enableMemoryCache(true)
                .diskCacheDir(segmentDir)
                .memoryCacheSize(MIN_CACHE_BYTES)
                .diskCacheSize((long) MAX_CACHE_BYTES);
        bitmapCache = builder.build();
    }

    /**
     * Double-checked locking: the volatile field makes a fully constructed instance visible to
     * other threads, and once it is set the fast path skips the lock.
     */
    static DefaultImageSegment getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (DefaultImageSegment.class) {
            if (instance == null) {
                instance = new DefaultImageSegment();
            }
        }
        return instance;
    }

    @Override
    public void segment(final SegmentRequest request, final SegmentCallback callback) {
        // All work, including disk and network I/O, runs on EXECUTOR; segment returns at once and
        // reports only through the callback.
        EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                SegmentTracker tracker = new SegmentTracker(request);
                SegmentResult result = new SegmentResult();
                Throwable error = null;
                try {
                    tracker.setCacheDir(cacheDir);
                    tracker.start();
                    // step1: 读取抠图结果
                    String segmentKey = request.computeSegmentKey();
                    // Stays true unless the segmented bitmap came from the cache; step 4 uses it
                    // to recompute bounds whenever the bitmap was newly produced.
                    boolean needSegment = true;
                    if (request.useCache) {
                        Bitmap segmentedBitmap = loadCachedBitmap(segmentKey);
                        if (segmentedBitmap != null) {
                            needSegment = false;
                            tracker.setCacheHit(true);
                        }
                        // May store null, in which case the check below falls through to producing
                        // the bitmap.
                        result.bitmap = segmentedBitmap;
                    }

                    // step2: 增加白边
                    if (result.bitmap == null) {
                        // The downloaded bitmap is cached under a key that ignores width, height
                        // and padding, so requests differing only in those reuse one download.
                        String downloadKey = request.computeDownloadKey();
                        Bitmap originBitmap = null;
                        if (request.useCache) {
                            originBitmap = loadCachedBitmap(downloadKey);
                            if (originBitmap != null) {
                                tracker.setCacheHit(true);
                            }
                        }
                        if (originBitmap == null) {
                            // 图片压缩
                            String diskKey = prepareCompressedSource(request);
                            tracker.setUrl(diskKey);
                            originBitmap = downloadBitmap(diskKey);
                            tracker.setBitmap(originBitmap);
                            cacheBitmap(downloadKey, originBitmap);
                        }

                        // A zero width, the builder's default, skips the GPU pass entirely.
                        if (request.width > 0) {
                            originBitmap = runSegmentation(originBitmap, request);
                        }

                        if (request.padding > 0) {
                            int padding = request.padding;
                            // Grows the canvas by padding on every side and draws the bitmap at
                            // (padding, padding); e.g. padding 10 on a 200x100 bitmap gives
                            // 220x120 with the image at (10,10)-(210,110) and the border pixels
                            // left transparent.
                            Bitmap newBitmap = Bitmap.createBitmap(padding * 2 + originBitmap.getWidth(), padding * 2 + originBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(newBitmap);

                            canvas.drawBitmap(originBitmap, padding, padding, null);
                            originBitmap = newBitmap;
                        }

                        result.bitmap = originBitmap;
                        // Cached after padding is applied, which is why the segment key includes
                        // padding.
                        cacheBitmap(segmentKey, originBitmap);
                    }
                    // step3: 生成缩放后原图
                    String paddingKey = request.computePaddingKey();
                    if (request.useCache) {
                        result.outputBitmap = loadCachedBitmap(paddingKey);
                        // A cached output sized for another width or height is not reused.
                        if (result.outputBitmap != null && (result.outputBitmap.getWidth() != result.bitmap.getWidth() || result.outputBitmap.getHeight() != result.bitmap.getHeight())) {
                            result.outputBitmap = null;
                        }
                    }
                    if (result.outputBitmap == null) {
                        // Source pixels come from the request's bitmap when one is set; otherwise
                        // they are decoded from the request's file.
                        Bitmap tmpBitmap = (request.bitmap != null) ? request.bitmap : BitmapFactoryWrapper.decodeFile(MediaEnvironment.getAppContext(), request.file.getAbsolutePath());
                        // 如果带白边，那就得处理白边了
                        if (request.padding > 0) {
                            Bitmap bitmap = Bitmap.createBitmap(result.bitmap.getWidth(), result.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            // Scales the source into the inner rectangle so it lines up with the
                            // segmented image inside the border; in the 220x120 example the
                            // destination is (10,10)-(210,110).
                            canvas.drawBitmap(tmpBitmap, new Rect(0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight()), new Rect(request.padding, request.padding, bitmap.getWidth() - request.padding, bitmap.getHeight() - request.padding), null);
                            result.outputBitmap = bitmap;
                        } else {
                            // 如果不一样，需要缩放一下画出来
                            if (tmpBitmap.getWidth() != result.bitmap.getWidth() || tmpBitmap.getHeight() != result.bitmap.getHeight()) {
                                Bitmap bitmap = Bitmap.createBitmap(result.bitmap.getWidth(), result.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bitmap);
                                canvas.drawBitmap(tmpBitmap, new Rect(0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight()), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
                                result.outputBitmap = bitmap;
                            } else {
                                // 和缩放后大小一致，直接设置
                                result.outputBitmap = tmpBitmap;
                            }
                        }
                        cacheBitmap(paddingKey, result.outputBitmap);
                    }
                    // step4: 生成 alpha
                    if (request.alphaOnly) {
                        // With useCache false, cached bounds are ignored, but the newly computed
                        // value is still stored.
                        RectF rectF = request.useCache ? segmentCache.get(segmentKey) : null;
                        if (rectF == null || needSegment) {
                            // Bounds are derived from the segmented (possibly padded) bitmap, so
                            // they are in its coordinates.
                            rectF = new AlphaRectF(result.bitmap);
                            segmentCache.put(segmentKey, rectF);
                        }
                        result.bounds = rectF;
                    }

                    tracker.finish();
                } catch (Throwable t) {
                    error = t;
                    tracker.fail(t);
                } finally {
                    if (callback != null) {
                        // A supplied callbackHandler always wins; otherwise results go to the main
                        // thread, unless runOnCallerThread is set, in which case the callback runs
                        // directly on the pool thread that did the work.
                        if (request.callbackHandler != null || !request.runOnCallerThread) {
                            Handler handler = (request.callbackHandler != null) ? request.callbackHandler : mainHandler;
                            // Copied into a final local so the posted Runnable can capture it.
                            final Throwable finalError = error;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dispatch(finalError, callback, result);
                                }
                            });
                        } else if (error != null) {
                            callback.onError(error);
                        } else {
                            callback.onSuccess(result);
                        }
                    }
                    // Runs after the callback was either invoked or only posted, so a posted
                    // callback may execute after the tracker is released.
                    tracker.release();
                }
            }

            private void dispatch(Throwable t, SegmentCallback callback, SegmentResult result) {
                if (t != null) {
                    callback.onError(t);
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }

    private Bitmap loadCachedBitmap(String key) {
        // A null key, from a failed key computation, is treated as a cache miss.
        return (key != null) ? bitmapCache.getBitmap(key) : null;
    }

    private void cacheBitmap(String key, Bitmap bitmap) {
        // Skips null or recycled bitmaps and null keys, so a failed decode or key computation
        // caches nothing rather than throwing.
        if (key != null && bitmap != null && !bitmap.isRecycled()) {
            bitmapCache.putBitmap(key, bitmap);
        }
    }

    private String prepareCompressedSource(SegmentRequest request) throws Exception {
        File tmpFile = null;
        try {
            // The temp file sits in the app cache dir and is deleted in finally whether
            // compression or upload succeeds or throws, so upload must be done with it before
            // returning.
            tmpFile = File.createTempFile(TEMP_DIR_NAME, null, cacheDir);
            ImageCompressor.CompressRequestBuilder builder = new ImageCompressor.CompressRequestBuilder();
            // No limits are set, so the builder defaults of 2000x2000 and about 3.5 MB apply.
            if (request.fromFile) {
                builder.setFile(request.file);
            } else {
                builder.setBitmap(request.bitmap);
            }
            builder.setOutFile(tmpFile);
            ImageCompressor.compressImage(builder.build());
            return ImageUploader.upload(tmpFile, request.cacheMode);
        } finally {
            if (tmpFile != null) {
                try {
                    tmpFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private Bitmap downloadBitmap(String url) throws Throwable {
        File tmpFile = null;
        DebugLogger.logWithTag(TAG, "进入抠图");
        try {
            tmpFile = File.createTempFile(TEMP_DIR_NAME, null, cacheDir);

            String segmentUrl = null;
            // Locks on the shared executor so only one segmentation API call runs at a time across
            // all pool threads, while downloads and decoding still run in parallel.
            synchronized (EXECUTOR) {
                WDImageSegmentApi.SegmentRequest request = new WDImageSegmentApi.SegmentRequest();
                request.imageUrl = url;
                segmentUrl = WDImageSegmentApi.segmentImage(request);
            }

            DebugLogger.logWithTag(TAG, "segmentUrl = " + segmentUrl);
            // http 下载失败时，改用 https 重试
            try {
                ImageDownloader.download(segmentUrl, tmpFile);
            } catch (Exception e) {
                DebugLogger.logWithTag(TAG, e.getMessage());
                if (!segmentUrl.startsWith("http:")) {
                    throw e;
                }
                String replaceUrl = segmentUrl.replaceFirst("http", "https");
                ImageDownloader.download(replaceUrl, tmpFile);
                DebugLogger.logWithTag(TAG, "replaceUrl = " + replaceUrl);
            }
            // decodeFile returns null when the downloaded file cannot be decoded.
            Bitmap bitmap = BitmapFactory.decodeFile(tmpFile.getAbsolutePath());
            DebugLogger.logWithTag(TAG, "下载后 = " + segmentUrl);
            return bitmap;
        } finally {
            if (tmpFile != null) {
                try {
                    tmpFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The pipeline is released in finally, so its GL resources are freed even if upload or
     * rendering throws; the bitmap is read back before release.
     */
    private Bitmap runSegmentation(Bitmap originBitmap, SegmentRequest request) {
        SegmentPipeline pipeline = new SegmentPipeline();
        pipeline.start();
        try {
            BitmapTexture evaluator = new BitmapTexture();
            evaluator.uploadBitmap(originBitmap);
            return pipeline.process(evaluator, request.width, request.height);
        } finally {
            pipeline.release();
        }
    }
}
