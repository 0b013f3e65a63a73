/*
 * Drives a picture identify flow: it gets a local image, uploads it, asks the identify service for
 * a region, then crops and uploads that region. An album pick from pickImage, or camera bytes
 * given to saveCameraImage, are copied into an "identify" folder under the app's external files
 * dir, rotated and compressed, and the path is posted. uploadPicFile uploads that file, posts the
 * URL, calls the identify API and keeps its response. cropHoleImage then cuts the response's
 * rectangle out of the local image and uploads the crop, and buildResultPageUrl joins both URLs
 * onto the response's sourceUrl. All steps share the LiveData fields and `response`, and clear
 * resets them.
 */
package com.jalnelix.android.lib.media.create.identifypic.viewmodel

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.animation.PathInterpolator
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.RenderMode
import com.alibaba.fastjson.JSON
import com.jalnelix.android.lib.imagecompress.VDImageCompress
import com.jalnelix.android.lib.imagecompress.base.request.CompressRequest
import com.jalnelix.android.lib.imagecompress.jpeg.JpegCompressOptions
import com.jalnelix.android.lib.media.CreativeFacade
import com.jalnelix.android.lib.media.base.AssetInterface
import com.jalnelix.android.lib.media.base.WDMediaAssetType
import com.jalnelix.android.lib.media.base.util.BitmapUtil2
import com.jalnelix.android.lib.media.base.util.DebugLogger
import com.jalnelix.android.lib.media.base.util.FileUtils2
import com.jalnelix.android.lib.media.base.util.ScreenUtils
import com.jalnelix.android.lib.media.callback.AssetsCallback
import com.jalnelix.android.lib.media.create.identifypic.model.IdentifyPicRequest
import com.jalnelix.android.lib.media.create.identifypic.model.IdentifyPicResponse
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset
import com.jalnelix.android.lib.media.state.params.ExtraCropModeParams
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import com.jalnelix.android.lib.protocol.upload.UploadException
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.wdb.business.common.util.ToastUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import melrelor.api5.ThorServiceLocator
import melrelor.identify.ImageUtils2
import melrelor.upload2.ImageUploader
import melrelor.upload2.UploadCallback2

/**
 * Log tag shared by every DebugLogger call in this view model.
 */
private const val TAG = "IdentifyViewModel"

class IdentifyPicViewModel : ViewModel() {

    /**
     * Local path of the rotated and compressed original image; cropHoleImage reads it as its crop
     * source, and clearLocalFiles deletes that file and posts "".
     */
    var mediaPathLiveData = MutableLiveData<String>()
    /**
     * Remote URL of the uploaded original; buildResultPageUrl adds it as the imageUrl query
     * parameter.
     */
    var mediaUrlLiveData = MutableLiveData<String>()
    /**
     * Local path of the cropped region file; it is set only after cropImage succeeds.
     */
    var cropPathLiveData = MutableLiveData<String>()
    /**
     * Remote URL of the uploaded crop; buildResultPageUrl adds it as cropImageUrl.
     */
    var cropUrlLiveData = MutableLiveData<String>()

    /**
     * Last non-null identify result. cropHoleImage uses its left, top, width and height,
     * buildResultPageUrl uses its sourceUrl, and clear sets it back to null.
     */
    var response: IdentifyPicResponse? = null
    /**
     * Sent as the request's int source only when it parses; for example "3" sends 3, while "abc"
     * is logged and the request keeps its default.
     */
    var source: String = ""

    /**
     * Flow state for the UI; every change below uses postValue, so it may be set from IO and
     * callback threads.
     */
    var stateLiveData = MutableLiveData<IdentifyState>()

    init {
        //设置初始状态
        stateLiveData.value = IdentifyState.IDLE
    }

