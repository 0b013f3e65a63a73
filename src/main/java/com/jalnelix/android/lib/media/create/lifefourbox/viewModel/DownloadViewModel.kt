/*
 * Fetches a template's resource description, downloads and unpacks its zip into the template
 * directory under the MD5 of the resource string, reads Content.json into a TemplateInfo,
 * optionally waits for a filter material, and publishes each stage through stateLiveData as a
 * DownloadState. Control runs loadResource, then downloadZip, then parseContentJson, then
 * applyTemplate. On a failing branch, reportDownloadError sends a report and posts STATE_ERROR.
 * resourceResponse is shared state: once set, it lets later loadResource calls skip the request,
 * and it supplies the resource string for every report. State changes go through postValue, so
 * they can be published from callbacks on any thread.
 */
package com.jalnelix.android.lib.media.create.lifefourbox.viewModel

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalnelix.android.lib.media.base.util.PathUtil
import com.jalnelix.android.lib.media.create.lifefourbox.compose.info.TemplateInfo
import com.jalnelix.android.lib.media.create.lifefourbox.models.LifeBoxResourceRequest
import com.jalnelix.android.lib.media.create.lifefourbox.models.LifeBoxResourceResponse
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial
import com.jalnelix.android.lib.media.ugckit.view.filter.FilterInfo
import com.jalnelix.android.lib.media.util.JsonUtil
import com.jalnelix.android.lib.protocol.download.WDDownload
import com.jalnelix.android.lib.protocol.download.WDSingleDownloadUICallback
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import com.qualator.httpdns.util.MD5Util
import java.io.File
import java.io.FileInputStream
import java.io.FileReader
import java.io.InputStreamReader
import java.util.concurrent.atomic.AtomicBoolean
import melrelor.api.ApiClient
import melrelor.log.Logger
import melrelor.network.NetworkUtils as NetworkUtil
import melrelor.report.Reporter
import melrelor.zip.ZipUtil

class DownloadViewModel : ViewModel() {

    /**
     * Set by downloadZip from the response's itemId, not from the id passed to loadResource.
     */
    var itemId: String? = null
    /**
     * Starts at STATE_EMPTY. After that, observers see LOADING, then DOWNLOADING with progress 0
     * to 95 during transfer, 95 while parsing and 100 just before READY, or ERROR on a failure.
     */
    var stateLiveData = MutableLiveData(DownloadState(state = STATE_EMPTY))
    /**
     * Cached after the first response that has a resource and is never cleared here, so a later
     * loadResource call reuses it whatever id it passes.
     */
    private var resourceResponse: LifeBoxResourceResponse? = null

    /**
     * Success-path states are small sequential numbers and error states start at 500. Of the error
     * codes, this class posts only STATE_ERROR.
     */
    companion object {
        const val STATE_EMPTY = -1
        const val STATE_IDLE = 0
        const val STATE_LOADING = 1
        const val STATE_DOWNLOADING = 2
        const val STATE_READY = 3
        const val STATE_ERROR = 500
        const val STATE_NETWORK_ERROR = 501
        const val STATE_TIMEOUT = 502
    }

    /**
     * When a response is cached, the id argument is ignored and the cached resource goes straight
     * to downloadZip, which may reuse the unpacked folder on disk.
     */
    fun loadResource(context: Context, id: String) {
        // Reuse the already fetched resource info
        resourceResponse?.let {
            downloadZip(context, it.resource!!, it.itemId!!)
            return
        }
        stateLiveData.postValue(DownloadState(state = STATE_LOADING))
        ApiClient.getInstance().request(LifeBoxResourceRequest(id), object : ThorCallback<LifeBoxResourceResponse>() {
            override fun onSuccess(thorStatus: ThorStatus, response: LifeBoxResourceResponse?) {
                // A response without a resource cannot name a zip, so it is reported as type "1"
                // and nothing is downloaded.
                if (response == null || response.resource == null){
                    reportDownloadError(context,"1","status: ${thorStatus.description}")
                    return
                }
                resourceResponse = response
                downloadZip(context, response.resource!!, response.itemId!!)
            }

            override fun onFailure(thorException: ThorException) {
                // The exception description is passed as msg2, so the user sees it unless the
                // network is unavailable.
                reportDownloadError(context,"1","接口：${thorException.description}", thorException.description)
            }
        })
    }

