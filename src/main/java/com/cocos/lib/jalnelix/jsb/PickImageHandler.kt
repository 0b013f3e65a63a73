/*
 * Bridges JS picker requests to the native media picker and optionally uploads the picked files.
 * handle routes to handleSelect, which builds crop options and a picker config, starts a creative
 * flow through CreativeFacade and waits on an AssetsCallback. Picked assets become a JSON array
 * through convertAssets. If autoUpload is set and the array is not empty, uploadToCdn sends the
 * files through WDUpload, compressing images with ImageCompressTransformer, and writes url,
 * videoId and uploadSuccess into those same JSON objects. Responses go back through JsbDispatcher
 * keyed by requestId.
 */
package com.cocos.lib.jalnelix.jsb

import android.app.Activity
import android.util.Log
import com.jalnelix.android.lib.imagecompress.VDImageCompress
import com.jalnelix.android.lib.imagecompress.base.request.CompressRequest
import com.jalnelix.android.lib.imagecompress.base.result.CompressResult
import com.jalnelix.android.lib.imagecompress.jpeg.JpegCompressOptions
import com.jalnelix.android.lib.media.CreativeFacade
import com.jalnelix.android.lib.media.base.AssetInterface
import com.jalnelix.android.lib.media.base.WDMediaAssetType
import com.jalnelix.android.lib.media.callback.AssetsCallback
import com.jalnelix.android.lib.media.state.CreativeStateManager
import com.jalnelix.android.lib.media.state.params.ExtraCropModeParams
import com.jalnelix.android.lib.media.util.AssetsUtils
import com.jalnelix.android.lib.protocol.upload.FileTransformer
import com.jalnelix.android.lib.protocol.upload.UploadException
import com.jalnelix.android.lib.protocol.upload.UploadFileType
import com.jalnelix.android.lib.protocol.upload.UploadPolicy
import com.jalnelix.android.lib.protocol.upload.UploadResult
import com.jalnelix.android.lib.protocol.upload.WDUpload
import com.jalnelix.android.lib.protocol.upload.WDUploadBatchCallback
import java.io.File
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * 图片/视频选择 handler。
 *
 * 通过创作服务 CreativeFacade 启动创作流程。
 * 图片选择通过 extraCrop（ExtraCropModeParams）支持裁切。
 */
class PickImageHandler(private val activity: Activity) : JsbModuleHandler {

    /**
     * TYPE_PHOTO and TYPE_VIDEO are the "type" values written into result items;
     * DEFAULT_COMPRESS_SIZE_KB is the image size target before upload, 200 KB giving 204800 bytes
     * in the transformer.
     */
    companion object {
        private const val TAG = "PickImageHandler"
        private const val TYPE_PHOTO = "photo"
        private const val TYPE_VIDEO = "video"
        private const val DEFAULT_COMPRESS_SIZE_KB = 200
    }

    /**
     * A truthy disableGif picks IMAGE_NO_GIF, which handleSelect also uses to turn off setShowGif;
     * any other method name gets E_METHOD_NOT_FOUND.
     */
    override fun handle(method: String, requestId: String, params: JSONObject) {
        when (method) {
            "selectPhoto" -> handleSelect(
                requestId,
                params,
                if (isGifDisabled(params)) WDMediaAssetType.IMAGE_NO_GIF else WDMediaAssetType.IMAGE
            )
            "selectVideo" -> handleSelect(requestId, params, WDMediaAssetType.VIDEO)
            else -> JsbDispatcher.sendError(requestId, "E_METHOD_NOT_FOUND", "imagePicker has no method: $method")
        }
    }

