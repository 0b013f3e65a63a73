/*
 * Runs file downloads one after another. enqueue stores each uri's target path and callback in
 * maps keyed by uri and adds the uri to a FIFO queue, then downloadNext polls the next uri and
 * starts it through WDDownload. The isDownload flag marks a running chain; each completion calls
 * downloadNext again, which clears the flag once the queue is empty. Failures arrive as
 * DownloadException with an error code.
 */
package com.jalnelix.android.lib.media.ugckit.utils;

import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.media.base.util.Logger2;
import com.jalnelix.android.lib.protocol.download.WDDownload;
import com.jalnelix.android.lib.protocol.download.WDSingleDownloadUICallback;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.Queue;

public class PasterDownloadManager {
    private static final String TAG = "ImageDownloadUtil";

    /**
     * Because the maps are keyed by uri, enqueuing the same uri twice while busy leaves the queue
     * holding [u, u] with only the second path and callback. The first poll uses them, and the
     * second finds no path and is skipped.
     */
    private Queue<String> url = new LinkedList<>();
    private Map<String, String> filePath = new LinkedHashMap<>();
    private Map<String, DownloadCallback2> callback = new LinkedHashMap<>();
    private boolean isDownload = false;

    public void enqueue(String uri, String filepath,DownloadCallback2 downloadCallback){
        // An empty uri is rejected at once with code -101 and never queued.
        if(TextUtils.isEmpty(uri)){
            DownloadException e = new DownloadException(new IllegalArgumentException("img source url is null"));
            e.setErrCode(-101);
            downloadCallback.onError(e);
            return;
        }
        url.add(uri);
        filePath.put(uri, filepath);
        callback.put(uri, downloadCallback);
        // A new chain starts only when none is running; a running chain reaches the new entry
        // through its completion callbacks.
        if(!isDownload){
            isDownload = true;
            downloadNext();
        }
    }

    private void downloadNext() {
        String poll = url.poll();
        Logger2.logWithTag(TAG, "url = " + poll);
        if(poll == null){
            isDownload = false;
            return;
        }
        String fp = filePath.remove(poll);
        Logger2.logWithTag(TAG, "filePath = " + fp);
        if(TextUtils.isEmpty(fp)){
            downloadNext();
        } else {
            File file = new File(fp);

            // The callback leaves the map before the download starts, so cancel no longer reaches
            // a download that is already in flight.
            DownloadCallback2 remove = callback.remove(poll);

            WDDownload.getInstance().singleDownloadAsync(poll, file, new WDSingleDownloadUICallback() {
                @Override
                public void onDownloadProgress(long current, long total, float rates, long timeLeft) {

                }

                @Override
                public void onSuccess(File file, long totalLength) {
                    // The next queued download is started before this one's callback runs.
                    downloadNext();
                    Logger2.logWithTag(TAG, "download onSuccess");
                    if(remove!=null) {
                        remove.onSuccess2(file);
                    }

                }

                @Override
                public void onFail(Throwable e) {
                    downloadNext();
                    if(remove!=null) {
                        DownloadException de = new DownloadException(e);
                        de.setErrCode(-103);
                        remove.onError(de);
                    }
                }
            });
        }
    }

    public static class DownloadException extends Exception {

        private int errCode;

        public DownloadException(Throwable t) {
            // Only the cause's message is kept; the cause itself is not attached, and errCode
            // stays 0 unless set.
            super(t.getMessage());
        }

        public void setErrCode(int errCode) {
            this.errCode = errCode;
        }

        public int getErrCode() {
            return errCode;
        }
    }

    public interface DownloadCallback2 {
        void onError(DownloadException e);

        void onCancel();

        void onSuccess2(File file);
    }

    /**
     * The callback the adapters pass to download.
     */
    public interface DownloadCallback {
        void onSuccess(File file);

        void onFailure(DownloadException e);

        /** Called when the download is queued. */
        default void onStart() {
        }

        default void onCancel() {
        }
    }

    /**
     * Queues the download like enqueue, reporting through a DownloadCallback.
     */
    public void download(String uri, String filepath, final DownloadCallback downloadCallback) {
        // onStart fires before enqueue, so an empty uri still gets onStart followed by onFailure.
        downloadCallback.onStart();
        enqueue(uri, filepath, new DownloadCallback2() {
            @Override
            public void onError(DownloadException e) {
                downloadCallback.onFailure(e);
            }

            @Override
            public void onCancel() {
                downloadCallback.onCancel();
            }

            @Override
            public void onSuccess2(File file) {
                downloadCallback.onSuccess(file);
            }
        });
    }

    /**
     * Tells every pending download's callback it was cancelled, then drops them as clear does.
     */
    public void cancel() {
        // The callbacks are copied first because clear empties the map, and each one is notified
        // after the queue is already empty.
        List<DownloadCallback2> pending = new ArrayList<>(callback.values());
        clear();
        for (DownloadCallback2 downloadCallback : pending) {
            downloadCallback.onCancel();
        }
    }

    public void clear() {
        Log.e("TAG++", "clear....");
        // This does not reset isDownload: an in-flight download finishes, its callback calls
        // downloadNext, and that finds the queue empty and clears the flag.
        url.clear();
        filePath.clear();
        callback.clear();
    }
}
