/*
 * Downloads a resource ZIP asynchronously, checks its SHA-256 when one is given, extracts it into
 * the directory that ResourceFileManager resolves for the URL, marks that URL ready and then tells
 * the registered callbacks. The volatile downloading flag is set in startDownload and cleared only
 * in notifySuccess or notifyFailure, so a start call made while a download is outstanding is
 * dropped. On either outcome, the listener list is copied and cleared, so each callback hears at
 * most one result. Callbacks should therefore be added before the result arrives. Progress events
 * go to the current listeners without clearing them.
 */
package melrelor.download;

import android.util.Log;

import com.jalnelix.android.lib.protocol.download.WDDownload;
import com.jalnelix.android.lib.protocol.download.WDSingleDownloadCallback;
import com.jalnelix.android.spine.DownloadCallback;

import melrelor.resource.ResourceFileManager;
import melrelor.spine.EventTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 资源下载协调器。
 *
 * <p>通过 {@link WDDownload#singleDownloadAsync} 下载资源 ZIP，
 * 下载完成后在 {@link ResourceFileManager} 管理的版本目录下解压 ZIP，
 * 写入 READY 标记，通知所有等待回调。
 */
public class ResourceDownloader {

    private static final String TAG = "ResourceDownloader";

    /**
     * Resolves the temp download file, the extraction directory and the ready marker, each keyed
     * by the ZIP URL.
     */
    private final ResourceFileManager store;

    /** 等待资源就绪的回调。 */
    private final CopyOnWriteArrayList<DownloadCallback> listeners = new CopyOnWriteArrayList<>();

    /** 标记当前是否正在下载，防止重复发起。 */
    private volatile boolean downloading = false;

    public ResourceDownloader(ResourceFileManager store) {
        this.store = store;
    }

    /**
     * 开始下载并解压资源。正在下载时忽略重复调用。
     *
     * @param zipUrl  资源包下载地址
     * @param version 目标版本号（用于日志追踪）
     * @param sha256  资源包校验值
     */
    public void startDownload(final String zipUrl,
                              final String version,
                               final String sha256) {
        // A second call while busy only logs; its version and checksum are discarded, and the
        // running download keeps its own arguments.
        if (downloading) {
            Log.d(TAG, "Download already in progress, ignoring duplicate start: version=" + version);
            return;
        }
        downloading = true;

        // The temp path comes from the store for this URL, so repeated downloads of one URL reuse
        // the same file.
        File tmpFile = store.getDownloadFile(zipUrl);

        doDownload(zipUrl, tmpFile, version, sha256);
    }

    /**
     * 添加下载回调。
     */
    public void addListener(DownloadCallback cb) {
        // Null callbacks are dropped so the notify loops need no null checks.
        if (cb != null) {
            listeners.add(cb);
        }
    }

    public boolean isDownloading() {
        return downloading;
    }

    // ────────── 内部方法 ──────────

    /**
     * 使用 {@link WDDownload} 下载 ZIP 到文件。
     * 监听进度，完成后解压并写 READY。
     */
    private void doDownload(final String zipUrl, final File tmpFile,
                            final String version, final String sha256) {
        Log.d(TAG, "Starting download: version=" + version + ", url=" + zipUrl);

        // 确保父目录存在
        File parent = tmpFile.getParentFile();
        if (parent != null) {
            //noinspection ResultOfMethodCallIgnored
            parent.mkdirs();
        }

        // 使用 WDDownload 下载
        WDDownload.getInstance().singleDownloadAsync(zipUrl, tmpFile, new WDSingleDownloadCallback() {
            @Override
            public void onSuccess(File file, long costTime) {
                Log.d(TAG, "Download success: version=" + version + ", size=" + costTime);
                // Installs from tmpFile, the path given to the downloader, rather than from the
                // callback's file argument.
                installResource(tmpFile, zipUrl, version, sha256);
            }

            @Override
            public void onFail(Throwable error) {
                // A null error still produces a readable reason for both the tracking event and
                // the callbacks.
                String errorMsg = error != null ? error.getMessage() : "Unknown download error";
                Map<String, Object> args = new HashMap<>(2);
                args.put("msg", errorMsg);
                args.put("from", "singleDownloadAsync failed");
                EventTracker.trackEvent("spine_download",args);

                Log.e(TAG, "Download failed: version=" + version +
                        ", error=" + errorMsg);
                // Clears the downloading flag, so a later startDownload is accepted again.
                notifyFailure("Download failed: " + errorMsg);
            }

            @Override
            public void onDownloadProgress(long downloadedSize, long totalSize, float percent, long lastIntervalSize) {
                notifyProgress(downloadedSize, totalSize, percent);
            }
        });
    }

    /**
     * 下载完成后安装资源：校验 ZIP → 解压 ZIP → 写 READY 标记 → 通知回调。
     */
    private void installResource(File downloadedFile, String zipUrl,
                                 String version, String sha256) {
        // The checksum is checked before extraction so a mismatched ZIP never reaches the version
        // directory. Deleting the ZIP makes the next attempt download a fresh copy.
        if (!matchesSha256(downloadedFile, sha256)) {
            downloadedFile.delete();
            Log.e(TAG, "ZIP checksum mismatch for version=" + version);
            notifyFailure("ZIP checksum mismatch");
            return;
        }

        File versionDir = store.getResourceDir(zipUrl);
        boolean ok = store.extractZip(downloadedFile, versionDir);
        if (!ok) {
            // 解压失败，删除下载的 ZIP 文件
            downloadedFile.delete();
            Log.e(TAG, "ZIP extraction failed for version=" + version);
            notifyFailure("ZIP extraction failed");
            return;
        }

        // The ready marker is written only after extraction succeeded, and the ZIP is removed only
        // after that.
        store.markReady(zipUrl);
        // 清理 ZIP 文件（已解压到版本目录）
        downloadedFile.delete();

        Log.d(TAG, "Resource ready: version=" + version +
                ", path=" + versionDir.getAbsolutePath());
        notifySuccess(versionDir, version);
    }

    /**
     * 校验文件的 SHA-256 是否与期望值一致；未提供期望值时不校验。
     */
    private static boolean matchesSha256(File file, String expected) {
        // A null or blank expected value skips verification and counts as a match.
        if (expected == null || expected.trim().isEmpty()) {
            return true;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
            byte[] hash = digest.digest();
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking with 0xff turns a byte of -1 into "ff" instead of a sign-extended value.
                // The 32 digest bytes become 64 lowercase hex characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            // The comparison ignores case and surrounding spaces in the expected value.
            return sb.toString().equalsIgnoreCase(expected.trim());
        } catch (IOException | NoSuchAlgorithmException e) {
            Log.e(TAG, "Failed to compute sha256: " + e.getMessage());
            // A read or digest error is treated as a mismatch, so the caller deletes the file and
            // reports failure.
            return false;
        }
    }

    // ────────── 回调通知 ──────────
    private void notifyProgress(long downloaded, long total, float percent) {
        // Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added during the loop
        // are skipped for this event.
        for (DownloadCallback cb : listeners) {
            cb.onProgress(downloaded, total, percent);
        }
    }

    private void notifySuccess(File resourceDir, String version) {
        // 快照：避免回调中修改 listeners 导致问题
        List<DownloadCallback> snapshot = new ArrayList<>(listeners);
        listeners.clear();
        // The flag is cleared before any callback runs, so a callback may start a new download and
        // have it accepted.
        downloading = false;

        for (DownloadCallback cb : snapshot) {
            cb.onSuccess(resourceDir, version);
        }
    }

    private void notifyFailure(String reason) {
        List<DownloadCallback> snapshot = new ArrayList<>(listeners);
        listeners.clear();
        downloading = false;

        for (DownloadCallback cb : snapshot) {
            // Every failure, whether from download, checksum or extraction, reports code -1 and
            // differs only in the reason text.
            cb.onFailure(-1, reason);
        }
    }

}
