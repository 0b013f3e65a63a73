/*
 * Uploads one picture, a batch of four pictures and a batch of two videos concurrently, then
 * submits their URLs and video ids to the media API and reports every stage through
 * progressLiveData. startUpload stores the input files so that retryUpload can run again with the
 * same files. Results that pass validation are cached in fields, so a retry re-sends only the
 * groups that failed, unless clearResults runs first. Each upload function turns a callback-based
 * WDUpload request into a suspend call by polling a local flag once a second until a callback
 * clears it. All three groups write their progress into separate fields of one shared
 * UploadProgress object.
 */
package com.jalnelix.android.lib.media.create.lifefourbox.viewModel

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalnelix.android.lib.media.base.CloudConfig2
import com.jalnelix.android.lib.media.create.lifefourbox.models.LifeBoxTakePost
import com.jalnelix.android.lib.media.create.lifefourbox.models.LifeBoxTakePostResponse
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import com.jalnelix.android.lib.protocol.upload.UploadException
import com.jalnelix.android.lib.protocol.upload.UploadFileType
import com.jalnelix.android.lib.protocol.upload.UploadPolicy
import com.jalnelix.android.lib.protocol.upload.UploadResult
import com.jalnelix.android.lib.protocol.upload.WDUpload
import com.jalnelix.android.lib.protocol.upload.WDUploadBatchCallback
import com.jalnelix.android.lib.protocol.upload.WDUploadCallback
import com.jalnelix.android.lib.protocol.upload.WDUploadProgressListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import melrelor.analytics.LifeFourCutsTracker
import melrelor.api5.ThorServiceLocator
import java.io.File

/**
 * 上传单张图片、4张图片和2个视频，全部上传成功后提交拍摄信息
 */
internal class UploadViewModel: ViewModel() {

    /**
     * Starts as a default UploadProgress. The progress listeners change the current value in place
     * and post it again, so the three upload groups share a single object, each updating its own
     * progress field.
     */
    var progressLiveData: MutableLiveData<UploadProgress> = MutableLiveData(UploadProgress())

    /**
     * The files are stored before launching so that retryUpload can reuse them. Results cached
     * from an earlier run are left untouched, so any group that already passed validation is not
     * uploaded again.
     */
    fun startUpload(context: Context, picturesFile: List<File>, pictureFile: File, videoFiles: List<File>) {
        this.pictureFile = pictureFile
        this.picturesFile = picturesFile
        this.videoFiles = videoFiles
        launchUpload(context, picturesFile, pictureFile, videoFiles)
    }

    /**
     * startUpload must have run first, because the `!!` on the stored files throws a
     * NullPointerException if they are still null.
     */
    fun retryUpload(context: Context) {
        launchUpload(context, picturesFile!!, pictureFile!!, videoFiles!!)
    }

    /**
     * Clears the cached results so the next startUpload or retryUpload sends all three groups
     * again. Without this, each uploadX function returns its cached result instead of uploading.
     */
    fun clearResults() {
        pictureResult = null
        picturesResult = null
        videoResult = null
    }

    var picturesFile: List<File>? = null
    var pictureFile: File? = null
    var videoFiles: List<File>? = null
    /**
     * These results are written by the success callbacks. They are read by the isXUploaded checks
     * to decide whether a group can be skipped, and by submitPost to build the request.
     */
    var pictureResult: UploadResult? = null
    var picturesResult: List<UploadResult>? = null
    var videoResult: List<UploadResult>? = null

    /**
     * Both ids are read only in submitPost, so they must be set before that method runs.
     */
    var activityId: String? = null
    var itemId: String? = null