    /**
     * Sends a report with code 0, then posts STATE_ERROR. The type marks the stage: "1" for the
     * request, "2" for download or unzip, "3" for template content. msg1 goes only into the
     * report. msg2 becomes the user message when it is non-empty, otherwise a fixed retry message
     * is used.
     */
    private fun reportDownloadError(context: Context?, type:String?, msg1:String? = "", msg2:String? = "") {
        Reporter.getInstance().report(
            0,
            resourceResponse?.resource ?: "",
            hashMapOf<String, String>().apply {
                type?.let { put("type", it) }
                msg1?.let { put("errorMsg", it) }
                context?.let { put("isNetworkAvailable", NetworkUtil.isNetworkAvailable(it).toString()) }
            }
        )
        if (context == null) {
            stateLiveData.postValue(DownloadState(state = STATE_ERROR, exceptionMsg = if (msg2?.isNotEmpty() == true) msg2 else """模版下载失败，请重试"""))
        }else{
            // With a context, an unavailable network overrides msg2 with a fixed network-error
            // message.
            stateLiveData.postValue(DownloadState(state = STATE_ERROR, exceptionMsg = if (!NetworkUtil.isNetworkAvailable(context)) "网络异常，模版下载失败" else if (msg2?.isNotEmpty() == true) msg2 else """模版下载失败，请重试"""))
        }
    }

    /**
     * Paths derive from the resource hash: for hash h, the zip is dir/h.zip and it unpacks to
     * dir/h. The same resource string therefore always maps to the same cache folder.
     */
    private fun downloadZip(context: Context?, resource: String, itemId: String) {
        stateLiveData.postValue(DownloadState(state = STATE_LOADING))
        this.itemId = itemId
        val dir = PathUtil.getTemplateDir()
        val zipMd5 = MD5Util.md5(resource)
        val zipName = "$zipMd5.zip"
        val zipFile = File(dir, zipName)
        val unZipFile = File(dir, zipMd5)
        // An already unpacked template is used without downloading again
        if (unZipFile.exists()) {
            parseContentJson(context, unZipFile)
        } else {
            WDDownload.getInstance().singleDownloadAsync(resource, zipFile, object : WDSingleDownloadUICallback() {
                override fun onDownloadProgress(readSize: Long, totalSize: Long, percent: Float, speedKbps: Long) {
                    // The download fills 0 to 95 of the bar. For example, percent 0.5 gives 47
                    // after toInt truncates 47.5.
                    val currentProgressPercent = (percent * 95).toInt()
                    stateLiveData.postValue(DownloadState(state = STATE_DOWNLOADING, progress = currentProgressPercent))
                }

                override fun onFail(e: Throwable?) {
                    reportDownloadError(context,"2"," 下载过程中的异常：${e?.message}")
                }

                override fun onSuccess(file: File?, totalSize: Long) {
                    // Unpacks into dir under the name zipMd5, the same folder unZipFile checks.
                    // The zip is deleted only after a successful unzip.
                    if (ZipUtil.unzip(zipFile, dir, zipMd5)) {
                        if (zipFile.exists()) {
                            zipFile.delete()
                        }
                        parseContentJson(context, File(dir, zipMd5))
                    }else{
                        reportDownloadError(context,"2","下载文件目录结果为空")
                    }
                }
            })
        }
    }

