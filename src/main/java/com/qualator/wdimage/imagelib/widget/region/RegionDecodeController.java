/*
 * Fetches an image's encoded bytes through Fresco and builds a BitmapRegionDecoder from them. It
 * then decodes square tiles of the image on a background executor at power-of-two sample sizes and
 * caches each tile. start/stop and setUri drive loading on the UI thread, and once the bytes are
 * parsed the listener receives the metadata. The listener then pulls tiles with getBitmap, which
 * returns a cached tile or queues a DecodeTask whose result arrives through onBitmapUpdate. Tasks,
 * cached bitmaps and failure counts share one key that packs tile index and sample size, and the
 * controller's monitor guards that shared state.
 */
package com.qualator.wdimage.imagelib.widget.region;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.util.SparseArray;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.internal.Objects;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imageformat.ImageFormat;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.jalnelix.android.lib.executor.VExecutorManager;
import com.qualator.wdimage.imagelib.WdImage;
import com.qualator.wdimage.imagelib.util.DebugLog;
import com.qualator.wdimage.imagelib.util.MathUtil;
import com.qualator.wdimage.imagelib.widget.RefCountedResource;

import java.util.Locale;

/**
 * 处理分块加载的类
 */

public class RegionDecodeController {
    private static String TAG = "RegionDecodeController";

    /**
     * Default tile edge in pixels at sample size 1, used by the no-argument constructor.
     */
    public static final int DEFAULT_SIZE = 500;
    /**
     * Tile edge at sample size 1. A tile at sample size s covers baseTileSize*s source pixels per
     * side and decodes back to about baseTileSize pixels, e.g. 500 at s=4 covers 2000 pixels.
     */
    private final int baseTileSize;
    /**
     * A key stops being retried once its failure count exceeds this, so at most six failed decodes
     * happen per key.
     */
    public static final int MAX_RETRY_COUNT = 5;


    //图片资源 最外层的holder
    private RefCountedResource<EncodedImage> encodedImageHolder;
    //region解码器
    private RefCountedResource<BitmapRegionDecoder> decoderHolder;
    // 返回meta数据和获取bitmap回调
    private RegionDecodeListener listener;
    // 是否支持解码
    private boolean decodeEnabled;
    //是否已开始加载
    private boolean started;
    //解码用到的bitmap的配置，配置越好内存越大
    private Bitmap.Config config = Bitmap.Config.RGB_565;

    /**
     * In-flight decode tasks keyed by pairIndex(tile index, sample size); an entry blocks
     * duplicate requests for that key until the task finishes.
     */
    private SparseArray<DecodeTask> tasks = new SparseArray<>();
    /**
     * Decoded tiles under the same key; entries go back to RegionDecodeManager when recycled or
     * when data is released.
     */
    private SparseArray<Bitmap> bitmaps = new SparseArray<>();
    /**
     * Decodes per key that produced no bitmap, compared with MAX_RETRY_COUNT in requestDecode.
     */
    private SparseArray<Integer> failCounts = new SparseArray<>();
    //图片源
    private Uri uri;

    public RegionDecodeController(int baseTileSize) {
        this.baseTileSize = baseTileSize;
    }

    public RegionDecodeController() {
        this.baseTileSize = DEFAULT_SIZE;
    }

    public void setListener(RegionDecodeListener listener) {
        this.listener = listener;
    }

    public int getBaseTileSize() {
        return baseTileSize;
    }

    /**
     * Repeated calls while started are ignored, so only the first one fetches data for the current
     * uri.
     */
    public synchronized void start() {
        checkUiThread();

        if (started) {
            return;
        }

        //加载图片 meta data
        startLoading();
    }

    /**
     * Releases the encoded image, the decoder and all cached tiles; does nothing if not started.
     */
    public synchronized void stop() {
        checkUiThread();

        if (!started) {
            return;
        }
        stopLoading();
    }

    /**
     * 支持解码需要打开该开关
     */
    public void setDecodeEnabled(boolean enable) {
        decodeEnabled = enable;
    }

    public boolean isDecodeEnabled() {
        return decodeEnabled;
    }

