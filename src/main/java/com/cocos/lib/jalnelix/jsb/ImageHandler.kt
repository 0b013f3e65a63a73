/*
 * Serves image requests from the JS bridge. handle routes each method name to one handler, and
 * that handler answers through JsbDispatcher.sendSuccess or sendError under the caller's request
 * id. Remote images go through Fresco's encoded-image pipeline into a cache file. Base64 RGBA
 * payloads are turned into bitmaps by ImageRgbaCodec, then written as a PNG, composed into a
 * poster and saved to the album, or compressed and uploaded. Blocking work runs on Dispatchers.IO
 * inside the one coroutineScope that all handlers share, and cleanup cancels that scope.
 */
package com.cocos.lib.jalnelix.jsb

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Base64
import android.util.Log
import androidx.core.app.ActivityCompat
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.common.memory.PooledByteBuffer
import com.facebook.common.memory.PooledByteBufferInputStream
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.datasource.DataSubscriber
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequest
import com.fenvolin.compat.permission.OnFloatTipPermissionCallback
import com.fenvolin.compat.permission.WDPermissionCompat
import com.fenvolin.nav.Nav
import com.jalnelix.android.lib.protocol.upload.UploadException
import com.jalnelix.android.lib.protocol.upload.UploadFileType
import com.jalnelix.android.lib.protocol.upload.UploadPolicy
import com.jalnelix.android.lib.protocol.upload.UploadResult
import com.jalnelix.android.lib.protocol.upload.WDUpload
import com.jalnelix.android.lib.protocol.upload.WDUploadCallback
import com.jalnelix.android.wdb.business.tool.ImageSaveUtil
import com.jalnelix.android.wdb.webview.plugin.common.PosterRenderer
import com.jalnelix.login.WdLogin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/**
 * context must be an Activity for the album branches, because they pass it to the permission
 * request and to ImageSaveUtil; any other Context gets E_HANDLER_THROW there.
 */
class ImageHandler(private val context: Context) : JsbModuleHandler {

    companion object {
        private const val TAG = "ImageHandler"
        /**
         * Caps width*height for RGBA album sources, so 4000x4000 (16,000,000) passes and 4001x4000
         * is rejected.
         */
        private const val MAX_RGBA_SOURCE_PIXELS = 16_000_000L
        /**
         * Checked in loadBitmap against the avatar's decoded bounds, before any full decode is
         * made.
         */
        private const val MAX_AVATAR_SOURCE_PIXELS = 16_000_000L
    }

    /**
     * SupervisorJob keeps one failed child from cancelling the other requests' coroutines. Main is
     * only the default, because every launch here switches to Dispatchers.IO.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Any method name not matched below is answered with E_METHOD_NOT_FOUND, so each call gets a
     * reply.
     */
    override fun handle(method: String, requestId: String, params: JSONObject) {
        when (method) {
            "fetchToFile" -> handleFetchToFile(requestId, params)
            "saveToAlbum" -> handleSaveToAlbum(requestId, params)
            "saveToLocal" -> handleSaveToLocal(requestId, params)
            "preview" -> handlePreview(requestId, params)
            "uploadImage" -> handleUploadImage(requestId, params)
            else -> JsbDispatcher.sendError(requestId, "E_METHOD_NOT_FOUND", "image has no method: $method")
        }
    }

    /**
     * 打开图片预览页，预览参数通过 extras 传入；路由不可用时回报 E_NOT_AVAILABLE。
     */
    private fun handlePreview(id: String, params: JSONObject) {
        // from returns null when no usable url is present. The elvis returns the Unit from
        // sendError, which ends the method.
        val request = ImagePreviewRequest.from(params)
            ?: return JsbDispatcher.sendError(id, "E_INVALID_PARAMS", "urls must contain at least one non-blank string")
        try {
            // toUri reports whether a page was opened. false means the route could not be
            // resolved.
            val opened = Nav.from(context)
                .withExtras(request.toBundle())
                .toUri("weidianbuyer://wdb/dynamic/max_image_preview?transparent=1&transitionType=3&animated=false&edgeToEdge=1")
            if (opened) {
                JsbDispatcher.sendSuccess(id, null)
            } else {
                JsbDispatcher.sendError(id, "E_NOT_AVAILABLE", "image preview route is unavailable")
            }
        } catch (e: Exception) {
            Log.e(TAG, "open image preview failed", e)
            // A thrown exception is reported with the same code as an unavailable route, so the JS
            // side cannot tell the two apart by code.
            JsbDispatcher.sendError(id, "E_NOT_AVAILABLE", "open image preview failed: ${e.message}")
        }
    }

