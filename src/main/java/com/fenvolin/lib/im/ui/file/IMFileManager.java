/*
 * Sets up and holds one process-wide file loader, with a disk cache kept in a "docs" folder under
 * the app's external files directory. It also builds signed query strings and looks up public URLs
 * for files. init must run before the getters are used: until then the loader and cache getters
 * return null, and getFileName throws because the name generator is missing. A static flag makes
 * later init calls return at once.
 */
package com.fenvolin.lib.im.ui.file;

import android.content.Context;

import com.fenvolin.lib.file.loader.Configuration;
import com.fenvolin.lib.file.loader.DefaultConfigurationFactory;
import com.fenvolin.lib.file.loader.FileLoader;
import com.fenvolin.lib.file.loader.cache.disk.DiskCache;
import com.fenvolin.lib.file.loader.cache.disk.impl.UnlimitedDiscCache;
import com.fenvolin.lib.file.loader.cache.disk.impl.ext.LruDiskCache;
import com.fenvolin.lib.file.loader.cache.disk.naming.Md5FileNameGenerator;
import com.fenvolin.lib.file.loader.download.BaseFileDownloader;
import com.fenvolin.lib.file.loader.util.QueueProcessingType;
import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.request.http.bean.FileUrlResponse;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.Md5Utils;
import com.fenvolin.lib.im.util.others.StorageUtils2;

import java.io.File;

public class IMFileManager {

    private static FileLoader sFileLoader;
    private static DiskCache sFileDiskCache;
    private static Md5FileNameGenerator sFileNameGenerator;
    private static boolean hasInit;

    public static void init(Context context) {
        if (hasInit)
            return;
        initFileLoader(context);
        hasInit = true;
    }

    private static void initFileLoader(Context context) {
        // The LRU disk cache is tried first. If its constructor throws, an unlimited cache over
        // the same directory takes its place, using its own name generator rather than the shared
        // one.
        File dir = getFileCacheDir(context);
        sFileNameGenerator = new Md5FileNameGenerator();
        DiskCache diskCache = null;
        try {
            diskCache = new LruDiskCache(dir, sFileNameGenerator, 0, 500);
        } catch (Exception e) {
        }
        if (diskCache == null) {
            diskCache = new UnlimitedDiscCache(dir, null, new Md5FileNameGenerator());
        }
        sFileDiskCache = diskCache;
        // The loader runs downloads on an executor from the default factory with a FIFO queue,
        // stores files in the chosen disk cache and fetches them with the base downloader.
        Configuration configuration = new Configuration.Builder()
                .setDownloadExecutor(DefaultConfigurationFactory.createExecutor(4, 5, QueueProcessingType.FIFO))
                .setDiskCache(sFileDiskCache)
                .setDownloader(new BaseFileDownloader(context, 10 * 1000, 50 * 1000))
                .build();
        sFileLoader = new FileLoader(configuration);
    }

    public static String getFileName(String imageUri) {
        return sFileNameGenerator.generate(imageUri);
    }

    public static FileLoader getFileLoader() {
        return sFileLoader;
    }

    public static DiskCache getFileCache() {
        return sFileDiskCache;
    }

    public static File getFileCacheDir(Context context) {
        return new File(StorageUtils2.getExternalFilesDirectory(context), "docs");
    }

    /**
     * Only the first URL entry of the response reaches the callback. Errors pass through with
     * their code and message, and progress updates are dropped.
     */
    public static void getFilePublicUrlById(String fileId, final NetworkCallbackFactory.AbsCommonCallback<String> callback) {
        RequestManager.sendThorRequest(HttpRequestFactory.createFilePublicUrlById(fileId), new IRespCallback<FileUrlResponse>() {
            @Override
            public void onSuccess(FileUrlResponse result) {
                callback.onSuccess(result.urls.f0);
            }

            @Override
            public void onError(int respCode, String msg) {
                callback.onError(respCode, msg);
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /**
     * 根据文件名生成请求文件的参数
     *
     * @param fileName       文件名
     * @param currentTimeMis 请求文件时的时间戳
     */
    public static String getUrlParams(String fileName, long currentTimeMis) {
        // The millisecond time is cut to whole seconds by integer division, e.g. 1234567 ms gives
        // 1234; Math.floor then changes nothing.
        long requestTime = (long) Math.floor(currentTimeMis / 1000);
        String requsrtTimeStamp = String.valueOf(requestTime);
        // The token is characters 10 to 25 of the MD5 of the file name, the seconds and a fixed
        // suffix, 16 characters in all. If hashing or the substring fails, the token stays empty
        // and the error is logged.
        String encStr = fileName + requsrtTimeStamp + "YOUR_URL_SIGN_SALT";
        String token = "";
        try {
            encStr = Md5Utils.md5(encStr);
            token = encStr.substring(10, 26);
        } catch (Exception e) {
            ImLog.error("md5 error", e);
        }
        StringBuilder sb = new StringBuilder();
        // The result has the form "?e=<seconds>&from=1006&tk=<token>".
        sb.append("?e=").append(requsrtTimeStamp).append("&");
        sb.append("from=").append("1006").append("&");
        sb.append("tk=").append(token);
        return sb.toString();
    }

    /**
     * Does nothing before init. A failed clear is logged, not thrown.
     */
    public static void clearCache() {
        if (sFileDiskCache != null) {
            try {
                sFileDiskCache.clear();
            } catch (Exception e) {
                e.printStackTrace();
                ImLog.warn("clearCache fail");
            }
        }

    }

}
