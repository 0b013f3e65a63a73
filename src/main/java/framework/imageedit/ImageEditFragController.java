/*
 * Drives how the edit screen gets its image: from a preloaded bitmap, by decoding in the
 * background, or by showing the file path through handleGif. loadDataLogic picks preload only for
 * activity calls whose crop-or-raw path is not on disk. Otherwise tryLoadDirect checks a remote
 * switch and calls loadAsset, which routes to background decoding or to handleGif. The loaded flag
 * keeps loading to one start per controller, and gifEditPending lets resumePendingGifEdit later
 * switch a directly shown file to decoding. detach nulls the fragment, and tasks that use it later
 * re-read the field first.
 */
package framework.imageedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.util.BitmapFactoryWrapper;
import com.jalnelix.android.lib.imagecompress.VDImageCompress;
import com.jalnelix.android.lib.imagecompress.base.request.CompressRequest;
import com.jalnelix.android.lib.imagecompress.base.result.CompressResult;
import com.jalnelix.android.lib.imagecompress.request.AutoCompressOptions;
import com.jalnelix.android.lib.media.base.ConfigUtil2;
import com.jalnelix.android.lib.media.base.MediaContext;
import com.jalnelix.android.lib.media.base.util.FileCopyUtils;
import com.jalnelix.android.lib.media.base.util.FileUtils;
import com.jalnelix.android.lib.media.base.util.Logger2;
import com.jalnelix.android.lib.media.base.util.TaskRunner;
import com.jalnelix.android.lib.media.base.util.TempFileUtils;
import com.jalnelix.android.lib.media.image.data.EditBitmapInfo;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.image.ui.ImageEditFragment;
import com.jalnelix.android.lib.media.image.ui.widget.GPUImageViewWrapper3;
import com.jalnelix.android.lib.media.image.util.gif.GifCompressor;
import com.jalnelix.android.lib.media.image.util.gif.GifDecoder;

import framework.image.BitmapLoader;
import melrelor.bitmap2.PreloadManager2;
import framework.image.UtReporter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 图片编辑控制器 — ImageEditFragment 的数据加载逻辑
 */
public class ImageEditFragController {

    private static final String TAG = "ImgEditFragController";
    /**
     * Byte threshold of 6 MiB: larger files are recompressed by GifCompressor before display, and
     * smaller ones are copied to the cache and shown as they are.
     */
    private static final int GIF_SIZE_LIMIT = 1024 * 1024 * 6;

    /**
     * Cleared by detach; background tasks copy it to a local and check it before use.
     */
    private ImageEditFragment fragment;

    /**
     * Forwarded to BitmapLoader.decodeBitmap.
     */
    private int displayMode;
    /**
     * Must be set before loading, because both the background decode and the handleGif paths use
     * it.
     */
    private GPUImageViewWrapper3 imageView;
    /**
     * Set when handleGif showed the file directly; resumePendingGifEdit consumes it once.
     */
    private boolean gifEditPending = false;
    /**
     * False by default, which makes makeFlutterThumb skip thumbnail compression.
     */
    private boolean flutterThumbEnabled;
    /**
     * Guards tryLoadDirect and loadAsset so loading starts at most once.
     */
    private boolean loaded;