    private fun parseContentJson(context: Context?,dir: File?) {
        stateLiveData.postValue(DownloadState(state = STATE_DOWNLOADING, progress = 95))
        // A null listing, because the folder is missing or is not a directory, is reported as type
        // "2".
        if (dir?.listFiles() != null) {
            var jsonFile: File? = null
            // Only a top-level file whose name is exactly Content.json is matched.
            for (file in dir.listFiles()) {
                if (file?.name.equals("Content.json")) {
                    jsonFile = file
                    break
                }
            }
            // If Content.json is absent, the folder's file names are reported as type "3" and the
            // unpacked folder is deleted, so the next attempt downloads again instead of reusing
            // it.
            jsonFile?.let {
                val fileReader = FileReader(it)
                val reader = InputStreamReader(FileInputStream(it), "Utf-8")
                var ch = 0
                val sb = StringBuffer()
                // Reads the file as UTF-8 one character at a time into sb.
                while (reader.read().also { ch = it } != -1) {
                    sb.append(ch.toChar())
                }
                fileReader.close()
                reader.close()
                val jsonStr = sb.toString()
                val templateInfo: TemplateInfo? = JsonUtil.fromJson(jsonStr, TemplateInfo::class.java)
                // A null parse result is reported as type "3" without returning. The following
                // null check then skips applying the template.
                templateInfo
                    ?: reportDownloadError(context, "3","[templateInfo == null]:${dir.listFiles()?.map { it?.name }?.joinToString { it.toString() }}")
                if (templateInfo != null) {
                    // Only a filter with a non-empty assetUrl waits for a material. Every other
                    // case falls through to apply the template with "NoMaterial".
                    templateInfo.filter?.let { filter ->
                        if (!TextUtils.isEmpty(filter.assetUrl)) {
                            // Whichever comes first, material result or timeout, applies the template
                            val ab = AtomicBoolean(false)
                            val handler = Handler(Looper.getMainLooper())
                            val runnable: Runnable = Runnable{
                                if (ab.compareAndSet(false, true)) {
                                    applyTemplate(context,it,templateInfo , null,"MaterialDownloadTimeOut") }
                            }
                            // If no material answer arrives within 5 seconds, the template is
                            // applied without a filter and with exceptionMsg
                            // "MaterialDownloadTimeOut".
                            handler.postDelayed(runnable, 5000L)
                            val assetUrl = filter.assetUrl
                            val assetId = filter.effectId
                            Logger.log("<><> >>>> getMaterialDetailByIdAssetUrl : $assetId   $assetUrl")
                            MaterialBoxManager.getInstance().getMaterialDetailByIdAssetUrl("1",assetId,assetUrl,object: MaterialResourceCallback<FilterMaterial> {
                                override fun onSuccess(value: FilterMaterial?) {
                                    if (ab.compareAndSet(false, true)) {
                                        handler.removeCallbacks(runnable)
                                        applyTemplate(context, it, templateInfo, value,"")
                                    }
                                }
                                override fun onFail(i: Int, s: String) {
                                    if (ab.compareAndSet(false, true)) {
                                        handler.removeCallbacks(runnable)
                                        applyTemplate(context,it,templateInfo,null,s)
                                    }
                                }
                            })
                            // This return stops the "NoMaterial" apply below from also running.
                            // The apply happens later, from the callback or the timer.
                            return
                        }
                    }
                    applyTemplate(context,it,templateInfo, null, "NoMaterial")
                }
            } ?: reportDownloadError(context, "3","[jsonFile == null]:${dir.listFiles()?.map { it?.name }?.joinToString { it.toString() }}").also { try { dir.deleteRecursively() } catch (e:java.lang.Exception){e.printStackTrace()} }
        }else{
            reportDownloadError(context,"2","下载文件目录内容为空")
        }
    }

    /**
     * Builds the READY state from Content.json's folder and the optional material. exceptionMsg is
     * only written into the success report.
     */
    private fun applyTemplate(context: Context?,jsonFile: File, templateInfo: TemplateInfo, filterMaterial: FilterMaterial? = null, exceptionMsg:String? = ""){
        stateLiveData.postValue(DownloadState(state = STATE_DOWNLOADING, progress = 100))
        templateInfo.stickerList?.let { stickerList ->
            val parentDir = jsonFile.parentFile
            val path = parentDir.absolutePath
            val bitmapLocalPathList = ArrayList<String>()
            for (stickerInfo in stickerList) {
                // Paths are joined as they stand. For example, folder /t/h and resourcePath
                // "a.png" give "/t/h/a.png".
                bitmapLocalPathList.add(path + "/" + stickerInfo.resourcePath)
            }
            var defaultFilterInfo: FilterInfo? = null
            filterMaterial?.let{
                defaultFilterInfo = FilterInfo()
                defaultFilterInfo?.setMaterial(it)
                // The material's defaultValue is scaled by 10 and truncated, so 0.75 gives level
                // 7.
                defaultFilterInfo?.setLevel((filterMaterial.defaultValue * 10).toInt())
            }
            val resourceDir = jsonFile.parentFile
            stateLiveData.postValue(DownloadState(state = STATE_READY, stickerList = bitmapLocalPathList, templateInfo = templateInfo, defaultFilterInfo = defaultFilterInfo, resourceDir = resourceDir, contentFile = jsonFile))
            Logger.log("<><> >>>> filterMaterial : ${filterMaterial != null}")
            // The success report uses code 1 and type "4", and its msg records whether a filter
            // material was found.
            Reporter.getInstance().report(
                1,
                resourceResponse?.resource ?: "",
                hashMapOf<String, String>().apply {
                    put("type", "4")
                    put("msg", "filterMaterialExit:${filterMaterial != null}")
                    if (!exceptionMsg.isNullOrEmpty()) {
                        put("exceptionMsg", exceptionMsg)
                    }
                    context?.let { put("isNetworkAvailable", NetworkUtil.isNetworkAvailable(it).toString()) }
                }
            )
        } ?: run {
            // A missing sticker list counts as a content error. An empty-message STATE_ERROR is
            // posted here, then reportDownloadError reports type "3" and posts its own STATE_ERROR
            // with a message.
            stateLiveData.postValue(
                DownloadState(state = STATE_ERROR, exceptionMsg = "")
            )
            reportDownloadError(context, "3","stickerList 为空")
        }
    }
}