    /**
     * The order is build the extraCrop map, read the current creative state, configure, start the
     * flow, then call addAssets; if startCreateFlow returns false the error is sent and addAssets
     * is never reached.
     */
    private fun handleSelect(requestId: String, params: JSONObject, mediaType: WDMediaAssetType) {
        val isImage = isImageType(mediaType)
        val scope = params.optString("scope", "follow")
        // Videos are capped at one item whatever maxCount says; images default to 9.
        val maxCount = if (isImage) params.optInt("maxCount", 9) else 1
        val autoUpload = params.optBoolean("autoUpload", false)

        // Holds string values passed to addAssets: "extraCrop" as JSON text and, inside an
        // existing flow, "supportPickDirect".
        val extraCropMap = HashMap<String, Any>()
        if (isImage) {
            // With the default maxCount of 9, buildPhotoExtraCrop switches cropping off.
            val extraCropParams = buildPhotoExtraCrop(params, maxCount)
            // 使用 fastjson 序列化裁切参数
            val cropJSON = com.alibaba.fastjson.JSON.toJSONString(extraCropParams)
            // 解析为 JSONObject，再追加自定义字段
            val cropJSONObj = JSONObject(cropJSON)
            // 指示 SDK 裁切后无需显示 loading
            cropJSONObj.put("hideLoadingOnCrop", true)
            extraCropMap["extraCrop"] = cropJSONObj.toString()
        } else {
            // 视频选择：未要求编辑时关闭裁切
            val withEdit = params.optBoolean("withEdit", false)
            // With withEdit true the map gets no "extraCrop" key, so the picker receives no crop
            // settings for video.
            if (!withEdit) {
                val videoNoCrop = ExtraCropModeParams()
                videoNoCrop.setHasCrop(false)
                extraCropMap["extraCrop"] = com.alibaba.fastjson.JSON.toJSONString(videoNoCrop)
            }
            // withEdit == true：不传 extraCrop，保持 SDK 原有编辑流程
        }

        val facade = CreativeFacade.getInstance()
        val creativeState = CreativeStateManager.getInstance()
        // The state number read here decides both whether this request owns the flow and whether
        // direct picking is allowed.
        val currentState = creativeState.creativeState.stateInt()
        // state 1..4 视为已在流程中，此时回调后不结束 flow
        val alreadyInFlow = currentState in 1..4
        var config = facade.createBusinessConfig()
        val flowExt = HashMap<String, Any>()
        // Outside states 1 to 4 the request owns the flow: no supportPickDirect key is sent and
        // every callback ends the flow it started.
        if (alreadyInFlow) {
            // 已在流程中时复制 config
            config = config.copyConfig()
            // state 4 时支持直选
            val supportPick = currentState == 4
            // The flag goes to both startCreateFlow and addAssets; state 3 gives false and state 4
            // gives true.
            flowExt["supportPickDirect"] = supportPick
            extraCropMap["supportPickDirect"] = supportPick
        }
        config.setSelectMode(2)
            .setShowGif(mediaType != WDMediaAssetType.IMAGE_NO_GIF)
            .setMediaAssetType(mediaType)
            .setMaxTotalCount(maxCount)
            .setScope(scope)
        // Only the per-type limit matching mediaType is set, alongside the shared total limit.
        if (isImage) {
            config.setMaxImageCount(maxCount)
        } else {
            config.setMaxVideoCount(maxCount)
        }
        val started = facade.startCreateFlow(config, flowExt)
        if (!started) {
            JsbDispatcher.sendError(requestId, "E_HANDLER_THROW", "start creative flow failed")
            return
        }

        // The callback captures alreadyInFlow, autoUpload, scope and requestId from this call, so
        // each request ends only the flow it started.
        facade.addAssets(activity, mediaType, extraCropMap, object : AssetsCallback {
            override fun onResult(assets: List<AssetInterface>?) {
                // 先解析结果，再结束 flow
                val resultArray: JSONArray
                // Even when conversion throws, the owned flow is finished before the error is
                // sent.
                try {
                    resultArray = convertAssets(assets)
                } catch (e: Exception) {
                    Log.e(TAG, "convert result error", e)
                    if (!alreadyInFlow) {
                        facade.finishCreateFlow()
                    }
                    JsbDispatcher.sendError(requestId, "E_HANDLER_THROW", "convert result failed: ${e.message}")
                    return
                }
                // The flow is finished before any upload starts, so uploads run after the picker
                // flow has closed.
                if (!alreadyInFlow) {
                    facade.finishCreateFlow()
                }
                // An empty array, for example when every asset was skipped in conversion, is
                // returned directly without uploading.
                if (autoUpload && resultArray.length() > 0) {
                    uploadToCdn(requestId, resultArray, scope, mediaType)
                } else {
                    JsbDispatcher.sendSuccessArray(requestId, resultArray)
                }
            }

            override fun onFailed(errCode: Int, msg: String?) {
                if (!alreadyInFlow) {
                    facade.finishCreateFlow()
                }
                JsbDispatcher.sendError(requestId, "E_HANDLER_THROW", "select failed($errCode): $msg")
            }

            // Cancel is reported as success with an empty array, the same response as a selection
            // that yields no items.
            override fun onCancel() {
                if (!alreadyInFlow) {
                    facade.finishCreateFlow()
                }
                JsbDispatcher.sendSuccessArray(requestId, JSONArray())
            }
        })
    }