    public Bitmap.Config getConfig() {
        return config;
    }

    public void setConfig(Bitmap.Config config) {
        this.config = config;
    }

    /**
     * 获取缓存中区域的bitmap
     *
     * @param index      bitmap在矩阵里面的位置
     * @param inSampleSize bitmap缩放比例
     */
    public synchronized Bitmap getCachedBitmap(int index, int inSampleSize) {
        checkUiThread();
        if (!canDecode() || !hasImage()) {
            return null;
        }

        // Throws for sample sizes that are not a positive power of two, before the value is folded
        // into the key.
        checkSampleSize(inSampleSize);

        return bitmaps.get(pairIndex(index, inSampleSize));
    }

    /**
     * Not synchronized itself, but each call it makes takes the monitor. A miss schedules a decode
     * and returns null, and the tile arrives later through onBitmapUpdate.
     */
    public Bitmap getBitmap(int index, int inSampleSize) {
        checkUiThread();
        if (!canDecode() || !hasImage()) {
            return null;
        }
        Bitmap bitmap = getCachedBitmap(index, inSampleSize);
        if (bitmap == null) {
            requestDecode(index, inSampleSize);
            return null;
        }

        return bitmap;
    }

    /**
     * 需要decode data
     */
    public synchronized void requestDecode(int index, int inSampleSize) {
        checkUiThread();
        if (!canDecode() || !hasImage()) {
            return;
        }

        checkSampleSize(inSampleSize);

        int idx = pairIndex(index, inSampleSize);
        // Example: after six failures the stored count is 6 > 5, so requests for this key are
        // dropped until releaseData clears the counts.
        if (failCounts.get(idx) != null && failCounts.get(idx) > MAX_RETRY_COUNT) {
            return;
        }
        if (tasks.indexOfKey(idx) < 0) {
            if (WdImage.getInstance().isDebug()) {
                DebugLog.logInfo(TAG, String.format(Locale.getDefault(), "addDecode index:%d, inSample:%d uri:%s", index, inSampleSize, uri));
            }

            // The grid is laid out over the rotated image. Example: base 500 and sample 2 give
            // size 1000, and a rotated width of 2500 gives countX = 2499/1000 + 1 = 3. Index 4 is
            // then column 1, row 1, with rect (1000,1000)-(2000,2000).
            final int size = baseTileSize * inSampleSize;
            final int countX = (getRotatedWidth() - 1) / size + 1;
            final int x = index % countX;
            final int y = index / countX;
            Rect rect = new Rect();
            rect.left = size * x;
            rect.top = size * y;
            // The rect may extend past the image edge; DecodeTask clamps it to the decoder's
            // bounds.
            rect.right = rect.left + size;
            rect.bottom = rect.top + size;
            // The rect, built in rotated coordinates, goes to MathUtil.rotateRect with the rotated
            // size and angle before it becomes the task's decode region.
            MathUtil.rotateRect(rect, getRotatedWidth(), getRotatedHeight(), getRotationAngle());

            DecodeTask task = new DecodeTask(uri, idx, rect, inSampleSize);
            VExecutorManager.INSTANCE.computation().execute(task);
            // The task is registered after submission but under the same monitor, and run() takes
            // that monitor before touching tasks, so its removal cannot come before this insert.
            tasks.append(idx, task);
        }
    }

    /**
     * 设置图片
     */
    public synchronized void setUri(Uri uri) {
        checkUiThread();
        // An equal uri, including both being null, changes nothing and cached tiles survive.
        if (Objects.equal(uri, this.uri)) {
            return;
        }
        this.uri = uri;

        // When stopped, the new uri is only stored and the next start() picks it up.
        if (!started) {
            return;
        }

        // The order matters: stopLoading releases the old image, decoder and tiles before
        // startLoading fetches the new uri.
        stopLoading();
        startLoading();
    }