    private fun submitPost() {
        // A missing itemId is sent as "1", and a missing activityId as an empty string.
        val itemId = this@UploadViewModel.itemId ?: "1"
        val activityId = this@UploadViewModel.activityId ?: ""
        // submitPost is called only after launchUpload has validated all three groups, which means
        // the url, videoId and videoThumbnail values that these `!!` unwrap were already checked
        // to be non-empty.
        val verticalUrl = pictureResult!!.url!!
        val horizontalUrls = picturesResult!!.map { it.url!! }
        // The two videos are matched by position in the batch result: index 0 fills the process
        // fields and index 1 fills the effect fields.
        val videoProcess5sCoverUrl = videoResult!![0].videoThumbnail!!
        val videoProcess5sId = videoResult!![0].videoId!!
        val videoEffect5sCoverUrl = videoResult!![1].videoThumbnail!!
        val videoEffect5sId = videoResult!![1].videoId!!

        val lifeBoxTakePost = LifeBoxTakePost(
            activityId,
            itemId,
            verticalUrl,
            horizontalUrls,
            videoProcess5sId,
            videoProcess5sCoverUrl,
            videoEffect5sId,
            videoEffect5sCoverUrl,
        )
        ThorServiceLocator.getMediaApi().joinLifeBox(lifeBoxTakePost, object : ThorCallback<LifeBoxTakePostResponse>() {
            override fun onSuccess(thorStatus: ThorStatus, takePostResponse: LifeBoxTakePostResponse?) {
                // The type and directUrl entries are added only when directUrl is non-null.
                // Otherwise an empty map is reported.
                LifeFourCutsTracker.getInstance().reportResultSync(HashMap<String, String>().apply {
                    takePostResponse?.directUrl?.let {
                        this["type"] = "postLifeFourBoxTakeInfo"
                        this["directUrl"] = it
                    }
                })
                // A response with a null or empty directUrl is treated as a failure and gets the
                // same state that onFailure posts.
                if (takePostResponse?.directUrl.isNullOrEmpty()) {
                    progressLiveData.postValue(UploadProgress(0, 0, 0, false, true, null))
                } else {
                    // On success, all three progress values are set to 100 and the directUrl is
                    // passed along to the observer.
                    progressLiveData.postValue(UploadProgress(100, 100, 100, false, false, takePostResponse?.directUrl))
                }
            }

            override fun onFailure(thorException: ThorException) {
                LifeFourCutsTracker.getInstance().reportResultSync(hashMapOf(
                    "type" to "postLifeFourBoxTakeInfo",
                    "error" to thorException.message.toString()
                ))
                progressLiveData.postValue(UploadProgress(0, 0, 0, false, true, null))
            }
        })
    }

    /**
     * Returns true only for a non-null result that has a non-empty url.
     */
    private fun isPictureUploaded(result: UploadResult?): Boolean {
        if (result == null) {
            return false
        }
        if (TextUtils.isEmpty(result.url)) {
            return false
        }
        return true
    }

    /**
     * Requires exactly four results, each with a non-empty url. For example, three results or four
     * results with one blank url both return false.
     */
    private fun isPicturesUploaded(result: List<UploadResult>?): Boolean {
        if (result == null || result.size != 4) {
            return false
        }
        if (!result.all { !TextUtils.isEmpty(it.url) }) {
            return false
        }
        return true
    }

    /**
     * Requires exactly two results, and each one must have a non-empty videoId and a non-empty
     * videoThumbnail.
     */
    private fun isVideosUploaded(result: List<UploadResult>?): Boolean {
        if (result == null || result.size != 2) {
            return false
        }
        if (!result.all { !TextUtils.isEmpty(it.videoId) }) {
            return false
        }
        if (!result.all { !TextUtils.isEmpty(it.videoThumbnail) }) {
            return false
        }
        return true
    }

    /*********************************************************************************************************
     * 以下是上传逻辑
     *********************************************************************************************************/
    private fun launchUpload(context: Context, picturesFile: List<File>, pictureFile: File, videoFiles: List<File>) {
        // Resets the three progress values to zero and marks the upload as started before any
        // group begins.
        progressLiveData.postValue(UploadProgress(0, 0, 0, true))
        CoroutineScope(Dispatchers.IO).launch {
            // The three async tasks run concurrently on the IO dispatcher, and all of them use the
            // "production" scope key. Each await returns null for a group whose upload reported an
            // error.
            val pictureUploadTask = async { uploadPicture(context, "production", pictureFile) }
            val picturesUploadTask = async { uploadPictures(context, "production", picturesFile) }
            val videoUploadTask = async { uploadVideos(context, "production", videoFiles) }

            val pictureResult = pictureUploadTask.await()
            val picturesResult = picturesUploadTask.await()
            val videoResult = videoUploadTask.await()

            // The checks are joined with `&&`, so they stop at the first group that fails.
            val isAllUploaded =
                isPictureUploaded(pictureResult) &&
                isPicturesUploaded(picturesResult) &&
                isVideosUploaded(videoResult)

            // Keys p1, ps and vs are written only for non-null results, and a missing url is
            // recorded as the string "NULL". For example, four pictures where the third has no url
            // are logged as "a, b, NULL, d".
            LifeFourCutsTracker.getInstance().reportResultSync(HashMap<String, String>().apply {
                pictureResult?.let { this["p1"] = it.url ?: "NULL" }
                picturesResult?.let { this["ps"] = it.map { result -> result?.url ?: "NULL" }.joinToString() }
                videoResult?.let { this["vs"] = it.joinToString { result -> "{videoId:${result?.videoId},thumbnailUrl:${result?.videoThumbnail},traceId:${result?.traceId}}" } }
                this["type"] = "uploadResource"
                this["checkResult"] = isAllUploaded.toString()
            })
            // The post is submitted only when every group passed validation. Otherwise the failure
            // state is posted and nothing is sent.
            if (isAllUploaded) {
                submitPost()
            } else {
                progressLiveData.postValue(UploadProgress(0, 0, 0, false, true, null))
            }
        }
    }

