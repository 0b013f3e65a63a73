/*
 * Drives how the photo-edit screen gets its first image: from a preloaded bitmap, from a direct
 * decode on a worker, or through a GIF path that copies or shrinks the file. loadAsset is the
 * entry point. It and loadPhoto both prefer the crop path over the raw path and use the loaded
 * flag so only one load starts. Worker code reads the fragment field into a local and stops once
 * detach has cleared it. A GIF leaves gifPending set until resumeGifEdit reloads it as a still
 * bitmap with updateBitmap true.
 */
package melrelor.imageedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.util.BitmapFactoryWrapper;
import com.jalnelix.android.lib.imagecompress.VDImageCompress;
import com.jalnelix.android.lib.imagecompress.base.manager.CompressManager;
import com.jalnelix.android.lib.imagecompress.base.request.CompressRequest;
import com.jalnelix.android.lib.imagecompress.base.result.CompressResult;
import com.jalnelix.android.lib.imagecompress.request.AutoCompressOptions;
import com.jalnelix.android.lib.media.base.CloudConfig2;
import com.jalnelix.android.lib.media.base.SdkContext;
import com.jalnelix.android.lib.media.base.util.AsyncRunner;
import com.jalnelix.android.lib.media.base.util.BitmapUtil2;
import com.jalnelix.android.lib.media.base.util.CacheFileManager;
import com.jalnelix.android.lib.media.base.util.DebugLogger;
import com.jalnelix.android.lib.media.base.util.DebugUtils;
import com.jalnelix.android.lib.media.base.util.FileUtils2;
import com.jalnelix.android.lib.media.base.util.ImageFormatDetector;
import com.jalnelix.android.lib.media.image.data.EditBitmapInfo;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.image.ui.ImageEditFragment;
import com.jalnelix.android.lib.media.image.ui.widget.GPUImageViewWrapper3;
import com.jalnelix.android.lib.media.image.util.gif.GifCompressor;
import com.jalnelix.android.lib.media.image.util.gif.GifDecoder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import melrelor.bitmap2.BitmapHelper;
import melrelor.bitmap2.EditTracker;
import melrelor.bitmap2.PreloadManager2;
import melrelor.bitmap2.PreloadManager2.PreloadBean;
import melrelor.bitmap2.PreloadManager2.PreloadListener;

public class ImageEditController {
    private static final String TAG = "ImgEditFragController";
    /**
     * 6 * 1024 * 1024 = 6,291,456 bytes; a longer GIF is compressed on a worker, while a 5 MiB one
     * is only copied.
     */
    private static final int MAX_GIF_SIZE = 6 * 1024 * 1024;

    private ImageEditFragment fragment;
    private GPUImageViewWrapper3 imageView;

    /**
     * Set when loadPhoto routes a GIF to handleGif; resumeGifEdit clears it and reloads once.
     */
    private boolean gifPending = false;
    /**
     * Passed to BitmapHelper when decoding; stays 0 unless setSizeLimit runs first.
     */
    private int sizeLimit;
    /**
     * False by default, so makeThumb does nothing until setThumbEnabled(true).
     */
    private boolean thumbEnabled;
    /**
     * Guards loadDirectIfAllowed and loadPhoto so a second call returns at once; nothing here
     * resets it.
     */
    private boolean loaded;

    public ImageEditController(ImageEditFragment fragment) {
        this.fragment = fragment;
    }

