/*
 * Static helpers for the emoji package: storage paths, values in the private "wdb_emoji"
 * SharedPreferences file, copying the bundled zip, checked extraction and starting downloads.
 * Paths build on each other: getBaseFilePath gives the storage root, and getEmoticonFilePath
 * appends "wdbEmoticon". getEmoticonAbsolutePath returns whatever root was last recorded under
 * EMOTICON_PATH_KEY. Versions come from SharedPreferences first and can fall back to a bundled
 * asset. Downloads are handed to FileDownloadManager through DownloadListenerAdapter.
 */
package com.jalnelix.lib.emojimanager.util

import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import com.fenvolin.download.FileDownloadManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

class EmoticonUtil {
    companion object Emoticon {

        /**
         * Serves both as the asset file name for the bundled version and as the SharedPreferences
         * key for the saved version.
         */
        const val VERSION_FILE_NAME = "emoji_version"

        /**
         * File name for downloaded packages under the base path.
         */
        const val ZIP_NAME = "emoji.zip"

        /**
         * Temporary copy of the bundled asset zip, which is deleted after a successful extraction.
         */
        const val ZIP_TMP_NAME = "tmp.zip"

        // 表情包下载存放地址
        private const val EMOTICON_FILE_PATH = "wdbEmoticon"


        /**
         * 存储在sp 中的表情包路径 key
         */
        const val EMOTICON_PATH_KEY = "emojiPath"

        /**
         * 上一次的表情包路径 key
         */
        const val NEED_DEL_OLD_EMOJI_KEY = "delOldEmoji"


        fun getBaseFilePath(context: Context): String {
             // Uses the app-specific external files dir when storage is mounted or not removable,
             // and the cache dir if that is null. An empty string is returned only when both are
             // null.
             val baseFileRootPath: String = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
                || !Environment.isExternalStorageRemovable()) {
                        (context.getExternalFilesDir(null) ?: context.cacheDir ?: return "").absolutePath
                } else {
                        context.getCacheDir().absolutePath
            }
            if (TextUtils.isEmpty(baseFileRootPath)) {
                return ""
            } else {
                return baseFileRootPath
            }
        }


        /**
         * 获取表情包文件存放地址
         */
               fun getEmoticonFilePath(context: Context): String {
            EmoticonLogger.log("getEmoticonFilePath start")
            val baseFilePath = getBaseFilePath(context)
            // Propagates the empty result, which unZip rejects as a target.
            if (TextUtils.isEmpty(baseFilePath)) {
                return ""
            } else {
                // Base "/b" gives "/b/wdbEmoticon".
                val path = baseFilePath + File.separator + EMOTICON_FILE_PATH
                EmoticonLogger.log("getEmoticonFilePath result $path")
                return path
            }
        }

        /**
         * 获取表情包总配置文件地址
         */
               fun getEmoticonAbsolutePath(context: Context): String {
            // Returns the stored root or an empty string; it does not check that the directory
            // exists.
            return getSpString(context, EMOTICON_PATH_KEY, "")
        }

        // region Sp 相关方法
                private fun getSharedPreferences(context: Context): SharedPreferences {
            return context.getSharedPreferences("wdb_emoji", Context.MODE_PRIVATE)
        }

               fun putSpString(context: Context, key: String, value: String) {
            // apply writes to disk asynchronously but updates memory at once, so a following
            // getSpString in this process sees the new value.
            context.getSharedPreferences("wdb_emoji", Context.MODE_PRIVATE).edit().putString(key, value).apply()
        }

               fun getSpString(
            context: Context,
            key: String,
            defValue: String
        ): String {
            // A stored null comes back as an empty string.
            return context.getSharedPreferences("wdb_emoji", Context.MODE_PRIVATE).getString(key, defValue) ?: ""
        }

        // endregion

        // region 版本相关

