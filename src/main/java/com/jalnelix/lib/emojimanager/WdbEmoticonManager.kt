/*
 * Sets up and updates the on-disk emoji package, exposes the loaded theme map, and keeps the
 * listener list that EmojiUpdateNotifier walks. The init method first deletes any directory queued
 * for removal in SharedPreferences. It then either hands off to update when a usable new version
 * and URL are given, or runs InitRunnable on the computation pool. The update method runs
 * UpdateRunnable only when the version differs. The isInitIng flag is shared by both, so a call
 * made while it is set returns at once. doInitAssert copies the bundled zip to disk and extracts
 * it. doInitNetWork starts a download whose result goes to InitDownloadListener.
 */
package com.jalnelix.lib.emojimanager

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import com.jalnelix.lib.emojimanager.bean.EmoticonThemeMapBean
import com.jalnelix.lib.emojimanager.util.CardViewHolder
import com.jalnelix.lib.emojimanager.util.EmoticonLogger
import com.jalnelix.lib.emojimanager.util.EmoticonTask
import com.jalnelix.lib.emojimanager.util.EmoticonThemeLoader
import com.jalnelix.lib.emojimanager.util.EmoticonThreadPool
import com.jalnelix.lib.emojimanager.util.EmoticonUtil
import com.jalnelix.lib.emojimanager.util.StackTraceUtil
import java.io.File
import java.io.FileNotFoundException

class WdbEmoticonManager {

