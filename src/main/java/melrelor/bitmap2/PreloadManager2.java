/*
 * Decodes a list of image paths in the background, one at a time, and keeps the bitmaps by path
 * for later pickup. preloadAll resets all state and starts a chain at startIndex. Each task
 * decodes one image, stores it, tells listeners waiting on that path, then schedules the next
 * index, wrapping to 0 after the last. GIF and animated WebP paths are only marked in
 * cachedIndices and never decoded. Every preloadAll bumps generation, and tasks compare it under
 * the instance lock, so results from an earlier run are dropped.
 */
package melrelor.bitmap2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.fenvolin.util.BitmapFactoryWrapper;
import com.jalnelix.android.lib.media.base.SdkContext;
import com.jalnelix.android.lib.media.base.util.AsyncRunner;
import com.jalnelix.android.lib.media.base.util.BitmapUtil2;
import com.jalnelix.android.lib.media.base.util.DebugLogger;
import com.jalnelix.android.lib.media.base.util.ImageFormatDetector;
import melrelor.bitmap.BitmapCachePool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 图片预加载管理器
 */
public class PreloadManager2 {

    private static final String TAG = "PreloadManager";
    private static PreloadManager2 instance = new PreloadManager2();
    private final List<PreloadListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Maps each path to its decoded image. loadedIndices holds indices stored here and
     * cachedIndices those skipped as animated; once their combined size reaches paths.size(), the
     * chain ends.
     */
    private volatile Map<String, PreloadBean> bitmapCache = new Hashtable<>(6);
    private volatile List<Integer> loadedIndices = new ArrayList<>(5);
    private volatile List<Integer> cachedIndices = new ArrayList<>(1);
    private int generation;

    private PreloadManager2() {
    }

    /**
     * After release sets instance to null, the next call builds a fresh manager.
     */
    public static PreloadManager2 getInstance() {
        if (instance == null) {
            instance = new PreloadManager2();
        }
        return instance;
    }

    public synchronized void preloadAll(final List<String> paths, int startIndex,
                           final int maxImageOutputLimitSize) {
        generation++;
        loadedIndices.clear();
        cachedIndices.clear();
        bitmapCache.clear();
        listeners.clear();
        preloadFrom(paths, startIndex, maxImageOutputLimitSize);
    }