    public void setSizeLimit(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    /**
     * Must be set before loadPhoto or resumeGifEdit, because their load paths call imageView.
     */
    public void setImageView(GPUImageViewWrapper3 imageView) {
        this.imageView = imageView;
    }

    /**
     * load data logic
     */
    public void loadAsset(boolean preloadEnable, EditPhotoAsset asset) {
        DebugLogger.logWithTag(TAG, "loadDataLogic");
        String openPath;
        if (TextUtils.isEmpty(asset.getCropPath())) {
            openPath = asset.getRawPath();
        } else {
            openPath = asset.getCropPath();
        }
        // GIFs always go to loadDirectIfAllowed and never use the preload cache.
        final boolean isGif = ImageFormatDetector.isGif(new File(openPath));
        if (preloadEnable && !isGif) {
            // Marked before the preload result exists, so later loadDirectIfAllowed or loadPhoto
            // calls return early and this route alone shows the image.
            markLoaded();
            final String path = openPath;
            final PreloadBean preloadBean = PreloadManager2.getInstance().getPreloadBean(path);
            if (preloadBean != null) {
                showPreloaded(asset, preloadBean);
            } else {
                // Not cached yet: the listener is matched by getPath and fires when the preload
                // for this exact path finishes.
                PreloadManager2.getInstance().addListener(new PreloadListener() {
                    @Override
                    public String getPath() {
                        return path;
                    }

                    @Override
                    public void onPreloaded(PreloadBean bean) {
                        // Dropped once detach has run.
                        if (fragment == null) {
                            return;
                        }
                        showPreloaded(asset, bean);
                    }
                }); // end of addListener
            }
        } else {
            loadDirectIfAllowed(asset);
        }
    } // end of loadData

    /**
     * Loads the photo directly unless disabled by device model, cloud config or debug setting.
     */
    public void loadDirectIfAllowed(EditPhotoAsset asset) {
        if (loaded) { // skip if loaded
            return;
        }
        String rawPath = "";
        if (TextUtils.isEmpty(asset.getCropPath())) {
            rawPath = asset.getRawPath();
        } else {
            rawPath = asset.getCropPath();
        }
        if (TextUtils.isEmpty(rawPath)) {
            return;
        }
        // Direct loading is off for one device model and when the cloud flag is false; the flag
        // defaults to true. In debug builds a local setting overrides both.
        boolean direct = !"MRX-AN19".equals(Build.MODEL) &&
                CloudConfig2.getBoolean("load_edit_pic_directly", true);
        if (DebugUtils.isDebug()) {
            direct = DebugUtils.getBoolean("debug.sdk.direct", direct);
        }
        // Tracking errors are caught so they cannot stop the load below.
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("direct", direct);
            EditTracker.trackEvent("loadBitmapDirect", "photo_edit", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When direct is false nothing is loaded here and loaded stays false, so a later call may
        // still load.
        if (direct) {
            loadPhoto(asset);
        }
    }

    /**
     * Shows the preloaded bitmap at once on the caller thread, then compresses the asset on a
     * worker, and only after that hides the progress and restores tags.
     */
    private void showPreloaded(EditPhotoAsset asset, PreloadBean preloadBean) {
        DebugLogger.logWithTag(TAG, "preloaded==>" + System.currentTimeMillis());
        markLoaded();
        // Dimensions come from the preload only if the asset has no info yet; existing info is
        // kept.
        if (asset.getEditBitmapInfo() == null) {
            EditBitmapInfo info = new EditBitmapInfo();
            info.width = preloadBean.getWidth();
            info.height = preloadBean.getHeight();
            asset.setEditBitmapInfo(info);
        }
        // set bitmap
        fragment.onBitmapLoaded(preloadBean.getBitmap());
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                // Read into a local so the null check and the later calls see the same reference
                // even if detach runs meanwhile.
                ImageEditFragment fragment = ImageEditController.this.fragment;
                if (fragment == null || !fragment.isAdded()) {
                    return;
                }
                BitmapHelper.instance.compressAsset(fragment.getContext(), asset, preloadBean.getBitmap(), 1232896);
                DebugLogger.logWithTag(TAG, "<> CreateThreadPoolManager.submit ready");
                fragment.dismissLoadingProgress();
                fragment.restoreTagData();
            }
        });
    }

    /**
     * Sends a GIF that is not yet in GIF-edit mode to handleGif, and everything else to a bitmap
     * decode. The else branch sets gifEdit true, so a GIF whose asset already has it set is
     * decoded as a still image.
     */
    public void loadPhoto(EditPhotoAsset asset) {
        if (loaded) { // skip if loaded
            return;
        }
        String path = "";
        if (TextUtils.isEmpty(asset.getCropPath())) {
            path = asset.getRawPath();
        } else {
            path = asset.getCropPath();
        }
        final boolean isGif = ImageFormatDetector.isGif(new File(path));
        final boolean isRecovery = asset.isGifEdit();
        if (isGif && !isRecovery) {
            gifPending = true;
            handleGif(asset, path);
        } else {
            gifPending = false;
            asset.setGifEdit(true);
            startNormalLoad(asset, path);
        }
        // Set when the load starts, not when it finishes, so a call made during the async work is
        // also skipped.
        loaded = true;
    }

    /**
     * Decodes the file scaled by sizeLimit; loadNormalBitmap calls it on its worker thread.
     */
    public Bitmap decodeBitmap(EditPhotoAsset asset, String path) {
        return BitmapHelper.instance.decodeScaledBitmap(asset, path, sizeLimit);
    }

    public void startNormalLoad(final EditPhotoAsset asset, final String path) {
        loadNormalBitmap(asset, path, false);
    }

    /**
     * Shows progress on the caller thread, then decodes on a worker. updateBitmap is passed
     * through to onBitmapLoaded; resumeGifEdit passes true and startNormalLoad passes false.
     */
    public void loadNormalBitmap(final EditPhotoAsset asset, final String path, boolean updateBitmap) {
        fragment.showLoadingProgress();
        AsyncRunner.execute(new Runnable() {
            public void run() {
                ImageEditFragment fragment = ImageEditController.this.fragment;
                if (fragment == null || !fragment.isAdded()) {
                    return;
                }
                Bitmap bitmap = null;
                // A bitmap the view is already showing is reused instead of decoding the file
                // again.
                if (imageView.getShowingBmp() == null) {
                    bitmap = decodeBitmap(asset, path);
                } else {
                    bitmap = imageView.getShowingBmp();
                }
                // The thumbnail is made before the null check, so it is attempted even when
                // decoding failed.
                ensureThumb(asset);
                if (bitmap != null) {
                    BitmapHelper.instance.compressAsset(fragment.getContext(), asset, bitmap, 1232896);
                    DebugLogger.logWithTag(TAG, "<> CreateThreadPoolManager.submit loadNormalBitmap");
                    fragment.dismissLoadingProgress();
                    fragment.onBitmapLoaded(bitmap, updateBitmap);
                } else {
                    // A failed decode closes the whole activity instead of showing an empty
                    // editor.
                    fragment.getActivity().finish();
                }
            }
        });
    }

    /**
     * for flutter
     */
    public void ensureThumb(EditPhotoAsset asset) {
        DebugLogger.logWithTag(TAG, "makeFlutterThumbIfNeed==>" + asset.getCompressThumbnailImage());
        // Only an empty compressed thumbnail triggers work, so repeat loads reuse the stored path.
        if (TextUtils.isEmpty(asset.getCompressThumbnailImage())) {
            makeThumb(asset);
        }
    }

    /**
     * for flutter
     */
    public void makeThumb(EditPhotoAsset asset) {
        DebugLogger.logWithTag(TAG, "makeFlutterThumb==>" + thumbEnabled);
        if (!thumbEnabled) {
            return;
        }
        // Runs on the load worker too, so a detach in the meantime skips the thumbnail.
        ImageEditFragment fragment = this.fragment;
        if (fragment == null) {
            return;
        }
        Context context = fragment.getContext();
        String path = compressThumb(context, asset.getThumbnailImage());
        // An empty result leaves any previous value untouched.
        if (!TextUtils.isEmpty(path)) {
            asset.setCompressThumbnailImage(path);
        }
    }

    /**
     * Tries three ways in order and returns the first path it gets. First the compressor, bounded
     * to 300x300 at quality 90. Then a plain decode written by BitmapUtil2. On any exception, a
     * copy of the source, or finally the source path itself. It returns null when the second way
     * yields an empty path.
     */
    private String compressThumb(Context context, String sourcePath) {
        try {
            int px = 300;
            File f = new File(sourcePath);
            String dest = "";
            if (f.exists()) {//如果源文件还在硬盘缓存里则命名压缩缓存文件
                dest = CacheFileManager.createThumbnailPath(f.getName());
            } else {
                // A missing source gets a random UUID name for its output file.
                String tempName = UUID.randomUUID().toString() + ".jpg";
                dest = CacheFileManager.createThumbnailPath(tempName);
            }
            CompressRequest<File> request = CompressRequest.from(new File(sourcePath))
                    .setCompressOptions(new AutoCompressOptions.Builder()
                            .maxImageSize(px, px)
                            .quality(90)
                            .build())
                    .setOutPath(dest, false);
            CompressManager instance = VDImageCompress.with(context.getApplicationContext()).addRequest(request);
            // compressSingleSync runs in the calling thread; from loadNormalBitmap that is the
            // worker.
            CompressResult compressResult = instance.compressSingleSync();
            if (compressResult.isSuccess()) {
                Log.i(TAG, " compressImage : " + compressResult.getOutputPath());
                return compressResult.getOutputPath();
            }

            // degrade: save the decoded bitmap instead
            Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
            // This fallback writes to a path chosen by BitmapUtil2, not to dest.
            String path = BitmapUtil2.compressToFile(context, bitmap, px, true);
            return TextUtils.isEmpty(path) ? null : path;
        } catch (Exception e) {
            e.printStackTrace();
            // fall back to a copy of the source file, or the source path itself
            String tempName = UUID.randomUUID().toString() + ".jpg";
            String tempPath = CacheFileManager.createThumbnailPath(tempName);
            boolean copySuccess = FileUtils2.copyFile(sourcePath, tempPath);
            File tempFile = new File(tempPath);
            if (copySuccess && tempFile.exists()) {
                return tempPath;
            } else {
                return sourcePath;
            }
        }
    }

    /**
     * Runs on the caller thread. It fills in missing dimensions, then either compresses a large
     * GIF on a worker, or copies a small one into the compressed-image cache and shows it
     * immediately.
     */
    private void handleGif(final EditPhotoAsset asset, final String path) {
        fragment.showLoadingProgress();
        // 获取图片宽高
        EditBitmapInfo editBitmapInfo = asset.getEditBitmapInfo();
        // Zero width or height counts as missing, so partly filled info is replaced.
        if (editBitmapInfo == null || editBitmapInfo.width == 0 || editBitmapInfo.height == 0) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode reads width and height without allocating pixels; if it
                // throws, the asset keeps its old info.
                options.inJustDecodeBounds = true;
                BitmapFactoryWrapper.decodeFile(SdkContext.getContext(), path, options);
                editBitmapInfo = new EditBitmapInfo();
                editBitmapInfo.width = options.outWidth;
                editBitmapInfo.height = options.outHeight;
                asset.setEditBitmapInfo(editBitmapInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        File file = new File(path);
        // File.length is 0 for a missing file, so such a path takes the copy branch.
        long fileSize = file.length();
        Log.i(TAG, " load gif file size with M: " + fileSize / 1024 / 1024);
        // For example, 7 MiB (7,340,032 bytes) exceeds 6,291,456 and is compressed; exactly 6 MiB
        // is not.
        if (fileSize > MAX_GIF_SIZE) {
            AsyncRunner.execute(() -> compressGifAsync(path, asset));
        } else {
            String dstPath = CacheFileManager.createCompressedImagePath(new File(path).getName());
            // If the copy fails, the original path is shown and stored instead.
            boolean copy = FileUtils2.copyFile(path, dstPath);
            // 直接加载
            imageView.loadImageUri(copy ? dstPath : path);
            // The raw path is replaced, so resumeGifEdit later reads the cached copy when no crop
            // path exists.
            asset.setRawPath(copy ? dstPath : path);
            fragment.dismissLoadingProgress();
            fragment.restoreTagData();
            // 埋点上报
            AsyncRunner.execute(() -> compressGif(path));
        }
    }

    /**
     * Runs on a worker. The view update is posted through the view, which runs it on the view's UI
     * thread, and tracking follows only when compression succeeded.
     */
    private void compressGifAsync(String path, EditPhotoAsset asset) {
        String dstPath = CacheFileManager.createCompressedImagePath(new File(path).getName());
        GifCompressor compressor = new GifCompressor(path, dstPath);
        boolean result = compressor.compress();
        imageView.post(() -> applyGifResult(result, dstPath, path, asset));
        // 埋点上报
        if (result) {
            trackGifEvent(compressor.getFrameCount(),
                    compressor.getOriginFrameCount(), compressor.getOriginFileSize(), compressor.getFileSize());
        }
    }

    /**
     * On failure the original path is kept. The fragment is checked again because detach may have
     * run during compression.
     */
    private void applyGifResult(boolean compressed, String dstPath, String path, EditPhotoAsset asset) {
        String targetUri = compressed ? dstPath : path;
        asset.setRawPath(targetUri);
        imageView.loadImageUri(targetUri);
        ImageEditFragment fragment = this.fragment;
        if (fragment != null) {
            fragment.dismissLoadingProgress();
            fragment.restoreTagData();
        }
    }

    /**
     * Only decodes the GIF to count its frames for tracking; no file is written. It reports -1 as
     * the new frame count and the original length as both sizes, reading the bytes through the
     * view.
     */
    private void compressGif(String path) {
        GifDecoder frameProcess = new GifDecoder();
        byte[] originData = imageView.readBytes(path);
        frameProcess.read(originData);
        final int newFrames = frameProcess.getHeader().getFrameCount();
        // 埋点上报
        trackGifEvent(-1, newFrames,
                originData.length, originData.length);
    }

    /**
     * Sizes are sent in whole MiB by integer division: 7,340,032 bytes gives 7, and anything under
     * 1,048,576 gives 0. Failures are caught so tracking never interrupts loading.
     */
    private void trackGifEvent(int newFrames, int originFrames,
                               long originSize, long newSize) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("frameCount", newFrames);
            params.put("oriFrameCount", originFrames);
            params.put("oriFileSize", originSize / 1024 / 1024);
            params.put("fileSize", newSize / 1024 / 1024);
            if (DebugUtils.isDebug()) {
                Log.i(TAG, " track event arg1: compressGif, params: " + params);
            }
            EditTracker.trackEvent("showGif",
                    "photo_edit", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts once per pending GIF: the flag is cleared first, so a second call returns.
     * setGifEdit(true) makes a later loadPhoto treat the asset as recovered and decode it
     * normally.
     */
    public void resumeGifEdit(final EditPhotoAsset asset) {
        if (!gifPending) {
            return;
        }
        gifPending = false;
        asset.setGifEdit(true);
        String path;
        if (TextUtils.isEmpty(asset.getCropPath())) {
            path = asset.getRawPath();
        } else {
            path = asset.getCropPath();
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Tags are restored before the reload starts, and the reload passes updateBitmap true.
        fragment.restoreTagData();
        loadNormalBitmap(asset, path, true);
    }

    /**
     * Clears the fragment reference. Code that reads it again, such as the load workers, the
     * preload listener and applyGifResult, then skips its fragment calls.
     */
    public void detach() {
        fragment = null;
    }

    public boolean isGifPending() {
        return gifPending;
    }

    public void setThumbEnabled(boolean enable) {
        this.thumbEnabled = enable;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Sets the same flag that loadPhoto sets, which blocks further direct loads.
     */
    public void markLoaded() {
        loaded = true;
    }

    /**
     * Only sends a tracking argument; it changes no load state.
     */
    public void reportLoadThreadSkipped() {
        EditTracker.trackArg("loadThreadNotExecute");
    }
}
