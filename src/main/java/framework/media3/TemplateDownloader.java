/*
 * Downloads a template file into the media download cache directory and reports the outcome
 * through DownloadCallback, which may be null. If a file with the derived name is already cached,
 * success is reported at once and no network call is made. Otherwise the network is checked; with
 * no connection a toast is shown and onError is called. The asynchronous download then forwards
 * progress as a whole percentage, and its success or failure, to the same callback.
 */
package framework.media3;

import android.widget.Toast;

import com.jalnelix.android.lib.media.ugckit.utils.ToastUtils;
import com.jalnelix.android.lib.protocol.download.WDDownload;
import com.jalnelix.android.lib.protocol.download.WDSingleDownloadUICallback;
import com.jalnelix.android.lib.ut.WDUT;

import java.io.File;

import framework.cache.MediaCacheDirs;

/**
 * 下载模版文件
 */
@Deprecated
public class TemplateDownloader {

    public static void downloadFile(String url, DownloadCallback callback) {
        // 下载
        WDDownload download = WDDownload.getInstance();

        // 缓存
        String cacheDir = MediaCacheDirs.getDownloadDir(WDUT.getApplication());
        String fileName = "";
        try {
            // Any exception while deriving the name leaves fileName at its initial value.
            fileName = url.substring(url.lastIndexOf(""));
        } catch (Exception e) {
            // do nothing
        }
        File file = new File(cacheDir, fileName);
        if (file.exists()) {
            if (callback != null) {
                callback.onSuccess2(file.getAbsolutePath());
            }

            return;
        }

        if (!NetworkChecker.isNetworkAvailable(WDUT.getApplication())) {
            ToastUtils.show(WDUT.getApplication(), "", Toast.LENGTH_SHORT);
            if (callback != null) {
                // -1 is the error code for both the no-network case and a failed download.
                callback.onError(-1, "");
            }
            return;
        }

        download.singleDownloadAsync(url, new File(cacheDir, fileName), new WDSingleDownloadUICallback() {


            @Override
            public void onSuccess(File file, long l) {
                if (callback != null) {
                    callback.onSuccess2(file.getAbsolutePath());
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, "");
                }
            }

            @Override
            public void onDownloadProgress(long current, long total, float ratio, long speed) {
                if (callback != null) {
                    // The ratio is scaled to a percent and truncated, so 0.456 reports 45.
                    callback.onProgress((int) (ratio * 100));
                }
            }
        });
    }

    public interface DownloadCallback {

        void onProgress(int progress);

        void onError(int errorCode, String msg);

        void onSuccess2(String path);

    }

}