    /**
     * 根据 JS 侧传入的选项构建 ExtraCropModeParams。
     *
     * 多选（maxCount > 1）：强制 singleCropMode=true + hasCrop=false，关闭裁切。
     *
     * 支持的 JS 选项：
     * - hasCrop: Boolean (default true)
     * - singleCropMode: Boolean (default true)
     * - cropMode: Int
     * - customizeRatio: Double (宽/高)
     * - circleCrop: Boolean (default false)
     * - customCropAspectWidth: Double (自定义裁切宽比例)
     * - customCropAspectHeight: Double (自定义裁切高比例)
     * - singleTabIndex: Int (default 1)
     */
    private fun buildPhotoExtraCrop(params: JSONObject, maxCount: Int): ExtraCropModeParams {
        // Multi-select forces cropping off; single-select reads hasCrop, singleCropMode, cropMode
        // and the aspect ratio from the JS options.
        val cropParams = ExtraCropModeParams()

        if (maxCount > 1) {
            // 多选模式：关闭裁切
            cropParams.setSingleCropMode(true)
            cropParams.setHasCrop(false)
        } else {
            // 单选模式：根据 JS 选项控制编辑行为
            cropParams.setHasCrop(params.optBoolean("hasCrop", true))
            cropParams.setSingleCropMode(params.optBoolean("singleCropMode", true))

            if (params.has("cropMode")) {
                cropParams.setCropMode(params.optInt("cropMode", 0))
            }
            // customizeRatio wins when positive; otherwise width and height are used only if both
            // are positive, so 16 and 9 give about 1.778, while a missing or non-positive value
            // leaves the ratio unset.
            var ratio = params.optDouble("customizeRatio", -1.0)
            if (ratio <= 0) {
                val aw = params.optDouble("customCropAspectWidth", -1.0)
                val ah = params.optDouble("customCropAspectHeight", -1.0)
                if (aw > 0 && ah > 0) ratio = aw / ah
            }
            if (ratio > 0) {
                cropParams.setCustomizeRatio(ratio)
                Log.d(TAG, "buildPhotoExtraCrop: customizeRatio=$ratio")
            }
        }

        // Tab index and circle crop apply in both single and multi-select modes.
        cropParams.setSingleTabIndex(params.optInt("singleTabIndex", 1))
        cropParams.setCircleCrop(params.optBoolean("circleCrop", false))

        return cropParams
    }