    /**
     * Opens the picker for a single image and registers a callback that copies the chosen file,
     * rotates and compresses it, and posts its path.
     */
    fun pickImage(context: Context) {
        val extraCrop = HashMap<String, Any>()
        val params = ExtraCropModeParams()
        params.isHasCrop = false
        params.cropMode = 1.toInt()
        // The crop settings travel as a fastjson string under the "extraCrop" key of the map
        // passed to addAssets.
        extraCrop["extraCrop"] = JSON.toJSONString(params)
        extraCrop["supportPickDirect"] = true
        val creativeFacade = CreativeFacade.getInstance()
        // Limits every count to 1. "follow" is the same biz type passed to uploadImage below.
        val businessConfig = creativeFacade.createBusinessConfig()
            .setSelectMode(2) //选择模式
            .setMediaAssetType(WDMediaAssetType.IMAGE_NO_GIF)
            .setMaxTotalCount(1)
            .setMaxImageCount(1)
            .setMaxVideoCount(1)
            .setScope("follow")
        // The flow is started before addAssets, and each of the three callback branches ends it
        // with finishCreateFlow.
        creativeFacade.startCreateFlow(businessConfig)
        val assetsCallback = object : AssetsCallback {
            override fun onResult(List: List<AssetInterface>) {
                val sb = StringBuilder()
                List.forEach {
                    sb.append(it.thumbnailImage + "\n")
                }

                var imagePath1 : String? = ""
                // Only the first asset is used. For images the order is newLocalPath, then
                // cropPath, then rawPath; for example, an empty newLocalPath and a non-empty
                // cropPath selects cropPath.
                if (List[0].assetType === WDMediaAssetType.IMAGE) {
                    val asset: EditPhotoAsset = List[0] as EditPhotoAsset
                    imagePath1 = asset.newLocalPath
                    if (!TextUtils.isEmpty(asset.newLocalPath)) {
                        imagePath1 = asset.newLocalPath
                    } else if (!TextUtils.isEmpty(asset.cropPath)) {
                        imagePath1 = asset.cropPath
                    } else if (!TextUtils.isEmpty(asset.rawPath)) {
                        imagePath1 = asset.rawPath
                    }
                } else if (List[0].assetType === WDMediaAssetType.VIDEO) {
                    imagePath1 = List[0].thumbnailImage
                }

                // Last fallback when no non-empty path was found above.
                if (TextUtils.isEmpty(imagePath1)) {
                    val asset: EditPhotoAsset = List[0] as EditPhotoAsset
                    imagePath1 = asset.rawPath
                }

                // LOADING is posted before the copy starts. If the copy fails, IDLE is posted
                // afterwards.
                stateLiveData.postValue(IdentifyState.LOADING)

                imagePath1?.let {
                    DebugLogger.logWithTag(TAG, "openAlbum result: $it")
                    // The copy and compression run on the IO dispatcher, so the callback returns
                    // at once.
                    CoroutineScope(Dispatchers.IO).launch {
                        // 拷贝图片到本地文件夹
                        val currentTime = System.currentTimeMillis()
                        // The millisecond timestamp in the name keeps successive picks from
                        // reusing one file.
                        val file = createIdentifyFile(context, "original_album_${currentTime}.jpg")
                        if (FileUtils2.copyFile(imagePath1, file.absolutePath)) {
                            WDUT.trackClickEvent("album")
                            val s = file.absolutePath
                            // rotateAndCompress returns the copied path unchanged if decoding or
                            // compression throws, so a path is posted either way.
                            val imagePath = rotateAndCompress(context, s)
                            updateMediaPath(imagePath)
                        } else {
                            stateLiveData.postValue(IdentifyState.IDLE)
                        }
                    }
                }
                // The create flow ends as soon as the coroutine is launched, without waiting for
                // the copy.
                CreativeFacade.getInstance().finishCreateFlow()
            }

            override fun onCancel() {
                CreativeFacade.getInstance().finishCreateFlow()
            }

            override fun onFailed(i: Int, s: String) {
                CreativeFacade.getInstance().finishCreateFlow()
            }
        }

        creativeFacade.addAssets(context, WDMediaAssetType.IMAGE, extraCrop, assetsCallback)
    }

    /**
     * postValue lets the IO coroutine publish the path. The value becomes readable only after the
     * main thread handles the post.
     */
    fun updateMediaPath(imagePath: String) {
        mediaPathLiveData.postValue(imagePath)
        DebugLogger.logWithTag(TAG, "updatePicFromMedia: $imagePath")
    }

    /**
     * Uploads on the IO dispatcher. A non-null URL is posted and passed straight to
     * requestIdentify; a null URL does nothing; an error posts REQUEST_ERROR.
     */
    fun uploadPicFile(context: Context, filePath: String) {
        CoroutineScope(Dispatchers.IO).launch {
            uploadImage(
                context,
                "follow",
                filePath,
                object : UploadCallback2 {
                    override fun onSuccess(url: String?, key: String?) {
                        url?.let {
                            mediaUrlLiveData.postValue(it)
                            // 触发识别请求
                            requestIdentify(context, it)
                        }
                    }

                    override fun onError(e: UploadException?) {
                        stateLiveData.postValue(IdentifyState.REQUEST_ERROR)
                    }

                    override fun onProgress(progress: Float) {

                    }
                })
        }
    }