    public boolean canDecode() {
        //判断meta信息
        EncodedImage data = getEncodedImage();
        if (listener == null) {
            return false;
        }

        // Unknown, GIF and animated WebP images are refused. With no image loaded yet, only the
        // listener and the enable flag decide.
        if (data != null && (data.getImageFormat() == ImageFormat.UNKNOWN
                || data.getImageFormat() == DefaultImageFormats.GIF
                || data.getImageFormat() == DefaultImageFormats.WEBP_ANIMATED)) {
            return false;
        }

        return isDecodeEnabled();
    }

    /**
     * @return 返回是否有加载图片
     */
    public synchronized boolean hasImage() {
        EncodedImage data = getEncodedImage();
        return (data != null);
    }

    /**
     * @return 原图尺寸
     */
    public int getWidth() {
        EncodedImage data = getEncodedImage();
        if (data == null) {
            return 0;
        }
        return data.getWidth();
    }

    public int getHeight() {
        EncodedImage data = getEncodedImage();
        if (data == null) {
            return 0;
        }
        return data.getHeight();
    }


    /**
     * @return 额外旋转角
     */
    public int getRotationAngle() {
        EncodedImage data = getEncodedImage();
        if (data == null) {
            return 0;
        }
        // A rotation angle of -1 is reported as no rotation.
        return data.getRotationAngle() != -1 ? data.getRotationAngle() : 0;
    }

    /**
     * @return 旋转后尺寸
     */
    public int getRotatedWidth() {
        EncodedImage data = getEncodedImage();
        if (data == null) {
            return 0;
        }

        // Width and height swap only for quarter turns; 0, 180 or -1 keep the stored orientation.
        int rotation = data.getRotationAngle();
        if (rotation == 90 || rotation == 270) {
            return data.getHeight();
        }
        return data.getWidth();
    }

    public int getRotatedHeight() {
        EncodedImage data = getEncodedImage();
        if (data == null) {
            return 0;
        }

        int rotation = data.getRotationAngle();
        if (rotation == 90 || rotation == 270) {
            return data.getWidth();
        }
        return data.getHeight();
    }


    /**
     * 回收没有用到的bitmap
     */
    public synchronized void recycleUnusedBitmaps() {
        checkUiThread();
        // After each removal, i-- makes the entry that shifts into slot i the next one visited;
        // the size check guards that index.
        for (int i = 0; i < bitmaps.size(); i++) {
            if (bitmaps.size() <= i) {
                break;
            }
            int idx = bitmaps.keyAt(i);
            // The key splits back into (tile index, sample size), which is the pair the listener
            // is asked about.
            int x = getFirstIndex(idx);
            int y = getSecondIndex(idx);

            if (listener != null && !listener.isIdRecyclable(x, y)) {
                continue;
            }

            RegionDecodeManager.INSTANCE.release(bitmaps.get(idx));
            bitmaps.remove(idx);
            i--;
        }
    }


    private void checkSampleSize(int sampleSize) {
        if (sampleSize < 1) {
            throw new IllegalArgumentException("inSampleSize must large than 1");
        }

        // Halves the value down to 1 and rejects any odd value on the way. Example: 8 goes 8, 4,
        // 2, 1 and passes; 6 becomes 3, which is odd, so it throws. A value of 1 is accepted.
        int tmp = sampleSize;
        while (tmp > 1) {
            if ((tmp & 0x0000000000000001) == 1) {
                throw new IllegalArgumentException("inSampleSize must equal 2^x");
            }
            tmp = tmp >> 1;
        }
    }


