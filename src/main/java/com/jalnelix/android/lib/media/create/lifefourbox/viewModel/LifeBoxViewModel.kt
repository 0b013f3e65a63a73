/*
 * Loads a template resource by id, downloads and unzips it into a cache folder, parses its
 * Content.json into a TemplateInfo, and optionally resolves a filter material before handing
 * everything to the UI. Control runs fetchResource → downloadResource → parseTemplateDir →
 * applyTemplate, with reportErrorDetail as the exit on any failure. Every stage reports progress,
 * results and errors by posting a ComposeSettings to stateLiveData. The first successful response
 * is cached in response, so later fetches skip the network request and only redo the download and
 * parse.
 */
package com.jalnelix.android.lib.media.create.lifefourbox.viewModel

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalnelix.android.lib.media.base.util.CacheFileManager
import com.jalnelix.android.lib.media.create.lifefourbox.compose.info.TemplateInfo
import com.jalnelix.android.lib.media.create.lifefourbox.models.LifeBoxResourceRequest
import com.jalnelix.android.lib.media.create.lifefourbox.models.LifeBoxResourceResponse
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial
import com.jalnelix.android.lib.media.ugckit.view.filter.FilterApplyParams
import com.jalnelix.android.lib.media.util.JsonUtils
import com.jalnelix.android.lib.protocol.download.WDDownload
import com.jalnelix.android.lib.protocol.download.WDSingleDownloadUICallback
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import com.qualator.httpdns.util.MD5Util
import melrelor.analytics.LifeFourCutsTracker
import melrelor.archive.ZipUtils
import melrelor.image.MediaLog
import melrelor.api5.ThorServiceLocator
import melrelor.util7.StorageUtil
import java.io.File
import java.io.FileInputStream
import java.io.FileReader
import java.io.InputStreamReader
import java.util.concurrent.atomic.AtomicBoolean

class LifeBoxViewModel : ViewModel() {
    var itemId: String? = null
    /**
     * The single observable channel: index holds either a STATE_ value or CODE_ERROR. During
     * STATE_DOWNLOADING, offset carries a 0–100 progress figure. The channel starts at STATE_IDLE.
     */
    var stateLiveData: MutableLiveData<ComposeSettings> =
        MutableLiveData(ComposeSettings(index = LifeBoxViewModel.STATE_IDLE))

    companion object {
        // State values are -1 to 3 and error codes start at 500, so one index field can tell
        // progress apart from failure.
        const val STATE_IDLE = -1
        const val STATE_READY = 0
        const val STATE_LOADING = 1
        const val STATE_DOWNLOADING = 2
        const val STATE_PROCESSING = 3

        const val CODE_ERROR = 500
        const val CODE_ERROR_TEMPLATE = 501
        const val CODE_ERROR_MATERIAL = 502
    }

    /**
     * Set only after a response with a non-null resource arrives. It is reused by fetchResource,
     * and its resource serves as the tracker's material id.
     */
    private var response: LifeBoxResourceResponse? = null

    //获取编辑资源
    fun fetchResource(context: Context, templateId: String) {
        // With a cached response, the templateId argument is ignored and the stored resource and
        // itemId are downloaded again; itemId is assumed non-null.
        val tempResponse = response
        if (tempResponse != null) {
            val resource = tempResponse.resource!!
            val itemId = tempResponse.itemId!!
            downloadResource(context, resource, itemId)
            return
        }
        stateLiveData.postValue(ComposeSettings(index = LifeBoxViewModel.STATE_LOADING))
        ThorServiceLocator.getMediaApi().captureLifeBox(LifeBoxResourceRequest(templateId), object : ThorCallback<LifeBoxResourceResponse>() {
            override fun onSuccess(status: ThorStatus, response: LifeBoxResourceResponse?) {
                handleResponse(status, response)
            }

            // The response is cached only after its resource is confirmed non-null, so an empty
            // response never short-circuits a later fetch.
            private fun handleResponse(status: ThorStatus, response: LifeBoxResourceResponse?) {
                val resource = response?.resource
                if (response == null || resource == null) {
                    reportErrorDetail(context, "1", "status: ${status.description}")
                    return
                }
                this@LifeBoxViewModel.response = response
                val itemId = response.itemId!!
                downloadResource(context, resource, itemId)
            }

            // The exception description is passed both as the tracked errorMsg and as the
            // candidate title shown to the UI.
            override fun onFailure(exception: ThorException) {
                val exceptionMsg: String? = exception.description
                reportErrorDetail(
                    context,
                    "",
                    "${exception.description}",
                    exceptionMsg
                )
            }
        })
    }

