/*
 * Picks up to three random playable audio tracks from a downloaded bundle on the IO dispatcher.
 * loadRandomMusic locates the bundle through the download manager, scanMusicFiles gathers audio by
 * extension one level deep, and a file becomes a MusicFile only if its metadata yields a positive
 * duration. A missing bundle or no usable track throws IllegalStateException.
 */
package com.jalnelix.android.dance.record

import android.content.Context
import android.media.MediaMetadataRetriever
import com.jalnelix.android.dance.download.getDownloadManager
import java.io.File
import java.util.Locale
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 音乐加载器
 *
 * 负责：
 *  1. 从已下载的资源包目录中扫描并读取音乐文件；
 *  2. 使用 MediaMetadataRetriever 获取时长；
 *  3. 随机抽取至多 3 首。
 */
class MusicLoader(private val context: Context) {

    /**
     * 随机加载至多 3 首音乐
     * @param downloadUrl 资源包下载地址（用于从下载目录定位文件）
     * @return 随机至多 3 首 MusicFile
     */
    suspend fun loadRandomMusic(downloadUrl: String): List<MusicFile> = withContext(Dispatchers.IO) {
        // A null cached file aborts via error(); a non-null result may be a directory or a single
        // audio file, and scanMusicFiles handles both.
        val bundleDir = context.getDownloadManager().getCachedFile(downloadUrl)
            ?: error("资源包未下载完成")
        val all = scanMusicFiles(bundleDir)
        if (all.isEmpty()) error("资源包中没有找到音乐文件")
        // For example, five tracks are shuffled and three kept, while two tracks keep both.
        all.shuffled(Random).take(minOf(3, all.size))
    }

    /**
     * 扫描目录（仅一层）中的音乐文件并读取时长；若传入的是单个音频文件则只读取该文件。
     */
    private fun scanMusicFiles(bundleDir: File): List<MusicFile> {
        if (bundleDir.isDirectory) {
            // A null listFiles result gives an empty list, and subdirectories are skipped.
            return bundleDir.listFiles()
                ?.filter { it.isFile && it.isSupportedAudio() }
                ?.mapNotNull { it.toMusicFile() }
                ?: emptyList()
        }
        return if (bundleDir.isFile && bundleDir.isSupportedAudio()) {
            listOfNotNull(bundleDir.toMusicFile())
        } else emptyList()
    }

    /** 是否为支持的音频扩展名 */
    private fun File.isSupportedAudio(): Boolean =
        extension.lowercase(Locale.getDefault()) in SUPPORTED_EXTENSIONS

    /** 通过 MediaMetadataRetriever 读取时长，失败时为 0 */
    private fun File.readDuration(): Long {
        // Declared outside try so finally can release it even when construction or setDataSource
        // throws.
        var mmr: MediaMetadataRetriever? = null
        return try {
            mmr = MediaMetadataRetriever()
            mmr.setDataSource(absolutePath)
            mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toLongOrNull() ?: 0L
        } catch (t: Throwable) {
            0L
        } finally {
            runCatching { mmr?.release() }
        }
    }

    /** File → MusicFile（读取不到时长视为不可用） */
    private fun File.toMusicFile(): MusicFile? {
        val d = readDuration()
        // Zero covers both a read failure and missing metadata, so such files are dropped instead
        // of listed with no length.
        if (d <= 0L) return null
        return MusicFile(
            filePath = absolutePath,
            fileName = name,
            duration = d
        )
    }

    /**
     * 计算总时长（毫秒） —— 各片段时长之和。
     */
    fun totalDuration(musicFiles: List<MusicFile>): Long = musicFiles.sumOf { it.duration }

    companion object {
        /** 支持的音频文件扩展名 */
        private val SUPPORTED_EXTENSIONS = setOf("mp3", "wav", "aac", "ogg", "m4a")
    }
}