    private void checkUiThread() {
        // Throws IllegalArgumentException when called off the main looper's thread.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalArgumentException("function must call in UiThread");
        }
    }

    //***************** encode data model *****************
    private synchronized EncodedImage getEncodedImage() {
        // Null before the first result arrives and after releaseData.
        if (encodedImageHolder == null || encodedImageHolder.isClosed()) {
            return null;
        }
        return encodedImageHolder.getResource();
    }

    private synchronized void startLoading() {
        // Set before the fetch so that the subscriber's started check accepts the result.
        started = true;
        loadEncodedImage(uri);
    }

    private synchronized void stopLoading() {
        releaseData();
        started = false;
    }

    private synchronized void releaseData() {
        if (WdImage.getInstance().isDebug()) {
            DebugLog.logInfo(TAG, "releaseData: " + uri);
        }
        if (encodedImageHolder != null) {
            encodedImageHolder.release();
            encodedImageHolder = null;
        }

        if (decoderHolder != null) {
            decoderHolder.release();
            decoderHolder = null;
        }

        // Running tasks hold their own acquired decoder reference and only remove their key from
        // this map, so clearing it does not stop them. Their results are dropped by putBitmap's
        // started check or by isCurrent.
        tasks.clear();

        for (int i = bitmaps.size() - 1; i >= 0; i--) {
            RegionDecodeManager.INSTANCE.release(bitmaps.valueAt(i));
        }
        bitmaps.clear();

        // Failure counts reset, so a reload retries every tile.
        failCounts.clear();
    }

    private synchronized void onImageLoaded(EncodedImage imageInfo) {
        if (WdImage.getInstance().isDebug()) {
            DebugLog.logInfo(TAG, "onGetEncodeImage: " + uri);
        }
        // A result that lands after stop() is not reported.
        if (!started) {
            return;
        }

        if (listener != null) {
            listener.onGetEncodeImage(imageInfo);
        }

    }

    private synchronized void onImageLoadFailed() {
        if (listener != null) {
            listener.onGetEncodeImageFailure();
        }
    }

    /**
     * bitmap decode完成之后的回调
     */
    private synchronized boolean putBitmap(int idx, Bitmap bitmap) {
        // Returning false makes DecodeTask give the pooled bitmap back.
        if (!started) {
            return false;
        }

        bitmaps.put(idx, bitmap);
        if (listener != null) {
            // Runs on the decode executor thread while holding the monitor, with the key split
            // back into tile index and sample size.
            listener.onBitmapUpdate(getFirstIndex(idx), getSecondIndex(idx), bitmap);
        }

        return true;
    }



    //***************** data loader *****************
    private void loadEncodedImage(final Uri uri) {
        // Nothing is fetched without a uri or while decoding is disabled, but started stays true
        // either way.
        if (uri != null && isDecodeEnabled()) {
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            // Requests encoded bytes only, not a decoded bitmap.
            DataSource<CloseableReference<PooledByteBuffer>> dataSource = imagePipeline.fetchEncodedImage(
                    ImageRequest.fromUri(uri), this);
            dataSource.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
                @Override
                protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                    // Ignores intermediate results, results for a uri that has since been
                    // replaced, and results that arrive after stop().
                    if (!dataSource.isFinished() || !Objects.equal(uri, RegionDecodeController.this.uri) || !started) {
                        return;
                    }
                    final CloseableReference<PooledByteBuffer> result = dataSource.getResult();
                    if (result == null) {
                        return;
                    }
                    try {
                        EncodedImage imageInfo = new EncodedImage(result);
                        // Reads format, size and rotation from the bytes; canDecode and the
                        // rotated dimensions depend on these.
                        imageInfo.parseMetaData();
                        // Holders are swapped under the monitor so DecodeTask never pairs the new
                        // image with the old decoder.
                        synchronized (RegionDecodeController.this) {
                            if (encodedImageHolder != null) {
                                encodedImageHolder.release();
                            }
                            if (decoderHolder != null) {
                                decoderHolder.release();
                                decoderHolder = null;
                            }
                            // Releasing this holder closes the EncodedImage through onReleased.
                            encodedImageHolder = new RefCountedResource<EncodedImage>(imageInfo) {
                                @Override
                                protected void onReleased(EncodedImage encodedImage) {
                                    encodedImage.close();
                                }
                            };

                            // Checked after the new holder is set, so the format test sees this
                            // image. Refused formats get no decoder, and DecodeTask then exits
                            // early.
                            if (canDecode()) {
                                try {
                                    // The decoder reads the pooled bytes through a stream, and its
                                    // holder recycles it on release.
                                    decoderHolder = new RefCountedResource<BitmapRegionDecoder>(
                                            BitmapRegionDecoder.newInstance(new PooledByteBufferInputStream(result.get()), true)) {
                                        @Override
                                        protected void onReleased(BitmapRegionDecoder decoder) {
                                            decoder.recycle();
                                        }
                                    };
                                } catch (Exception ex) {
                                    // A failed decoder build leaves decoderHolder null, but the
                                    // image is still reported as loaded.
                                    ex.printStackTrace();
                                    if (decoderHolder != null) {
                                        decoderHolder.release();
                                        decoderHolder = null;
                                    }
                                }
                            }
                        }
                        // The subscriber runs on UiThreadImmediateExecutorService, so the listener
                        // is notified on the UI thread.
                        onImageLoaded(imageInfo);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        onImageLoadFailed();
                    } finally {
                        // The reference from getResult is closed on every path, including after a
                        // parse failure.
                        CloseableReference.closeSafely(result);
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                    onImageLoadFailed();
                }
            }, UiThreadImmediateExecutorService.getInstance());
        }
    }

    //***************** decode task *****************
    private class DecodeTask implements Runnable {
        /**
         * The uri captured at request time; isCurrent compares it with the controller's uri to
         * drop work for a replaced image.
         */
        private Uri uri;
        /**
         * Source-coordinate rect that run() clamps in place to the decoder's bounds.
         */
        private Rect region;
        // 位置信息
        private int index;
        //图片缩放
        private int inSampleSize;

        public DecodeTask(Uri uri, int index, Rect region, int inSampleSize) {
            this.uri = uri;
            this.region = region;
            this.index = index;
            this.inSampleSize = inSampleSize;
        }

        public int getIndex() {
            return index;
        }

        @Override
        public void run() {
            Bitmap bitmap = null;
            Bitmap decodedBitmap = null;
            RefCountedResource<BitmapRegionDecoder> holder = null;
            BitmapRegionDecoder decoder = null;
            // Each early exit removes the key from tasks so the tile can be requested again.
            synchronized (RegionDecodeController.this) {
                if (!isCurrent() || !hasImage()) {
                    tasks.remove(index);
                    return;
                }
                //加锁保证图片在decode的时候不释放
                holder = decoderHolder;
                if (holder == null) {
                    tasks.remove(index);
                    return;
                }

                // The acquired reference keeps the decoder alive if releaseData or a new image
                // releases the holder during the decode; it pairs with the release at the end of
                // run().
                holder.acquire();
                decoder = holder.getResource();
                if (decoder == null) {
                    holder.release();
                    tasks.remove(index);
                    return;
                }

                int x = getFirstIndex(index);
                int y = getSecondIndex(index);
                // A tile the listener already considers recyclable is not decoded, and with no
                // listener nothing is decoded.
                if (listener == null || listener.isIdRecyclable(x, y)) {
                    holder.release();
                    tasks.remove(index);
                    return;
                }
            }

            // Decoding runs outside the monitor, so UI-thread calls are not blocked meanwhile.
            boolean recycle = false;
            try {
                // Rounds inSampleSize down to a power of two. checkSampleSize admits only powers
                // of two, so the result equals it, e.g. 4 steps sampleSize through 1, 2, 4.
                int sampleSize = 1;
                int temp = inSampleSize;
                while (temp > 1) {
                    sampleSize = sampleSize << 1;
                    temp = temp >> 1;
                }
                final int sourceWidth = decoder.getWidth();
                final int sourceHeight = decoder.getHeight();
                // Clamping matters for edge tiles. At source width 2500, a rect spanning 2000-3000
                // becomes 2000-2500, which is 500 pixels wide and decodes to 250 at sample 2.
                region.left = region.left < 0 ? 0 : region.left;
                region.top = region.top < 0 ? 0 : region.top;
                region.right = region.right < sourceWidth ? region.right : sourceWidth;
                region.bottom = region.bottom < sourceHeight ? region.bottom : sourceHeight;

                // Target size for the pooled bitmap reused through inBitmap.
                int width = region.width() / sampleSize;
                int height = region.height() / sampleSize;
                BitmapFactory.Options options = new BitmapFactory.Options();
                bitmap = RegionDecodeManager.INSTANCE.getBitmap(width, height, getConfig());
                options.inBitmap = bitmap;
                options.inSampleSize = sampleSize;
                options.inPreferredConfig = config;
                Bitmap result = decoder.decodeRegion(region, options);
                // A null result with the pooled bitmap is retried once without inBitmap, so the
                // decoder allocates its own.
                if (result == null) {
                    options.inBitmap = null;
                    result = decoder.decodeRegion(region, options);
                }
                synchronized (RegionDecodeController.this) {
                    if (result == null || !isCurrent() || !putBitmap(index, result)) {
                        recycle = true;
                    }
                    // If the decoder returned a bitmap other than the pooled one, the pooled one
                    // went unused and is returned even when the result was cached.
                    recycle |= result != bitmap;
                    decodedBitmap = result;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                recycle = true;
            }

            // 复用的bitmap没有被放入缓存时归还
            if (recycle) {
                // The pooled bitmap goes back to RegionDecodeManager whenever it did not end up in
                // the cache.
                RegionDecodeManager.INSTANCE.release(bitmap);
            }

            // Only a missing result counts as a failure; a stale or rejected result does not.
            if (decodedBitmap == null) {
                synchronized (RegionDecodeController.this) {
                    int failCount = 0;
                    if (failCounts.get(index) != null) {
                        failCount = failCounts.get(index);
                    }
                    failCounts.put(index, failCount + 1);
                }
            }

            // Releases the reference acquired above and clears the in-flight entry, so later
            // requests for this key are accepted.
            synchronized (RegionDecodeController.this) {
                holder.release();
                tasks.remove(index);
            }
        }

        private boolean isCurrent() {
            return Objects.equal(uri, RegionDecodeController.this.uri);
        }
    }

    /**
     * RegionDecode 的回调
     */
    public interface RegionDecodeListener {
        /**
         * Called on the UI thread once the bytes are parsed, and only while started.
         */
        void onGetEncodeImage(EncodedImage encodeImage);

        /**
         * Called when the fetch fails or building the image throws; unlike success, this is not
         * gated on started.
         */
        void onGetEncodeImageFailure();

        /**
         * x is the tile index and y the sample size; called on the decode executor thread with the
         * controller's monitor held.
         */
        void onBitmapUpdate(int x, int y, Bitmap bitmap);

        /**
         * Receives the same (tile index, sample size) pair. Returning true lets
         * recycleUnusedBitmaps drop the tile and makes DecodeTask skip decoding it.
         */
        boolean isIdRecyclable(int x, int y);
    }


    //***************** util *****************

    private int getSecondIndex(int tupleIndex) {
        // Inverts pairIndex by finding the diagonal n = x + y first, then taking y as the offset
        // within it. Example: key 17 lies on diagonal 5, which starts at 15, so y = 2.
        int n = triangularRoot(tupleIndex);
        return tupleIndex - n * (n + 1) / 2;
    }

    private int getFirstIndex(int tupleIndex) {
        // x is the diagonal minus y, e.g. 5 - 2 = 3 for key 17.
        return triangularRoot(tupleIndex) - getSecondIndex(tupleIndex);
    }

    private int pairIndex(int x, int y) {
        // Cantor pairing, unique for each non-negative (x, y). Example: (3, 2) has sum 5, giving
        // 5*6/2 + 2 = 17.
        int sum = x + y;
        return sum * (sum + 1) / 2 + y;
    }

    /**
     * y = (n * (n + 1)) / 2
     * 2y = n^2 + n
     * n^2 + n - 2y = 0
     * -1 + sqrt[1 + 8y] / 2
     * <p>
     * 求出配对序号所在的对角线（x + y）。
     */
    private int triangularRoot(int y) {
        // Finds the largest n with n(n+1) < 2y+2. Example y = 17: n is 36 and s is 6; 7*6 = 42 is
        // not below 36, so the result is 5. For y = 2: n is 6 and s is 2; 3*2 = 6 is not below 6,
        // so the result is 1.
        int n = 2 * y + 2;
        int s = (int) Math.sqrt(n);
        if ((s + 1) * s < n) {
            return s;
        } else {
            return s - 1;
        }
    }
}