    /**
     * Builds the request from the uploaded URL and the optional numeric source. A non-null success
     * stores the response before posting REQUEST_SUCCESS.
     */
    private fun requestIdentify(context: Context, imageUrl: String) {
        val request = IdentifyPicRequest()
        request.imageUrl = imageUrl
        if (!TextUtils.isEmpty(source)) {
            try {
                request.source = Integer.parseInt(source)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        ThorServiceLocator.getMediaApi().identifyPicture(
            request, object : ThorCallback<IdentifyPicResponse>() {
                override fun onFailure(e: ThorException) {
                    DebugLogger.logWithTag(TAG, "requestImagePosition-onFailure: $e")
                    // The toast is launched on the Main dispatcher, while the state below uses
                    // postValue, which works from any thread.
                    CoroutineScope(Dispatchers.Main).launch {
                        ToastUtil.showTextCenterToast(e.message, context)
                    }
                    stateLiveData.postValue(IdentifyState.REQUEST_ERROR)
                }

                override fun onSuccess(status: ThorStatus, response: IdentifyPicResponse?) {
                    DebugLogger.logWithTag(TAG, "requestImagePosition-onSuccess: $response")
                    // A null body leaves both the state and the stored response unchanged.
                    response?.let {
                        this@IdentifyPicViewModel.response = it
                        stateLiveData.postValue(IdentifyState.REQUEST_SUCCESS)
                    }
                }
            }
        )
    }

    /**
     * Requires the identify response and the posted media path. For example, left 10, top 20,
     * width 100 and height 50 give RectF(10, 20, 110, 70).
     */
    fun cropHoleImage(context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            val left = response?.left
            val top = response?.top
            val width = response?.width
            val height = response?.height
            val rect = RectF(
                left!!.toFloat(), top!!.toFloat(),
                (left + width!!).toFloat(), (top + height!!).toFloat()
            )

            val currentTime = System.currentTimeMillis()
            val picCropFile = createIdentifyFile(context, "crop_${currentTime}.jpg")
            val isCropSuccess = cropImage(
                context, mediaPathLiveData.value!!,
                rect, picCropFile.absolutePath!!
            )
            DebugLogger.logWithTag(TAG, "cropHoleImage: ${picCropFile.absolutePath}")

            // A failed crop posts nothing. On success the crop path is posted before its upload,
            // and the upload's success posts only the URL, not a new state.
            if (isCropSuccess) {
                cropPathLiveData.postValue(picCropFile.absolutePath!!)
                uploadImage(context, "follow", picCropFile.absolutePath!!, object : UploadCallback2 {
                    override fun onSuccess(url: String?, key: String?) {
                        url?.let {
                            cropUrlLiveData.postValue(it)
                            DebugLogger.logWithTag(TAG, "cropHoleImage-upload: $it")
                        }
                    }

                    override fun onError(e: UploadException?) {
                        stateLiveData.postValue(IdentifyState.REQUEST_ERROR)
                    }

                    override fun onProgress(progress: Float) {
                    }
                })
            }
        }
    }

    /**
     * Decodes the whole source as ARGB_8888, clamps the rectangle into the bitmap, cuts out that
     * region and writes it as JPEG through VDImageCompress. It returns true only when the
     * compressor reports success with an output path.
     */
    private fun cropImage(
        context: Context,
        sourceImagePath: String,
        rect: RectF,
        targetImagePath: String
    ): Boolean {
        var sourceBm: Bitmap? = null
        try {
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            sourceBm = BitmapFactory.decodeFile(sourceImagePath, options)
            if (sourceBm == null) {
                return false
            }
            //校准下,保证矩形区域落在图片中间
            val safeRectF = RectF(
                rect.left.coerceIn(0f, sourceBm.width.toFloat()),
                rect.top.coerceIn(0f, sourceBm.height.toFloat()),
                rect.right.coerceIn(0f, sourceBm.width.toFloat()),
                rect.bottom.coerceIn(0f, sourceBm.height.toFloat())
            )
            // Bitmap.createBitmap can return the source bitmap itself when the region covers all
            // of it, which is why the two bitmaps are compared before recycling.
            val newSourceBm = Bitmap.createBitmap(
                sourceBm, safeRectF.left.toInt(), safeRectF.top.toInt(),
                (safeRectF.right - safeRectF.left).toInt(),
                (safeRectF.bottom - safeRectF.top).toInt()
            )
            val targetImageFile = File(targetImagePath)
            // The size bounds come from the requested rect's width and height, not from the
            // clamped one.
            val compressOptions = JpegCompressOptions.Builder()
                .maxWidth(rect.width().toInt()) //设置压缩图片的最大宽度
                .maxHeight(rect.height().toInt()) //设置压缩图片的最大高度
                .maxFileSize(1232896) //设置压缩图片的最大大小,单位为字节
                .quality(100) //设置压缩图片的质量
                .build()
            val compressRequest = CompressRequest.from(newSourceBm)
                .setCompressOptions(compressOptions)
                .setOutPath(targetImageFile.absolutePath, false)
            // Synchronous compression; cropHoleImage calls this from its IO coroutine.
            val compressResult =
                VDImageCompress.with(context).addRequest(compressRequest).compressSingleSync()

            val compressedPath = compressResult.outputPath

            compressResult.error?.printStackTrace()

            // Recycling newSourceBm only when it is a separate object avoids recycling the shared
            // bitmap twice.
            if (newSourceBm != sourceBm) {
                newSourceBm.recycle()
            }
            sourceBm.recycle()

            return if (compressResult.isSuccess && compressedPath != null) {
                DebugLogger.logWithTag(
                    TAG,
                    "cropImage compressedPath: $compressedPath ___sourceImagePath is : $sourceImagePath"
                )
                true
            } else {
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only after an exception. Both compressor outcomes have already recycled
        // sourceBm and returned.
        if (sourceBm != null) {
            sourceBm.recycle()
        }
        return false
    }

    /**
     * Wraps the uploader with a 4 * 1024 * 1024 = 4194304 byte limit, forwards each callback and
     * logs it. An exception thrown while starting the upload is reported as onError(null).
     */
    private fun uploadImage(
        context: Context,
        bizType: String,
        filePath: String,
        callback: UploadCallback2
    ) {
        try {
            val limit = 1024 * 1024 * 4L
            ImageUploader.uploadImageLimited(context, bizType, limit, File(filePath),
                object : UploadCallback2 {
                    override fun onSuccess(url: String?, key: String?) {
                        callback.onSuccess(url, key)
                        DebugLogger.logWithTag(TAG, "uploadImageTask-onSuccess: $url")
                    }

                    override fun onProgress(progress: Float) {
                        callback.onProgress(progress)
                    }

                    override fun onError(e: UploadException?) {
                        callback.onError(e)
                        DebugLogger.logWithTag(TAG, "uploadImageTask-onError: $e")
                    }
                }
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
            callback.onError(null)
        }
    }

    /**
     * Writes the camera bytes to a timestamped file, then rotates and compresses it. It returns
     * the final path, or null on an IOException, and posts nothing itself.
     */
    fun saveCameraImage(context: Context, bytes: ByteArray): String? {
        return try {
            val currentTime = System.currentTimeMillis()
            val file = createIdentifyFile(context, "original_camera_${currentTime}.jpg")
            FileOutputStream(file).use { fos ->
                fos.write(bytes)
                fos.flush()
            }
            val filePath = file.absolutePath
            val imagePath = rotateAndCompress(context, filePath)
            imagePath
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Decodes the file with its rotation applied and compresses it against the screen width. It
     * returns the compressor's path, or the input path if any step throws.
     */
    private fun rotateAndCompress(context: Context?, filePath: String): String {
        return try {
            val rotateBitmap = ImageUtils2.decodeRotatedBitmap(filePath)
            val screenWidth = ScreenUtils.getScreenWidth(context)
            val result = BitmapUtil2.compressJpeg(context, rotateBitmap, screenWidth, filePath)
            DebugLogger.logWithTag(TAG, "rotateAndCompress: $filePath")
            result
        } catch (ex: Exception) {
            ex.printStackTrace()
            filePath
        }
    }

    /**
     * Builds <external files dir>/identify/<fileName> and creates the folder if needed; the file
     * itself is not created here.
     */
    private fun createIdentifyFile(context: Context, fileName: String): File {
        val path = File("${context.getExternalFilesDir(null)}" + File.separatorChar + "identify", fileName)
        if (!path.getParentFile().exists()) {
            path.getParentFile().mkdirs()
        }
        return path
    }


    /**
     * 使用属性动画模拟呼吸效果
     */
    fun createScaleAnimator(view: View, listener: ValueAnimator.AnimatorUpdateListener): AnimatorSet {
        // Resetting scale and alpha makes each new set start from the same visible state, even
        // after an earlier run left the view faded.
        view.setAlpha(1f)
        view.setScaleX(1f)
        view.setScaleY(1f)
        // The view grows to 1.2x while fading out; all three animators share the 417 ms duration
        // and the one curve, so they finish together.
        val animX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.2f)
        val animY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.2f)
        val animAlpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
        val animatorSet = AnimatorSet()
        val TC = PathInterpolator(0.33f, 0.0f, 0.0f, 1.0f)
        animX.duration = 417
        animY.duration = 417
        animAlpha.duration = 417
        animX.interpolator = TC
        animY.interpolator = TC
        animAlpha.interpolator = TC
        animX.repeatCount = 0
        animY.repeatCount = 0
        animAlpha.repeatCount = 0
        // The listener goes on the X animator only, so it fires once per frame rather than three
        // times.
        animX.addUpdateListener(listener)
        // The set is returned unstarted, and the caller decides when to start it.
        animatorSet.playTogether(animX, animY, animAlpha)
        return animatorSet
    }

    /**
     * Shows the view and sets the asset, hardware rendering and repeat rules. A repeat count of 0
     * plays it once, while INFINITE loops with RESTART.
     */
    fun playLottieAnimation(
        animView: LottieAnimationView,
        fileName: String,
        infinity: Boolean
    ) {
        animView.setVisibility(View.VISIBLE)
        animView.setAnimation(fileName)
        animView.setRenderMode(RenderMode.HARDWARE)
        animView.setRepeatMode(LottieDrawable.RESTART)
        animView.setRepeatCount(if (infinity) LottieDrawable.INFINITE else 0)
    }

    /**
     * 构造结果页URL
     */
    fun buildResultPageUrl(): String {
        var identifyPicResultUrl = ""
        // The URL is built only when both a response and its sourceUrl exist; the two uploaded
        // URLs are appended as query parameters.
        response?.let {
            it.sourceUrl?.let { url ->
                val builder = Uri.parse(url).buildUpon()
                builder.appendQueryParameter("imageUrl", Uri.encode(
                    mediaUrlLiveData.getValue()
                ))
                builder.appendQueryParameter("cropImageUrl", Uri.encode(
                    cropUrlLiveData.getValue()
                ))
                identifyPicResultUrl = builder.build().toString()
            }
        }
        // Callers receive "" rather than null when no URL could be built.
        if (identifyPicResultUrl.isEmpty()) {
            DebugLogger.logWithTag(TAG, "buildResultPageUrl identifyPicResponse is null")
        }
        return identifyPicResultUrl
    }

    /**
     * Empties the URL fields and forgets the response, then deletes the local files; URLs are
     * posted as "" rather than null.
     */
    fun clear() {
        DebugLogger.logWithTag(
            TAG,
            "clear, picMediaUrl:" + mediaUrlLiveData.getValue() + ", picCropUrl: " + cropUrlLiveData.getValue()
        )
        mediaUrlLiveData.postValue("")
        cropUrlLiveData.postValue("")
        response = null
        //清理本地缓存文件
        clearLocalFiles()
    }

    /**
     * Deletes only paths that are non-empty, then posts "". Because postValue is deferred,
     * getValue right after this call may still return the old path.
     */
    fun clearLocalFiles() {
        DebugLogger.logWithTag(
            TAG,
            "clearLocalFile picFromMediaPath:" + mediaPathLiveData.getValue() + "  picCropFilePath:" + cropPathLiveData.getValue()
        )
        if (mediaPathLiveData.getValue() != null && !TextUtils.isEmpty(
                mediaPathLiveData.getValue()
            )
        ) {
            FileUtils2.deleteFile(mediaPathLiveData.getValue())
            mediaPathLiveData.postValue("")
        }
        if (cropPathLiveData.getValue() != null && !TextUtils.isEmpty(cropPathLiveData.getValue())) {
            FileUtils2.deleteFile(cropPathLiveData.getValue())
            cropPathLiveData.postValue("")
        }
    }

}
