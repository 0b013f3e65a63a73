package com.jalnelix.wdupdate.lib.util;

import com.jalnelix.wdupdate.lib.download.DownloadInfo;
import com.jalnelix.wdupdate.lib.update.UpdateResponse;

/**
 * The update screens' statistics, reported through {@link UpdateStatReporter}.
 */
public class UpdateStats {

    /**
     * action: "0" closed, "1" update started, "2" install started.
     */
    public static void trackDialogAction(UpdateResponse response, String action) {
        UpdateStatReporter.reportManualStatus(response, action);
    }

    public static void trackDownload(DownloadInfo info, boolean success, String costTime) {
        UpdateStatReporter.reportDownload(info, success, costTime);
    }
}