    /**
     * Mutates the JSON objects inside assets in place; pathToRef maps each absolute file path back
     * to its item so upload results can be written onto the right entry.
     */
    private fun uploadToCdn(requestId: String, assets: JSONArray, scope: String, mediaType: WDMediaAssetType) {
        val type = if (mediaType == WDMediaAssetType.VIDEO) TYPE_VIDEO else TYPE_PHOTO

        val pathToRef = HashMap<String, JSONObject>()
        val files = ArrayList<File>()
        for (i in 0 until assets.length()) {
            val item = assets.optJSONObject(i) ?: continue
            // Items from convertAssets already carry a type; this fills it only when absent.
            if (!item.has("type")) {
                item.put("type", type)
            }
            val localPath = item.optString("localPath", "")
            // Items without a localPath stay in the array unuploaded and are later marked
            // uploadSuccess false in onBatchFinish.
            if (localPath.isEmpty()) continue

            val cleanPath = if (localPath.startsWith("file://")) {
                localPath.removePrefix("file://")
            } else {
                localPath
            }
            val file = File(cleanPath)
            // If two items share a path, the later one replaces the earlier in the map, so only it
            // receives the upload result.
            pathToRef[file.absolutePath] = item
            files.add(file)
        }

        // With nothing to upload, the array is returned as is and its items get no uploadSuccess
        // key.
        if (files.isEmpty()) {
            JsbDispatcher.sendSuccessArray(requestId, assets)
            return
        }

        val uploadType = if (mediaType == WDMediaAssetType.VIDEO) {
            UploadFileType.VIDEO
        } else {
            UploadFileType.IMAGE
        }

        // callbackOnUI(true) asks for batch callbacks on the UI thread.
        val request = WDUpload.getInstance().createRequest()
            .context(activity)
            .scope(scope)
            .fileType(uploadType)
            .policy(UploadPolicy.AUTO)
            .forceUnAdjust(false)
            .forcePrivate(false)
            .callbackOnUI(true)
            .files(files)

        if (isImageType(mediaType)) {
            // Only images are compressed; videos upload unchanged.
            request.transformer(ImageCompressTransformer(DEFAULT_COMPRESS_SIZE_KB))
        }

        request.batchCallback(object : WDUploadBatchCallback {
            override fun onBatchSuccess(originalFiles: List<File>, uploadResults: List<UploadResult>) {
                // Results are paired with files by index up to the shorter list; unpaired items
                // keep no uploadSuccess until onBatchFinish sets false.
                val size = minOf(originalFiles.size, uploadResults.size)
                for (idx in 0 until size) {
                    val originalFile = originalFiles[idx]
                    val result = uploadResults[idx]
                    val ref = pathToRef[originalFile.absolutePath]
                    applyUploadResult(ref, result)
                }
            }

            override fun onBatchError(
                originalFiles: List<File>,
                failureFile: File,
                e: UploadException
            ) {
                Log.e(TAG, "upload batch error on ${failureFile.absolutePath}", e)
                // Only the file named as failing is marked here.
                val ref = pathToRef[failureFile.absolutePath]
                ref?.put("uploadSuccess", false)
            }

            override fun onBatchFinish(originalFiles: List<File>) {
                // Any item still lacking uploadSuccess gets false, then the whole array is sent;
                // on the upload path this is the call that sends the response.
                for (i in 0 until assets.length()) {
                    val item = assets.optJSONObject(i) ?: continue
                    if (!item.has("uploadSuccess")) {
                        item.put("uploadSuccess", false)
                    }
                }
                JsbDispatcher.sendSuccessArray(requestId, assets)
            }
        })

        WDUpload.getInstance().uploadBatchAsync(request)
    }

    private fun isImageType(mediaType: WDMediaAssetType): Boolean {
        return mediaType == WDMediaAssetType.IMAGE || mediaType == WDMediaAssetType.IMAGE_NO_GIF
    }

    /**
     * true, 1, "1" and "TRUE" disable GIFs; "yes", 2, a missing key or any other type leave them
     * enabled.
     */
    private fun isGifDisabled(params: JSONObject): Boolean {
        val raw = params.opt("disableGif")
        return when (raw) {
            is Boolean -> raw
            is Number -> raw.toInt() == 1
            is String -> raw == "1" || raw.equals("true", ignoreCase = true)
            else -> false
        }
    }