    /**
     * Tracks the failure with status 0, then posts CODE_ERROR. The title is exceptionMsg only when
     * the network is up or no context can check it. For example, with "timeout" the title is
     * "timeout" when online and "" when offline. Callers that omit exceptionMsg always get an
     * empty title.
     */
    private fun reportErrorDetail(
        context: Context?,
        errorType: String?,
        errorMsg: String? = "",
        exceptionMsg: String? = ""
    ) {
        val resource = response?.resource
        val params = LifeFourCutsTracker.getInstance()
        val materialId = resource ?: ""
        val properties: MutableMap<String, String> = HashMap()
        if (errorType != null) properties["type"] = errorType
        if (errorMsg != null) properties["errorMsg"] = errorMsg
        if (context != null) properties["isNetworkAvailable"] =
            StorageUtil.isNetworkConnected(context).toString()
        params.reportMaterialLoad(0, materialId, properties)

        // Without a context the network state can't be checked, so exceptionMsg is used directly.
        if (context == null) {
            val title = if (exceptionMsg != null && exceptionMsg.isNotEmpty()) exceptionMsg else ""
            stateLiveData.postValue(
                ComposeSettings(
                    index = LifeBoxViewModel.CODE_ERROR,
                    title = title
                )
            )
        } else {
            val title = when {
                !StorageUtil.isNetworkConnected(context) -> ""
                exceptionMsg != null && exceptionMsg.isNotEmpty() -> exceptionMsg
                else -> ""
            }
            stateLiveData.postValue(
                ComposeSettings(
                    index = LifeBoxViewModel.CODE_ERROR,
                    title = title
                )
            )
        }
    }

    /**
     * The cache key is the MD5 of the resource string. The zip is saved as <md5>.zip and unpacked
     * into the directory <md5> under the LifeBox download path.
     */
    private fun downloadResource(context: Context?, resource: String?, itemId: String) {
        stateLiveData.postValue(ComposeSettings(index = LifeBoxViewModel.STATE_LOADING))
        // Set before the cache check so that cache hits and fresh downloads both record the item.
        this.itemId = itemId
        val downloadPath: String = CacheFileManager.getLifeBoxDownloadPath()
        val md5 = MD5Util.md5(resource)
        val zipPath = md5 + ".zip"
        val zipFile = File(downloadPath, zipPath)
        val file = File(downloadPath, md5)
        // An existing directory alone counts as a cache hit, and the download is skipped entirely.
        if (file.exists()) {
            parseTemplateDir(context, file)
        } else {
            WDDownload.getInstance()
                .singleDownloadAsync(resource, zipFile, object : WDSingleDownloadUICallback() {
                    override fun onSuccess(file: File?, length: Long) {
                        // The zip is deleted only after a successful unzip; on failure it stays in
                        // place and error type 2 is reported.
                        val result = ZipUtils.unzipSkippingUnsafe(zipFile, downloadPath, md5)
                        if (result) {
                            if (zipFile.exists()) {
                                zipFile.delete()
                            }
                            val tempFile = File(downloadPath, md5)
                            parseTemplateDir(context, tempFile)
                        } else {
                            reportErrorDetail(context, "2", "下载文件目录结果为空")
                        }
                    }

                    override fun onFail(throwable: Throwable?) {
                        reportErrorDetail(
                            context,
                            "2",
                            " 下载过程中的异常：${throwable?.message}"
                        )
                    }

                    override fun onDownloadProgress(
                        onProgress: Long,
                        totalLength: Long,
                        progress: Float,
                        speed: Long
                    ) {
                        // Download progress fills the 0–95 range, leaving 95–100 for parsing and
                        // material lookup. The value is progress × 95 truncated, so 0.5 gives 47
                        // (from 47.5).
                        stateLiveData.postValue(
                            ComposeSettings(
                                index = LifeBoxViewModel.STATE_DOWNLOADING,
                                offset = (progress * 95).toInt()
                            )
                        )
                    }
                })
        }
    }