    /**
     * 图片缓存在 cacheDir/cocos_image/ 下，文件名由 url 的 hashCode 与扩展名组成。
     */
    private fun handleFetchToFile(id: String, params: JSONObject) {
        val url = params.optString("url", "")
        if (url.isEmpty() || (!url.startsWith("http://") && !url.startsWith("https://"))) {
            JsbDispatcher.sendError(id, "E_INVALID_PARAMS", "url must be http/https")
            return
        }

        val cacheDir = File(context.cacheDir, "cocos_image")
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        val fileName = "${url.hashCode()}.${getExtFromUrl(url)}"
        val targetFile = File(cacheDir, fileName)

        // 已命中缓存时直接返回本地路径。
        if (targetFile.exists() && targetFile.length() > 0) {
            sendSuccessWithPath(id, targetFile.absolutePath)
            return
        }

        val imageRequest = ImageRequest.fromUri(url)
        // fetchEncodedImage yields the undecoded bytes, so the cache file keeps the server's
        // original format.
        val dataSource = Fresco.getImagePipeline().fetchEncodedImage(imageRequest, null)

        // Callbacks run at once on the main thread through UiThreadImmediateExecutorService. The
        // disk write is handed to saveToFile, which moves it to IO.
        dataSource.subscribe(object : DataSubscriber<CloseableReference<PooledByteBuffer>> {
            override fun onNewResult(dataSource: DataSource<CloseableReference<PooledByteBuffer>>) {
                // onNewResult can also fire for intermediate results, and only the finished one is
                // written.
                if (!dataSource.isFinished) return

                val ref = dataSource.result
                if (ref == null) {
                    dataSource.close()
                    JsbDispatcher.sendError(id, "E_HANDLER_THROW", "fetch image stream is null")
                    return
                }

                // clone 后关闭原引用，clone 由 saveToFile 写盘结束后释放。
                val clonedRef = ref.clone()
                CloseableReference.closeSafely(ref)
                saveToFile(clonedRef, targetFile, id)
                dataSource.close()
            }

            override fun onFailure(dataSource: DataSource<CloseableReference<PooledByteBuffer>>) {
                // failureCause can be null, and then the reply falls back to "unknown error".
                val errMsg = dataSource.failureCause?.message ?: "unknown error"
                dataSource.close()
                JsbDispatcher.sendError(id, "E_HANDLER_THROW", "fetch image failed: $errMsg")
            }

            override fun onCancellation(dataSource: DataSource<CloseableReference<PooledByteBuffer>>) {
                dataSource.close()
                JsbDispatcher.sendError(id, "E_HANDLER_THROW", "fetch image cancelled")
            }

            override fun onProgressUpdate(dataSource: DataSource<CloseableReference<PooledByteBuffer>>) {
                // 不上报进度，也不做额外处理。
            }
        }, UiThreadImmediateExecutorService.getInstance())
    }

