/*
 * Downloads zipped fonts into a cache subdirectory, unzips them there, and loads fonts from that
 * directory as Typefaces. getFontDir resolves the directory, using the external cache when
 * available and the internal cache otherwise. Every other method builds its file paths from
 * getFontDir. downloadFont reports through its callback and, after a successful unzip, also
 * notifies the listener set by setFontListener. loadTypeface keeps up to five Typefaces in a
 * companion cache shared by all instances.
 */
package com.jalnelix.android.lib.media.materialbox

import android.graphics.Typeface
import android.os.Environment
import android.os.Handler
import android.os.Looper
import androidx.collection.ArraySet
import com.jalnelix.android.lib.media.base.SdkContext
import com.jalnelix.android.lib.media.materialbox.model.TextFont
import com.jalnelix.android.lib.protocol.download.WDDownload
import com.jalnelix.android.lib.protocol.download.WDSingleDownloadUICallback
import melrelor.archive.ZipUtils
import java.io.File

/**
 * 字体管理
 */
class FontManager {

    /**
     * Called on the main thread with a TextFont holding only the name and URL, and only after a
     * download and unzip succeed. Each setFontListener call replaces the previous listener.
     */
    private var listener: ((TextFont) -> Unit)? = null

    companion object {
        const val MAX_CACHE_SIZE = 5
        /**
         * Entries stay in insertion order, and reads do not reorder them. After each put,
         * removeEldestEntry drops the earliest entry once the size exceeds MAX_CACHE_SIZE, so
         * adding a sixth font evicts the first one added.
         */
        val fontCache = object : LinkedHashMap<String, Typeface>() {
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Typeface>?): Boolean {
                return size > MAX_CACHE_SIZE
            }
        }
        const val FONT_DIR_NAME = "font"
    }

    fun setFontListener(fontListener: (TextFont) -> Unit) {
        this.listener = fontListener
    }

    /**
     * 下载字体，返回本地路径
     */
    fun downloadFont(assetUrl: String, name: String, callback: (Boolean, String) -> Unit) {
        val dir = getFontDir()
        val zipTmpePath = File(dir, "$name.zip")
        WDDownload.getInstance().singleDownloadAsync(assetUrl, zipTmpePath, object : WDSingleDownloadUICallback(){
            override fun onSuccess(destFile: File, fileLength: Long) {
                // On success the archive is deleted and the caller receives dir/name as the local
                // path. hasFontFile and loadTypeface check that same path when given the same
                // name.
                val result = ZipUtils.unzip(zipTmpePath, dir, name)
                if (result) {
                    if (zipTmpePath.exists()) {
                        zipTmpePath.delete()
                    }
                    // Posting to the main looper makes the callback and then the listener run on
                    // the UI thread, whichever thread the download finished on.
                    Handler(Looper.getMainLooper()).post(object : Runnable {
                        override fun run() {
                            val localPath = File(dir, name).absolutePath
                            callback.invoke(true, localPath)
                            val font = TextFont()
                            font.fontName = name
                            font.fontUrl = assetUrl
                            listener?.invoke(font)
                        }
                    })
                }else {
                    Handler(Looper.getMainLooper()).post(object : Runnable{
                        override fun run() {
                            callback.invoke(false, "null")
                        }
                    })
                }
            }

            // Unlike the unzip paths, this callback is invoked directly, without posting to the
            // main looper.
            override fun onFail(throwable: Throwable) {
                callback.invoke(false, "null")
            }

            override fun onDownloadProgress(currentSize: Long, totalSize: Long, progress: Float, networkSpeed: Long) {

            }
        })
    }

    fun getFontDir() : String {
        val context = SdkContext.getContext()

        // External cache is used when external storage is mounted or is not removable. If the
        // chosen cache directory is null, getFontDir returns early without creating anything.
        val cachePath: String = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
                        || !Environment.isExternalStorageRemovable()) {
            context.externalCacheDir?.absolutePath ?: return ""
        } else {
            (context.cacheDir ?: return "").absolutePath
        }

        val fontDirPath = cachePath + File.separator + FONT_DIR_NAME
        val fontDir = File(fontDirPath)
        if (!fontDir.exists()) {
            fontDir.mkdir()
        }
        return fontDir.absolutePath
    }

    /**
     * 获取所有的字体文件列表
     */
    fun listFontFiles(): ArraySet<String> {
        // Collects bare file names, not paths, from the top level of the font directory only.
        val set = ArraySet<String>()
        val dir = File(getFontDir())
        if (dir.exists()) {
            dir.listFiles()?.forEach {
                it?.let { set.add(it.name) }
            }
        }
        return set
    }

    /**
     * 根据字体名，判断是否已经存在
     */
    fun hasFontFile(fileName: String?): Boolean {
        if (fileName.isNullOrEmpty()) {
            return false
        }
        // Returns true for any existing entry with this name under the font directory, whether it
        // is a file or a directory.
        val fontFile = File(getFontDir(), fileName)
        return fontFile.exists()
    }

    /**
     * Checks the cache first, then disk, creating and caching a Typeface from the file.
     * Typeface.DEFAULT is returned but not cached, so a missing font is checked on disk again on
     * every call.
     */
    fun loadTypeface(font: String): Typeface {
        if (fontCache[font] != null) {
            return fontCache[font]!!
        } else if (hasFontFile(font)) {
            val typeface = Typeface.createFromFile(File(getFontDir(), font))
            fontCache[font] = typeface
            return typeface
        }
        return Typeface.DEFAULT
    }

    /**
     * 删除指定字体文件
     */
    fun deleteFontFile(fileName: String?) : Boolean {
        if (fileName.isNullOrEmpty()) {
            return false
        }
        val fontFile = File(getFontDir(), fileName)
        if (fontFile.exists()) {
            // Deleting the file leaves any cached Typeface in fontCache, so loadTypeface can still
            // return it afterwards.
            return fontFile.delete()
        }
        return false
    }
}