    /**
     * If a valid cached result exists, no request is made. progress1 is set to 100 and the cached
     * result is returned.
     */
    private suspend fun uploadPicture(context: Context, scopeKey: String, pictureFile: File): UploadResult? {
        if (isPictureUploaded(pictureResult)) {
            val progress = progressLiveData.value
            progress?.progress1 = 100
            progress?.isStart = true
            progressLiveData.postValue(progress)
            return pictureResult
        }

        // `uploading` is cleared by onSuccess, onError or onFinish. `result` stays null unless
        // onSuccess runs.
        var uploading = true
        var result: UploadResult? = null

        val uploadRequest = WDUpload.getInstance().createRequest()
        // The errorDowngrade setting comes from CloudConfig2 under the key "uploadErrorDowngrade",
        // and defaults to true when that key is missing.
        uploadRequest.errorDowngrade(CloudConfig2.getBoolean("uploadErrorDowngrade", true))
        uploadRequest
            .context(context)
            .scope(scopeKey)
            .progress(object : WDUploadProgressListener {
                override fun onProgress(sent: Long, total: Long, progress: Float) {
                    val uploadProgress = progressLiveData.value
                    // The listener's progress is multiplied by 100 and truncated, so 0.456 becomes
                    // 45.
                    uploadProgress?.progress1 = (progress * 100).toInt()
                    uploadProgress?.isStart = true
                    progressLiveData.postValue(uploadProgress)
                }

            })
            .callback(object : WDUploadCallback {
                override fun onSuccess(originalFile: File, uploadResult: UploadResult) {
                    // The result is also stored in pictureResult so that a later retry can skip
                    // this upload.
                    result = uploadResult
                    pictureResult = result
                    uploading = false
                }

                override fun onError(originalFile: File, uploadException: UploadException) {
                    uploading = false
                    LifeFourCutsTracker.getInstance().reportUploadFailure("uploadPictureTask", null, originalFile, uploadException)
                }

                override fun onFinish(originalFile: File) {
                    uploading = false
                }

            })
            .file(pictureFile)
            .files(null)
            .fileType(UploadFileType.IMAGE)
            .policy(UploadPolicy.AUTO)
            .callbackOnUI(true)   // 为true时，表示在UI线程回调
        WDUpload.getInstance().uploadAsync(uploadRequest)

        // The coroutine suspends in one-second steps until a callback clears `uploading`. The
        // callbacks are delivered on the UI thread while this loop runs on the IO dispatcher.
        while (uploading) {
            delay(1000)
        }
        return result
    }