    public ImageEditFragController(ImageEditFragment fragment) {
        this.fragment = fragment;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setImageView(GPUImageViewWrapper3 imageView) {
        this.imageView = imageView;
    }

    /**
     * 入口: 数据加载逻辑
     */
    public void loadDataLogic(boolean isActivityCall, EditPhotoAsset bizAsset) {
        Logger2.d(TAG, "loadDataLogic");

        // 增加预加载能力
        String path = TextUtils.isEmpty(bizAsset.getCropPath()) ? bizAsset.getRawPath() : bizAsset.getCropPath();
        // Preload applies only to activity calls for a file not yet on disk; an existing file
        // always takes the direct route.
        boolean exists = FileUtils.exists(new File(path));
        boolean preload = isActivityCall && !exists;

        String rawPath = TextUtils.isEmpty(bizAsset.getCropPath()) ? bizAsset.getRawPath() : bizAsset.getCropPath();

        // Marked first so tryLoadDirect and loadAsset do nothing while the preload is awaited.
        if (preload) {
            markLoaded();
            PreloadManager2.PreloadBean preloadResult = PreloadManager2.getInstance().getPreloadBean(rawPath);
            // A ready preload is shown now; otherwise a listener keyed by the same path shows it
            // on arrival.
            if (preloadResult != null) {
                showPreloadedBitmap(bizAsset, preloadResult);
            } else {
                PreloadManager2.getInstance().addListener(new PreloadManager2.PreloadListener() {
                    @Override
                    public String getPath() {
                        return rawPath;
                    }

                    @Override
                    public void onPreloaded(PreloadManager2.PreloadBean preloadResult) {
                        // Dropped once detach has run.
                        if (fragment == null) {
                            return;
                        }
                        showPreloadedBitmap(bizAsset, preloadResult);
                    }
                });
            }
        } else {
            tryLoadDirect(bizAsset);
        }
    }

    /**
     * 直接加载图片
     */
    public void tryLoadDirect(EditPhotoAsset bizAsset) {
        if (loaded)
            return;
        // As in loadDataLogic, an empty crop path falls back to the raw path.
        String path = TextUtils.isEmpty(bizAsset.getCropPath()) ? bizAsset.getRawPath() : bizAsset.getCropPath();
        // An empty path loads nothing. Next, one device model never loads directly; elsewhere the
        // remote switch decides, defaulting to true.
        if (TextUtils.isEmpty(path))
            return;
        // 黑名单机型单独处理
        boolean isBlockedModel = "MRX-AN19".equals(Build.MODEL);
        // 可配置是否使用远程配置的方式
        boolean isLoadDirect = !isBlockedModel && ConfigUtil2.getBoolean("load_edit_pic_directly", true);
        // Debug builds may override the switch through a debug property, with the computed value
        // as the default.
        if (com.jalnelix.android.lib.media.base.util.DebugUtils.isDebug()) {
            isLoadDirect = com.jalnelix.android.lib.media.base.util.DebugUtils.getBoolean("debug.sdk.direct",
                    isLoadDirect);
        }
        // Reporting errors are printed and never stop the load.
        try {
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("direct", isLoadDirect);
            UtReporter.trackPageEvent("loadBitmapDirect", UtReporter.EDIT_PAGE, hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With direct loading off, loaded stays false, so a later loadAsset call can still load.
        if (isLoadDirect) {
            loadAsset(bizAsset);
        }
    }

    /**
     * 显示已预加载的 bitmap
     */
    private void showPreloadedBitmap(EditPhotoAsset bizAsset, PreloadManager2.PreloadBean preloadResult) {
        Logger2.d(TAG, "preloaded==>" + System.currentTimeMillis());
        markLoaded();
        // Size comes from the preload only when the asset has no edit info yet.
        if (bizAsset.getEditBitmapInfo() == null) {
            EditBitmapInfo bitmapInfo = new EditBitmapInfo();
            bitmapInfo.width = preloadResult.getWidth();
            bitmapInfo.height = preloadResult.getHeight();
            bizAsset.setEditBitmapInfo(bitmapInfo);
        }
        // Displayed on the calling thread; compression and the ready notifications follow on a
        // worker that first checks the fragment is still added.
        fragment.onBitmapLoaded(preloadResult.getBitmap());
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                ImageEditFragment fragment = ImageEditFragController.this.fragment;
                if (fragment != null && fragment.isAdded()) {
                    BitmapLoader.instance.compressAsset(fragment.getContext(), bizAsset, preloadResult.getBitmap(),
                            1232896);
                    Logger2.d(TAG, "<> CreateThreadPoolManager.submit " + "ready");
                    fragment.markReady();
                    fragment.notifyActivityReady();
                }
            }
        });
    }

    /**
     * 加载资源文件
     */
    public void loadAsset(EditPhotoAsset bizAsset) {
        if (loaded)
            return;
        String path;
        if (TextUtils.isEmpty(bizAsset.getCropPath())) {
            path = bizAsset.getRawPath();
        } else {
            path = bizAsset.getCropPath();
        }
        boolean exists = FileUtils.exists(new File(path));
        // 第二次进入编辑页面时，不能切换编辑的方式
        if (!exists || bizAsset.isGifEdit()) {
            gifEditPending = false;
            bizAsset.setGifEdit(true);
            loadNormalBitmap(bizAsset, path);
        } else {
            gifEditPending = true;
            handleGif(bizAsset, path);
        }
        // Set right away although the work continues asynchronously, so repeat calls return at
        // once.
        loaded = true;
    }

    public Bitmap decodeAsset(EditPhotoAsset bizAsset, String path) {
        // Blocking decode; the caller here runs it on a worker.
        return BitmapLoader.instance.decodeBitmap(bizAsset, path, displayMode);
    }

    public void loadNormalBitmap(EditPhotoAsset bizAsset, String path) {
        loadBitmapInBackground(bizAsset, path, false);
    }

