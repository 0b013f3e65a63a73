/*
 * Downloads a game's resource zip on a background coroutine, resuming partial downloads across
 * attempts. It unpacks the zip into a cache directory and installs it as a version directory under
 * filesDir/games/<gameId>. checkAndUpdate drives the steps in order: downloadZipWithRetry fills a
 * .part file with a JSON meta record beside it and then promotes it to the zip, unzip extracts the
 * zip and reports progress from 80 to 100, and applyUpdate installs through a staging directory.
 * After that, the version is recorded in current_version.txt and older version directories are
 * pruned. The returned CancelToken is checked at several points, and a run stopped at those points
 * returns without calling back. A version counts as usable only when its directory holds main.js
 * and jsb-adapter/web-adapter.js.
 */
package com.cocos.lib.jalnelix.update

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.ZipInputStream

object GameUpdateManager {

    private const val TAG = "HotUpdate"
    /**
     * cleanOldVersions keeps at most this many version directories, ranked by lastModified;
     * staging directories are not counted.
     */
    private const val MAX_VERSIONS_KEPT = 2

    /**
     * Returns the recorded version only while its directory still has the critical files, so a
     * current_version.txt naming a deleted or damaged directory yields null.
     */
    fun resolveLocalVersion(ctx: Context, gameId: String): String? = getUsableVersion(ctx, gameId)