    private suspend fun uploadPictures(context: Context, scopeKey: String, picturesFile: List<File>): List<UploadResult>? {
        // If the cached batch already holds four valid urls, the upload is skipped and progress3
        // is set to 100.
        if (isPicturesUploaded(picturesResult)) {
            val progress = progressLiveData.value
            progress?.progress3 = 100
            progress?.isStart = true
            progressLiveData.postValue(progress)
            return picturesResult
        }

        var uploading = true
        var result: List<UploadResult>? = null

        val uploadRequest = WDUpload.getInstance().createRequest()
        uploadRequest.errorDowngrade(CloudConfig2.getBoolean("uploadErrorDowngrade", true))
        uploadRequest
            .context(context)
            .scope(scopeKey)
            .progress(object : WDUploadProgressListener {
                override fun onProgress(sent: Long, total: Long, progress: Float) {
                    val uploadProgress = progressLiveData.value
                    uploadProgress?.progress3 = (progress * 100).toInt()
                    uploadProgress?.isStart = true
                    progressLiveData.postValue(uploadProgress)
                }

            })
            .batchCallback(object : WDUploadBatchCallback {
                override fun onBatchSuccess(originalFiles: List<File>, uploadResults: List<UploadResult>) {
                    // The whole list of results is cached in picturesResult. isPicturesUploaded
                    // later checks that it has exactly four entries.
                    result = uploadResults
                    picturesResult = result
                    uploading = false
                }

                // A batch error reports the failing file together with the whole batch, and leaves
                // `result` null.
                override fun onBatchError(originalFiles: List<File>, uploadFailFile: File, uploadException: UploadException) {
                    uploading = false
                    LifeFourCutsTracker.getInstance().reportUploadFailure("uploadPicturesTask", originalFiles, uploadFailFile, uploadException)
                }

                override fun onBatchFinish(originalFiles: List<File>) {
                    uploading = false
                }

            })
            .file(null)
            .files(picturesFile)
            .fileType(UploadFileType.IMAGE)
            .policy(UploadPolicy.AUTO)
            .callbackOnUI(true)   // 为true时，表示在UI线程回调
        WDUpload.getInstance().uploadBatchAsync(uploadRequest)

        // The same one-second polling as in uploadPicture, ended by any of the batch callbacks.
        while (uploading) {
            delay(1000)
        }
        return result
    }

    private suspend fun uploadVideos(context: Context, scopeKey: String, videoFiles: List<File>): List<UploadResult>? {
        // If the cached batch already holds two videos with ids and thumbnails, the upload is
        // skipped and progress2 is set to 100.
        if (isVideosUploaded(videoResult)) {
            val progress = progressLiveData.value
            progress?.progress2 = 100
            progress?.isStart = true
            progressLiveData.postValue(progress)
            return videoResult
        }

        var uploading = true
        var result: List<UploadResult>? = null

        val uploadRequest = WDUpload.getInstance().createRequest()

        // 视频上传需开启文件风控
        val extraParams = HashMap<String, String>(1)
        // This map is passed through `extraParams` to the video request only.
        extraParams["fileRiskControl"] = "true"

        uploadRequest.errorDowngrade(CloudConfig2.getBoolean("uploadErrorDowngrade", true))
        uploadRequest
            .context(context)
            .scope(scopeKey)
            .progress(object : WDUploadProgressListener {
                override fun onProgress(sent: Long, total: Long, progress: Float) {
                    val uploadProgress = progressLiveData.value
                    uploadProgress?.progress2 = (progress * 100).toInt()
                    uploadProgress?.isStart = true
                    progressLiveData.postValue(uploadProgress)
                }

            })
            .batchCallback(object : WDUploadBatchCallback {
                override fun onBatchSuccess(originalFiles: List<File>, uploadResults: List<UploadResult>) {
                    result = uploadResults
                    // The cached order of these results decides which video submitPost treats as
                    // the process video and which as the effect video.
                    videoResult = result
                    uploading = false
                }

                override fun onBatchError(originalFiles: List<File>, uploadFailFile: File, uploadException: UploadException) {
                    uploading = false
                    LifeFourCutsTracker.getInstance().reportUploadFailure("uploadVideoTaskError", originalFiles, uploadFailFile, uploadException)
                }

                override fun onBatchFinish(originalFiles: List<File>) {
                    uploading = false
                }

            })
            .file(null)
            .files(videoFiles)
            .extraParams(extraParams)
            .fileType(UploadFileType.VIDEO)
            .policy(UploadPolicy.AUTO)
            .callbackOnUI(true)   // 为true时，表示在UI线程回调

        // Unlike the picture requests, this one is sent with UploadFileType.VIDEO.
        WDUpload.getInstance().uploadBatchAsync(uploadRequest)

        // Waits the same way as the other uploads, then returns null if the batch failed.
        while (uploading) {
            delay(1000)
        }
        return result
    }
}