    private fun handleSaveToAlbum(id: String, params: JSONObject) {
        val localPath = params.optString("localPath", "")
        // fromJson is called even when the key is absent or not an object. Whether posters are
        // composed is decided later by PosterRenderer.isValid.
        val qrConfig = params.optJSONObject("qrConfig").let { json ->
            PosterRenderer.PosterInfo.fromJson(json)
        }
        // Only a qrConfig key that is present but is not an object, or cannot be parsed, is
        // rejected. An absent key is not an error.
        if (params.has("qrConfig") && (params.optJSONObject("qrConfig") == null || qrConfig == null)) {
            JsbDispatcher.sendError(id, "E_INVALID_PARAMS", "qrConfig is invalid")
            return
        }

        // 优先走文件路径分支。
        if (localPath.isNotEmpty()) {
            // localPath wins: when it is non-empty, any rgba, width and height in the same request
            // are ignored.
            saveLocalFileToAlbum(id, localPath, qrConfig)
            return
        }

        // 否则走 RGBA Base64 分支。
        val rgbaBase64 = params.optString("rgba", "")
        val width = params.optInt("width", 0)
        val height = params.optInt("height", 0)

        // The same check as in handleSaveToLocal. Byte length and the pixel cap are checked later
        // in decodeAndSave, after decoding.
        if (rgbaBase64.isEmpty() || width <= 0 || height <= 0) {
            JsbDispatcher.sendError(id, "E_INVALID_PARAMS", "either localPath or rgba/width/height are required")
            return
        }

        val activity = context as? Activity
            ?: return JsbDispatcher.sendError(id, "E_HANDLER_THROW", "context is not an Activity")

        // If the permission is already granted, the save starts without a prompt. Below M there is
        // no runtime grant, so the install-time grant is enough. From Q onward no permission is
        // requested, as in saveLocalFileToAlbum.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            decodeAndSave(id, rgbaBase64, width, height, activity, qrConfig)
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 6.0 以下无需运行时权限动态授权，10 及以上不申请存储权限，直接执行
            decodeAndSave(id, rgbaBase64, width, height, activity, qrConfig)
        } else {
            // Reached only on M through P with the permission not yet granted. Granting resumes
            // the save, and denial answers E_PERMISSION_DENIED.
            WDPermissionCompat.requestFloatTipPermissionsNoFloat(
                activity,
                "保存图片到相册需要存储权限",
                object : OnFloatTipPermissionCallback {
                    override fun onGranted(firstGrant: Boolean, permissions: MutableList<String>) {
                        decodeAndSave(id, rgbaBase64, width, height, activity, qrConfig)
                    }

                    override fun onDenied(permissions: MutableList<String>) {
                        JsbDispatcher.sendError(id, "E_PERMISSION_DENIED", "storage permission denied")
                    }
                },
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * Decodes on IO, checks the size, builds the bitmap, composes the poster when qrConfig is
     * valid, and hands the result to ImageSaveUtil, whose callback sends the reply.
     */
    private fun decodeAndSave(id: String, rgbaBase64: String, width: Int, height: Int, activity: Activity, qrConfig: PosterRenderer.PosterInfo?) {
        coroutineScope.launch(Dispatchers.IO) {
            try {
                val rgba = Base64.decode(rgbaBase64, Base64.DEFAULT)
                // Long multiplication keeps large sizes from wrapping. 50000*50000 is 2.5e9, which
                // would overflow Int.
                val pixelCount = width.toLong() * height.toLong()
                // For 100x50 the array needs at least 20,000 bytes. Longer arrays pass, and
                // pixelCount above MAX_RGBA_SOURCE_PIXELS is rejected before any bitmap is made.
                if (pixelCount > MAX_RGBA_SOURCE_PIXELS || rgba.size < pixelCount * 4) {
                    JsbDispatcher.sendError(id, "E_INVALID_PARAMS", "rgba dimensions or length are invalid")
                    return@launch
                }
                val baseBitmap = ImageRgbaCodec.createBitmapFromRgba(rgba, width, height, !PosterRenderer.isValid(qrConfig))
                // When a poster is composed, composeForAlbum recycles baseBitmap, so only the
                // returned bitmap may be used after this line.
                val bitmap = composeForAlbum(baseBitmap, qrConfig)
                ImageSaveUtil.saveBitmapAsync(activity, bitmap, object : ImageSaveUtil.DownloadCallback {
                    // assetId is set only for a non-empty path, so success can carry an empty
                    // object.
                    override fun onSuccess(saveFilePath: String?) {
                        val resultObj = JSONObject()
                        if (!saveFilePath.isNullOrEmpty()) {
                            resultObj.put("assetId", saveFilePath)
                        }
                        JsbDispatcher.sendSuccess(id, resultObj)
                    }

                    override fun onProgress(progress: Float) {
                        // 不向 JS 侧上报进度。
                    }

                    override fun onCancel() {
                        JsbDispatcher.sendError(id, "E_HANDLER_THROW", "save album cancelled")
                    }

                    override fun onFailure(failure: Throwable?) {
                        Log.e(TAG, "saveToAlbum failure", failure)
                        JsbDispatcher.sendError(id, "E_HANDLER_THROW", "save album failed: ${failure?.message}")
                    }
                })
            } catch (e: Exception) {
                // Catches bad Base64 (IllegalArgumentException from Base64.decode) and errors from
                // composing. All of them are reported as E_HANDLER_THROW.
                Log.e(TAG, "decodeAndSave error", e)
                JsbDispatcher.sendError(id, "E_HANDLER_THROW", "decode rgba error: ${e.message}")
            }
        }
    }

    /**
     * Writes a PNG into app cache and returns its path. No storage permission is involved, and no
     * pixel cap or length check is applied here beyond what ImageRgbaCodec enforces.
     */
    private fun handleSaveToLocal(id: String, params: JSONObject) {
        val rgbaBase64 = params.optString("rgba", "")
        val width = params.optInt("width", 0)
        val height = params.optInt("height", 0)

        if (rgbaBase64.isEmpty() || width <= 0 || height <= 0) {
            JsbDispatcher.sendError(id, "E_INVALID_PARAMS", "rgba/width/height are required and must be valid")
            return
        }

        coroutineScope.launch(Dispatchers.IO) {
            var targetFile: File? = null
            var bitmap: android.graphics.Bitmap? = null
            try {
                val rgba = Base64.decode(rgbaBase64, Base64.DEFAULT)
                bitmap = ImageRgbaCodec.createBitmapFromRgba(rgba, width, height, true)

                val cacheDir = File(context.cacheDir, "cocos_local_image")
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs()
                }
                // Milliseconds plus a random UUID give every call its own file name, so concurrent
                // saves never overwrite each other.
                targetFile = File(cacheDir, "cocos_img_${System.currentTimeMillis()}_${UUID.randomUUID()}.png")
                FileOutputStream(targetFile).use { output ->
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)) {
                        throw IllegalStateException("bitmap compress failed")
                    }
                    output.flush()
                }

                val resultObj = JSONObject()
                resultObj.put("localPath", targetFile.absolutePath)
                JsbDispatcher.sendSuccess(id, resultObj)
            } catch (e: IllegalArgumentException) {
                // Bad Base64 or bitmap arguments land here. targetFile is still null if the
                // failure came before the file was named, and then there is nothing to delete.
                targetFile?.delete()
                JsbDispatcher.sendError(id, "E_INVALID_PARAMS", e.message ?: "invalid rgba data")
            } catch (e: Exception) {
                targetFile?.delete()
                Log.e(TAG, "handleSaveToLocal error", e)
                JsbDispatcher.sendError(id, "E_SAVE_TO_LOCAL_FAILED", "save to local failed: ${e.message}")
            } finally {
                // The bitmap is recycled on every path, because only the written file is returned
                // to the caller.
                bitmap?.recycle()
            }
        }
    }

    /**
     * Below Q the permission request always goes through WDPermissionCompat, even if already
     * granted. From Q onward the save starts directly.
     */
    private fun saveLocalFileToAlbum(id: String, localPath: String, qrConfig: PosterRenderer.PosterInfo?) {
        val activity = context as? Activity
            ?: return JsbDispatcher.sendError(id, "E_HANDLER_THROW", "context is not an Activity")

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            WDPermissionCompat.requestFloatTipPermissionsNoFloat(
                activity,
                "保存图片到相册需要存储权限",
                object : OnFloatTipPermissionCallback {
                    override fun onGranted(firstGrant: Boolean, permissions: MutableList<String>) {
                        performSaveLocalFile(id, localPath, activity, qrConfig)
                    }

                    override fun onDenied(permissions: MutableList<String>) {
                        JsbDispatcher.sendError(id, "E_PERMISSION_DENIED", "storage permission denied")
                    }
                },
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        } else {
            performSaveLocalFile(id, localPath, activity, qrConfig)
        }
    }

    private fun performSaveLocalFile(id: String, localPath: String, activity: Activity, qrConfig: PosterRenderer.PosterInfo?) {
        coroutineScope.launch(Dispatchers.IO) {
            try {
                val file = File(localPath)
                // A missing path and a directory both count as invalid params.
                if (!file.exists() || !file.isFile) {
                    JsbDispatcher.sendError(id, "E_INVALID_PARAMS", "local file not found: $localPath")
                    return@launch
                }

                // A null decode means the file is not a readable image. A too-tall poster throws
                // from require instead and is reported by the catch below.
                val baseBitmap = decodeLocalBitmapForAlbum(localPath, qrConfig)
                    ?: return@launch JsbDispatcher.sendError(id, "E_INVALID_PARAMS", "failed to decode image from: $localPath")
                val bitmap = composeForAlbum(baseBitmap, qrConfig)

                ImageSaveUtil.saveBitmapAsync(activity, bitmap, object : ImageSaveUtil.DownloadCallback {
                    override fun onSuccess(saveFilePath: String?) {
                        val resultObj = JSONObject()
                        if (!saveFilePath.isNullOrEmpty()) {
                            resultObj.put("assetId", saveFilePath)
                        }
                        JsbDispatcher.sendSuccess(id, resultObj)
                    }

                    override fun onProgress(progress: Float) {
                        // 不向 JS 侧上报进度。
                    }

                    override fun onCancel() {
                        JsbDispatcher.sendError(id, "E_HANDLER_THROW", "save album cancelled")
                    }

                    override fun onFailure(failure: Throwable?) {
                        Log.e(TAG, "saveLocalFileToAlbum failure", failure)
                        JsbDispatcher.sendError(id, "E_SAVE_TO_ALBUM_FAILED", "save to album failed: ${failure?.message}")
                    }
                })
            } catch (e: Exception) {
                Log.e(TAG, "performSaveLocalFile error", e)
                // The same exception gets E_HANDLER_THROW when a poster was being composed, and
                // E_SAVE_TO_ALBUM_FAILED otherwise.
                val errCode = if (PosterRenderer.isValid(qrConfig)) "E_HANDLER_THROW" else "E_SAVE_TO_ALBUM_FAILED"
                JsbDispatcher.sendError(id, errCode, "save error: ${e.message}")
            }
        }
    }

    /**
     * 只有 qrConfig 有效时才合成海报，否则直接返回原图；
     * 合成后原图、头像与 logo 均会被回收。
     */
    internal fun composeForAlbum(baseBitmap: Bitmap, qrConfig: PosterRenderer.PosterInfo?): Bitmap {
        if (!PosterRenderer.isValid(qrConfig)) {
            return baseBitmap
        }
        // isValid returned true, so qrConfig is non-null here. resolveProfileDefaults fills an
        // empty avatar or nickname for type 1.
        val posterInfo = resolveProfileDefaults(requireNotNull(qrConfig))
        // Only type 1 draws an avatar. It is fetched synchronously over the network at target
        // width 108, so callers must already be off the main thread. Any failure yields null and
        // no avatar.
        val avatarBitmap = if (posterInfo.type == 1) loadBitmapQuietly(posterInfo.avatarUrl, 108) else null
        // A logo that fails to decode aborts the poster before any input is recycled.
        val logoBitmap = BitmapFactory.decodeResource(context.resources, com.cocos.lib.R.drawable.wdb_webview_common_app_logo)
            ?: throw IllegalStateException("qr logo load failed")
        // finally recycles the avatar, the logo and baseBitmap whether composePoster returns or
        // throws. The caller keeps only the returned bitmap.
        return try {
            PosterRenderer.composePoster(baseBitmap, posterInfo, avatarBitmap, logoBitmap)
        } finally {
            avatarBitmap?.recycle()
            logoBitmap.recycle()
            baseBitmap.recycle()
        }
    }

    /**
     * Without a valid poster config the file is decoded at full size. With one, the bounds are
     * checked against the poster height limit first, and the image is downsampled toward width
     * 750.
     */
    internal fun decodeLocalBitmapForAlbum(localPath: String, qrConfig: PosterRenderer.PosterInfo?): Bitmap? {
        if (!PosterRenderer.isValid(qrConfig)) {
            return BitmapFactory.decodeFile(localPath)
        }
        val boundsOptions = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        // A bounds-only decode returns no bitmap but fills outWidth and outHeight, which stay
        // non-positive for files that are not images.
        BitmapFactory.decodeFile(localPath, boundsOptions)
        if (boundsOptions.outWidth <= 0 || boundsOptions.outHeight <= 0) {
            return null
        }
        // A failing require throws IllegalArgumentException, which performSaveLocalFile catches as
        // a generic Exception.
        require(PosterRenderer.isValidHeight(
            PosterRenderer.computeTotalHeight(boundsOptions.outWidth, boundsOptions.outHeight, qrConfig)
        )) { "source bitmap is too large to compose" }

        val options = BitmapFactory.Options().apply {
            // 3000x2000 gives inSampleSize 4 (trace at calculateInSampleSize), so the decode is
            // 750x500.
            inSampleSize = calculateInSampleSize(boundsOptions.outWidth, boundsOptions.outHeight, 750)
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        return BitmapFactory.decodeFile(localPath, options)
    }

    /**
     * Other types pass through unchanged. For type 1, only empty strings are replaced, so a
     * whitespace-only nickname is kept.
     */
    private fun resolveProfileDefaults(qrConfig: PosterRenderer.PosterInfo): PosterRenderer.PosterInfo {
        if (qrConfig.type != 1) {
            return qrConfig
        }
        var avatarUrl = qrConfig.avatarUrl
        var nickname = qrConfig.nickname
        try {
            val info = WdLogin.getInstance().userInfo?.info
            if (avatarUrl.isEmpty()) {
                avatarUrl = info?.headImgUrl.orEmpty()
            }
            if (nickname.isEmpty()) {
                nickname = info?.nickName.orEmpty()
            }
        } catch (e: Exception) {
            // 读取登录信息失败时沿用已取得的值。
        }
        // Rebuilds the info with the filled-in fields and passes preview as 1 or 0. If create
        // returns null, requireNotNull throws, and the caller's catch reports it.
        return requireNotNull(PosterRenderer.PosterInfo.create(
            qrConfig.type,
            qrConfig.qrCodeUrl,
            avatarUrl,
            nickname,
            qrConfig.description,
            qrConfig.text,
            qrConfig.title,
            qrConfig.subtitle,
            if (qrConfig.preview) 1 else 0
        ))
    }

    /**
     * Blank urls and every exception from loading become null, so a missing avatar never fails the
     * poster.
     */
    private fun loadBitmapQuietly(url: String, targetWidth: Int): Bitmap? {
        if (url.isBlank()) {
            return null
        }
        return try {
            loadBitmap(url, targetWidth)
        } catch (ignore: Exception) {
            null
        }
    }

    /**
     * Makes two HTTP requests: one reads only the bounds, the other decodes with a sample size.
     * Non-http(s) urls, unreadable images and sources over MAX_AVATAR_SOURCE_PIXELS give null.
     */
    private fun loadBitmap(url: String, targetWidth: Int): Bitmap? {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return null
        }
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        decodeUrl(url, options)
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null
        }
        // 5000x4000 is 20,000,000 pixels, above 16,000,000, so no avatar is drawn.
        if (options.outWidth.toLong() * options.outHeight > MAX_AVATAR_SOURCE_PIXELS) {
            return null
        }
        val decodeOptions = BitmapFactory.Options().apply {
            inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, targetWidth)
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        return decodeUrl(url, decodeOptions)
    }

    private fun decodeUrl(url: String, options: BitmapFactory.Options): Bitmap? {
        // The cast relies on loadBitmap having admitted only http and https urls. Connect and read
        // each time out after 15 seconds.
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = 15000
        connection.readTimeout = 15000
        connection.doInput = true
        return try {
            // use closes the stream and finally disconnects, even when decoding throws.
            connection.inputStream.use { input -> BitmapFactory.decodeStream(input, null, options) }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Doubles the sample size while either dimension, halved once more, stays at least
     * targetWidth, so the result is a power of two. For 3000x2000 and target 750: 1500>=750 gives
     * 2, 750>=750 gives 4, then 375 and 250 stop it at 4. For 400x300 and target 108 it is 2,
     * giving 200x150.
     */
    private fun calculateInSampleSize(sourceWidth: Int, sourceHeight: Int, targetWidth: Int): Int {
        var sampleSize = 1
        while (sourceWidth / (sampleSize * 2) >= targetWidth || sourceHeight / (sampleSize * 2) >= targetWidth) {
            sampleSize *= 2
        }
        return sampleSize
    }

    /**
     * Streams the pooled bytes into a temp file on IO and renames it onto targetFile.
     * handleFetchToFile's exists-and-non-empty check therefore sees either no file or a complete
     * one.
     */
    private fun saveToFile(ref: CloseableReference<PooledByteBuffer>, targetFile: File, id: String) {
        coroutineScope.launch(Dispatchers.IO) {
            // The random UUID gives concurrent fetches of the same url separate temp files, and
            // each then renames onto the same target.
            val tempFile = File(targetFile.parentFile, "${targetFile.name}.${UUID.randomUUID()}.tmp")
            try {
                val parentDir = targetFile.parentFile
                if (parentDir != null && !parentDir.exists()) {
                    parentDir.mkdirs()
                }
                if (!tempFile.exists()) {
                    tempFile.createNewFile()
                }

                // ref.get() stays valid until the clone is closed in finally.
                val inputStream = PooledByteBufferInputStream(ref.get())
                inputStream.use { input ->
                    FileOutputStream(tempFile).use { out ->
                        val buffer = ByteArray(2048)
                        var len = input.read(buffer)
                        while (len != -1) {
                            out.write(buffer, 0, len)
                            len = input.read(buffer)
                        }
                        out.flush()
                    }
                }

                // A failed rename is turned into an exception, so the temp file is deleted and an
                // error is sent.
                if (!tempFile.renameTo(targetFile)) {
                    throw IllegalStateException("rename temp file failed")
                }
                sendSuccessWithPath(id, targetFile.absolutePath)
            } catch (e: Exception) {
                // The partly written temp file is never served as a cache hit. Deleting it keeps
                // the cache directory clean.
                tempFile.delete()
                Log.e(TAG, "saveToFile error", e)
                JsbDispatcher.sendError(id, "E_HANDLER_THROW", "save file error: ${e.message}")
            } finally {
                // Closes the clone that onNewResult handed over, on success and on failure.
                CloseableReference.closeSafely(ref)
            }
        }
    }

    /**
     * Exceptions from building or sending the reply are only logged, and no error reply follows.
     */
    private fun sendSuccessWithPath(id: String, path: String) {
        try {
            val resultObj = JSONObject()
            resultObj.put("path", path)
            JsbDispatcher.sendSuccess(id, resultObj)
        } catch (e: Exception) {
            Log.e(TAG, "sendSuccessWithPath error", e)
        }
    }

    private fun getExtFromUrl(url: String): String {
        val path = url.substringBefore('?')
        return when {
            path.endsWith(".png", true) -> "png"
            path.endsWith(".jpg", true) || path.endsWith(".jpeg", true) -> "jpg"
            path.endsWith(".webp", true) -> "webp"
            path.endsWith(".gif", true) -> "gif"
            else -> "jpg"
        }
    }

    /**
     * 上传 RGBA 图片到云端，返回可访问的远程 URL。
     *
     * params:
     *   rgba: base64 编码的 RGBA 像素
     *   width: 图片宽
     *   height: 图片高
     *   scope: 上传 scope，默认 "follow"
     *   format: "png"（默认）或 "jpeg"
     *   quality: 压缩质量 0~1，默认 0.9
     */
    private fun handleUploadImage(id: String, params: JSONObject) {
        val rgbaBase64 = params.optString("rgba", "")
        val width = params.optInt("width", 0)
        val height = params.optInt("height", 0)
        val scope = params.optString("scope", "follow")
        val format = params.optString("format", "png")
        // quality is a 0..1 fraction. It is scaled to 0..100 only when compressing.
        val quality = params.optDouble("quality", 0.9)

        if (rgbaBase64.isEmpty() || width <= 0 || height <= 0) {
            JsbDispatcher.sendError(id, "E_INVALID_PARAMS", "rgba/width/height are required and must be valid")
            return
        }
        // The comparison is case-sensitive, so "JPEG" or "jpg" is rejected.
        if (format != "png" && format != "jpeg") {
            JsbDispatcher.sendError(id, "E_INVALID_PARAMS", "format must be 'png' or 'jpeg'")
            return
        }

        coroutineScope.launch(Dispatchers.IO) {
            var targetFile: File? = null
            try {
                val rgba = Base64.decode(rgbaBase64, Base64.DEFAULT)
                // For 10x10 the payload must hold at least 400 bytes. Longer payloads pass.
                val expectedBytes = width * height * 4
                if (rgba.size < expectedBytes) {
                    JsbDispatcher.sendError(id, "E_INVALID_PARAMS", "rgba length ${rgba.size} < expected $expectedBytes (width*height*4)")
                    return@launch
                }
                val bitmap = ImageRgbaCodec.createBitmapFromRgba(rgba, width, height, true)

                val ext = if (format == "jpeg") "jpg" else "png"
                val cacheDir = File(context.cacheDir, "cocos_upload")
                if (!cacheDir.exists()) cacheDir.mkdirs()
                targetFile = File(cacheDir, "upload_${UUID.randomUUID()}.$ext")

                FileOutputStream(targetFile).use { output ->
                    val compressFormat = if (format == "jpeg") Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG
                    // 0.9 becomes 90, 1.5 is clamped from 150 to 100, and negative values become
                    // 0. PNG output is lossless, and Android ignores this value for it.
                    val qualityInt = (quality * 100).toInt().coerceIn(0, 100)
                    bitmap.compress(compressFormat, qualityInt, output)
                    output.flush()
                }
                // The pixels now live in the file the upload reads, so the bitmap is no longer
                // needed.
                bitmap.recycle()

                val request = WDUpload.getInstance().createRequest()
                    .context(context)
                    .scope(scope)
                    .fileType(UploadFileType.IMAGE)
                    .policy(UploadPolicy.AUTO)
                    .forceUnAdjust(false)
                    .forcePrivate(false)
                    .callbackOnUI(true)
                    .file(targetFile)

                // targetFile is a captured var and cannot be smart-cast inside the callback, so
                // this val fixes the non-null file for onFinish.
                val file = targetFile
                request.callback(object : WDUploadCallback {
                    override fun onSuccess(originalFile: File, uploadResult: UploadResult) {
                        val remoteUrl = uploadResult.url
                        // An upload that succeeds without a url is still reported as
                        // E_IMAGE_UPLOAD_FAILED.
                        if (remoteUrl.isNullOrEmpty()) {
                            JsbDispatcher.sendError(id, "E_IMAGE_UPLOAD_FAILED", "upload result url is empty")
                            return
                        }
                        val resultObj = JSONObject()
                        resultObj.put("url", remoteUrl)
                        JsbDispatcher.sendSuccess(id, resultObj)
                    }

                    override fun onError(originalFile: File, e: UploadException) {
                        Log.e(TAG, "upload image failed", e)
                        JsbDispatcher.sendError(id, "E_IMAGE_UPLOAD_FAILED", "upload failed: ${e.message}")
                    }

                    override fun onFinish(originalFile: File) {
                        // 上传结束后删除本地临时文件。
                        try {
                            file.delete()
                        } catch (cleanupEx: Exception) {
                            Log.e(TAG, "cleanup temp file error", cleanupEx)
                        }
                    }
                })
                // Returns without waiting. The reply and the deletion of the temp file come from
                // the callback above.
                WDUpload.getInstance().uploadAsync(request)
            } catch (e: Exception) {
                // Any failure before uploadAsync removes the temp file here, because onFinish will
                // never run for it.
                try {
                    if (targetFile != null) targetFile.delete()
                } catch (cleanupEx: Exception) {
                    Log.e(TAG, "cleanup temp file error", cleanupEx)
                }
                Log.e(TAG, "handleUploadImage error", e)
                JsbDispatcher.sendError(id, "E_IMAGE_UPLOAD_FAILED", "encode or upload error: ${e.message}")
            }
        }
    }

    /**
     * After cancel, later launches in this scope never run their bodies, so IO-based handlers stop
     * replying. Fresco and upload callbacks that are already registered can still fire.
     */
    fun cleanup() {
        coroutineScope.cancel()
    }
}