    /**
     * Inner so it can pass the handler's activity to the compressor.
     */
    private inner class ImageCompressTransformer(maxSizeKb: Int) : FileTransformer {
        private val maxSizeBytes = maxSizeKb * 1024

        override fun transform(originalFile: File): File {
            return try {
                val compressOptions = JpegCompressOptions.Builder()
                    .maxFileSize(maxSizeBytes.toLong())
                    .build()

                // A random name next to the original keeps concurrent compressions from writing to
                // the same file.
                val outputFile = File(
                    originalFile.parent,
                    "upload_compress_${UUID.randomUUID()}"
                )

                val request = CompressRequest.from(originalFile)
                    .setCompressOptions(compressOptions)
                    .setOutPath(outputFile.absolutePath, true)

                val result: CompressResult? = VDImageCompress.with(activity)
                    .addRequest(request)
                    .compressSingleSync()

                // Uses the compressor's reported outputPath; a failed or empty result, or any
                // exception, falls back to uploading the original file.
                if (result != null && result.isSuccess && result.outputPath != null) {
                    File(result.outputPath!!)
                } else {
                    originalFile
                }
            } catch (e: Exception) {
                Log.e(TAG, "image compress error, fallback to original", e)
                originalFile
            }
        }

        /**
         * Deletes only a distinct transformed file; when transform fell back to the original, the
         * paths match and the user's file is left alone.
         */
        override fun cleanup(originalFile: File, transformedFile: File?) {
            if (transformedFile == null) return
            if (originalFile.absolutePath == transformedFile.absolutePath) return

            try {
                if (transformedFile.exists()) {
                    val deleted = transformedFile.delete()
                    if (!deleted) {
                        // If immediate deletion fails, deletion is requested for JVM exit instead.
                        transformedFile.deleteOnExit()
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "cleanup compress file error", e)
            }
        }
    }

    /**
     * Null ref or result leaves the item untouched; onBatchFinish later marks it false if nothing
     * else did.
     */
    private fun applyUploadResult(ref: JSONObject?, result: UploadResult?) {
        if (ref == null || result == null) {
            return
        }

        val url = result.url
        val videoId = result.videoId
        val videoThumbnail = result.videoThumbnail
        // Success needs a url or a videoId; a result with only a thumbnail counts as failure.
        val hasSuccessData = !url.isNullOrEmpty() || !videoId.isNullOrEmpty()

        if (!hasSuccessData) {
            ref.put("uploadSuccess", false)
            return
        }

        if (!url.isNullOrEmpty()) {
            ref.put("url", url)
        }
        if (!videoId.isNullOrEmpty()) {
            ref.put("videoId", videoId)
        }
        if (!videoThumbnail.isNullOrEmpty()) {
            ref.put("thumbnailUrl", videoThumbnail)
        }
        ref.put("uploadSuccess", true)
    }

    /**
     * Walks assets with a separate pickerIndex into the converted picker list, keeping only IMAGE
     * and VIDEO assets that have a local path.
     */
    private fun convertAssets(assets: List<AssetInterface>?): JSONArray {
        val out = JSONArray()
        if (assets.isNullOrEmpty()) return out

        val pickerList = AssetsUtils.covertPickerAssetList(activity, assets)

        var pickerIndex = 0
        for (asset in assets) {
            // Assets with a null or other type are skipped without advancing pickerIndex.
            val assetType = asset.assetType ?: continue
            val mappedType = when (assetType) {
                WDMediaAssetType.IMAGE -> TYPE_PHOTO
                WDMediaAssetType.VIDEO -> TYPE_VIDEO
                else -> continue
            }

            // The index advances before the lookup, so an asset whose picker entry lacks a local
            // path still uses up that entry.
            val pickerAsset = pickerList?.getOrNull(pickerIndex++) ?: continue
            val localPath = pickerAsset["localPath"] as? String
            if (localPath.isNullOrEmpty()) continue

            val item = JSONObject()
            item.put("type", mappedType)
            // url starts empty and is filled only by a successful upload in applyUploadResult.
            item.put("url", "")
            item.put("localPath", localPath)
            item.put("thumbnailUrl", asset.getThumbnailImage() ?: "")
            out.put(item)
        }
        return out
    }
}
