/*
 * Saves images to shared storage and reports the outcome through DownloadCallback, either by
 * downloading a URL's encoded bytes through the Fresco pipeline or by compressing a Bitmap to
 * JPEG. getPictureUri picks the target under Pictures/qualator. Before Android Q it creates a real
 * temp file there. On Q and later it only builds the path, and the bytes go through a MediaStore
 * content URI. Disk work runs on the VExecutorManager io executor, and results are posted back to
 * the main looper. Early argument or storage failures are reported synchronously on the caller's
 * thread.
 */
package com.jalnelix.android.wdb.business.tool;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.fenvolin.lib.utils.StringUtils;
import com.fenvolin.util.FilePathUtil;
import com.fenvolin.util.MediaFileCompatUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.compat.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 储存图片的工具
 *
 */
public class ImageSaveUtil {

    /**
     * 根据图片url异步保存图片，并提示结果。如果失败，会有错误提示。
     *
     * @param context       上下文
     * @param url           图片链接地址
     * @param addToGallery  是否添加到系统图库
     */
    public static void downloadImageAsyncWithToast(Context context, final String url, boolean addToGallery) {
        // The toast callbacks below reference only the application context, not the caller's
        // context.
        final Context appContext = context instanceof Application ? context:context.getApplicationContext();
        downloadImageAsync(context, url, addToGallery, new DownloadCallback() {
            @Override
            public void onSuccess(String filePath) {
                // On Android Q and later the reported path comes from the MediaStore DATA column
                // and may be null.
                ToastManager.appDefaultToast(appContext, appContext.getString(R.string.wdb_tool_save_img_ok, filePath));
            }

            @Override
            public void onFailure(Throwable error) {
                // The message is whatever the failing throwable carries; no fallback text is
                // supplied.
                ToastManager.appDefaultToast(appContext, error.getMessage());
            }

            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 根据图片url异步保存图片
     *
     * @param context       上下文
     * @param url           图片链接地址
     * @param addToGallery  是否添加到系统图库
     * @param callback      回调
     */
    public static void downloadImageAsync(Context context, String url, boolean addToGallery, DownloadCallback callback) {
        // A null or empty URL fails at once on the caller's thread, before any storage check or
        // network work.
        if (TextUtils.isEmpty(url)) {
            callback.onFailure(new IllegalArgumentException("img source url is null"));
            return;
        }
        // 获取媒体输出文件
        String fileSuffix = getSuffixByUrl(url,"jpg");
        // The timestamp runs from year to millisecond with underscores, so two saves in the same
        // millisecond share a base name.
        String fileName = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.CHINA).format(new Date());
        // Before Q this call already creates an empty file whose name has random digits between
        // the timestamp and the suffix. On Q it only returns a path.
        Uri mediaFileUri = getPictureUri(context, fileName , fileSuffix);
        if (mediaFileUri == null) {
            callback.onFailure(new RuntimeException("External storage not found"));
            return;
        }
        // Only the path is passed on, so the five-argument overload decides again whether to write
        // to a file or through MediaStore.
        downloadImageAsync(context, url, mediaFileUri.getPath(), addToGallery, callback);
    }

    /**
     * 保存图片Bitmap
     *
     * @param context       上下文
     * @param bitmap        图片bitmap对象
     * @param callback      回调
     */
    public static void saveBitmapAsync(final Context context, final Bitmap bitmap, final DownloadCallback callback) {
        // 获取媒体输出文件
        String fileName = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.CHINA).format(new Date());
        // The "jpeg" suffix matches the JPEG format used by compress below.
        final Uri fileUri = getPictureUri(context, fileName , "jpeg");
        if (fileUri == null) {
            callback.onFailure(new RuntimeException("External storage not found"));
            return;
        }
        // All compression and disk I/O runs off the caller's thread. The callback is always
        // reached through a main-looper Handler.
        VExecutorManager.INSTANCE.io().execute(new Runnable() {
            @Override
            public void run() {
                final Handler handler = new Handler(Looper.getMainLooper());
                try {
                    // On Q and later only the last segment of fileUri is used. The image is
                    // inserted under Pictures/qualator, and the reported path comes from the
                    // MediaStore DATA column, which can be null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        String fileName = PathUtil.getNameFormPath(fileUri.getPath());
                        // Inserts a new MediaStore image entry under Pictures/qualator and returns
                        // its content URI for writing.
                        final Uri sysGalleryUri = MediaFileCompatUtil.Create.createImageContentUriInPictures(context, "qualator", fileName);
                        OutputStream outputStream = null;
                        try {
                            outputStream = context.getContentResolver().openOutputStream(sysGalleryUri);
                            // Quality 80 of 100; the file is always JPEG whatever the source
                            // bitmap was.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                            outputStream.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            throw e;
                        } finally {
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Reads the DATA column of the new entry; null is passed through
                                // to onSuccess if the provider gives none.
                                callback.onSuccess(PathUtil.getPicturePath(context,sysGalleryUri,null,null));
                            }
                        });
                    } else {
                        // Writes into the temp file getPictureUri already created, so no new name
                        // is chosen here.
                        final File saveImageFile = new File(fileUri.getPath());
                        /**
                         * 保存到文件，不广播
                         */
                        FileUtils.saveBitmapWithoutBroadcast(saveImageFile, bitmap);
                        // This method has no addToGallery flag, so the pre-Q file is always
                        // announced to the media scanner.
                        addToSysGallery(context, saveImageFile.getAbsolutePath());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(saveImageFile.getAbsolutePath());
                            }
                        });
                    }

                } catch (final Throwable e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * 根据图片url异步保存图片
     *
     * @param context       上下文
     * @param imgUrl        图片链接地址
     * @param outPutFilePath 输出目标路径, 自动创建不存在的目录
     * @param addToGallery  是否添加到系统图库
     * @param callback      回调
     */
    public static void downloadImageAsync(final Context context, final String imgUrl, final String outPutFilePath, final boolean addToGallery, final DownloadCallback callback) {
        if (TextUtils.isEmpty(imgUrl)) {
            callback.onFailure(new IllegalArgumentException("img source url is null"));
            return;
        }

        // A tracking event with the source URL is sent before the fetch starts, even if the
        // download later fails.
        NullMap<String, Object> map = new NullMap<String, Object>(4);
        map.put("down_url", imgUrl);
        map.put("async", "1");
        WDUT.trackClickEvent("down_image", map);

        final Context appContext = context instanceof Application ? context : context.getApplicationContext();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        ImageRequest imageRequest = ImageRequest.fromUri(imgUrl);
        // fetchEncodedImage yields the undecoded bytes, so the saved file keeps the server's
        // format regardless of the chosen suffix.
        DataSource<CloseableReference<PooledByteBuffer>> dataSource = imagePipeline.fetchEncodedImage(imageRequest, null);

        // With this executor every subscriber method runs on the UI thread, so the save helpers
        // below are called there and hand their I/O to the io executor.
        dataSource.subscribe(new DataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            public void onNewResult(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                // Intermediate results are skipped; only the finished result is saved.
                if (!dataSource.isFinished()) {
                    return;
                }
                // The result may be null; both save helpers turn that into an "img stream is null"
                // failure.
                CloseableReference<PooledByteBuffer> result = dataSource.getResult();
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // On Q, MediaStore is used when FilePathUtil.isPrivateFile reports false
                        // or a gallery entry is wanted. Otherwise the path is written directly as
                        // a plain file, without a gallery broadcast.
                        if (!FilePathUtil.isPrivateFile(context, outPutFilePath) || addToGallery) {
                            saveToFileContentUri(appContext, result, outPutFilePath, callback);
                        } else {
                            saveToFile(appContext, result, outPutFilePath, addToGallery, callback);
                        }
                    } else {
                        saveToFile(appContext, result, outPutFilePath, addToGallery, callback);
                    }
                } catch (Exception e) {
                    Log.e("ImageSaveUtil", "downloadImageAsync failure: " + imgUrl);
                    e.printStackTrace();
                    callback.onFailure(e);
                } finally {
                    // Closing here is allowed because each save helper first takes its own clone
                    // of the reference, which keeps the buffer alive for the io thread.
                    CloseableReference.closeSafely(result);
                    dataSource.close();
                }
            }

            @Override
            public void onFailure(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                // The failure cause from Fresco is handed on unchanged.
                callback.onFailure(dataSource.getFailureCause());
                dataSource.close();
            }

            @Override
            public void onCancellation(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                callback.onCancel();
            }

            @Override
            public void onProgressUpdate(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                // Fresco reports progress as a fraction from 0 to 1.
                callback.onProgress(dataSource.getProgress());
            }
        }, UiThreadImmediateExecutorService.getInstance());

    }

    /**
     * 获取图片路径
     *
     * @param context
     * @param fileSuffix 文件后缀(eg:png,jpg)
     * @return android.net.Uri
     */
    public static Uri getPictureUri(Context context, String fileName, String fileSuffix) {
        // 是否安装SDCard
        String status = Environment.getExternalStorageState();
        // Returns null when shared storage is not mounted. Callers turn null into an "External
        // storage not found" failure.
        if (!Environment.MEDIA_MOUNTED.equals(status)) {
            Log.e("ImageSaveUtil", "ExternalStorage not mounted");
            return null;
        }

        int checkPermission;
        try {
            // If the lookup throws, the method answers with null, the same as when the permission
            // is denied.
            checkPermission = context.getPackageManager().checkPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName());
        } catch (Exception e) {
            return null;
        }

        if (PackageManager.PERMISSION_GRANTED != checkPermission) {
            return null;
        }
        // Normalizes "jpg" to ".jpg" so both spellings build the same file name.
        if (!fileSuffix.startsWith(".")) {
            fileSuffix = "." + fileSuffix;
        }

        // The public Pictures directory with a fixed "qualator" subfolder is the target in both
        // branches.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "qualator");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 下采用MediaStore API 保存，此处只生成 Pictures/qualator/xx.jpg 目标路径，不创建文件
            return Uri.fromFile(new File(file, fileName + fileSuffix));
        } else {
            // The folder is only created before Q; a failed mkdirs yields null.
            if (!file.exists() && !file.mkdirs()) {
                Log.e("ImageSaveUtil", "mkdirs() return false: " + file);
                return null;
            }

            // 创建图片文件名
            try {
                // createTempFile inserts random digits between prefix and suffix, so names stay
                // unique even when timestamps repeat. It also creates the empty file on disk.
                File tmpFile = File.createTempFile(fileName, fileSuffix, file);
                return Uri.fromFile(tmpFile);
            } catch (IOException e) {
                Log.e("ImageSaveUtil", "create tmp file");
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * 从CloseableReference<PooledByteBuffer>保存文件
     * @param appContext
     * @param result
     * @param outPutFilePath 输出目标路径, 自动创建不存在的目录
     * @param addToGallery
     * @param callback
     */
    private static void saveToFile(final Context appContext,
                                   CloseableReference<PooledByteBuffer> result,
                                   final String outPutFilePath,
                                   final boolean addToGallery, final DownloadCallback callback) {
        // cloneOrNull gives the background task its own reference, or null if the original is
        // already closed. This clone, not the caller's reference, is read and released on the io
        // thread.
        final CloseableReference<PooledByteBuffer> finalCloseableReference = (result == null) ? null : result.cloneOrNull();
        if (finalCloseableReference == null) {
            callback.onFailure(new IllegalArgumentException("img stream is null"));
            return;
        }

        VExecutorManager.INSTANCE.io().execute(new Runnable() {
            @Override
            public void run() {
                // 保存图片
                final Handler handler = new Handler(Looper.getMainLooper());
                try {
                    final File saveImageFile = new File(outPutFilePath);
                    // Missing parent directories are created first, so any output path can be
                    // given.
                    if (saveImageFile.getParentFile() != null && !saveImageFile.getParentFile().exists()) {
                        saveImageFile.getParentFile().mkdirs();
                    }

                    if (!saveImageFile.exists()) {
                        saveImageFile.createNewFile();
                    }

                    // Streams the pooled bytes into the file in 2048-byte chunks, overwriting any
                    // existing content.
                    InputStream inputStream = new PooledByteBufferInputStream(finalCloseableReference.get());
                    FileOutputStream output = new FileOutputStream(saveImageFile);
                    try {
                        byte[] buffer = new byte[2048];
                        int len = -1;
                        while ((len = inputStream.read(buffer)) != -1) {
                            output.write(buffer, 0, len);
                        }
                        output.flush();
                    } finally {
                        output.close();
                    }
                    // The media scanner is only told about the file when the caller asked for a
                    // gallery entry.
                    if (addToGallery) {
                        addToSysGallery(appContext, saveImageFile.getAbsolutePath());
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(saveImageFile.getAbsolutePath());
                        }
                    });
                } catch (final Throwable e) {
                    Log.e("ImageSaveUtil", "downloadImageAsync failure");
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                } finally {
                    // Releases the clone whether the copy succeeded or failed.
                    CloseableReference.closeSafely(finalCloseableReference);
                }
            }
        });
    }

    private static void saveToFileContentUri(final Context appContext,
                                             CloseableReference<PooledByteBuffer> result,
                                             String outPutFilePath,
                                             final DownloadCallback callback) {
        // For ".../Pictures/qualator/a.jpg" this gives name "a.jpg" and dir "qualator".
        final String fileName = PathUtil.getNameFormPath(outPutFilePath);
        final String dir = PathUtil.getPicDir(outPutFilePath);
        // Same cloning rule as saveToFile: the io task owns this reference and releases it in its
        // finally block.
        final CloseableReference<PooledByteBuffer> finalCloseableReference = (result == null) ? null : result.cloneOrNull();
        if (finalCloseableReference == null) {
            callback.onFailure(new IllegalArgumentException("img stream is null"));
            return;
        }

        VExecutorManager.INSTANCE.io().execute(new Runnable() {
            @Override
            public void run() {
                // 保存图片
                final Handler handler = new Handler(Looper.getMainLooper());
                try {
                    // The directory and name are taken from the path, so the entry lands under
                    // Pictures/<dir>/<fileName> whatever prefix the path had.
                    final Uri sysGalleryUri = MediaFileCompatUtil.Create.createImageContentUriInPictures(appContext, dir, fileName);
                    // Writes through the content resolver, so the caller's file path itself is
                    // never created on disk.
                    BufferedOutputStream output = new BufferedOutputStream(appContext.getContentResolver().openOutputStream(sysGalleryUri));
                    try {
                        InputStream inputStream = new PooledByteBufferInputStream(finalCloseableReference.get());
                        byte[] buffer = new byte[2048];
                        int len = -1;
                        while ((len = inputStream.read(buffer)) != -1) {
                            output.write(buffer, 0, len);
                        }
                        output.flush();
                    } finally {
                        output.close();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The path reported on success is looked up from MediaStore and may be
                            // null.
                            callback.onSuccess(PathUtil.getPicturePath(appContext, sysGalleryUri, null, null));
                        }
                    });
                } catch (final Throwable e) {
                    Log.e("ImageSaveUtil", "downloadImageAsync failure");
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                } finally {
                    CloseableReference.closeSafely(finalCloseableReference);
                }
            }
        });
    }

    /**
     * 添加图片到相册
     *
     * @param context
     * @param filePath
     */
    private static void addToSysGallery(Context context, String filePath) {
        // Converts a plain path into a file-scheme URI before broadcasting.
        addToSysGallery(context, getLocalFileUri(filePath));
    }

    /**
     * 添加图片到相册
     *
     * @param context
     * @param uri
     */
    private static void addToSysGallery(Context context, Uri uri) {
        // The broadcast asks the media scanner to index the file so it appears in the gallery.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(intent);
    }

    private static Uri getLocalFileUri(String filePath) {
        Uri oldUri = Uri.parse(filePath);
        // The path is kept and only the scheme is forced to "file", so a bare absolute path
        // becomes a file URI.
        return oldUri.buildUpon().scheme("file").build();
    }

    /**
     * Strips the query, collects the trailing chain of known image extensions, and collapses
     * "x.webp" chains to x. Example: "h/a.png.webp?w=1" becomes "h/a.png.webp", matchSuffix yields
     * ".png.webp", and ".png" is returned. Plain "h/a.webp" returns ".webp". With no known
     * extension the default is returned as given.
     */
    private static String getSuffixByUrl(String statUrl, String defaultSuffix){
        String noProtocolUrl = statUrl;
        if(noProtocolUrl.contains("?")){
            noProtocolUrl = noProtocolUrl.substring(0 , noProtocolUrl.indexOf("?"));
        }
        String fileSuffix = matchSuffix(noProtocolUrl,"");
        if( !StringUtils.isEmpty(fileSuffix) ){
            // Only these four inner formats are collapsed; any other chain, such as ".webp.jpg",
            // is returned whole.
            if(fileSuffix.endsWith(".gif.webp")){
                fileSuffix = ".gif";
            }
            if(fileSuffix.endsWith("jpg.webp")){
                fileSuffix = ".jpg";
            }
            if(fileSuffix.endsWith("png.webp")){
                fileSuffix = ".png";
            }
            if(fileSuffix.endsWith("jpeg.webp")){
                fileSuffix = ".jpeg";
            }
            return fileSuffix;
        }
        return defaultSuffix;
    }

    /**
     * Works backward through the URL: each matched extension is cut off and put in front of the
     * accumulated suffix, and recursion stops at the first non-matching ending. Only all-lowercase
     * or all-uppercase forms match, and the result is always lowercase. Example: "a.JPG.webp"
     * becomes ".webp", then ".jpg.webp".
     */
    private static String matchSuffix(String url,String suffix){
        if( url.endsWith(".jpg")
                || url.endsWith(".JPG") ){
            String newUrl = matchPrefix(url,4);
            String newSuffix = ".jpg" + suffix;
            return matchSuffix(newUrl,newSuffix);
        }else if( url.endsWith(".jpeg")
                || url.endsWith(".JPEG") ){
            String newUrl = matchPrefix(url,5);
            String newSuffix = ".jpeg" + suffix;
            return matchSuffix(newUrl,newSuffix);
        }else if(url.endsWith(".png")
                || url.endsWith(".PNG")){
            String newUrl = matchPrefix(url,4);
            String newSuffix = ".png" + suffix;
            return matchSuffix(newUrl,newSuffix);
        }else if(url.endsWith(".webp")
                || url.endsWith(".WEBP")){
            String newUrl = matchPrefix(url,5);
            String newSuffix = ".webp" + suffix;
            return matchSuffix(newUrl,newSuffix);
        }else if(url.endsWith(".gif")
                || url.endsWith(".GIF")){
            String newUrl = matchPrefix(url,4);
            String newSuffix = ".gif" + suffix;
            return matchSuffix(newUrl,newSuffix);
        }else{
            return suffix;
        }
    }

    private static String matchPrefix(String url,int dropLast) {
        // Drops the last dropLast characters; callers pass the exact length of the extension they
        // just matched.
        return url.substring(0, url.length() - dropLast);
    }


    /**
     * Success and failure are the outcomes of a save. onProgress and onCancel are only called by
     * the URL download path.
     */
    public interface DownloadCallback {
        void onSuccess(String filePath);

        void onFailure(Throwable error);

        void onProgress(float progress);

        void onCancel();
    }

}