        /**
         * 获取本地最新表情包版本
         */
               fun getCurrentVersion(context: Context, onlyReadSp: Boolean): String {
            var version = getSpString(context, VERSION_FILE_NAME, "")
            // The asset fallback is used only when nothing is stored and onlyReadSp is false. With
            // an asset holding "3", false gives "3" and true gives empty.
            if (TextUtils.isEmpty(version) && !onlyReadSp) {
                try {
                    // The use call closes the asset stream. Bytes are decoded with the default
                    // charset and not trimmed. Any failure, including a missing asset, is printed
                    // and leaves the version empty.
                    val assetsVersion = context.assets.open(VERSION_FILE_NAME).use { convertStreamToByte(it) }
                    if (assetsVersion != null) {
                        version = String(assetsVersion)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            EmoticonLogger.log("getCurrentVersion $version")
            return version
        }

        /**
         * 保存最新表情包版本
         */
               fun saveNewVersion(context: Context, newVersion: String) {
            EmoticonLogger.log("saveNewVersion $newVersion")
            // Stored under the key getCurrentVersion reads first, so it takes precedence over the
            // asset from then on.
            putSpString(context, VERSION_FILE_NAME, newVersion)
        }


        // endregion


        // region 安全 IO


        /**
         * 将 assert 中的zip 转存到 外部存储
         */
               @Throws(FileNotFoundException::class)
               fun moveZipToFile(
            assetsZipName: String,
            fileZipName: String,
            context: Context
        ): Boolean {
            EmoticonLogger.log("moveZipToFile start")
            // Empty names return false; a missing asset instead throws from open.
            if (TextUtils.isEmpty(assetsZipName) || TextUtils.isEmpty(fileZipName)) {
                return false
            }
            val assetsZip = context.assets.open(assetsZipName)
            // The nested finally blocks close the output and then the asset stream even when
            // copying throws; the exception still propagates.
            try {

            val fileZip = File(fileZipName)

            // Creates or truncates the target, so an older tmp.zip is overwritten.
            val outputStream: OutputStream = FileOutputStream(fileZip)
            try {

            val buffer = ByteArray(1024)
            var length: Int =
                assetsZip.read(buffer)
            // Copies in 1 KB chunks until read returns -1.
            while (length != -1) {
                outputStream.write(buffer, 0, length)
                length = assetsZip.read(buffer)
            }
            outputStream.flush()
            } finally {
                outputStream.close()
            }
            } finally {
                assetsZip.close()
            }
            EmoticonLogger.log("moveZipToFile end")
            return true
        }


        // 递归调用删除文件
              fun delFileRecursive(file: File) {
            // Works depth-first because File.delete fails on a non-empty directory; missing paths
            // are ignored.
            if (file.exists()) {
                if (file.isFile) {
                    file.delete()
                } else if (file.isDirectory) {
                    for (f in file.listFiles()) {
                        delFileRecursive(f)
                    }
                    file.delete()
                }
            }
        }
        // endregion

        // region 解压
        /**
         * 解压
         */
               fun unZip(
            source: String?,
            target: String,
            context: Context
        ): Boolean {

            // An empty target or missing source returns false; errors during extraction propagate
            // after both zip handles are closed.
            if (TextUtils.isEmpty(target)) {
                return false
            }
            val sourceFile = File(source)
            var firstFolderPath: String
            if (sourceFile.exists()) {
                var buffSize = 1024
                var count: Int
                val buffer = ByteArray(buffSize)
                var zipFile: ZipFile? = null
                var zipInputStream: ZipInputStream? = null
                // The ZipInputStream supplies entries in stream order, while ZipFile supplies each
                // entry's data through getInputStream.
                zipFile = ZipFile(sourceFile)
                try {
                zipInputStream = ZipInputStream(
                    FileInputStream(sourceFile)
                )
                var zipEntry: ZipEntry? = null
                var isNeedBackFirst = false
                // Canonical paths resolve symlinks and dot segments, so the containment check
                // compares real locations.
                val targetCanonicalPath = File(target).canonicalPath
                while (zipInputStream.nextEntry.also {
                        zipEntry = it
                    } != null) {
                    val entryName = zipEntry!!.name

                    // Any such entry aborts the whole extraction, and files already written stay
                    // in place.
                    if (entryName.contains("../")) {
                        throw Exception("发现不安全的 zip 文件解压路径！")
                    }
                    // Metadata entries under __MACOSX/, which macOS archivers add, are skipped.
                    if (entryName.contains(MAC_IGNORE)) {
                        continue
                    }
                    val entryFile = File(target + File.separator + entryName)
                    // The canonical comparison also rejects names that resolve outside target by
                    // other routes, such as through an existing symlink.
                    if (!isInsideDir(entryFile, targetCanonicalPath)) {
                        throw Exception("发现不安全的 zip 文件解压路径！")
                    }
                    if (zipEntry!!.isDirectory) {
                        //获取部件的文件夹名
                        val folderPath = target + File.separator + entryName
                        val folder = File(folderPath)

                        if (!isNeedBackFirst) {
                            // 记录压缩包中的第一个文件夹
                            firstFolderPath = folder.absolutePath
                            isNeedBackFirst = true
                        }
                        // Creates intermediate directories; directory entries carry no data.
                        folder.mkdirs()
                        continue
                    }
                    // Creates the parent when its directory entry is absent or appears later in
                    // the archive.
                    if (entryFile.parentFile != null && !entryFile.parentFile.exists()
                    ) {
                        entryFile.parentFile.mkdirs()
                    }
                    val outputStream: OutputStream = FileOutputStream(entryFile)
                    try {
                    val inputStream = zipFile.getInputStream(zipEntry)
                    try {
                    // Streams the decompressed bytes through the shared 1 KB buffer.
                    while (inputStream.read(buffer).also {
                            count = it
                        } != -1) outputStream.write(
                        buffer,
                        0,
                        count
                    )
                    } finally {
                        inputStream.close()
                    }
                    } finally {
                        outputStream.close()
                    }
                }
                EmoticonLogger.log("unZip success")
                // The return runs inside try, so the finally block closes both zip handles first.
                return true
                } finally {
                    zipInputStream?.close()
                    zipFile?.close()
                }
            } else {


                EmoticonLogger.log("unZip fail")
                return false
            }
        }

            /**
             * Reads the whole stream into memory in 2 KB chunks; null input or a read error gives
             * null. The input stream is left open, so the caller must close it.
             */
            fun convertStreamToByte(inputStream: InputStream?): ByteArray? {
            if (inputStream == null) {
                return null
            }
            var output: ByteArrayOutputStream? = null
            try {
                output = ByteArrayOutputStream()
                val buffer = ByteArray(2048)
                var length: Int
                while (inputStream.read(buffer).also { length = it } != -1) {
                    output.write(buffer, 0, length)
                }
                val encoded: ByteArray = output.toByteArray()
                try {
                    output.close()
                } catch (_: Exception) { }
                return encoded
            } catch (e: Exception) {
                Log.e("error:", e.toString())
                try {
                    output?.close()
                } catch (_: Exception) { }
                return null
            }
        }


            private fun convertStreamToString(iStream: InputStream): String {
            // Decodes with the default charset, and null bytes give an empty string.
            return convertStreamToByte(iStream)?.let{
                String(it)
            } ?: ""
        }


        private fun isInsideDir(file: File, dirCanonicalPath: String): Boolean {
            val filePath = file.canonicalPath
            // With dir "/a/b", "/a/b/c" passes and "/a/bc" fails, because the prefix must end with
            // a separator; trimEnd avoids doubling a trailing separator.
            return filePath == dirCanonicalPath ||
                filePath.startsWith(dirCanonicalPath.trimEnd(File.separatorChar) + File.separator)
        }

        private const val MAC_IGNORE = "__MACOSX/"
        // endregion

        // region 下载相关

        /**
         * 下载zip 包
         */
               fun downLoadZip(
            listener: EmojiDownLoadListener,
            url: String?,
            filePath: String?
        ) {
            // 通过适配器将下载结果回调给 listener
            FileDownloadManager.getInstance().downloadFile(
                url,
                filePath,
                DownloadListenerAdapter(
                    listener,
                    filePath
                )
            )
        }


        // endregion
    }
}