    /**
     * Starts the work on Dispatchers.IO and returns the token at once, so every callback runs on
     * that IO thread and not on the caller's. The scope is not kept, so the token is the only way
     * to stop a run, and a run ends in onReady(version) or onError(code) unless it is cancelled.
     */
    fun checkAndUpdate(
        ctx: Context,
        gameId: String,
        updateUrl: String,
        remoteVersion: String?,
        callback: UpdateCallback
    ): CancelToken {
        val token = CancelToken()
        // The identity hash only tags log lines so that overlapping runs can be told apart in the
        // log.
        val tokenId = System.identityHashCode(token)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                Log.i(TAG, "checkAndUpdate start token=$tokenId thread=${Thread.currentThread().name} gameId=$gameId url=$updateUrl remoteVersion=$remoteVersion")
                // gid names the cache directories; the raw gameId is passed to the helpers, which
                // sanitize it themselves.
                val gid = sanitizePathSegment(gameId)
                val downloadFiles = downloadFiles(ctx, gameId, remoteVersion, updateUrl)
                val zipFile = downloadFiles.zip
                Log.i(TAG, "download files token=$tokenId zip=${downloadFiles.zip.name} part=${downloadFiles.part.name} meta=${downloadFiles.meta.name} partExists=${downloadFiles.part.exists()} partSize=${downloadFiles.part.length()}")

                // 下载 0-80%
                callback.onPhase("downloading")
                val downloaded = downloadZipWithRetry(updateUrl, remoteVersion, downloadFiles, callback, token, tokenId)
                // A cancelled download produces neither onReady nor onError.
                if (token.cancelled) return@launch
                if (!downloaded) {
                    Log.e(TAG, "download failed token=$tokenId")
                    callback.onError("download_failed")
                    return@launch
                }
                Log.i(TAG, "download success token=$tokenId size=${zipFile.length()}")

                val extractDir = File(ctx.cacheDir, "update_${gid}_extract")
                // Leftovers from an earlier run are removed because findGameResourcesDir looks at
                // the top level of this directory and must see only this zip's entries.
                extractDir.deleteRecursively()
                // mkdirs returns false when the directory already exists, so a second check with
                // exists() is needed.
                if (!extractDir.mkdirs() && !extractDir.exists()) {
                    zipFile.delete()
                    callback.onError("extract_dir_failed")
                    return@launch
                }

                callback.onPhase("unzipping")
                // The finally block deletes the zip even on cancellation or a corrupt archive, and
                // the .part was already promoted, so a later run has to download the file again.
                try {
                    // Counting needs a full first pass over the archive, so the zip is read twice.
                    val totalEntries = countZipEntries(zipFile)
                    unzip(zipFile, extractDir, token, totalEntries, callback)
                } finally {
                    zipFile.delete()
                }
                // A cancelled unzip leaves extractDir partly filled; the next run clears it at the
                // start.
                if (token.cancelled) return@launch
                Log.i(TAG, "unzip done token=$tokenId extractDir=${extractDir.absolutePath}")
                val localVersion = getCurrentVersion(ctx, gameId)
                // With no remote version, nothing is applied and the local version, which may be
                // null, is reported as ready.
                if (!shouldApplyRemoteVersion(ctx, gameId, remoteVersion, localVersion)) {
                    Log.i(TAG, "keep current version token=$tokenId localVersion=$localVersion remoteVersion=$remoteVersion")
                    extractDir.deleteRecursively()
                    callback.onReady(localVersion)
                    return@launch
                }

                callback.onPhase("applying")
                val applied = applyUpdate(ctx, gameId, remoteVersion, extractDir)
                extractDir.deleteRecursively()
                // applyUpdate returns false for a null version, so a true result already means
                // remoteVersion is non-null; the check also smart-casts it for the calls below.
                if (applied && remoteVersion != null) {
                    saveCurrentVersion(ctx, gameId, remoteVersion)
                    cleanOldVersions(ctx, gameId)
                    // Built the same way as cachePath() and used only for the log line.
                    val cachePath = "${ctx.filesDir}/games/${sanitizePathSegment(gameId)}/${sanitizePathSegment(remoteVersion)}"
                    Log.i(TAG, "update applied token=$tokenId version=$remoteVersion cachePath=$cachePath")
                    callback.onReady(remoteVersion)
                } else {
                    Log.e(TAG, "applyUpdate failed token=$tokenId")
                    callback.onError("apply_failed")
                }
            } catch (e: Exception) {
                // Once the token is cancelled, an exception ends the run with no callback at all.
                if (!token.cancelled) {
                    Log.e(TAG, "checkAndUpdate failed token=$tokenId", e)
                    callback.onError("exception")
                }
            }
        }
        return token
    }

    /**
     * Deletes this game's fixed-name zip and extract directory, plus every cache file whose name
     * starts with update_<gid> and ends in .zip, .zip.part or .json.
     */
    fun cleanTempCache(ctx: Context, gameId: String) {
        val gid = sanitizePathSegment(gameId)
        File(ctx.cacheDir, "update_${gid}.zip").delete()
        File(ctx.cacheDir, "update_${gid}_extract").deleteRecursively()
        ctx.cacheDir.listFiles(object : FileFilter {
            override fun accept(file: File): Boolean {
                val name = file.name
                return name.startsWith("update_$gid") && (name.endsWith(".zip") || name.endsWith(".zip.part") || name.endsWith(".json"))
            }
        })?.forEach { it.delete() }
    }

    /**
     * No ordering is compared: any remote version that differs from the local one is applied, even
     * an older one. An equal version is reapplied only when its directory is not usable, for
     * example local "1.2", remote "1.2" and main.js missing gives true.
     */
    private fun shouldApplyRemoteVersion(ctx: Context, gameId: String, remoteVersion: String?, localVersion: String?): Boolean {
        if (remoteVersion.isNullOrEmpty()) return false
        if (localVersion.isNullOrEmpty()) return true
        if (remoteVersion != localVersion) return true
        return !isVersionUsable(ctx, gameId, localVersion)
    }

    /**
     * Copies into .staging_<version> and checks the critical files there before touching destDir,
     * so a copy that fails or lacks files never replaces an installed version. The finally block
     * removes staging in every outcome; after a successful rename it no longer exists.
     */
    private fun applyUpdate(ctx: Context, gameId: String, remoteVersion: String?, extractDir: File): Boolean {
        remoteVersion ?: return false
        val gameDir = File(ctx.filesDir, "games/${sanitizePathSegment(gameId)}")
        val destDir = File(gameDir, sanitizePathSegment(remoteVersion))
        val stagingDir = File(gameDir, ".staging_${sanitizePathSegment(remoteVersion)}")
        Log.i(TAG, "applyUpdate destDir=${destDir.absolutePath}")

        return try {
            stagingDir.deleteRecursively()
            if (!stagingDir.mkdirs() && !stagingDir.exists()) return false

            val gameResourcesDir = findGameResourcesDir(extractDir)
            if (gameResourcesDir == null) {
                Log.e(TAG, "Cannot find game resources in extractDir=${extractDir.absolutePath}")
                return false
            }
            Log.i(TAG, "applyUpdate sourceDir=${gameResourcesDir.absolutePath} (relative: ${gameResourcesDir.relativeTo(extractDir)})")

            // Staging was emptied just above, so overwrite only matters for entries repeated
            // within the source tree.
            gameResourcesDir.copyRecursively(stagingDir, overwrite = true)

            if (hasCriticalFiles(stagingDir)) {
                destDir.deleteRecursively()
                // renameTo reports failure by returning false rather than by throwing; the
                // fallback copies staging into destDir, and the finally block then removes staging
                // anyway.
                if (!stagingDir.renameTo(destDir)) {
                    stagingDir.copyRecursively(destDir, overwrite = true)
                    stagingDir.deleteRecursively()
                }
                Log.i(TAG, "applyUpdate success")
                true
            } else {
                Log.e(TAG, "Critical files missing after copy")
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "applyUpdate failed", e)
            false
        } finally {
            stagingDir.deleteRecursively()
        }
    }

    /**
     * Lets findGameResourcesDir list only subdirectories.
     */
    private object DirectoryFilter : FileFilter {
        override fun accept(file: File): Boolean = file.isDirectory
    }

    /**
     * 在解压目录中查找真正的游戏资源目录。
     * 策略：直接检查 extractDir 本身是否含有关键文件，否则遍历一层子目录查找。
     */
    private fun findGameResourcesDir(extractDir: File): File? {
        if (hasCriticalFiles(extractDir)) return extractDir
        // Only one level is searched. If several subdirectories qualify, the first one listFiles
        // returns wins, and that order is not specified. A null listing yields null.
        extractDir.listFiles(DirectoryFilter)?.forEach { subDir ->
            if (hasCriticalFiles(subDir)) return subDir
        }
        return null
    }

    /**
     * Makes up to three attempts. Each attempt opens a new connection and recomputes the resume
     * offset from the .part file, so bytes saved by a failed attempt are reused. Returns true only
     * after the body has been read to the end and promoted to the zip file.
     */
    private fun downloadZipWithRetry(
        url: String,
        remoteVersion: String?,
        files: DownloadFiles,
        callback: UpdateCallback,
        token: CancelToken,
        tokenId: Int
    ): Boolean {
        val maxRetry = 3
        val httpPartial = 206
        // Allows one clear-and-retry after the server rejects a range; a second rejection ends the
        // download. That retry still uses up an attempt.
        var rangeFallbackRetried = false

        var attempt = 0
        while (attempt < maxRetry) {
            if (token.cancelled) {
                Log.i(TAG, "download cancelled before attempt token=$tokenId attempt=${attempt + 1}")
                return false
            }
            var conn: HttpURLConnection? = null
            try {
                var downloadedBytes = resolveResumeBytes(files, url, remoteVersion)
                conn = (URL(url).openConnection() as HttpURLConnection).apply {
                    connectTimeout = 15_000
                    readTimeout = 30_000
                    // "bytes=N-" asks for everything from offset N to the end of the file.
                    if (ResumableDownloadPolicy.shouldRequestRange(downloadedBytes)) {
                        setRequestProperty("Range", "bytes=$downloadedBytes-")
                        Log.i(TAG, "download request range token=$tokenId range=bytes=$downloadedBytes-")
                    }
                }
                // Reading responseCode sends the request. A network failure here goes to the catch
                // block and uses up an attempt.
                val code = conn.responseCode
                Log.i(TAG, "download attempt=${attempt + 1} token=$tokenId code=$code resumeBytes=$downloadedBytes")
                when (ResumableDownloadPolicy.decideResponse(code)) {
                    ResumableDownloadResponseAction.CLEAR_PARTIAL_AND_RETRY_FULL -> {
                        Log.w(TAG, "download range invalid token=$tokenId code=$code clear partial and retry")
                        clearPartial(files)
                        if (rangeFallbackRetried) return false
                        rangeFallbackRetried = true
                    }
                    // Falls through to the attempt counter without clearing the partial data, so
                    // the next attempt resumes from the same offset.
                    ResumableDownloadResponseAction.FAIL -> {
                        Log.w(TAG, "download unexpected response token=$tokenId code=$code")
                    }
                    else -> {
                        // Data is appended only for a 206 answer when bytes already exist. Any
                        // other accepted code is treated as the full body, so the partial file is
                        // truncated and the counter restarts. For example, with 1000 bytes in
                        // .part, a 206 answer appends and a 200 answer starts over.
                        val append = if (code == httpPartial && downloadedBytes > 0L) {
                            val contentRange = conn.getHeaderField("Content-Range")
                            if (!isContentRangeStartValid(contentRange, downloadedBytes)) {
                                Log.w(TAG, "Content-Range mismatch token=$tokenId contentRange=$contentRange expectedStart=$downloadedBytes, clear partial and retry full")
                                clearPartial(files)
                                // continue skips the increment at the end of the loop, so the
                                // attempt is counted here.
                                attempt += 1
                                continue
                            }
                            true
                        } else {
                            downloadedBytes = 0L
                            clearPartial(files)
                            false
                        }
                        val contentLength = conn.contentLength
                        // For a 206 answer, Content-Length covers only the rest of the file, so
                        // the resumed bytes are added: 1000 + 4000 gives 5000. An unknown length
                        // gives -1, and then no progress is reported.
                        val totalBytes = if (contentLength > 0) downloadedBytes + contentLength else -1L
                        Log.i(TAG, "download contentLength=$contentLength totalBytes=$totalBytes append=$append token=$tokenId contentRange=${conn.getHeaderField("Content-Range")}")
                        files.part.parentFile?.mkdirs()
                        // The meta is written before the first byte, so a crash in mid-stream
                        // leaves a matching record that lets the next run resume.
                        writeDownloadMeta(files, url, remoteVersion, if (totalBytes > 0) totalBytes else -1L)
                        conn.inputStream.use { stream ->
                            BufferedOutputStream(FileOutputStream(files.part, append)).use { os ->
                                val buf = ByteArray(8192)
                                var n: Int
                                var lastMetaWriteBytes = 0L
                                while (stream.read(buf).also { n = it } != -1) {
                                    // Flushing and then saving the meta keeps the bytes read so
                                    // far resumable by a later call.
                                    if (token.cancelled) {
                                        os.flush()
                                        writeDownloadMeta(files, url, remoteVersion, if (totalBytes > 0) totalBytes else -1L)
                                        Log.i(TAG, "download cancelled during read token=$tokenId totalRead=$downloadedBytes")
                                        return false
                                    }
                                    os.write(buf, 0, n)
                                    downloadedBytes += n

                                    if (totalBytes > 0) {
                                        // Maps the download to the range 0 to 80: 2500 of 5000
                                        // bytes gives 80*2500/5000 = 40. Multiplying before
                                        // dividing in Long keeps precision, and the cap holds if
                                        // more bytes arrive than announced.
                                        val downloadProgress = (80L * downloadedBytes / totalBytes).toInt().coerceAtMost(80)
                                        callback.onProgress(downloadProgress, 100)
                                    }
                                    // The meta is refreshed every 5 MiB so that its
                                    // downloadedBytes roughly tracks the .part file.
                                    if (downloadedBytes - lastMetaWriteBytes >= 1024 * 1024 * 5) {
                                        writeDownloadMeta(files, url, remoteVersion, if (totalBytes > 0) totalBytes else -1L)
                                        Log.i(TAG, "download progress token=$tokenId $downloadedBytes/$totalBytes (${if (totalBytes > 0) (100L * downloadedBytes / totalBytes).toInt() else -1}%)")
                                        lastMetaWriteBytes = downloadedBytes
                                    }
                                }
                                os.flush()
                                Log.i(TAG, "download finished token=$tokenId totalRead=$downloadedBytes")
                            }
                        }
                        promotePartialToZip(files)
                        // The meta is removed only after promotion, so the zip is never mistaken
                        // for a resumable part.
                        files.meta.delete()
                        return true
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "downloadZip attempt ${attempt + 1} failed token=$tokenId partSize=${files.part.length()} error=${e.javaClass.simpleName}: ${e.message}", e)
                // The meta is rewritten after a failure so the next attempt's resolveResumeBytes
                // finds a matching record and resumes.
                writeDownloadMeta(files, url, remoteVersion, -1L)
            } finally {
                conn?.disconnect()
            }
            attempt += 1
        }
        return false
    }

    /**
     * The three paths of one download: the finished archive, the file that receives bytes, and the
     * JSON record describing that file. All three share one base name.
     */
    internal data class DownloadFiles(
        val zip: File,
        val part: File,
        val meta: File
    )

    internal fun downloadFiles(ctx: Context, gameId: String, remoteVersion: String?, url: String): DownloadFiles {
        /**
         * The base name is derived from gameId, version and url, so a change in any of them can
         * point to different files.
         */
        val base = ResumableDownloadPolicy.baseName(gameId, remoteVersion, url)
        return DownloadFiles(
            zip = File(ctx.cacheDir, "$base.zip"),
            part = File(ctx.cacheDir, "$base.zip.part"),
            meta = File(ctx.cacheDir, "$base.json")
        )
    }

    /**
     * Returns the offset to resume from, or 0. A .part whose meta is missing, unreadable or for
     * another url or version is deleted, so bytes from different downloads are never spliced
     * together.
     */
    private fun resolveResumeBytes(files: DownloadFiles, url: String, remoteVersion: String?): Long {
        if (!files.part.isFile || files.part.length() <= 0L) return 0L

        if (!isDownloadMetaMatched(files, url, remoteVersion)) {
            clearPartial(files)
            return 0L
        }

        return files.part.length()
    }

    private fun isDownloadMetaMatched(files: DownloadFiles, url: String, remoteVersion: String?): Boolean {
        if (!files.meta.isFile) return false
        return try {
            val json = JSONObject(files.meta.readText())
            // A null remoteVersion is stored and compared as the empty string, so null and ""
            // match each other.
            json.optString("url") == url &&
                json.optString("remoteVersion", "") == (remoteVersion ?: "")
        } catch (e: Exception) {
            false
        }
    }

    /**
     * downloadedBytes is the length of .part on disk, so it can lag bytes still held in the
     * BufferedOutputStream. A failed write is only logged.
     */
    private fun writeDownloadMeta(files: DownloadFiles, url: String, remoteVersion: String?, totalBytes: Long) {
        try {
            files.meta.parentFile?.mkdirs()
            val json = JSONObject()
                .put("url", url)
                .put("remoteVersion", remoteVersion ?: "")
                .put("downloadedBytes", files.part.length())
                .put("totalBytes", totalBytes)
                .put("updatedAt", System.currentTimeMillis())
            files.meta.writeText(json.toString())
        } catch (logError: Exception) {
            Log.w(TAG, "writeDownloadMeta failed", logError)
        }
    }

    private fun clearPartial(files: DownloadFiles) {
        files.part.delete()
        files.meta.delete()
    }

    private fun promotePartialToZip(files: DownloadFiles) {
        // The old zip is deleted first because renameTo may not replace an existing file; if the
        // rename still fails, the data is copied and the part is deleted.
        files.zip.delete()
        if (!files.part.renameTo(files.zip)) {
            files.part.copyTo(files.zip, overwrite = true)
            files.part.delete()
        }
    }

    /**
     * Rejects only a start that parses and differs from the expected one; a missing or unparseable
     * header is accepted. For expectedStart 1000, "bytes 1000-4999/5000" passes and "bytes
     * 0-4999/5000" fails.
     */
    private fun isContentRangeStartValid(contentRange: String?, expectedStart: Long): Boolean {
        if (contentRange.isNullOrEmpty()) return true
        val start = Regex("""bytes\s+(\d+)-""").find(contentRange)
            ?.groupValues
            ?.getOrNull(1)
            ?.toLongOrNull()
        return start == null || start == expectedStart
    }

    /**
     * Scales unzip progress. An empty archive gives 0, and unzip then reports no progress.
     */
    internal fun countZipEntries(zipFile: File): Int =
        ZipInputStream(FileInputStream(zipFile)).use { zin ->
            var count = 0
            while (zin.nextEntry != null) { count++; zin.closeEntry() }
            count
        }

    private fun unzip(zipFile: File, destDir: File, token: CancelToken, totalEntries: Int, callback: UpdateCallback) {
        ZipInputStream(FileInputStream(zipFile)).use { zin ->
            val buf = ByteArray(8192)
            // The trailing separator stops a sibling such as ".../x_extract2" from passing the
            // prefix test for ".../x_extract".
            val destPrefix = destDir.canonicalPath + File.separator
            var entry = zin.nextEntry
            var count = 0
            while (entry != null) {
                if (token.cancelled) return
                val out = File(destDir, entry.name)
                // canonicalPath resolves ".." segments, so an entry such as "../evil" fails the
                // prefix test. Skipped entries are still counted toward progress.
                if (!out.canonicalPath.startsWith(destPrefix)) {
                    // Entry would land outside destDir; skip it
                } else if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    FileOutputStream(out).use { os ->
                        var n: Int
                        while (zin.read(buf).also { n = it } != -1) os.write(buf, 0, n)
                    }
                }
                zin.closeEntry()
                count++
                if (totalEntries > 0) {
                    // Maps extraction to the range 80 to 100 with integer division: 5 of 10
                    // entries gives 80 + 100/10 = 90.
                    val progress = (80 + count * 20 / totalEntries).coerceAtMost(100)
                    callback.onProgress(progress, 100)
                }
                entry = zin.nextEntry
            }
        }
    }

    fun getCurrentVersion(ctx: Context, gameId: String): String? {
        val f = versionFile(ctx, gameId)
        if (!f.exists()) return null
        // Whitespace is trimmed, and an empty or unreadable file yields null.
        return try { f.readText().trim().ifEmpty { null } } catch (e: Exception) { null }
    }

    /**
     * A failed write is only logged, and checkAndUpdate still reports onReady for the new version.
     */
    private fun saveCurrentVersion(ctx: Context, gameId: String, version: String) {
        try {
            val f = versionFile(ctx, gameId)
            f.parentFile?.mkdirs()
            f.writeText(version)
        } catch (e: Exception) {
            Log.e(TAG, "saveCurrentVersion failed", e)
        }
    }

    private fun getUsableVersion(ctx: Context, gameId: String): String? {
        val version = getCurrentVersion(ctx, gameId)
        return if (isVersionUsable(ctx, gameId, version)) version else null
    }

    /**
     * Only the directory and the existence of the two critical files are checked, not their
     * contents.
     */
    private fun isVersionUsable(ctx: Context, gameId: String, version: String?): Boolean {
        if (version == null) return false
        val versionDir = File(ctx.filesDir, "games/${sanitizePathSegment(gameId)}/${sanitizePathSegment(version)}")
        return versionDir.isDirectory && hasCriticalFiles(versionDir)
    }

    private fun hasCriticalFiles(versionDir: File): Boolean {
        val mainJs = File(versionDir, "main.js")
        val adapterJs = File(versionDir, "jsb-adapter/web-adapter.js")
        return mainJs.exists() && adapterJs.exists()
    }

    /**
     * Staging directories are excluded so cleanOldVersions neither counts nor deletes them.
     */
    private object VersionDirFilter : FileFilter {
        override fun accept(file: File): Boolean =
            file.isDirectory && !file.name.startsWith(".staging_")
    }

    private fun cleanOldVersions(ctx: Context, gameId: String) {
        val gameDir = File(ctx.filesDir, "games/${sanitizePathSegment(gameId)}")
        if (!gameDir.exists()) return
        val dirs = gameDir.listFiles(VersionDirFilter) ?: return
        if (dirs.size <= MAX_VERSIONS_KEPT) return
        // Sorts the oldest first: with four directories and a limit of two, the two with the
        // earliest lastModified are deleted.
        dirs.sortBy { it.lastModified() }
        val toDelete = dirs.take(dirs.size - MAX_VERSIONS_KEPT)
        for (dir in toDelete) { dir.deleteRecursively() }
    }

    fun cachePath(ctx: Context, gameId: String, version: String?): String? {
        if (version == null) return null
        return File(ctx.filesDir, "games/${sanitizePathSegment(gameId)}/${sanitizePathSegment(version)}").absolutePath
    }

    /**
     * Every character other than a letter, digit, dot, underscore or hyphen becomes "_", so "my
     * game/1" becomes "my_game_1" and "a b" and "a/b" map to the same segment.
     */
    internal fun sanitizePathSegment(segment: String): String =
        segment.replace(Regex("[^A-Za-z0-9._-]"), "_")

    /**
     * Lives beside the version directories; directory filters skip it, so it is never counted as a
     * version.
     */
    private fun versionFile(ctx: Context, gameId: String): File =
        File(ctx.filesDir, "games/${sanitizePathSegment(gameId)}/current_version.txt")

    data class CancelToken(@Volatile var cancelled: Boolean = false) {
        fun cancel() { cancelled = true }
    }
}
