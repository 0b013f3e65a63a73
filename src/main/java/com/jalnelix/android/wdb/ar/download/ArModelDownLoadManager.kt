/*
 * Downloads model archives one at a time through a static FIFO queue, and also fetches single URLs
 * directly without queuing. downloadModel records each model's output path and listener by
 * modelId, then starts downloadNext if the queue is idle. Each completion callback calls
 * downloadNext again, so the chain runs until the queue is empty and the busy flag clears.
 * Finished archives are unzipped beside the downloaded file, and success or failure is posted to
 * the main thread with the extracted directory or an ARDownloadException carrying an error code.
 */
package com.jalnelix.android.wdb.ar.download

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.jalnelix.android.lib.protocol.download.WDDownload
import com.jalnelix.android.lib.protocol.download.WDSingleDownloadUICallback
import com.jalnelix.android.wdb.ar.model.ModelInfo
import com.jalnelix.android.wdb.ar.util.ARLogger
import com.jalnelix.android.wdb.ar.util.ArFileUtil
import java.io.File
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.Queue

class ArModelDownLoadManager {
    companion object {
        private val logTag = "ARDownloadUtil"

        /**
         * Models waiting to download, in arrival order; the same modelId may appear more than
         * once.
         */
        private val pendingQueue: Queue<ModelInfo> = LinkedList<ModelInfo>()

        /**
         * Output path per modelId; a later request for the same id overwrites the earlier path
         * until downloadNext removes it.
         */
        private val pendingPaths: MutableMap<String, String> = LinkedHashMap<String, String>()

        /**
         * Listener per modelId, overwritten on repeat requests like pendingPaths, and removed when
         * that model's download starts.
         */
        private val pendingCallbacks: MutableMap<String, ModelDownloadListener?> = LinkedHashMap<String, ModelDownloadListener?>()

        /**
         * True from the first enqueue until downloadNext finds the queue empty; while it is true,
         * new requests only join the queue.
         */
        private var downloading = false;
        /**
         * Success and failure callbacks are posted here so that listeners receive them on the main
         * thread.
         */
        private var mainHandler = Handler(Looper.getMainLooper())

        fun downloadModel(
            modelInfo: ModelInfo, outPath: String, listener: ModelDownloadListener?
        ) {
            // Rejected before queuing: the listener gets -101 at once, on the caller's thread, and
            // the queue is left unchanged.
            if (TextUtils.isEmpty(modelInfo.modelUrl)) {
                val e = ARDownloadException(IllegalArgumentException("img source url is null"))
                e.errCode = -101

                listener?.onFailure(e, modelInfo);
                return
            }
            pendingQueue.add(modelInfo)
            pendingPaths[modelInfo.modelId] = outPath
            pendingCallbacks[modelInfo.modelId] = listener

            // Models are downloaded one at a time; start the queue only if it is idle
            if (!downloading) {
                downloading = true

                downloadNext()
            }
        }

        fun downloadUrl(
            resUrl: String, outPath: String, listener: UrlDownloadListener?
        ) {
            if (TextUtils.isEmpty(resUrl)) {
                val e = ARDownloadException(IllegalArgumentException("img source url is null"))
                e.errCode = -101

                listener?.onFailure(e, resUrl);
                return
            }
            // Starts immediately, alongside any queued model download; it neither checks nor sets
            // downloading.
            val file = File(outPath)
            WDDownload.getInstance().singleDownloadAsync(
                resUrl, file, UrlDownloadCallback(file, listener, resUrl)
            )
        }

        private fun downloadNext() {
            // Polls the head of the queue; null means the queue has drained, which clears
            // downloading so that the next downloadModel restarts the chain.
            val info = pendingQueue.poll();
            ARLogger.printer.log(logTag, "url = $info");
            if (info == null) {
                downloading = false;
                return;
            }
            // remove leaves no path for a later queue entry with the same modelId. So if A and A
            // are queued before either starts, the first entry uses the second request's path and
            // listener, and the second entry is skipped here.
            val filePath = pendingPaths.remove(info.modelId);
            ARLogger.printer.log(logTag, "filePath = $filePath");
            if (TextUtils.isEmpty(filePath)) {
                // Skips this entry and recursively polls the next one without starting a download.
                this.downloadNext();
            } else {
                val file = File(filePath)
                val listener: ModelDownloadListener? = pendingCallbacks.remove(info.modelId)
                WDDownload.getInstance().singleDownloadAsync(
                    info.modelUrl, file, ModelDownloadCallback(file, listener, info)
                )
            }
        }

        private class ModelDownloadCallback constructor(
            private val file: File, private val listener: ModelDownloadListener?, private val modelInfo: ModelInfo
        ) : WDSingleDownloadUICallback() {

            override fun onSuccess(destFile: File?, fileLength: Long) {
                // Starts the next queued model before unzipping, so this archive is extracted
                // while the next download runs.
                downloadNext();
                ARLogger.printer.log(logTag, "download onSuccess")
                // Extracts into the archive's own directory and deletes the archive only if unzip
                // reports success; the listener is told of success either way, with that
                // directory.
                if (ArFileUtil.unzip(file, file.parent)) {
                    file.delete()
                }
                mainHandler.post {
                    listener?.onSuccess(File(file.parent), modelInfo)
                }
            }

            override fun onFail(throwable: Throwable) {
                // Advances the queue so that one failure does not stop the models queued after it.
                downloadNext();
                listener?.let {
                    val exception = ARDownloadException(throwable)
                    // -103 marks a failed transfer, as -101 marks an empty URL; the message comes
                    // from the throwable.
                    exception.errCode = -103
                    mainHandler.post {
                        listener.onFailure(exception, modelInfo)
                    }
                }
            }

            override fun onDownloadProgress(
                currentSize: Long, totalSize: Long, progress: Float, networkSpeed: Long
            ) {
                // Called directly, not posted to mainHandler as success and failure are.
                listener?.onProgress(progress, modelInfo);
            }
        }

        /**
         * Follows the same flow as ModelDownloadCallback, but serves unqueued downloadUrl
         * requests, so it never calls downloadNext and extracts with unzipFlat.
         */
        private class UrlDownloadCallback constructor(
            private val file: File,
            private val listener: UrlDownloadListener?,
            private val url: String
        ) : WDSingleDownloadUICallback() {

            override fun onSuccess(destFile: File?, fileLength: Long) {
                ARLogger.printer.log(logTag, "download onSuccess")
                if (ArFileUtil.unzipFlat(file, file.parent)) {
                    file.delete()
                }
                mainHandler.post {
                    listener?.onSuccess(File(file.parent), url)
                }
            }

            override fun onFail(throwable: Throwable) {
                listener?.let {
                    val exception = ARDownloadException(throwable)
                    exception.errCode = -103
                    mainHandler.post {
                        listener.onFailure(exception, url)
                    }
                }
            }

            override fun onDownloadProgress(
                currentSize: Long, totalSize: Long, progress: Float, networkSpeed: Long
            ) {
                listener?.onProgress(progress, url);
            }
        }
    }

    interface ModelDownloadListener {
        fun onProgress(progress: Float, info: ModelInfo);

        fun onFailure(exception: ARDownloadException, info: ModelInfo);

        fun onSuccess(file: File, info: ModelInfo);
    }

    interface UrlDownloadListener {
        fun onProgress(progress: Float, url: String);

        fun onFailure(exception: ARDownloadException, url: String);

        fun onSuccess(file: File, url: String);
    }

    /**
     * errCode stays 0 unless it is set; this file sets it to -101 or -103.
     */
    class ARDownloadException constructor(throwable: Throwable) : Exception(throwable.message) {
        var errCode = 0;
    }
}
