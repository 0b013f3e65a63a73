/*
 * Satisfies the download delegate contract by copying a file that is already on the device instead
 * of fetching the url, which is ignored. The source path comes from args under
 * BundleExtractor.EXTRA_FILE_PATH, as placed there by extractBundleInfo. The outcome is reported
 * through the callback.
 */
package com.android.jalnelix.lib.dync.bundle;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.qualator.framework.install.IDownloadCallback;
import com.qualator.framework.install.IDownloadDelegate;

import java.io.File;
import java.io.IOException;

public class LocalBundleDelegate implements IDownloadDelegate {
    @Override
    public void downloadFile(String url, Bundle args, File targetPath, IDownloadCallback callback) {
        String bundlePath = args.getString(BundleExtractor.EXTRA_FILE_PATH);
        File bundleFile = TextUtils.isEmpty(bundlePath) ? null : new File(bundlePath);
        // An empty or missing path and a nonexistent file both end in the same failure message.
        if (bundleFile == null
                || !bundleFile.exists()) {
            if (callback != null) {
                callback.onDownloadFail("bundle file not exist");
            }
            return;
        }

        // The copy runs only when a callback is supplied, so a null callback leaves targetPath
        // untouched.
        if (callback != null) {
            try {
                SharePatchFileUtil.copyFileUsingStream(bundleFile, targetPath);
                callback.onDownloadSuccess(targetPath);
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException during the copy is reported as a failure rather than thrown.
                callback.onDownloadFail("bundle remove error");
            }
        }
    }
}
