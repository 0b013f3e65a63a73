/*
 * Downloads a URL over HTTP into a temporary cache file, extracts it into a per-URL directory and
 * reports progress through one replaying shared flow per URL. download is the entry point: under a
 * single lock it returns an existing flow for the URL, serves a recorded cached result, or
 * launches runDownload, which calls downloadToFile and then the extractor and records the finished
 * directory. Three concurrent maps keyed by URL (progress flows, jobs, resolved directories) hold
 * the shared state. isCurrentFlow guards cleanup so that a finishing job only tears down state
 * that still belongs to its own flow. cancel drops a job and its flow, while remove also deletes
 * the files and the record.
 */
package com.jalnelix.android.dance.download

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * HTTP 下载管理器，支持进度流和缓存检查。
 *
 * 特性：
 * - 基于 [SharedFlow] 的进度更新和状态流
 * - 记录已完成的下载
 * - 相同 URL 的并发请求共享同一下载
 *
 * 典型用法：
 * ```
 * // 检查缓存
 * val cached = downloadManager.getCachedFile(url)
 * if (cached != null) return
 * // 下载并获取结果
 * val result = downloadManager.awaitResult(url)
 * ```
 */
class DownloadManager private constructor(context: Context) {

    private val applicationContext = context

    private val fileStorage = DownloadPaths(applicationContext)
    private val recordStore = DownloadStatusStore(applicationContext)
    private val fileExtractor = FileExtractor()
    /**
     * SupervisorJob keeps a failing download from cancelling the others that share this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineName("DownloadManager"))
    /**
     * Guards check-then-act sequences across the three maps, which single map operations cannot
     * make atomic on their own.
     */
    private val lock = Any()

    /**
     * After a success the entry stays, so later calls reuse the same flow and see its replayed
     * Success.
     */
    private val progressFlows = ConcurrentHashMap<String, MutableSharedFlow<DownloadProgress>>()
    private val jobs = ConcurrentHashMap<String, Job>()
    private val files = ConcurrentHashMap<String, File>()

    /**
     * 下载 URL 到缓存目录。
     *
     * 相同 URL 的并发调用返回同一 [Flow]（共享下载）。
     * 如果已成功缓存，返回立即发出成功结果的 Flow。
     *
     * @param url 要下载的 HTTP/HTTPS URL
     * @return 进度和结果更新流
     */
    fun download(url: String): Flow<DownloadProgress> {
        synchronized(lock) {
            // Because the flow replays one value, a caller arriving after completion still gets
            // the last state.
            progressFlows[url]?.let { return it.asSharedFlow() }

            val flow = createProgressFlow(url)

            // The flow is registered before the cache check so concurrent callers share it.
            // Emitting needs a coroutine because emit suspends and this code runs inside
            // synchronized.
            getCachedFile(url)?.let { cached ->
                scope.launch {
                    flow.emit(DownloadProgress(url, DownloadState.Success(cached), 1f))
                }
                return flow.asSharedFlow()
            }

            jobs[url] = scope.launch {
                try {
                    runDownload(url, flow)
                } catch (e: Exception) {
                    flow.emit(DownloadProgress(url, DownloadState.Failed(e), 0f))
                    // runDownload has already done its own guarded cleanup before rethrowing. This
                    // step adds the Failed emission, and cleanup runs again only if the flow is
                    // still current.
                    synchronized(lock) { if (isCurrentFlow(url, flow)) deleteDownload(url) }
                }
            }

            return flow.asSharedFlow()
        }
    }

    private fun createProgressFlow(url: String): MutableSharedFlow<DownloadProgress> {
        // With replay 1 and DROP_OLDEST, emit never suspends and tryEmit always succeeds. The
        // extraction callback relies on this.
        val flow = MutableSharedFlow<DownloadProgress>(
            replay = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )
        progressFlows[url] = flow
        return flow
    }

    internal suspend fun runDownload(
        url: String,
        progressFlow: MutableSharedFlow<DownloadProgress>
    ) = withContext(Dispatchers.IO) {
        progressFlow.emit(DownloadProgress(url, DownloadState.Idle, 0f))

        val filesFile = fileStorage.getFilesFile(url)
        val tempFile = fileStorage.getCacheTempFile(url)

        try {
            // Clean up any existing files
            if (filesFile.exists()) {
                filesFile.deleteRecursively()
                recordStore.clearDownloaded(url)
            }

            // Download
            downloadToFile(url, tempFile, progressFlow)

            // Extract
            val cached = fileExtractor.extractTo(tempFile, filesFile) { merge ->
                progressFlow.tryEmit(
                    DownloadProgress(
                        url = url,
                        state = DownloadState.Extracting(merge),
                        totalProgress = DOWNLOAD_WEIGHT + merge * MERGE_WEIGHT
                    )
                )
            }
            // The temp file is deleted, and the download recorded, only after extraction has
            // returned.
            tempFile.delete()
            recordStore.markDownloaded(url)
            files[url] = cached

            progressFlow.emit(DownloadProgress(url, DownloadState.Success(cached), 1f))
        } catch (e: Exception) {
            // After cancel the map entry is null, which still counts as current, so partial files
            // are deleted. If a newer download has registered its own flow, its files are left
            // alone.
            synchronized(lock) { if (isCurrentFlow(url, progressFlow)) deleteDownload(url) }
            throw e
        } finally {
            // Removes the job only while this flow still owns the URL, so it does not drop a newer
            // download's job.
            synchronized(lock) { if (isCurrentFlow(url, progressFlow)) jobs.remove(url) }
        }
    }

