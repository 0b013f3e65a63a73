/*
 * Waits for one merge-result broadcast for a single DownloadInfo and settles that download's
 * outcome. register listens for the package name plus ".MERGE_RESULT". onReceive reads a
 * MergeResult; on success it checks the merged file's MD5 and signature, then marks the download
 * successful and saves its URL. Any failed check logs the error, tracks the failure and starts a
 * fresh full download on the task executor. The receiver unregisters itself after the first
 * broadcast, so register must be called again before another merge.
 */
package com.jalnelix.wdupdate.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.jalnelix.android.lib.supdate.MergeResult;
import com.jalnelix.wdupdate.lib.download.DownloadInfo;
import com.jalnelix.wdupdate.lib.download.DownloadManager;
import com.jalnelix.wdupdate.lib.util.Md5Verifier;
import com.jalnelix.wdupdate.lib.util.SignatureVerifier;
import com.jalnelix.wdupdate.lib.util.TaskExecutor;
import com.jalnelix.wdupdate.lib.util.UpdateLogger;
import com.jalnelix.wdupdate.lib.util.UpdateStats;
import com.jalnelix.wdupdate.lib.util.UpdateUtil;

import java.io.File;

/**
 * 接收Merge结果的广播
 *
 */
public class MergeMsgReceiver extends BroadcastReceiver {

    private static final String MERGE_RESULT_SUFFIX = ".MERGE_RESULT";

    private static final String RESULT_EXTRA_KEY = "result_extra";

    private final DownloadInfo downloadInfo;

    /**
     * The same object is handed to the retry path and changed here (status, msg), so callers see
     * the outcome through it.
     */
    public MergeMsgReceiver(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public void register() {
        UpdateLogger.info("MergeMsgReceiver init");
        IntentFilter filter = new IntentFilter(AppContextHolder.getInstance().getContext().getPackageName() +
                MERGE_RESULT_SUFFIX);
        // From API 33 a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AppContextHolder.getInstance().getContext().registerReceiver(MergeMsgReceiver.this, filter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            AppContextHolder.getInstance().getContext().registerReceiver(MergeMsgReceiver.this, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UpdateLogger.info("receive merge broadcast");
        MergeResult result = (MergeResult) intent.getSerializableExtra(RESULT_EXTRA_KEY);
        // Only a result of 1 counts as success; every other value goes to the failure path.
        if (result.result == 1) {
            File days = UpdateUtil.getUpdateFile(false);
            if (Md5Verifier.verify(days, downloadInfo.apkMd5) && SignatureVerifier.verifySignature(AppContextHolder
                    .getInstance().getContext(), days)) {
                UpdateLogger.info("merge success md5 check success SignatureVerify success");
                downloadInfo.setStatusSuccess();
                UpdateUtil.saveUpdateFileUrl(AppContextHolder.getInstance().getContext(), downloadInfo.apkUrl);
            } else {
                onMergeFailed("merge success md5 check failed");
            }
        } else {
            onMergeFailed("merge result failed");
        }
        // This runs after either branch, so each registration handles exactly one broadcast.
        unregister();
    }

    private void onMergeFailed(final String msg) {
        UpdateLogger.error(msg);
        downloadInfo.msg = msg;
        UpdateStats.trackDownload(downloadInfo, false, "");
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                DownloadManager.getInstance().downloadApk(false, downloadInfo);
            }
        });
    }

    public void unregister() {
        AppContextHolder.getInstance().getContext().unregisterReceiver(MergeMsgReceiver.this);
    }
}