    private void preloadFrom(final List<String> paths, final int fromIndex,
                             final int maxImageOutputLimitSize) {
        // Ends the chain when it reaches an index already handled, for example after wrapping back
        // to startIndex.
        if (loadedIndices.contains(fromIndex) || cachedIndices.contains(fromIndex)) {
            return;
        }
        final String path = paths.get(fromIndex);
        // Captured so the task can tell whether preloadAll was called again while it ran.
        final int gen = generation;
        Runnable preloadAction = new Runnable() {
            @Override
            public void run() {
                if (ImageFormatDetector.isGifOrAnimatedWebp(new File(path))) {
                    synchronized (PreloadManager2.this) {
                        if (gen == generation) {
                            cachedIndices.add(fromIndex);
                            preloadFrom(paths, skipCachedFrom(fromIndex), maxImageOutputLimitSize);
                        }
                    }
                    return;
                }

                DebugLogger.logWithTag(TAG, fromIndex + ":开始预加载=>" + System.currentTimeMillis());
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactoryWrapper.decodeFile(SdkContext.getContext(), path, options);
                int srcWidth = options.outWidth;
                int srcHeight = options.outHeight;
                int inSampleSize = 1;
                // outWidth and outHeight are -1 when bounds decoding fails, which leaves
                // inSampleSize at 1.
                if (srcWidth != -1 && srcHeight != -1) {
                    if (Math.max(srcWidth, srcHeight) > maxImageOutputLimitSize) {
                        // Integer ratios: 4000x3000 with a limit of 1080 gives 3 and 2, so
                        // inSampleSize is 3.
                        int wRatio = srcWidth / maxImageOutputLimitSize;
                        int hRatio = srcHeight / maxImageOutputLimitSize;
                        inSampleSize = Math.max(wRatio, hRatio);
                    }
                }
                // Clamps the value to 1..4, so 9000 px against a limit of 1000 still decodes at 4.
                inSampleSize = Math.min(inSampleSize, 4);
                inSampleSize = Math.max(inSampleSize, 1);
                options = new BitmapFactory.Options();
                options.inSampleSize = inSampleSize;
                // A second bounds pass with the chosen sample size fills in the output size, which
                // BitmapCachePool.obtain reads from options.
                options.inJustDecodeBounds = true;
                BitmapFactoryWrapper.decodeFile(SdkContext.getContext(), path, options);
                options.inJustDecodeBounds = false;
                Bitmap inBitmap = BitmapCachePool.getInstance().obtain(options);
                DebugLogger.logWithTag(TAG, "inBitmap = " + inBitmap);
                if (inBitmap != null) {
                    // A reused decode target must be mutable, so inMutable is set only together
                    // with inBitmap.
                    options.inMutable = true;
                    options.inBitmap = inBitmap;
                }
                options.outMimeType = "image/jpeg";
                Bitmap image = BitmapFactoryWrapper.decodeFile(SdkContext.getContext(), path, options);
                int rotate = BitmapUtil2.getExifRotation(path);
                if (rotate != 0) {
                    image = BitmapUtil2.rotateBitmap(rotate, image);
                }
                // The bean keeps the source size from the first bounds pass, not the size of the
                // sampled or rotated bitmap.
                PreloadBean bean = new PreloadBean(image, srcWidth, srcHeight);
                synchronized (PreloadManager2.this) {
                    // A newer preloadAll has started, so the stale bitmap is not stored and this
                    // chain stops.
                    if (gen != generation) {
                        return;
                    }
                    bitmapCache.put(path, bean);
                    loadedIndices.add(fromIndex);
                }

                if (listeners != null) {
                    // Listeners are called outside the lock. One added after this point finds the
                    // bean through getPreloadBean instead.
                    for (PreloadListener listener : listeners) {
                        if (TextUtils.equals(listener.getPath(), path)) {
                            listener.onPreloaded(bean);
                        }
                    }
                }
                DebugLogger.logWithTag(TAG, fromIndex + ":结束预加载=>" + System.currentTimeMillis());
                synchronized (PreloadManager2.this) {
                    if (gen == generation && !isAllLoaded()) {
                        preloadFrom(paths, skipCachedFrom(fromIndex), maxImageOutputLimitSize);
                    }
                }
            }

            private boolean isAllLoaded() {
                return loadedIndices.size() + cachedIndices.size() == paths.size();
            }

            /**
             * @return 未缓存任务的角标
             */
            private int skipCachedFrom(int fromIndex) {
                // Returns the index after fromIndex, marking and skipping animated images on the
                // way. At the last index it wraps to 0 without checking that entry; the next
                // task's own check handles it.
                if (fromIndex >= paths.size() - 1) {
                    return 0;
                }
                int next = fromIndex + 1;
                if (ImageFormatDetector.isGifOrAnimatedWebp(new File(paths.get(next)))) {
                    cachedIndices.add(next);
                    next = skipCachedFrom(next);
                }
                return next;
            }
        };
        AsyncRunner.execute(preloadAction);
    }

    /**
     * A non-static inner class, so each bean holds a reference to its manager.
     */
    public class PreloadBean {
        private Bitmap bitmap;
        private int width;
        private int height;

        public PreloadBean(Bitmap image, int w, int h) {
            bitmap = image;
            height = h;
            width = w;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public interface PreloadListener {
        void onPreloaded(PreloadBean bitmap);

        String getPath();
    }

    public PreloadBean getPreloadBean(String path) {
        PreloadBean bitmap = null;
        // The bean is null when the path was never stored, or was cleared by preloadAll or
        // release.
        if (bitmapCache.keySet().contains(path)) {
            DebugLogger.logWithTag(TAG, "getPreloadBean=>" + path);
            bitmap = bitmapCache.get(path);
        } else DebugLogger.logWithTag(TAG, "getPreloadBean=>" + bitmap);
        return bitmap;
    }

    public void addListener(PreloadListener listener) {
        if (listeners != null && listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(PreloadListener listener) {
        if (listeners != null && listener != null) {
            listeners.remove(listener);
        }
    }

    public void release() {
        listeners.clear();
        loadedIndices.clear();
        cachedIndices.clear();
        Collection<PreloadBean> values = bitmapCache.values();
        if (values != null) {
            values.clear();
        }
        bitmapCache.clear();
        // Tasks already running keep their reference to this instance and write into it, not into
        // the one getInstance builds next.
        instance = null;
    }

}
