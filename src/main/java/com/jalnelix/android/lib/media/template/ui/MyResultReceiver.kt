/*
 * Receives the media picker's result for one template and turns it into a generated album video.
 * The template-taking constructor records a selection event, then prepares the template: it
 * downloads it or, for one special effect id, fetches a random background track. An OK result that
 * arrives before that finishes is held and replayed by the finishing callback. Once ready, the
 * picked paths are padded to the template's slot count and handed to the exporter, and the outcome
 * is broadcast locally under one action with a result code. Each stage also sends a tracking
 * event, with durations measured from timestamps stored at selection and at export start.
 */
package com.jalnelix.android.lib.media.template.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.os.ResultReceiver
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.jalnelix.android.lib.media.base.SdkContext
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback
import com.jalnelix.android.lib.media.materialbox.model.Material
import com.jalnelix.android.lib.media.materialbox.model.MusicMaterial
import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterial
import com.jalnelix.android.lib.media.template.bean.ImageSlotAsset
import com.jalnelix.android.lib.media.template.bean.TemplateOutAsset
import com.jalnelix.android.lib.media.template.bean.TemplateSlot
import com.jalnelix.android.lib.media.template.bean.VideoSlotAsset
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl
import melrelor.editor.VideoEditor2
import melrelor.template.TemplateTracker
import melrelor.export2.CoverExporter
import melrelor.mediapick.ToastUtil2
import java.io.File
import java.util.Random

class MyResultReceiver : ResultReceiver {
    /**
     * Bundle of an OK result received before the template was ready; the download and music
     * callbacks replay it when it is non-null.
     */
    private var resultData: Bundle? = null
    private var mCurrentTemplate: TemplateMaterial? = null
    /**
     * Set once the template, or for the special case the music lookup, has finished; decides
     * whether an OK result is processed now or parked.
     */
    private var materialLoaded = false
    /**
     * Set when the template download fails; a later OK result then goes straight to pickFail
     * instead of being parked.
     */
    private var materialFailed = false
    private var mTemplateGenerator: CoverExporter? = null

    //随机选择的 bgm id
    private var mBgMusicId: Long? = null

    /**
     * Set when export starts; the success event reports the elapsed time from it.
     */
    private var mStartMakingTimeStamp: Long = 0L

    /**
     * Set in selectCommit; the cancel and selection-done events report the elapsed time from it.
     */
    private var mStartSelectTimeStamp = 0L

    /**
     * The selection clock starts here, before any download or music lookup is triggered.
     */
    constructor(templateMaterial: TemplateMaterial, handler: Handler?) : this(handler) {
        mCurrentTemplate = templateMaterial
        selectCommit(templateMaterial)
        preDownloadTemplateVideo()
    }

    /**
     * Create a new ResultReceive to receive results.  Your
     * [.onReceiveResult] method will be called from the thread running
     * `handler` if given, or from an arbitrary thread if null.
     *
     * @param handler
     */
    constructor(handler: Handler?) : super(handler) {}

