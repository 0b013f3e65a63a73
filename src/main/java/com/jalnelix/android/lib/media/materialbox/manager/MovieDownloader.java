/*
 * Starts an asynchronous download of a URL into the app's external movies directory through the
 * WDDownload singleton. It forwards the download's progress, success and failure events to a
 * SimpleDownloadCallback. The target file name is taken from the URL's last slash onward, with a
 * fixed default if that fails. Every event is skipped when the callback is null.
 */
package com.jalnelix.android.lib.media.materialbox.manager;

import android.content.Context;
import android.os.Environment;

import com.jalnelix.android.lib.protocol.download.WDDownload;
import com.jalnelix.android.lib.protocol.download.WDSingleDownloadUICallback;

import java.io.File;

public class MovieDownloader {

    public static void download(Context context, String url, SimpleDownloadCallback callback) {
        WDDownload download = WDDownload.getInstance();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        String fileName = "video.mp4";
        try {
            // Keeps the leading slash, so ".../clips/a.mp4" gives "/a.mp4", which File(dir, child)
            // resolves under dir. A URL with no slash makes lastIndexOf return -1, substring
            // throws, and the default name stays.
            fileName = url.substring(url.lastIndexOf("/"));
        } catch (Exception e) {
            // keep the default name
        }
        download.singleDownloadAsync(url,
                new File(dir, fileName), new WDSingleDownloadUICallback() {
                    @Override
                    public void onSuccess(File file, long length) {
                        if (callback != null) {
                            callback.onDownloaded(file.getAbsolutePath());
                        }
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        if (callback != null) {
                            // Every failure reports code -1 and the same fixed message, and the
                            // throwable is not passed on.
                            callback.onFail(-1, "下载失败");
                        }
                    }

                    @Override
                    public void onDownloadProgress(long down, long full, float percent, long speed) {
                        if (callback != null) {
                            // Scales percent by 100 and truncates, so 0.456 is reported as 45.
                            callback.onDownloading((int) (percent * 100));
                        }
                    }
                });
    }

    public static void downloadWithOptions(Context context,
                                           String url,
                                           int options,
                                           String destPath,
                                           SimpleDownloadCallback callback) {
    }

    public interface SimpleDownloadCallback {
        void onDownloading( int progress);
        void onDownloaded(String path);
        void onFail(int what, String msg);
    }
}
