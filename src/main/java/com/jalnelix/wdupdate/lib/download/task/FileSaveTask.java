package com.jalnelix.wdupdate.lib.download.task;

import com.jalnelix.wdupdate.lib.download.DownloadInfo;
import com.jalnelix.wdupdate.lib.download.DownloadManager;

/**
 * Downloads the full apk and saves it as update.apk, checked by MD5 and signature.
 */
public class FileSaveTask {

    void save(DownloadInfo info) {
        DownloadManager.getInstance().downloadApk(false, info);
    }
}
