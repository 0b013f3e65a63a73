/*
 * Downloads a sticker zip for Dart, unpacks it into a folder per version under the emoticon base
 * path, and reports that folder back to Dart. It can also delete a cached path. downloadAndUnZip
 * replies on result straight away and reports completion later through
 * "onDownloadAndUnZipFinished", posted to the main thread. Download and unzip failures are only
 * logged, so Dart then gets no completion call. context must be set, by engine attach or
 * registerWith, before any method call.
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins

import android.content.Context
import android.util.Log
import com.jalnelix.lib.emojimanager.util.EmojiDownLoadListener
import com.jalnelix.lib.emojimanager.util.EmoticonThreadPool
import com.jalnelix.lib.emojimanager.util.EmoticonUtil
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import java.io.File
import melrelor.flutter.SafeFlutterPlugin
import melrelor.flutter.SafeMethodCallHandler

class StickyPlugin : SafeFlutterPlugin() {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    override fun onSafeMethodCall(call: MethodCall?, result: SafeMethodCallHandler.SafeResult?) {
        when (call?.method) {
            "downloadAndUnZip" -> downloadAndUnZip(call, result)
            "deleteOldCacheByPath" -> deleteOldCacheByPath(call, result)
        }
    }

    override fun onSafeAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        this.context = binding.applicationContext
        methodChannel = MethodChannel(binding.binaryMessenger, channelName)
        methodChannel?.setMethodCallHandler(this)
    }

    override fun onSafeDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel = null
    }

    private fun downloadAndUnZip(call: MethodCall?, result: SafeMethodCallHandler.SafeResult?) {
        // A null call or null arguments returns without replying on result.
        if (call == null || null == call.arguments) {
            return
        }
        // Arguments must be a map whose zipUrl and version values are strings. Otherwise a cast
        // throws here, before the try block.
        val paramMap: Map<Any, Any> = call.arguments as Map<Any, Any>
        val zipUrl = paramMap["zipUrl"] as String
        val version = paramMap["version"] as String

        try {
            // Every download writes to the same sticky.zip path under the base folder.
            val zipPath =
                EmoticonUtil.Emoticon.getBaseFilePath(context) + File.separator + "sticky.zip"
            EmoticonUtil.Emoticon.downLoadZip(
                object : EmojiDownLoadListener {
                    override fun onSuccess(path: String) {
                        // For version "3", the output is <base>/wdbSticky/3, so each version
                        // unpacks into its own folder.
                        val outPath =
                            EmoticonUtil.Emoticon.getBaseFilePath(context) + File.separator + "wdbSticky" + File.separator + version
                        val unZipSuc = EmoticonUtil.Emoticon.unZip(zipPath, outPath, this@StickyPlugin.context)
                        if (unZipSuc) {
                            // The zip is deleted only after a successful unzip. After a failure it
                            // stays at zipPath.
                            EmoticonUtil.Emoticon.delFileRecursive(File(zipPath))

                            val map = HashMap<String, Any?>()
                            map["resourcePath"] = outPath

                            // The callback may run off the main thread, so the channel call is
                            // posted to the main thread, where channel invocations are made.
                            EmoticonThreadPool.Pool.executeInMainThread(Runnable {
                                methodChannel?.invokeMethod("onDownloadAndUnZipFinished", map)
                            })

                        } else {
                            Log.e("StickyPlugin", "unZipFail")
                        }
                    }

                    override fun onFail() {
                        Log.e("StickyPlugin", "downZipFail")
                    }
                }, zipUrl, zipPath
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached even when the try block caught an exception, and always before the download
        // finishes.
        result?.success(null)
    }

    private fun deleteOldCacheByPath(call: MethodCall?, result: SafeMethodCallHandler.SafeResult?) {
        if (call == null || null == call.arguments) {
            return
        }

        val paramMap: Map<Any, Any> = call.arguments as Map<Any, Any>
        val filePath = paramMap["filePath"] as String

        // Deletes whatever file or directory tree sits at the path Dart passes.
        EmoticonUtil.Emoticon.delFileRecursive(File(filePath))

        result?.success(null)
    }

    companion object {
        private const val channelName = "wdb_native_sticky_channel"
        /**
         * Shared by every instance; the most recent attach or registerWith decides which channel
         * receives completion calls.
         */
        private var methodChannel: MethodChannel? = null

        fun registerWith(registrar: PluginRegistry.Registrar) {
            methodChannel = MethodChannel(registrar.messenger(), channelName)
            // Legacy path. It sets context from the registrar, because onSafeAttachedToEngine does
            // not run here.
            methodChannel?.setMethodCallHandler(StickyPlugin().apply { context = registrar.context() })
        }
    }


}