    internal suspend fun downloadToFile(
        url: String,
        target: File,
        progressFlow: MutableSharedFlow<DownloadProgress>
    ) {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connect()
            // contentLength is -1 when the server sends no length. Progress then stays 0f for the
            // whole download.
            val totalBytes = connection.contentLength.toLong()
            var downloadedBytes = 0L

            connection.inputStream.use { input ->
                FileOutputStream(target).use { output ->
                    val buffer = ByteArray(BUFFER_SIZE)
                    var read: Int

                    while (input.read(buffer).also { read = it } != -1) {
                        // Lets cancel stop the blocking read loop between chunks. Without this
                        // check, a cancelled job would keep reading to the end.
                        coroutineContext.ensureActive()
                        output.write(buffer, 0, read)
                        downloadedBytes += read

                        // Example: 8192 of 32768 bytes gives 0.25, and totalProgress becomes 0.9 ×
                        // 0.25 = 0.225.
                        val progress = if (totalBytes > 0) {
                            downloadedBytes.toFloat() / totalBytes
                        } else 0f

                        progressFlow.emit(
                            DownloadProgress(
                                url = url,
                                state = DownloadState.Downloading(progress, downloadedBytes, totalBytes),
                                totalProgress = DOWNLOAD_WEIGHT * progress
                            )
                        )
                    }
                }
            }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * A missing entry also counts as current, so cleanup still runs after cancel has removed the
     * flow.
     */
    private fun isCurrentFlow(url: String, flow: MutableSharedFlow<DownloadProgress>): Boolean =
        progressFlows[url].let { it == null || it === flow }

    /**
     * Unlike remove, this also drops the progress flow, so the next download call starts fresh.
     */
    private fun deleteDownload(url: String) {
        synchronized(lock) {
            fileStorage.getFilesFile(url).apply {
                if (exists()) deleteRecursively()
            }
            fileStorage.getCacheTempFile(url).apply {
                if (exists()) delete()
            }
            recordStore.clearDownloaded(url)
            files.remove(url)
            progressFlows.remove(url)
        }
    }

    /**
     * 获取 URL 的缓存文件（如果存在）。
     *
     * @param url 要查找的 URL
     * @return 缓存的解压目录，未缓存返回 null
     */
    fun getCachedFile(url: String): File? = synchronized(lock) {
        // The files map memoizes the directory. Otherwise the record store decides, and a positive
        // answer is cached here.
        files[url] ?: fileStorage.getFilesFile(url).let {
            if (recordStore.isDownloaded(url, it)) {
                files[url] = it
                it
            } else null
        }
    }

    /**
     * 取消特定 URL 的下载。
     */
    fun cancel(url: String) {
        synchronized(lock) {
            // Only stops the job and forgets its flow. The files are deleted by the job's own
            // catch path once the cancellation reaches it.
            jobs[url]?.cancel()
            jobs.remove(url)
            progressFlows.remove(url)
        }
    }

    /**
     * 移除缓存的下载文件和记录。
     */
    fun remove(url: String) {
        synchronized(lock) {
            // The lock is reentrant, so the nested synchronized block in cancel does not deadlock.
            cancel(url)
            fileStorage.getFilesFile(url).apply {
                if (exists()) deleteRecursively()
            }
            fileStorage.getCacheTempFile(url).apply {
                if (exists()) delete()
            }
            recordStore.clearDownloaded(url)
            files.remove(url)
        }
    }

    /**
     * 下载文件并将最终结果作为 [DownloadResult] 返回。
     *
     * [download] 的便捷包装。
     *
     * @param url 要下载的 HTTP/HTTPS URL
     * @return 成功/失败结果
     */
    suspend fun awaitResult(url: String): DownloadResult {
        // Starts or joins the shared download just like download does.
        return download(url).awaitResult()
    }

    /**
     * distinctUntilChanged drops repeated values, such as the run of 0f emitted when the length is
     * unknown.
     */
    fun observeProgress(url: String): Flow<Float> {
        return download(url)
            .map { it.totalProgress }
            .distinctUntilChanged()
    }

    fun observeState(url: String): Flow<DownloadState> {
        return download(url)
            .map { it.state }
            .distinctUntilChanged()
    }

    /**
     * 检查 URL 是否已缓存。
     */
    fun isCached(url: String): Boolean = getCachedFile(url) != null

    /**
     * 检查 URL 是否正在下载。
     */
    fun isDownloading(url: String): Boolean = jobs.containsKey(url)

    companion object {
        private const val BUFFER_SIZE = 8 * 1024
        // Download progress maps to 0 to 0.9 of the total and extraction to 0.9 to 0.99. Success
        // sets 1.
        private const val DOWNLOAD_WEIGHT = 0.9f
        private const val MERGE_WEIGHT = 0.09f

        @Volatile
        private var instance: DownloadManager? = null

        /**
         * 获取 [DownloadManager] 单例实例。
         *
         * @param context 应用上下文
         * @return DownloadManager 单例
         */
        fun getInstance(context: Context): DownloadManager {
            // Double-checked locking on the volatile field creates the singleton at most once.
            // Storing the application context avoids holding an Activity.
            return instance ?: synchronized(this) {
                instance ?: DownloadManager(context.applicationContext).also { instance = it }
            }
        }
    }
}
