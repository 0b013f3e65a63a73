package melrelor.resource;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.protocol.download.WDDownload;
import com.jalnelix.android.lib.protocol.download.WDSingleDownloadCallback;
import com.qualator.configcenter.ConfigCenter;

import java.io.File;

/**
 * Downloads a named resource into a folder. The resource's address is the config center value
 * under its name; with no address configured nothing is fetched.
 */
public final class ResourceDownloader {

    private static final String TAG = "ResourceDownloader";

    private ResourceDownloader() {
    }

    public static void download(Context context, final String name, String dirPath) {
        if (context == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(dirPath)) {
            return;
        }
        String url = ConfigCenter.getInstance().getConfigSync(context, name, String.class);
        if (TextUtils.isEmpty(url)) {
            Log.d(TAG, "no address configured for " + name);
            return;
        }
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "can't create " + dirPath);
            return;
        }
        WDDownload.getInstance().singleDownloadAsync(url, dir, new WDSingleDownloadCallback() {
            @Override
            public void onSuccess(File file, long length) {
                Log.d(TAG, name + " downloaded to " + file);
            }

            @Override
            public void onFail(Throwable throwable) {
                Log.w(TAG, name + " download failed", throwable);
            }
        });
    }
}