    private fun parseTemplateDir(context: Context?, file: File?) {
        // Comma-joined names of the directory's entries, added to error messages so the tracker
        // shows what the unzip produced.
        fun listing(file: File?) = file?.listFiles()?.map { it?.name }?.toList()?.joinToString {
            it.toString()
        }
        // Marks 95% as parsing begins, whether this follows a fresh download or a cache hit.
        stateLiveData.postValue(
            ComposeSettings(
                index = LifeBoxViewModel.STATE_DOWNLOADING,
                offset = 95
            )
        )
        val directoryFiles = file?.listFiles()
        if (file != null && directoryFiles != null) {
            var jsonFile: File? = null
            // Only an entry named exactly "Content.json" is accepted; the fallback is still null,
            // so any other name falls to the run block below.
            jsonFile = directoryFiles.find { it?.name == "Content.json" } ?: jsonFile
            jsonFile?.let {
                val fileReader = FileReader(it)
                // The content is decoded as UTF-8 one character at a time into sb.
                val isReader = InputStreamReader(FileInputStream(it), "Utf-8")
                val sb = StringBuffer()
                var ch: Int
                while (isReader.read().also { ch = it } != -1) {
                    sb.append(ch.toChar())
                }
                fileReader.close()
                isReader.close()

                val gsonStr = sb.toString()
                val templateInfo: TemplateInfo? =
                    JsonUtils.fromJson(gsonStr, TemplateInfo::class.java)

                // No return follows this report; the templateInfo != null check below keeps the
                // rest from running.
                if (templateInfo == null) {
                    reportErrorDetail(context, "3", "[templateInfo == null]:" + listing(file))
                }

                if (templateInfo != null) {
                    val filter = templateInfo.filter
                    // A filter with an asset URL needs an async material lookup; otherwise the
                    // template is applied at once, without a filter and tagged "NoMaterial".
                    if (filter != null && !TextUtils.isEmpty(filter.assetUrl)) {
                        // Timeout, failure and success each race to flip this flag, so only the
                        // first one calls applyTemplate and later arrivals are ignored.
                        val ab = AtomicBoolean(false)
                        val handler = Handler(Looper.getMainLooper())
                        val runnable = Runnable {
                            if (ab.compareAndSet(false, true)) {
                                applyTemplate(
                                    context,
                                    it,
                                    templateInfo,
                                    null,
                                    "MaterialDownloadTimeOut"
                                )
                            }
                        }
                        // After 5000 ms on the main looper, the template is applied without a
                        // filter and tagged "MaterialDownloadTimeOut".
                        handler.postDelayed(runnable, 5000)
                        MediaLog.info("<><> >>>> getMaterialDetailByIdAssetUrl : ${filter.getEffectId()}   ${filter.getAssetUrl()}")
                        MaterialBoxManager.getInstance().getMaterialDetailByIdAssetUrl(
                            "1",
                            filter.getEffectId(),
                            filter.getAssetUrl(),
                            object : MaterialResourceCallback<FilterMaterial> {
                                override fun onFail(errorWhat: Int, errorInfo: String) {
                                    if (ab.compareAndSet(false, true)) {
                                        // Cancels the pending timeout so it cannot post a second
                                        // result.
                                        handler.removeCallbacks(runnable)
                                        applyTemplate(context, it, templateInfo, null, errorInfo)
                                    }
                                }

                                override fun onSuccess(filterMaterial: FilterMaterial?) {
                                    if (ab.compareAndSet(false, true)) {
                                        handler.removeCallbacks(runnable)
                                        applyTemplate(context, it, templateInfo, filterMaterial)
                                    }
                                }
                            })
                        // Prevents the "NoMaterial" fallback below from also applying the
                        // template.
                        return
                    }
                    applyTemplate(context, it, templateInfo, null, "NoMaterial")
                }
            } ?: run {
                // Error type 3 for a missing Content.json. The directory is then passed to
                // delete(), and any exception is printed and swallowed.
                reportErrorDetail(context, "3", "[jsonFile == null]:" + listing(file))
                try {
                    file.delete()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            // listFiles returns null when the path isn't a readable directory, which is reported
            // as error type 2.
            reportErrorDetail(context, "2", "下载文件目录内容为空")
        }
    }

    /**
     * Posts 100%, resolves the sticker images against the template directory, and posts
     * STATE_PROCESSING with the template, filter and files. It then tracks a success with status
     * 1; without a sticker list, it reports an error instead.
     */
    private fun applyTemplate(
        context: Context?,
        jsonFile: File,
        templateInfo: TemplateInfo,
        filterMaterial: FilterMaterial? = null, exceptionMsg: String? = ""
    ) {
        stateLiveData.postValue(
            ComposeSettings(
                index = LifeBoxViewModel.STATE_DOWNLOADING,
                offset = 100
            )
        )
        val stickerList = templateInfo.stickerList

        if (stickerList != null) {
            val parentPath = jsonFile.parentFile.absolutePath
            val imagePaths = arrayListOf<String>()
            stickerList.forEach {
                // Each sticker path is relative to the folder holding Content.json; a parent of
                // /cache/abc with a resourcePath of s1.png gives /cache/abc/s1.png.
                imagePaths.add("$parentPath/${it.resourcePath}")
            }

            val filterParams: FilterApplyParams? =
                filterMaterial?.let {
                    FilterApplyParams().apply {
                        filter = filterMaterial
                        // Intensity is ten times the material's defaultValue, truncated to Int.
                        intensity = (filterMaterial.defaultValue * 10).toInt()
                    }
                }
            // outputFile is the template directory, while coverFile is the Content.json file
            // itself.
            val path = jsonFile.parentFile
            stateLiveData.postValue(
                ComposeSettings(
                    index = LifeBoxViewModel.STATE_PROCESSING,
                    imagePaths = imagePaths,
                    template = templateInfo,
                    filter = filterParams,
                    outputFile = path,
                    coverFile = jsonFile
                )
            )
            MediaLog.info("<><> >>>> filterMaterial : ${filterMaterial != null}")
            val params = LifeFourCutsTracker.getInstance()
            val materialId = response?.resource ?: ""
            val properties: MutableMap<String, String> = HashMap()
            // Type "4" records whether a filter material was found. When one was not, exceptionMsg
            // holds the reason: the failure info, "MaterialDownloadTimeOut" or "NoMaterial".
            properties["type"] = "4"
            properties["msg"] = "filterMaterialExit:${filterMaterial != null}"
            if (exceptionMsg.isNullOrEmpty().not()) properties["exceptionMsg"] = exceptionMsg ?: ""
            if (context != null) properties["isNetworkAvailable"] =
                StorageUtil.isNetworkConnected(context).toString()
            params.reportMaterialLoad(1, materialId, properties)
        } else {
            // CODE_ERROR is posted here and again by reportErrorDetail, so observers receive it
            // twice.
            stateLiveData.postValue(
                ComposeSettings(
                    index = LifeBoxViewModel.CODE_ERROR,
                    title = ""
                )
            )
            reportErrorDetail(context, "3", "stickerList 为空")
        }
    }
}