    public void loadBitmapInBackground(EditPhotoAsset bizAsset, String path, boolean isNotify) {
        // Progress shows on the calling thread; the worker reuses the bitmap the image view
        // already shows, else decodes the path, and a null result finishes the activity.
        fragment.showLoadingProgress();
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                ImageEditFragment fragment = ImageEditFragController.this.fragment;
                if (fragment != null && fragment.isAdded()) {
                    Bitmap bitmap;
                    if (imageView.getShowingBmp() == null) {
                        bitmap = decodeAsset(bizAsset, path);
                    } else {
                        bitmap = imageView.getShowingBmp();
                    }
                    // The thumbnail is made before compressing and before the fragment learns the
                    // bitmap is ready.
                    ensureThumbnail(bizAsset);
                    if (bitmap != null) {
                        BitmapLoader.instance.compressAsset(fragment.getContext(), bizAsset, bitmap, 1232896);
                        Logger2.d(TAG, "<> CreateThreadPoolManager.submit " + "loadNormalBitmap");
                        fragment.markReady();
                        fragment.onBitmapReady(bitmap, isNotify);
                    } else {
                        fragment.getActivity().finish();
                    }
                }
            }
        });
    }

    /**
     * 确保缩略图已生成
     */
    public void ensureThumbnail(EditPhotoAsset bizAsset) {
        Logger2.d(TAG, "makeFlutterThumbIfNeed==>" + bizAsset.getCompressThumbnailImage());
        // Only an empty compressed-thumbnail path triggers work, so an existing thumbnail is not
        // redone.
        if (TextUtils.isEmpty(bizAsset.getCompressThumbnailImage())) {
            makeFlutterThumb(bizAsset);
        }
    }

    /**
     * 根据配置，生成缩略图
     */
    public void makeFlutterThumb(EditPhotoAsset bizAsset) {
        Logger2.d(TAG, "makeFlutterThumb==>" + flutterThumbEnabled);
        if (!flutterThumbEnabled) {
            return;
        }

        // Runs on the load worker too, so a detach in the meantime skips the thumbnail.
        ImageEditFragment fragment = this.fragment;
        if (fragment == null) {
            return;
        }
        String imageCompressPath = compressThumbnail(fragment.getContext(), bizAsset.getThumbnailImage());
        // An empty result leaves the previous value in place.
        if (!TextUtils.isEmpty(imageCompressPath)) {
            bizAsset.setCompressThumbnailImage(imageCompressPath);
        }
    }

    /**
     * 缩略图压缩
     */
    private String compressThumbnail(Context context, String imagePath) {
        // Tries synchronous compression with maxImageSize 300 by 300 and quality 90. On failure or
        // exception it copies the original to the temp path and returns that copy, or the original
        // path when the copy is missing.
        String filePath;
        try {
            File imageFile = new File(imagePath);
            // An existing file keeps its name in the temp folder; otherwise a random .jpg name is
            // used.
            if (imageFile.exists()) {
                filePath = TempFileUtils.getTempPath(imageFile.getName());
            } else {
                filePath = TempFileUtils.getTempPath(UUID.randomUUID().toString() + ".jpg");
            }
            CompressRequest<File> compressRequest = CompressRequest.from(imagePath)
                    .setCompressOptions(
                            new AutoCompressOptions.Builder().maxImageSize(300, 300).quality(90).build())
                    .setOutPath(filePath, false);
            VDImageCompress vdImageCompress = VDImageCompress.with(context.getApplicationContext())
                    .addRequest(compressRequest);
            CompressResult compressResult = vdImageCompress.compressSingleSync();
            if (compressResult.isSuccess()) {
                Log.i(TAG, " compressImage : " + compressResult.getOutputPath());
                return compressResult.getOutputPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After an exception the fallback copy gets a fresh random name.
            filePath = TempFileUtils.getTempPath(UUID.randomUUID().toString() + ".jpg");
        }
        FileCopyUtils.copy(imagePath, filePath);
        if (new File(filePath).exists()) {
            return filePath;
        }

        return imagePath;
    }

    /**
     * 处理 GIF 文件
     */
    private void handleGif(EditPhotoAsset bizAsset, String path) {
        fragment.showLoadingProgress();
        EditBitmapInfo bitmapInfo = bizAsset.getEditBitmapInfo();
        // Reads only the bounds, without pixel memory, when the asset has no usable size.
        if (bitmapInfo == null || bitmapInfo.width == 0 || bitmapInfo.height == 0) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactoryWrapper.decodeFile(MediaContext.getContext(), path, options);
                bitmapInfo = new EditBitmapInfo();
                bitmapInfo.width = options.outWidth;
                bitmapInfo.height = options.outHeight;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        long oriFileSize = new File(path).length();
        Log.i(TAG, " load gif file size with M: " + oriFileSize / 1024 / 1024);
        // E.g. an 8 MiB file is compressed on a worker and shown later, while a 2 MiB file is
        // copied to the cache and shown at once, or from the original path if the copy fails.
        if (oriFileSize > GIF_SIZE_LIMIT) {
            TaskRunner.execute(() -> compressGifAsync(path, bizAsset));
        } else {
            String newPath = TempFileUtils.getCachePath(new File(path).getName());
            boolean copySuccess = FileCopyUtils.copy(path, newPath);
            imageView.loadImageUri(copySuccess ? newPath : path);
            bizAsset.setRawPath(copySuccess ? newPath : path);
            fragment.markReady();
            fragment.notifyActivityReady();
            // Counts frames of the original file for reporting only; display does not wait for it.
            TaskRunner.execute(() -> {
                compressGifFrames(path);
            });
        }
    }

    /**
     * 异步压缩 GIF
     */
    private void compressGifAsync(String path, EditPhotoAsset bizAsset) {
        String newPath = TempFileUtils.getCachePath(new File(path).getName());
        GifCompressor compressor = new GifCompressor(path, newPath);
        boolean success = compressor.compress();
        // Applied on the view's thread via post; the event is reported only after a successful
        // compression.
        imageView.post(() -> applyGifResult(success, newPath, path, bizAsset));

        if (success) {
            trackGifEvent(compressor.getFrameCount(), compressor.getOriFrameCount(),
                    compressor.getOriFileSize(), compressor.getFileSize());
        }
    }

    private void applyGifResult(boolean success, String newPath, String originalPath, EditPhotoAsset bizAsset) {
        // On failure the original file is shown and stored instead.
        String finalPath = success ? newPath : originalPath;
        bizAsset.setRawPath(finalPath);
        imageView.loadImageUri(finalPath);
        // Re-read here because detach may have run before the posted call.
        ImageEditFragment fragment = this.fragment;
        if (fragment != null) {
            fragment.markReady();
            fragment.notifyActivityReady();
        }
    }

    /**
     * 统计未压缩 GIF 的帧数并上报
     */
    private void compressGifFrames(String path) {
        GifDecoder decoder = new GifDecoder();
        byte[] sourceData = imageView.readFileBytes(path);
        decoder.load(sourceData);
        // Reports frameCount -1 and the byte length as both sizes, since nothing was compressed.
        trackGifEvent(-1, decoder.getHeader().getFrameCount(), sourceData.length, sourceData.length);
    }

    private void trackGifEvent(int frameCount, int oriFrameCount, long oriFileSize, long fileSize) {
        try {
            // Sizes are sent in whole mebibytes, truncated, so a file under 1 MiB reports 0.
            Map<String, Object> hashMap = new HashMap<>();
            // 压缩后的gif帧数
            hashMap.put("frameCount", frameCount);
            // gif本来的帧数
            hashMap.put("oriFrameCount", oriFrameCount);
            // gif原本的大小
            hashMap.put("oriFileSize", oriFileSize / 1024 / 1024);
            // 压缩之后的大小
            hashMap.put("fileSize", fileSize / 1024 / 1024);

            if (com.jalnelix.android.lib.media.base.util.DebugUtils.isDebug()) {
                Log.i(TAG, " track event arg1: compressGif, params: " + hashMap);
            }
            UtReporter.trackPageEvent("showGif", UtReporter.EDIT_PAGE, hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 恢复 GIF 编辑
     */
    public void resumePendingGifEdit(EditPhotoAsset bizAsset) {
        // Runs once after handleGif: clears the flag, flags the asset gifEdit so later loads
        // decode, then decodes in the background with isNotify true.
        if (gifEditPending) {
            gifEditPending = false;
            bizAsset.setGifEdit(true);
            String path;
            if (TextUtils.isEmpty(bizAsset.getCropPath())) {
                path = bizAsset.getRawPath();
            } else {
                path = bizAsset.getCropPath();
            }
            if (TextUtils.isEmpty(path))
                return;
            fragment.notifyActivityReady();
            loadBitmapInBackground(bizAsset, path, true);
        }
    }

    public void detach() {
        // Tasks and listeners that re-check the field skip their work afterwards.
        this.fragment = null;
    }

    public boolean isGifEditPending() {
        return gifEditPending;
    }

    public void setFlutterThumbEnabled(boolean enabled) {
        this.flutterThumbEnabled = enabled;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * 标记已加载（预加载场景下提前标记）
     */
    public void markLoaded() {
        this.loaded = true;
    }

    public void reportLoadThreadNotExecute() {
        // Sent on the capture page with no extra parameters.
        UtReporter.trackEvent("loadThreadNotExecute");
    }
}