    companion object Manager {
        /**
         * Shared listener registry, read by EmojiUpdateNotifier, so adding or removing a listener
         * affects later notifications.
         */
        private val emojiUpdateListener = arrayListOf<EmoticonTask>()

        /**
         * Returns the live list itself, not a copy.
         */
        val emojiUpdateListenerList: ArrayList<EmoticonTask>
            get() = emojiUpdateListener

        /**
         * Set while an init or update task is being started, so overlapping calls are dropped
         * rather than queued.
         */
        internal var isInitIng: Boolean = false

        var debug = false

        /**
         * 效验assert 目录下是否有一个 zip 包
         * @param forceUpdate true 则每次都进行更新， false 则版本一致时不进行更新
         */
        fun init(context: Context, forceUpdate: Boolean, newVersion: String, zipUrl: String) {

            if (isInitIng) {
                return
            }

            // Runs before the busy flag is set, and clears the key afterwards, so each queued
            // directory is deleted once.
            val delOldEmoji =
                EmoticonUtil.Emoticon.getSpString(context, EmoticonUtil.NEED_DEL_OLD_EMOJI_KEY, "")
            if (!TextUtils.isEmpty(delOldEmoji)) {
                EmoticonLogger.log("del lastZipPath is $delOldEmoji")
                EmoticonUtil.Emoticon.delFileRecursive(File(delOldEmoji))
                EmoticonUtil.Emoticon.putSpString(context, EmoticonUtil.NEED_DEL_OLD_EMOJI_KEY, "")
            }

            isInitIng = true

            // With an empty SharedPreferences version, an asset version of "3" and newVersion "3",
            // both tests fail and bundled init runs; with newVersion "4", the update path is
            // taken.
            if (!TextUtils.isEmpty(newVersion) && !TextUtils.isEmpty(zipUrl) &&
                (checkHasInitAssert(context) ||
                        newVersion != EmoticonUtil.Emoticon.getCurrentVersion(context, false))
            ) {
                // Cleared first because update returns immediately while the flag is set.
                isInitIng = false
                update(context, newVersion, zipUrl)
                return
            }

            // elapsedRealtime is monotonic, so durations measured from it ignore wall-clock
            // changes.
            val currentTimeLong = SystemClock.elapsedRealtime()
            val task = InitRunnable(context, forceUpdate, currentTimeLong)
            EmoticonThreadPool.execute(task)
        }


        /**
         * 版本更新
         */
        fun update(
            context: Context,
            newVersion: String,
            zipUrl: String
        ) {
            if (isInitIng || TextUtils.isEmpty(newVersion) || TextUtils.isEmpty(zipUrl))
                return
            isInitIng = true
            // Compares against the SharedPreferences version, or the bundled asset version when
            // that is empty; equal versions clear the flag and do nothing.
            if (newVersion == EmoticonUtil.Emoticon.getCurrentVersion(
                    context,
                    false
                )
            ) {
                EmoticonLogger.log("old new version equal")
                isInitIng = false
                return
            }
            val task = UpdateRunnable(context, newVersion, zipUrl)
            EmoticonThreadPool.execute(task)
        }

        /**
         * 添加表情包更新监听
         */
        fun addEmojiUpdateListener(listener: EmoticonTask) {
            // Duplicates are allowed, so a listener added twice is executed twice.
            emojiUpdateListener.add(listener)
        }

        fun removeEmojiUpdateListener(listener: EmoticonTask) {
            // Removes only the first matching entry.
            emojiUpdateListener.remove(listener)
        }

        fun syncDebug(syncDebug: Boolean) {
            debug = syncDebug
        }


        /**
         * Returns true without work when a version is already stored and forceUpdate is false. A
         * missing asset throws from moveZipToFile, and extraction errors propagate from unZip.
         */
        @Throws(FileNotFoundException::class)
        internal fun doInitAssert(zipName: String, context: Context, forceUpdate: Boolean): Boolean {

            EmoticonLogger.log("doInitAssert start")

            if (forceUpdate || !checkHasInitAssert(context)) {

                // 0，将zip 传到安全目录
                val tmpZip =
                    EmoticonUtil.Emoticon.getBaseFilePath(context) + File.separator + EmoticonUtil.ZIP_TMP_NAME
                val moveResult =
                    EmoticonUtil.Emoticon.moveZipToFile(zipName, tmpZip, context)
                if (moveResult) {
                    // 1 ，获取存放地址
                    val parentPath = EmoticonUtil.Emoticon.getEmoticonFilePath(context)
                    // On success the root is recorded before tmp.zip is deleted; on failure
                    // nothing is recorded and tmp.zip is left in place.
                    val result = EmoticonUtil.Emoticon.unZip(
                        EmoticonUtil.Emoticon.getBaseFilePath(context) + File.separator + EmoticonUtil.ZIP_TMP_NAME,
                        parentPath,
                        context
                    )
                    if (result) {
                        EmoticonUtil.Emoticon.putSpString(
                            context,
                            EmoticonUtil.EMOTICON_PATH_KEY,
                            parentPath
                        )
                        EmoticonUtil.Emoticon.delFileRecursive(File(tmpZip))

                        EmoticonLogger.log("emojiRootPath  is  $parentPath")
                        EmoticonLogger.log("doInitAssert success")
                    } else {
                        EmoticonLogger.log("doInitAssert fail")
                    }
                    return result
                } else {
                    EmoticonLogger.log("doInitAssert fail")
                    return false
                }
            } else {
                return true
            }
        }


        internal fun doInitNetWork(context: Context, newVersion: String, zipUrl: String) {

            val currentTimeLong = SystemClock.elapsedRealtime()

            EmoticonLogger.log("doInitNetWork start")
            try {
                val downLevel =
                    EmoticonUtil.Emoticon.getBaseFilePath(context) + File.separator + EmoticonUtil.ZIP_NAME
                // The currently recorded root, which is empty until an extraction has been stored.
                val lastZipPath = EmoticonUtil.Emoticon.getEmoticonAbsolutePath(context)
                // No separator is inserted: base "/b" with version "5" gives "/b/wdbEmoticon5".
                val parentPath = EmoticonUtil.Emoticon.getEmoticonFilePath(context) + newVersion

                EmoticonUtil.Emoticon.downLoadZip(
                    InitDownloadListener(
                        downLevel,
                        parentPath,
                        context,
                        newVersion,
                        lastZipPath,
                        currentTimeLong
                    ), zipUrl, downLevel
                )
            } catch (e: Exception) {
                e.printStackTrace()
                // Only exceptions thrown while starting the download reach here; later results go
                // through the listener.
                val stackTrace = StackTraceUtil.getStackTraceString(e)
                EmoticonLogger.log(stackTrace)

                CardViewHolder.track("emojiUpdate", "0", (SystemClock.elapsedRealtime() - currentTimeLong).toString(), hashMapOf(
                    Pair("trace", stackTrace)
                ))
            }
        }


        private fun checkHasInitAssert(context: Context): Boolean {
            // Reads SharedPreferences only, so a version file in the assets alone does not count
            // as initialised.
            val hasInitAssert =
                !(TextUtils.isEmpty(EmoticonUtil.Emoticon.getCurrentVersion(context, true)))
            EmoticonLogger.log("hasInitAssert $hasInitAssert")
            return hasInitAssert
        }

        @JvmOverloads
        fun getAllEmoticonMap(context: Context, forceUpdate: Boolean = false): Map<String, Any> {
            // Uses the recorded root and turns a null loader result into an empty map.
            return EmoticonThemeLoader.getInstanceLazy().loadThemeMapAsMap(EmoticonUtil.Emoticon.getEmoticonAbsolutePath(context), forceUpdate, context) ?: HashMap()
        }

        @JvmOverloads
        fun getAllEmoticon(context: Context, forceUpdate: Boolean = false): EmoticonThemeMapBean? {
            return EmoticonThemeLoader.getInstanceLazy().loadThemeMap(EmoticonUtil.Emoticon.getEmoticonAbsolutePath(context), forceUpdate, context)
        }
    }
}