    /**
     * Override to receive results delivered to this object.
     *
     * @param resultCode Arbitrary result code delivered by the sender, as
     * per [ResultReceiver.send].
     * @param resultData Bundle delivered by the sender, as per
     * [ResultReceiver.send].
     */
    override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
        // RESULT_OK results that arrive before the template is ready are parked in resultData;
        // the download or music callback replays them once the template is ready.
        if (resultCode == Activity.RESULT_OK) {
            if (!materialLoaded) {
                if (materialFailed) pickFail() else this.resultData = resultData
                return
            }
            pickLoad(resultData)
        } else if (resultCode == Activity.RESULT_CANCELED) {
            pickCancel()
        } else {
            pickFail()
        }
    }

    private fun pickLoad(resultData: Bundle) {
        //可能会花点时间，显示loading
        showLoading(0)
        // The picker sends two parallel lists: paths, and at the same index whether each one is an
        // image. Both are asserted non-null.
        val pickerAssets = resultData.getStringArrayList("template_picker_data")

        val n = pickerAssets!!.size
        val pickerAssetsFinal = ArrayList<String>()
        pickerAssetsFinal.addAll(pickerAssets)
        val isImageArray = resultData.getBooleanArray("template_picker_data_is_image")
        // Slot count of the template; without a template, nothing is generated and no result is
        // broadcast.
        val i = mCurrentTemplate?.maxCount ?: return
        // copyOf pads with false when maxCount exceeds the picked count and truncates when it is
        // smaller. Paths beyond maxCount are still kept and default to image below.
        val isImageArrayFinal = isImageArray!!.copyOf(i)

        //资源不够，补齐
        if (n < i) {
            // Cycles through the picked assets to fill the missing slots. For 2 picks and 5 slots
            // it appends indices 0, 1, 0, giving a0 a1 a0 a1 a0. The else branch uses ii directly,
            // which equals ii % n whenever ii < n.
            for (ii in 0 until i - n) {
                if (ii >= n) {
                    val realIndex = ii % n
                    isImageArrayFinal[ii + n] = isImageArray[realIndex]
                    pickerAssetsFinal.add(pickerAssets[realIndex])
                } else {
                    isImageArrayFinal[ii + n] = isImageArray[ii]
                    pickerAssetsFinal.add(pickerAssets[ii])
                }
            }
        }

        val pickerTemplateAssets = ArrayList<TemplateSlot>()
        for (i in pickerAssetsFinal.indices) {
            val path = pickerAssetsFinal[i]
            val isImage = if (i < isImageArrayFinal.size) isImageArrayFinal[i] else true
            val asset = if (isImage) ImageSlotAsset(path) else VideoSlotAsset(path)
            pickerTemplateAssets.add(asset)
        }
        // Reports the original pick count n, not the padded count.
        selectDoneEventCommit(n)
        pickerSuccess(pickerTemplateAssets)
    }


    /**
     * Broadcasts progress synchronously to local receivers and mirrors visibility on the editor's
     * loading flag. show defaults to true, so progress calls keep the indicator visible.
     */
    private fun showLoading(progress: Int, show: Boolean = true) {
        val intent = Intent("com.jalnelix.com.android.generator_progress")
        intent.putExtra("extra_generator_progress_show", show)
        intent.putExtra("extra_generator_progress", progress)
        LocalBroadcastManager.getInstance(SdkContext.getContext()).sendBroadcastSync(intent)
        VideoEditor2.getInstance().setLoading(show)
    }

    //开始生成
    private fun pickerSuccess(pickerAssets: ArrayList<TemplateSlot>) {
        // The exporter is created once and reused for later results.
        if (mTemplateGenerator == null) mTemplateGenerator = CoverExporter()
        val imageArray = ArrayList<String>()
        for (asset in pickerAssets) {
            imageArray.add(asset.path())
        }
        mTemplateGenerator?.prepare(imageArray, mCurrentTemplate)
        //调整bgm时长
        mBgMusicId?.let { musicId ->
            mTemplateGenerator?.let { generator ->
                generator.applyDuration(mCurrentTemplate, musicId)
            }
        }

        // The making event and its timestamp are recorded only after startExport returns.
        mTemplateGenerator?.startExport(onTemplateProcessListener)

        makeTemplateCommit(pickerAssets.size)
    }

    /**
     * Export callbacks: progress and finish keep the loading indicator shown. Success and error
     * hide it, broadcast the outcome, track an event and cancel the exporter.
     */
    private val onTemplateProcessListener: CoverExporter.ExportListener =
        object : CoverExporter.ExportListener {
            override fun onFinish() {
                showLoading(0)
            }

            override fun onProgress(progress: Float) {
                showLoading(progress.toInt())
            }

            override fun onSuccess(templateAsset: VideoAssetImpl) {
                showLoading(100, false)
                mCurrentTemplate?.let {
                    //把 id 赋值给 asset
                    templateAsset.editContext!!.videoInfo.videoTemplateId = it.effectId
                }
                captureSuccess(templateAsset)
                makeSuccessCommit()
                mTemplateGenerator?.cancel()
            }

            // Both this long toast and the short toast in pickFail are shown. A null message is
            // tracked as a fixed fallback text.
            override fun onError(code: Int, msg: String?) {
                Toast.makeText(
                    SdkContext.getContext(),
                    "影集生成失败",
                    Toast.LENGTH_LONG
                ).show()
                showLoading(100, false)
                pickFail()
                makeFailCommit(code, msg ?: "未知空异常问题")
                mTemplateGenerator?.cancel()
            }
        }

    private fun pickCancel() {
        TemplateTracker.trackPageEventWithArgs(
            "photoSelect_cancel",
            "template_video_make", mapOf(
                "duration" to (System.currentTimeMillis() - mStartSelectTimeStamp),
                "model" to TemplateTracker.materialToJson(mCurrentTemplate)
            )
        )
        // The cancel broadcast carries only Activity.RESULT_CANCELED as resultCode, with no
        // template data.
        val data = Intent()
        data.putExtra("resultCode", Activity.RESULT_CANCELED)
        postPickerData(data)
    }

    private fun pickFail() {
        val data = Intent()
        // -100 is the code sent for every failure path here: picker error, download failure and
        // export error.
        data.putExtra("resultCode", -100)
        postPickerData(data)
        ToastUtil2.showToast(SdkContext.getContext(), "影集合成失败，请稍后重试", Toast.LENGTH_SHORT)
    }

    private fun captureSuccess(templateAsset: VideoAssetImpl) {
        val data = Intent()
        val makeOutAsset = TemplateOutAsset()
        makeOutAsset.thumbnailImage = templateAsset.thumbnailImage
        makeOutAsset.outputPath = templateAsset.outputPath
        var suggestCoverTime: Long = 0
        var gifStartTime: Long = 0
        // With duration 15000 and coverTime 0, the first effect's endTime, say 3000, is used; a
        // coverTime of 20000 is clamped to 14000. Any exception, such as an empty effects list,
        // leaves the remaining times at 0.
        try {
            //1. 影集结束时间
            if (mCurrentTemplate!!.coverTime <= 0) {
                //取第一个片段结束
                suggestCoverTime = mCurrentTemplate!!.effects[0].endTime
            } else {
                suggestCoverTime = mCurrentTemplate!!.coverTime.toLong()
            }
            if (suggestCoverTime >= mCurrentTemplate!!.duration) {
                suggestCoverTime = mCurrentTemplate!!.duration - 1000L
            }

            //2. gif 起点时间
            if (mCurrentTemplate!!.gifCoverTime <= 0) {
                // A missing gif time falls back to the first effect's start and is clamped to
                // duration - 1000 in the same way.
                gifStartTime = mCurrentTemplate!!.effects[0].startTime
            } else {
                gifStartTime = mCurrentTemplate!!.gifCoverTime.toLong()
            }
            if (gifStartTime >= mCurrentTemplate!!.duration) {
                gifStartTime = mCurrentTemplate!!.duration - 1000L
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        makeOutAsset.suggestCoverTime = suggestCoverTime
        makeOutAsset.suggestGifCoverTime = gifStartTime
        // This line sits outside the try, so a null template throws here rather than being caught.
        makeOutAsset.videoTemplateId = mCurrentTemplate!!.effectId
        data.putExtra("resultCode", Activity.RESULT_OK)
        // The cast selects the Parcelable overload of putExtra.
        data.putExtra("template_data", makeOutAsset as Parcelable)
        postPickerData(data)
    }

    private fun postPickerData(data: Intent) {
        // All outcomes share this action; receivers tell them apart by the resultCode extra.
        // sendBroadcastSync runs the matching receivers before returning.
        data.action = "template_make_action"
        LocalBroadcastManager.getInstance(SdkContext.getContext()).sendBroadcastSync(data)
    }

    private fun selectCommit(info: TemplateMaterial) {
        TemplateTracker.trackPageEventWithArgs(
            "photoSelect",
            "template_video_make", mapOf(
                "model" to TemplateTracker.materialToJson(info)
            )
        )
        mStartSelectTimeStamp = System.currentTimeMillis()
    }

    private fun selectDoneEventCommit(count: Int) {

        TemplateTracker.trackPageEventWithArgs(
            "photoSelect_done",
            "template_video_make", mapOf(
                "duration" to (System.currentTimeMillis() - mStartSelectTimeStamp),
                "count" to count,
                "model" to TemplateTracker.materialToJson(
                    mCurrentTemplate
                )
            )
        )
    }

    private fun makeTemplateCommit(count: Int) {

        TemplateTracker.trackPageEventWithArgs(
            "templateMaking",
            "template_video_make", mapOf(
                "count" to count,
                "model" to TemplateTracker.materialToJson(mCurrentTemplate)
            )
        )
        mStartMakingTimeStamp = System.currentTimeMillis()
    }

    private fun makeSuccessCommit() {

        TemplateTracker.trackPageEventWithArgs(
            "templateMaking_success",
            "template_video_make", mapOf(
                "duration" to (System.currentTimeMillis() - mStartMakingTimeStamp),
                "model" to TemplateTracker.materialToJson(mCurrentTemplate)
            )
        )
    }

    private fun makeFailCommit(code: Int, msg: String) {

        TemplateTracker.trackPageEventWithArgs(
            "templateMaking_failure",
            "template_video_make", mapOf(
                "errCode" to code,
                "errMsg" to msg,
                "model" to TemplateTracker.materialToJson(mCurrentTemplate)
            )
        )
    }

    private fun preDownloadTemplateVideo() {
        // A fixed special effect id skips the template download; readiness waits for the random
        // music lookup instead.
        if (mCurrentTemplate != null && mCurrentTemplate!!.effectId == 12000000000L) {
            //特例
            materialLoaded = false
            randomMusic()
            return
        }
        // Without a template or asset URL nothing is downloaded and materialLoaded stays false, so
        // OK results are only parked.
        if (mCurrentTemplate == null || mCurrentTemplate!!.assetUrl == null) {
            return
        }
        // A non-null downloadPath is taken as already downloaded, so the template is ready at
        // once.
        if (mCurrentTemplate!!.downloadPath == null) {
            //下载模板
            MaterialBoxManager.getInstance().downLoadMaterialResource(
                mCurrentTemplate!! as Material,
                callback
            )
        } else {
            materialLoaded = true
        }
    }

    /**
     * Download callback: on failure it marks materialFailed, and on a valid file it marks
     * materialLoaded; either way, a parked result is then settled.
     */
    private val callback: MaterialResourceCallback<File> =
        object : MaterialResourceCallback<File> {
            override fun onSuccess(file: File?) {
                onFileLoaded(file)
            }

            override fun onFail(errorWhat: Int, errorInfo: String) {
                val materialName = mCurrentTemplate!!.assetUrl
                //模板下载失败
                materialFailed = true
                // If an OK result is already parked, it fails now; otherwise onReceiveResult fails
                // the next OK result through materialFailed.
                if (resultData != null) pickFail()
            }

            fun onFileLoaded(file: File?) {
                // A downloaded template with neither clips nor tracks leaves materialLoaded false,
                // so results keep being parked.
                if (!templateIsValid()) {
                    return
                }
                materialLoaded = true
                if (resultData != null) {
                    pickLoad(resultData!!)
                }
            }
        }

    //特例，需要先下载音乐
    private fun randomMusic() {
        // Picks one of six consecutive ids starting at 7000000031, using a Random seeded with the
        // current time.
        val bgmId = 7000000031 + Random(System.currentTimeMillis()).nextInt(6)

        MaterialBoxManager.getInstance().getMaterialDetailByIdAssetUrl(
            "7", bgmId,
            null,
            object : MaterialResourceCallback<MusicMaterial> {
                override fun onSuccess(material: MusicMaterial?) {
                    onMusicLoaded(material)
                }

                // A failed music lookup still marks the template ready. mBgMusicId stays null, so
                // pickerSuccess skips the duration adjustment.
                override fun onFail(errorWhat: Int, errorInfo: String) {
                    materialLoaded = true
                    resultData?.let { pickLoad(it) }
                }

                fun onMusicLoaded(material: MusicMaterial?) {
                    materialLoaded = true
                    mBgMusicId = material?.effectId
                    resultData?.let { pickLoad(it) }
                }
            })
    }

    /**
     * The template is valid when it has at least one clip, or else at least one track.
     */
    private fun templateIsValid(): Boolean {
        if (mCurrentTemplate == null) {
            return false
        }
        if (mCurrentTemplate!!.clips != null && mCurrentTemplate!!.clips.size > 0) {
            return true
        }
        return if (mCurrentTemplate!!.tracks == null) {
            false
        } else mCurrentTemplate!!.tracks.size > 0
    }
}
