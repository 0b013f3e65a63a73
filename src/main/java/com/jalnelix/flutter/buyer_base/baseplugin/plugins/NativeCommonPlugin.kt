/*
 * Exposes native Android services to Flutter over a single method channel: A/B and user-group
 * values, the OS SDK level, the system music volume, toasts, image saving, audio extraction from
 * video, route-intercept page names and per-page share links. Each incoming call is routed by name
 * in onSafeMethodCall to a private helper that answers through the SafeResult it is given, at once
 * or from a later callback. Most helpers look up the current native page through FlutterManager
 * and need its activity. The channel is kept in the companion object, so notifyAppInitialized
 * reaches whichever channel was registered last.
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.os.Build
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import com.jalnelix.androd.lib.toast.ToastManager
import com.jalnelix.android.lib.media.mediakit.WDAudioSeparator
import com.jalnelix.android.wdb.business.common.usergroup.UserGroupManager
import com.jalnelix.android.wdb.business.tool.ImageSaveUtil
import com.jalnelix.android.wdb.business.tool.PermissionHelper
import com.jalnelix.flutter.buyer_base.page.WDBFlutterDelegateFragment
import com.jalnelix.flutter.buyer_base.page.WDBBriroZoActivity
import com.jalnelix.flutter.buyer_base.page.WDBBriroZoFragment
import com.jalnelix.flutter.buyer_base.page.WDBBriroZoTranslucentActivity
import com.jalnelix.flutter.buyer_base.page.intercept.RouteInterceptManager
import com.jalnelix.flutter.hybridrouter.FlutterManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import melrelor.flutter.SafeFlutterPlugin
import melrelor.flutter.SafeMethodCallHandler

class NativeCommonPlugin : SafeFlutterPlugin() {

    /**
     * Holds the most recently started audio separator. A second extraction replaces it, and each
     * listener clears the field only if it still holds its own instance, so a late callback from
     * an older job never clears a newer one.
     */
    private var audioSeparator: WDAudioSeparator? = null
    /**
     * Set on attach and cleared on detach. It is only the fallback in resolveContext when no
     * native page activity is available.
     */
    private var appContext: Context? = null

    override fun onSafeAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        appContext = binding.applicationContext
        // The channel is stored in the shared companion field, so attaching a second engine
        // overwrites the channel that notifyAppInitialized uses.
        channel = MethodChannel(binding.binaryMessenger, CHANNEL_NAME).also {
            it.setMethodCallHandler(this)
        }
    }

    override fun onSafeDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        appContext = null
        // Clearing the shared channel makes notifyAppInitialized a no-op after detach, even if
        // another instance is still attached.
        channel = null
    }

    override fun onSafeMethodCall(call: MethodCall, result: SafeMethodCallHandler.SafeResult) {
        // Method names not listed here get no reply at all. Several branches answer later, from
        // permission or save callbacks, rather than before this method returns.
        when (call.method) {
            "getGlobalABTestSearchValue" -> queryHotPageHitLab(result)
            "extractAudioFromVideo" -> extractAudio(result, call.argument<String>("videoPath"))
            "getPlatformOSVersion" -> getPlatformOsVersion(result)
            "getGlobalABValue" -> queryUserConfig(result)
            "getGlobalABTestValue" -> queryHotPageHitLabNew(result)
            "toast" -> showToast(result, call.arguments<String>()!!)
            "saveImage" -> saveImage(result, call.arguments<HashMap<*, *>>()!!)
            "saveImageWithBytes" -> {
                // A missing imageBytes argument becomes an empty array. BitmapFactory returns null
                // for empty or undecodable data, and saveBitmap then reports that as an error.
                val bytes = call.argument<ByteArray>("imageBytes") ?: ByteArray(0)
                var bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                saveBitmap(bm, result)
            }
            "configScreensnapShareUrl" -> {
                val shareUrl = call.argument<String>("shareUrl")
                val id = call.argument<String>("pageId")
                // The page is looked up by the pageId sent from Dart. If no page matches or its
                // type is not listed below, nothing changes, but success is still returned.
                var flutterPage = FlutterManager.getInstance()?.getPageById(id)
                if (flutterPage != null) {
                    if (flutterPage is WDBBriroZoActivity) {
                        flutterPage.urlLink = shareUrl
                    } else if (flutterPage is WDBBriroZoTranslucentActivity) {
                        (flutterPage as WDBBriroZoActivity).urlLink = shareUrl
                    } else if (flutterPage is WDBFlutterDelegateFragment) {
                        flutterPage.setUrlLink(shareUrl)
                    } else if (flutterPage is WDBBriroZoFragment) {
                        flutterPage.urlLink = shareUrl
                    }
                }
                result.success(null)
            }
            "getAndroidInterceptPage" -> queryInterceptPage(result)
            "getSystemVolumeState" -> querySystemVolume(result)
            "getGlobalABTestSearchBucketValue" -> querySearchFlutter(result)
        }
    }

    /**
     * Reports the music stream volume as a fraction from 0 to 1, together with a muted flag, as a
     * map. For example, volume 5 of max 15 gives 0.333 and isMuted false if the ringer is normal,
     * while volume 0 gives 0.0 and isMuted true.
     */
    private fun querySystemVolume(result: SafeMethodCallHandler.SafeResult) {
        try {
            val context = resolveContext()
            // A null context or a non-AudioManager service both lead to the error reply below.
            val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            if (audioManager == null) {
                result.error("-1", "AudioManager is unavailable", null)
                return
            }
            val streamType = AudioManager.STREAM_MUSIC
            val currentVolume = audioManager.getStreamVolume(streamType)
            val maxVolume = audioManager.getStreamMaxVolume(streamType)
            // This guards against a zero maximum, which would otherwise make the division produce
            // NaN.
            val normalizedVolume = if (maxVolume > 0) {
                currentVolume.toDouble() / maxVolume.toDouble()
            } else {
                0.0
            }
            val ringerMode = audioManager.ringerMode
            // Silent or vibrate ringer modes count as muted as well
            val isMuted = currentVolume <= 0 ||
                ringerMode == AudioManager.RINGER_MODE_SILENT ||
                ringerMode == AudioManager.RINGER_MODE_VIBRATE
            result.success(
                hashMapOf(
                    "volume" to normalizedVolume,
                    "isMuted" to isMuted
                )
            )
        } catch (e: Exception) {
            result.error("-1", "get system volume failed", e.message)
        }
    }

    /**
     * Prefers the application context of the current native page's activity and falls back to
     * appContext. It returns null if neither is available.
     */
    private fun resolveContext(): Context? {
        val flutterManager = FlutterManager.getInstance()
        val activityContext = flutterManager?.nativePage?.activity?.applicationContext
        if (activityContext != null) {
            return activityContext
        }
        return appContext
    }

    /**
     * Starts an asynchronous extraction. The Dart result is answered only from one of the listener
     * callbacks, with the output path on success or an error otherwise.
     */
    private fun extractAudio(result: SafeMethodCallHandler.SafeResult, videoPath: String?) {
        // A null and an empty path are both rejected here, before any separator is created.
        if (TextUtils.isEmpty(videoPath)) {
            result.error("-1", "videoPath can't be null", null);
            return
        }

        val separator = WDAudioSeparator()
        separator.setInputPath(videoPath)
        // Each callback releases the stored separator only if it is still this one
        separator.addListener(object : WDAudioSeparator.ExportListener {
            override fun onSuccess(outputPath: String?) {
                if (separator === audioSeparator) {
                    audioSeparator = null
                }
                // A success callback without a usable path is still reported to Dart as a failure.
                if (TextUtils.isEmpty(outputPath)) {
                    result.error("-1", "extract audio failed: empty output path", null)
                } else {
                    result.success(outputPath)
                }
            }

            override fun onError(e: Exception?) {
                if (separator === audioSeparator) {
                    audioSeparator = null
                }
                result.error("-1", "extract audio failed", e?.message)
            }

            override fun onCancel() {
                if (separator === audioSeparator) {
                    audioSeparator = null
                }
                result.error("-1", "extract audio canceled", null)
            }
        })
        // The field is assigned before start, so the identity checks in the callbacks can match
        // this separator.
        audioSeparator = separator
        separator.start()
    }

    /**
     * getGlobalABTestValue is served by loadHotPageHitLabNew2, while getGlobalABTestSearchValue
     * uses loadHotPageHitLab below.
     */
    private fun queryHotPageHitLabNew(result: SafeMethodCallHandler.SafeResult) {
        result.success(UserGroupManager.Manager.loadHotPageHitLabNew2())
    }

    private fun queryHotPageHitLab(result: SafeMethodCallHandler.SafeResult) {
        result.success(UserGroupManager.Manager.loadHotPageHitLab())
    }

    private fun getPlatformOsVersion(result: SafeMethodCallHandler.SafeResult) {
        // Sent as a decimal string of the API level, such as "33", not as a number.
        result.success(Build.VERSION.SDK_INT.toString())
    }

    private fun querySearchFlutter(result: SafeMethodCallHandler.SafeResult) {
        result.success(UserGroupManager.Manager.loadSearchFlutter())
    }

    private fun queryUserConfig(result: SafeMethodCallHandler.SafeResult) {
        result.success(UserGroupManager.Manager.getUserConfigMap())
    }

    private fun queryInterceptPage(result: SafeMethodCallHandler.SafeResult) {
        // Returns whatever collection the intercept manager builds, as is.
        result.success(RouteInterceptManager.getInstance().collectPageNames())
    }

    private fun showToast(result: SafeMethodCallHandler.SafeResult, toastMessage: String) {
        // The toast uses the application context of the current native page. Any exception thrown
        // while showing it is printed and reported as an error.
        var flutterPage = FlutterManager.getInstance().nativePage
        // Without a native page no toast is attempted, and the call fails with code -1.
        if (flutterPage == null) {
            result.error("-1", "没有有效的页面 toast", null)
            return
        }
        try {
            // A page whose activity is null throws here, and the catch below turns that into the
            // error reply.
            ToastManager.appDefaultToast(flutterPage!!.getActivity()!!.applicationContext, toastMessage)
            result.success(null)
        } catch (e: Exception) {
            e.printStackTrace()
            result.error("-1", "show toast failed", e.message)
        }
    }

    /**
     * The parameter carries the argument map, whose imageUrl entry is the image location to
     * download.
     */
    private fun saveImage(result: SafeMethodCallHandler.SafeResult, toastMessage: HashMap<*, *>?) {
        var flutterPage = FlutterManager.getInstance().nativePage
        if (flutterPage == null) {
            result.error("-1", "没有有效的页面 saveImage", null)
            return
        }
        if (toastMessage == null) {
            return
        }
        try {
            // A non-string imageUrl value throws a cast exception, which is reported as "save
            // image failed".
            var imagePath = toastMessage!!["imageUrl"] as String?;
            if (TextUtils.isEmpty(imagePath)) {
                result.error("-1", "imageUrl can't be null", null)
                return
            }
            // Without storage permission, the download is started only from onGranted. On a denial
            // or a never-ask result no save happens, and an error is reported.
            if (ActivityCompat.checkSelfPermission(
                            flutterPage!!.getActivity()!!,
                            "android.permission.WRITE_EXTERNAL_STORAGE"
                    ) != PackageManager.PERMISSION_GRANTED) {
                val helper = PermissionHelper.Builder()
                        .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                        .deniedTip("已禁止使用存储权限，如需正常使用请到设置中更改")
                        .neverAskTip(true,
                                "请在设置中开启存储空间权限，以正常保存图片")
                        .build()
                // The prompt is tied to the page's activity, and the reply waits until the user
                // has answered it.
                helper.prepare(flutterPage!!.getActivity()!!, object : PermissionHelper.PermissionCallback {
                    override fun onGranted() {
                        ImageSaveUtil.downloadImageAsyncWithToast(flutterPage?.activity, imagePath, true)
                        // Success here means the asynchronous download was started. The outcome of
                        // the save is shown to the user by ImageSaveUtil, not returned to Dart.
                        result.success(null)
                    }
                    override fun onDenied() {
                        result.error("-1", "save image permission denied", null)
                    }
                    override fun onNeverAskAgain() {
                        result.error("-1", "save image permission denied", null)
                    }
                })

            } else {
                ImageSaveUtil.downloadImageAsyncWithToast(flutterPage?.activity, imagePath, true)
                result.success(null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            result.error("-1", "save image failed", e.message)
        }
    }

    /**
     * Unlike saveImage, the Dart result waits for the save itself, through saveCallback, and
     * receives the saved path.
     */
    private fun saveBitmap(bitmap: Bitmap?, result: SafeMethodCallHandler.SafeResult) {
        var flutterPage = FlutterManager.getInstance().nativePage
        if (flutterPage == null) {
            result.error("-1", "没有有效的页面 saveImage", null)
            return
        }
        try {
            // This also catches bytes from saveImageWithBytes that could not be decoded. The error
            // text reuses the imageUrl wording.
            if (bitmap == null) {
                result.error("-1", "imageUrl can't be null", null)
                return
            }
            val saveCallback = object: ImageSaveUtil.DownloadCallback {
                // The path is returned to Dart first, then shown to the user in a toast.
                override fun onSuccess(path: String?) {
                    result.success(path)
                    ToastManager.appDefaultToast(flutterPage?.getActivity()!!.applicationContext, "图片保存到: $path")
                }

                override fun onFailure(cause: Throwable?) {
                    result.error("-1", "save image failed", cause?.message)
                }

                // Progress updates are ignored, and only the final success, failure or cancel
                // reaches Dart.
                override fun onProgress(progress: Float) {}

                override fun onCancel() {
                    result.error("-1", "save image cancel",null)
                }
            }

            // Same permission gate as saveImage. The result is delivered later through
            // saveCallback, or as an error on a denial or a never-ask result.
            if (ActivityCompat.checkSelfPermission(
                            flutterPage!!.getActivity()!!,
                            "android.permission.WRITE_EXTERNAL_STORAGE"
                    ) != PackageManager.PERMISSION_GRANTED) {
                val helper = PermissionHelper.Builder()
                        .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                        .deniedTip("已禁止使用存储权限，如需正常使用请到设置中更改")
                        .neverAskTip(true,
                                "请在设置中开启存储空间权限，以正常保存图片")
                        .build()
                helper.prepare(flutterPage!!.getActivity()!!, object : PermissionHelper.PermissionCallback {
                    override fun onGranted() {
                        // Once permission is granted, the result is answered through saveCallback,
                        // not here.
                        ImageSaveUtil.saveBitmapAsync(flutterPage?.activity, bitmap, saveCallback)
                    }
                    override fun onDenied() {
                        result.error("-1", "save image permission denied", null)
                    }
                    override fun onNeverAskAgain() {
                        result.error("-1", "save image permission denied", null)
                    }
                })

            } else {
                ImageSaveUtil.saveBitmapAsync(flutterPage?.activity, bitmap, saveCallback)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            result.error("-1", "save image failed", e.message)
        }
    }

    companion object {
        private const val CHANNEL_NAME = "wdb_native_common_channel"

        /**
         * Shared by all plugin instances. It is written by onSafeAttachedToEngine and
         * registerWith, and cleared on detach.
         */
        private var channel: MethodChannel? = null

        /**
         * Entry point for the older registrar-based embedding. It creates a fresh plugin instance,
         * and nothing on this path sets appContext, so resolveContext depends on a native page
         * there.
         */
        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {
            channel = MethodChannel(registrar.messenger(), CHANNEL_NAME).also {
                it.setMethodCallHandler(NativeCommonPlugin())
            }
        }

        @JvmStatic
        fun notifyAppInitialized() {
            channel?.let {
                it.invokeMethod("appHasInitialized", null)
            }
        }
    }
}
