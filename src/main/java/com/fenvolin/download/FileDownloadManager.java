/*
 * A singleton that starts file downloads, either queued on a shared thread pool with an optional
 * wifi check, or run on the caller's thread. The four-argument downloadFile does the real work.
 * The three-argument form passes DownloadOption.ALL, so it skips the network check.
 * downloadFileSync never checks the network and returns the file directly.
 */
package com.fenvolin.download;

import android.text.TextUtils;

import com.fenvolin.Globals;
import com.fenvolin.util.NetWorkUtil;

import java.io.File;

import melrelor.sh.ThreadPool;

public class FileDownloadManager implements FileDownloader2 {

    /**
     * The holder class is loaded on the first call to getInstance, so the single instance is
     * created lazily, and class initialization makes that creation thread-safe.
     */
    private static final class InstanceHolder {
        private static FileDownloadManager instance = new FileDownloadManager();

        public static FileDownloadManager getInstance2() {
            return instance;
        }
    }
    private FileDownloadManager() {
    }
    public static FileDownloadManager getInstance() {
        return InstanceHolder.getInstance2();
    }

    /**
     * 线程池
     */
    private ThreadPool mThreadPool = new ThreadPool();

    @Override
    public void downloadFile(String url, String savePath, DownloadListener listener) {
        downloadFile(url, savePath, DownloadOption.ALL, listener);
    }

    @Override
    public void downloadFile(final String url, final String savePath, DownloadOption option, final DownloadListener listener) {
        // Any option other than ALL needs the reported network type to be exactly "wifi".
        // Otherwise the listener gets false and a message on the calling thread, and no task is
        // queued.
        if (option != DownloadOption.ALL) {
            String networkType = NetWorkUtil.getNetworkType(Globals.getApplication());
            if (TextUtils.isEmpty(networkType) || !TextUtils.equals("wifi", networkType)) {
                if (listener != null) {
                    listener.onDownload(false, "current network is not wifi,stop download");
                }
                return;
            }
        }
        // Each accepted call queues its own new AsyncDownloadTask, so concurrent downloads share
        // the pool but not task state.
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                new AsyncDownloadTask().download(url, savePath, listener);
            }
        });
    }

    /**
     * Blocks the calling thread for the whole transfer, using a fresh SyncFileDownloader per call.
     */
    @Override
    public File downloadFileSync(String url, String savePath) {
        return new SyncFileDownloader().download(url, savePath);
    }
}
