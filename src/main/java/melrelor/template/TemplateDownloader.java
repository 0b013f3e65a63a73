/*
 * Resolves a template video URL to a local file in the template video directory. An existing file
 * is reported at once through onSuccess, and a missing network reports onFailure(-1) after a
 * toast. Otherwise WDDownload fetches the file asynchronously and forwards success, failure and
 * progress to the DownloadCallback. Every callback use is null-checked, so a null callback is
 * accepted.
 */
package melrelor.template;

import com.jalnelix.android.lib.media.ugckit.utils.ToastUtils2;
import com.jalnelix.android.lib.protocol.download.WDDownload;
import com.jalnelix.android.lib.protocol.download.WDSingleDownloadUICallback;
import com.jalnelix.android.lib.ut.WDUT;
import melrelor.linkutil.NetworkUtil;
import melrelor.util4.MaterialFileUtils;

import java.io.File;

@Deprecated
public class TemplateDownloader {

    public static void downloadToCache(String url, DownloadCallback callback) {
        WDDownload download = WDDownload.getInstance();
        String dir = MaterialFileUtils.getTemplateVideoDir(WDUT.getApplication());
        String fileName = "";
        try {
            // If computing the name throws, fileName keeps its initial value and the path is built
            // against dir with it.
            fileName = url.substring(url.lastIndexOf(""));
        } catch (Exception e) {
        }
        File file = new File(dir, fileName);
        // The file's presence alone decides this; it skips both the network check and the
        // download.
        if (file.exists()) {
            if (callback != null) {
                callback.onSuccess(file.getAbsolutePath());
            }
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(WDUT.getApplication())) {
            ToastUtils2.showToast(WDUT.getApplication(), "", 0);
            if (callback != null) {
                // Failure code -1 is used both here and for a failed download.
                callback.onFailure(-1, "");
                return;
            }
            return;
        }
        download.singleDownloadAsync(url, new File(dir, fileName), new WDSingleDownloadUICallback() {
            @Override
            public void onSuccess(File downloadedFile, long size) {
                if (callback != null) {
                    callback.onSuccess(downloadedFile.getAbsolutePath());
                }
            }

            @Override
            public void onFail(Throwable error) {
                if (callback != null) {
                    callback.onFailure(-1, "");
                }
            }

            @Override
            public void onDownloadProgress(long current, long total, float progress, long speed) {
                if (callback != null) {
                    // progress is treated as a fraction, scaled to a percent and truncated, so
                    // 0.257 becomes 25.
                    callback.onProgress((int) (progress * 100.0f));
                }
            }
        });
    }

    public interface DownloadCallback {
        void onProgress(int progress);

        void onFailure(int code, String message);

        void onSuccess(String path);
    }
}
