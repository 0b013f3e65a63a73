/*
 * Shows a preview of one template loaded by the id in the launching intent, then runs the flow
 * that turns picked media into a video made from that template. The template detail is fetched and
 * preloaded, and the preview video and requirement tips are shown. Tapping make checks storage
 * permission, downloads template assets if needed and launches the picker with a ResultReceiver.
 * The picked paths are padded into slots and handed to CoverExporter, and the outcome is sent back
 * as a local broadcast. currentTemplate is set only after a successful load, so the picker and
 * result steps need that load to have finished first.
 */
package com.jalnelix.android.lib.media.template.ui

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.fenvolin.compat.permission.OnFloatTipPermissionCallback
import com.fenvolin.compat.permission.WDPermissionCompat
import com.jalnelix.android.lib.media.base.MediaRouter
import com.jalnelix.android.lib.media.base.ui.CreateBaseActivity
import com.jalnelix.android.lib.media.choose.ui.widget.ProgressDialog2
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback
import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterial
import com.jalnelix.android.lib.media.template.R
import com.jalnelix.android.lib.media.template.bean.ImageSlotAsset
import com.jalnelix.android.lib.media.template.bean.TemplateOutAsset
import com.jalnelix.android.lib.media.template.bean.TemplateSlot
import com.jalnelix.android.lib.media.template.bean.VideoSlotAsset
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl
import com.jalnelix.android.lib.vdplayer.view.VDVideoView
import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView
import com.vidan.android.navtomain.ActivityStore
import com.qualator.wdimage.imagelib.view.WdImageView

import java.io.File
import java.util.Arrays

import melrelor.editor.VideoEditor2
import melrelor.export2.CoverExporter
import melrelor.preload.MaterialPreloader
import melrelor.toast.ToastUtil
import framework.link2.NetworkUtil
import melrelor.template.TemplateTracker
import melrelor.template.TimeFormatter

/**
 * Views are bound before the template is loaded because the load paths write to them straight
 * away. The result broadcasts, the progress broadcasts and the finish broadcast all go through
 * LocalBroadcastManager, so only receivers in this process see them.
 */
class SingleTemplatePreviewActivity : CreateBaseActivity() {
    private lateinit var videoView: VDPlayerView
    private lateinit var closeButton: View
    private lateinit var makeButton: View
    private lateinit var playerPauseButton: View
    private lateinit var templateName: TextView
    private lateinit var errorInfo: TextView
    private lateinit var errorInfoImage: WdImageView
    private lateinit var templateTips: TextView
    private lateinit var playerCover: WdImageView
    private lateinit var progressBar: ProgressBar
    /**
     * Null until showTemplate runs; openPicker returns early and sendResult's !! calls would throw
     * while it is still null.
     */
    private var currentTemplate: TemplateMaterial? = null
    /**
     * Wall-clock milliseconds set when the picker opens; the picker done and cancel events report
     * their duration from it.
     */
    private var selectStartTime: Long = 0L
    /**
     * Set when an export starts; trackMakingSuccess reports how long the export took from this
     * value.
     */
    private var makingStartTime: Long = 0L
    /**
     * Created lazily by showDownloadDialog and set back to null on dismiss, so each download shows
     * a fresh dialog.
     */
    private var downloadDialog: ProgressDialog2? = null
    /**
     * Created on the first onSlotsReady call and reused for later exports; onDestroy cancels it.
     */
    private var templateGenerator: CoverExporter? = null
    /**
     * Kept so onDestroy can unregister the same instance that onCreate registered.
     */
    private var finishReceiver: BroadcastReceiver? = null
    /**
     * Set in trackPageAppear and used by trackPageDisappear to report how long the page was open.
     */
    private var pageStartTime: Long = 0L

    companion object {
        /**
         * Intent key for the template id, read as a Long with 0 as the default.
         */
        const val EXTRA_MAKE_ID = "template_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.template_single_make_activity)
        // bindViews must come first, because loadTemplateFromIntent and bindListeners touch the
        // lateinit views and would throw if they were not bound.
        bindViews()
        loadTemplateFromIntent()
        registerFinishReceiver()
        bindListeners()
        trackPageAppear()
    }

    private fun trackPageAppear() {
        TemplateTracker.trackPageEvent("pageAppear", "template_video_make")
        pageStartTime = System.currentTimeMillis()
    }


    private fun loadTemplateFromIntent() {
        showProgressBar()
        // Only the safe call on intent can make this null; a missing extra still yields 0, and
        // that id is loaded like any other.
        val templateMakeId = intent?.getLongExtra(EXTRA_MAKE_ID, 0)
        templateMakeId?.run {
            loadTemplate(this)
        }
    }

    private fun loadTemplate(id: Long) {
        // With no network the error image and text replace the tips and make button, and no
        // request is sent; the progress bar is hidden here because playback never starts.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            errorInfoImage.visibility = View.VISIBLE
            errorInfo.visibility = View.VISIBLE
            templateTips.visibility = View.GONE
            makeButton.visibility = View.GONE
            errorInfoImage.load(R.drawable.template_error_network)
            errorInfo.text = "网络有点弱哦"
            ToastUtil.showToast(this, "网络不太流畅哦", 0)
            hideProgressBar()
            return
        }
        // The result arrives as Any? and is cast to TemplateMaterial?, so a different type would
        // throw ClassCastException inside the callback.
        MaterialBoxManager.getInstance().getMaterialDetail("12", id, object : MaterialResourceCallback<Any?> {
            override fun onSuccess(b: Any?) {
                // The preview is shown only after MaterialPreloader reports completion; a null
                // material skips showTemplate but still dismisses the dialog.
                preloadTemplate(b as TemplateMaterial?)
            }

            private fun preloadTemplate(b: TemplateMaterial?) {
                MaterialPreloader(b).preload(object : MaterialPreloader.PreloadCallback {
                    override fun onComplete() {
                        // No download dialog is normally open on this path, so this is a no-op
                        // when downloadDialog is null. The progress bar stays visible until the
                        // player reaches START_PLAYING.
                        dismissDownloadDialog()
                        b?.apply {
                            showTemplate(this)
                        }
                    }
                })
            }

            // The progress bar is hidden before the error view is shown, because no video will be
            // played.
            override fun onFail(errorCode: Int, errorMessage: String?) {
                hideProgressBar()
                showErrorInfo(errorCode, errorMessage)
            }

        })


    }


    private fun bindViews() {
        videoView = findViewById(R.id.template_player_view)
        closeButton = findViewById(R.id.template_preview_back)
        errorInfo = findViewById(R.id.template_error_info)
        errorInfoImage = findViewById(R.id.template_error_placeholder)
        makeButton = findViewById(R.id.template_start_create_video_btn)
        templateName = findViewById(R.id.template_preview_name)
        templateTips = findViewById(R.id.template_preview_tips)
        playerCover = findViewById(R.id.template_player_cover)
        progressBar = findViewById(R.id.template_video_loading)
        playerPauseButton = findViewById(R.id.template_player_pause_start)
    }


    private fun bindListeners() {
        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        makeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A first tap without the permission only triggers the request and a toast; the
                // download runs on a later tap, once the check passes.
                if (checkExternalStoragePermission()) {
                    downloadThenPick()
                } else {
                    Toast.makeText(applicationContext, "需要外部存储权限下载资源", Toast.LENGTH_SHORT).show()
                }

            }
        })

        playerPauseButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A player that is neither paused nor started ignores the tap.
                if (videoView.isPaused) {
                    videoView.start()
                } else if (videoView.isStarted) {
                    videoView.pause()
                }
            }
        })
        // The player's own media panel is removed, so this button and playStateListener drive the
        // cover and the progress bar.
        videoView.setMediaPanel(null)
        videoView.addStateListener(playStateListener)
    }

    private fun registerFinishReceiver() {
        // Any local broadcast with this action finishes the activity, whichever screen sends it.
        val filter = IntentFilter("com.jalnelix.com.android.finishTemplateCapturePages")
        finishReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                finish()
            }
        }
        val broadcastManager = LocalBroadcastManager.getInstance(this)
        broadcastManager.registerReceiver(finishReceiver as BroadcastReceiver, filter)
    }

    private fun unregisterFinishReceiver() {
        finishReceiver?.run {
            LocalBroadcastManager.getInstance(this@SingleTemplatePreviewActivity)
                    .unregisterReceiver(this)
        }
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it asks for it
     * and still returns false right away, because the callbacks do not resume the download.
     */
    private fun checkExternalStoragePermission(): Boolean {
        val notGrantPermissions = ArrayList<String>()
        val permissionCheck = ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            notGrantPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (notGrantPermissions.size != 0) {
            // Below API 23 no request is made, and the method simply returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                WDPermissionCompat.requestFloatTipPermissions(this, getString(R.string.request_file_storage_tip), object : OnFloatTipPermissionCallback {
                    override fun onGranted(firstGrant: Boolean, permissions: MutableList<String>) {
                    }

                    override fun onDenied(permissions: MutableList<String>) {
                    }

                }, *notGrantPermissions.toTypedArray())
            }
            return false
        }
        return true
    }


    private fun downloadThenPick() {
        //不需要下载
        if (currentTemplate?.assetUrl == null || currentTemplate?.downloadPath != null) {
            openPicker()
            return
        }
        // The download is skipped when there is no asset URL or the asset already has a download
        // path; with no template loaded, assetUrl is null and openPicker returns at once. The
        // dialog starts with progress -1 and is not updated while the download runs.
        showDownloadDialog(-1)
        MaterialBoxManager.getInstance().downLoadMaterialResource(currentTemplate, object : MaterialResourceCallback<Any?> {

            override fun onSuccess(b: Any?) {
                onFileReady(b as File?)
            }

            private fun onFileReady(b: File?) {
                // After the download the assets are preloaded again before the picker opens, and
                // the same currentTemplate reference is used for both steps.
                MaterialPreloader(currentTemplate).preload(object : MaterialPreloader.PreloadCallback {
                    override fun onComplete() {
                        // The dialog is always dismissed, and the picker is opened only when the
                        // downloaded template has at least one clip.
                        dismissDownloadDialog()
                        if (hasClips()) {
                            openPicker()
                        }
                    }
                })
            }

            override fun onFail(errorCode: Int, errorMessage: String?) {
                // The toast and tracking event fire only when the template still has an asset URL;
                // the dialog is dismissed either way.
                currentTemplate?.assetUrl?.apply { reportDownloadFailure(this) }
                dismissDownloadDialog()
            }
        })
    }

    private fun reportDownloadFailure(url: String) {
        Toast.makeText(applicationContext, "资源下载失败", Toast.LENGTH_SHORT).show()
        TemplateTracker.trackPageEventWithArgs("download_template_failure", "template_video_make", mapOf("url" to url, "model" to TemplateTracker.materialToJson(currentTemplate)))
    }

    /**
     * A null clips list and an empty one both count as no clips.
     */
    private fun hasClips() = currentTemplate?.clips?.let { it.size > 0 } ?: false

    /**
     * sendBroadcastSync delivers to matching local receivers before it returns. The VideoEditor2
     * loading flag is set to match show, for example showGeneratorProgress(100, false) clears it.
     */
    private fun showGeneratorProgress(progress: Int, show: Boolean = true) {
        val intent = Intent("com.jalnelix.com.android.generator_progress").apply {
            putExtra("extra_generator_progress_show", show)
            putExtra("extra_generator_progress", progress)
        }
        val localBroadCastManager = LocalBroadcastManager.getInstance(this)
        localBroadCastManager.sendBroadcastSync(intent)
        VideoEditor2.getInstance().setLoading(show)
    }

    private fun showProgressBar() {
        progressBar.visibility = View.VISIBLE
    }

    private fun hideProgressBar() {
        progressBar.visibility = View.GONE
    }

    private fun showDownloadDialog(progress: Int) {
        // The dialog is reused while it exists, and show is called only when it is not already
        // visible, so repeated calls just update the message and progress.
        if (downloadDialog == null) {
            downloadDialog = ProgressDialog2(this)
        }
        downloadDialog?.apply {
            if (!isShowing()) show()
            setMessage("正在下载资源")
            setProgress(progress)
        }
    }

    private fun dismissDownloadDialog() {
        downloadDialog?.apply {
            // The reference is cleared after cancel, so a later showDownloadDialog builds a new
            // dialog.
            cancel()
            downloadDialog = null
        }
    }

    /**
     * The error view replaces the tips and the make button, so a failed load cannot go on to the
     * picker.
     */
    private fun showErrorInfo(errorCode: Int, errorMessage: String?) {
        errorInfoImage.visibility = View.VISIBLE
        errorInfo.visibility = View.VISIBLE
        templateTips.visibility = View.GONE
        makeButton.visibility = View.GONE
        when (errorCode) {
            // the template needs a newer app version
            10043 -> {
                errorInfoImage.load(R.drawable.template_error_version_update)

                errorInfo.text = "当前App版本不支持该影集"
            }
            else -> {
                errorInfoImage.load(R.drawable.template_error_none)
                errorInfo.text = "这个影集好像走丢了..."
            }
        }
    }

    /**
     * Sets currentTemplate first, because the tip branches below read selectType from it and the
     * later picker and export steps depend on it.
     */
    private fun showTemplate(template: TemplateMaterial) {
        errorInfoImage.visibility = View.GONE
        errorInfo.visibility = View.GONE
        currentTemplate = template
        videoView.setDataSource(Uri.parse(template.previewVideoURL))
        Log.i("PlayerViewHolder$this", " setDataSource: " + template.previewVideoURL)
        templateName.text = template.title
        // With an exact count the tips name that one number. Example: minCount=maxCount=3,
        // selectType=0 gives the photo wording with 3 and the formatted duration. For selectType 1
        // or 2 the duration part is left out when duration is 0 or less. Any other selectType
        // leaves the tips text unchanged.
        if (template.minCount == template.maxCount) {
            if (currentTemplate!!.selectType == 0) {
                templateTips.text = String.format("需要%1\$s张照片 | 时长%2\$s", template.minCount, TimeFormatter.formatTime(template.duration))
            } else if (currentTemplate!!.selectType == 1) {
                if (template.duration > 0) {
                    templateTips.text = String.format("需要%1\$s个视频 | 时长%2\$s", template.minCount, TimeFormatter.formatTime(template.duration))
                } else {
                    templateTips.text = String.format("需要%1\$s个视频", template.minCount)
                }
            } else if (currentTemplate!!.selectType == 2) {
                if (template.duration > 0) {
                    templateTips.text = String.format("需要%1\$s个视频或者%2\$s张图片 | 时长%3\$s", template.minCount, template.minCount, TimeFormatter.formatTime(template.duration))
                } else {
                    templateTips.text = String.format("需要%1\$s个视频或者%2\$s张图片", template.minCount, template.minCount)
                }
            }
        } else {

            // For a range, selectType 0 uses the photo wording and every other value uses the
            // video wording. Example: minCount=2, maxCount=5, selectType=2 shows 2-5 videos.
            if (currentTemplate!!.selectType == 0) {
                templateTips.text = String.format("需要%1\$s-%2\$s张照片 | 时长%3\$s", template.minCount, template.maxCount, TimeFormatter.formatTime(template.duration))
            } else {
                templateTips.text = String.format("需要%1\$s-%2\$s个视频 | 时长%3\$s", template.minCount, template.maxCount, TimeFormatter.formatTime(template.duration))
            }

        }
        // The cover image is shown over the player until playStateListener sees PLAYING.
        playerCover.load(template.icon)
        TemplateTracker.trackPageEventWithArgs("templateDetailAppear", "template_video_make", mapOf("id" to template.effectId, "name" to template.title))
    }

    /**
     * Keeps the cover and progress bar in step with playback. The progress bar hides on
     * START_PLAYING and the cover hides on PLAYING. Both come back on SET_DATA,
     * SET_DATA_WITH_START or PREPARING.
     */
    private val playStateListener = object : VDVideoView.OnStateListener {
        override fun beforeStateChange(oldState: VDVideoView.PlayStateParams, newState: VDVideoView.PlayStateParams) {
        }

        override fun onStateChange(oldState: VDVideoView.PlayStateParams, newState: VDVideoView.PlayStateParams) {
            if (newState == VDVideoView.PlayStateParams.START_PLAYING || newState == VDVideoView.PlayStateParams.PLAYING) {
                if (newState == VDVideoView.PlayStateParams.PLAYING) {
                    playerCover.visibility = View.INVISIBLE
                    playerCover.visibility = View.INVISIBLE
                }
                if (newState == VDVideoView.PlayStateParams.START_PLAYING) {
                    hideProgressBar()
                }
            } else if (newState == VDVideoView.PlayStateParams.SET_DATA || newState == VDVideoView.PlayStateParams.SET_DATA_WITH_START || newState == VDVideoView.PlayStateParams.PREPARING) {
                // Runs for data-set and preparing states, so loading a new source shows the cover
                // and spinner again.
                playerCover.visibility = View.VISIBLE
                showProgressBar()
            }
        }

        // Buffering pauses are shown with the same progress bar as initial loading.
        override fun onBufferingStart() {
            showProgressBar()
        }

        override fun onBufferingEnd() {
            hideProgressBar()
        }

        override fun onError(frameworkError: Int, implError: Int) {
        }
    }


    /**
     * The picker gets min and max counts and a media type, and sends its result back through the
     * ResultReceiver that travels in the intent.
     */
    private fun openPicker() {
        if (currentTemplate == null) return
        val intent = Intent()
        intent.setPackage(packageName)
        intent.putExtra("minCount", currentTemplate?.minCount)
        intent.putExtra("maxCount", currentTemplate?.maxCount)
        // selectType 1 maps to video and 2 to mix; 0, null and any other value map to image.
        val mimeType = when (currentTemplate?.selectType) {
            1 -> "video"
            2 -> "mix"
            else -> "image"
        }
        intent.putExtra("mimeType", mimeType)
        // With a null handler, onReceiveResult runs on whatever thread calls send on the receiver.
        intent.putExtra("template_picker_ResultReceiver", MyResultReceiver(null))
        // selectStartTime is set only after the launch call, so the selection duration is measured
        // from the moment the picker was launched.
        MediaRouter.launch(this, "/template_picker", null, intent)
        currentTemplate?.also { trackPhotoSelect(it) }
    }

    /**
     * Records the picker-open event and starts the timer that trackPhotoSelectDone and
     * trackPhotoSelectCancel measure from.
     */
    private fun trackPhotoSelect(material: TemplateMaterial) {
        TemplateTracker.trackPageEventWithArgs("photoSelect", "template_video_make", mapOf("model" to TemplateTracker.materialToJson(material)))
        selectStartTime = System.currentTimeMillis()
    }

    /**
     * photoCount is the padded slot count passed from onSlotsReady, not the number the user
     * picked.
     */
    private fun trackTemplateMaking(photoCount: Int) {
        TemplateTracker.trackPageEventWithArgs("templateMaking", "template_video_make", mapOf("count" to photoCount, "model" to TemplateTracker.materialToJson(currentTemplate)))
        makingStartTime = System.currentTimeMillis()
    }

    /**
     * Measures from makingStartTime, so it is meaningful only after trackTemplateMaking has run
     * for the current export.
     */
    private fun trackMakingSuccess() {
        TemplateTracker.trackPageEventWithArgs("templateMaking_success", "template_video_make",
                mapOf("duration" to (System.currentTimeMillis() - makingStartTime), "model" to TemplateTracker.materialToJson(currentTemplate)))
    }

    private fun trackMakingFailure(errCode: Int, errMsg: String) {
        TemplateTracker.trackPageEventWithArgs("templateMaking_failure", "template_video_make",
                mapOf("errCode" to errCode, "errMsg" to errMsg, "model" to TemplateTracker.materialToJson(currentTemplate)))
    }


    /**
     * Canceled, failed and successful outcomes share one broadcast action and differ only in the
     * resultCode extra: RESULT_CANCELED, -100 or RESULT_OK.
     */
    private fun sendCanceledResult() {
        val intent = Intent()
        intent.putExtra("resultCode", Activity.RESULT_CANCELED)
        broadcastResult(intent)
    }

    private fun sendFailedResult() {
        val intent = Intent()
        intent.putExtra("resultCode", -100)
        broadcastResult(intent)
    }

    /**
     * Builds the TemplateOutAsset from the exported asset and the suggested cover times, then
     * broadcasts it under the template_data extra.
     */
    private fun sendResult(asset: VideoAssetImpl) {
        val intent = Intent()
        val templateOutAsset = TemplateOutAsset()
        templateOutAsset.thumbnailImage = asset.thumbnailImage
        templateOutAsset.outputPath = asset.outputPath
        var coverTime = 0L
        var gifCoverTime = 0L
        var isSuccess = true
        // Cover times fall back to the first effect and are kept 1s before the end
        try {
            // If this throws, for example with an empty effects list, isSuccess stays false and
            // both cover times are sent as 0.
            coverTime = if (currentTemplate!!.coverTime <= 0) {
                currentTemplate!!.effects[0].endTime
            } else {
                currentTemplate!!.coverTime.toLong()
            }
        } catch (e: Exception) {
            isSuccess = false
            e.printStackTrace()
        }
        if (isSuccess) {
            try {
                // Example: coverTime 0 falls back to effects[0].endTime = 5000 with duration 4000;
                // since 5000 >= 4000, it becomes 3000.
                if (coverTime >= currentTemplate!!.duration) {
                    coverTime = currentTemplate!!.duration - 1000L
                }
                // A throw in this block leaves coverTime already clamped and gifCoverTime at
                // whatever it held before the failing step.
                gifCoverTime = if (currentTemplate!!.gifCoverTime <= 0) {
                    currentTemplate!!.effects[0].startTime
                } else {
                    currentTemplate!!.gifCoverTime.toLong()
                }
                if (gifCoverTime >= currentTemplate!!.duration) {
                    gifCoverTime = currentTemplate!!.duration - 1000L
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // These fields are set even after a failure, so receivers get 0 for any cover time that
        // was not worked out.
        templateOutAsset.suggestCoverTime = coverTime
        templateOutAsset.suggestGifCoverTime = gifCoverTime

        templateOutAsset.setVideoTemplateId(currentTemplate!!.effectId)
        intent.putExtra("resultCode", Activity.RESULT_OK)
        intent.putExtra("template_data", templateOutAsset)
        broadcastResult(intent)
    }


    /**
     * Sets the shared action on every result intent and delivers it synchronously to local
     * receivers before returning.
     */
    private fun broadcastResult(intent: Intent) {
        intent.setAction("template_make_action")
        val templateMakeBroadCast = LocalBroadcastManager.getInstance(this)
        templateMakeBroadCast.sendBroadcastSync(intent)
    }

    /**
     * Turns the slots into a path list in the same order, prepares the exporter with the current
     * template and starts the export with generatorListener.
     */
    private fun onSlotsReady(slots: ArrayList<TemplateSlot>) {
        if (templateGenerator == null) {
            templateGenerator = CoverExporter()
        }

        val slotPaths = ArrayList<String>()
        for (slot in slots) {
            slotPaths.add(slot.path())
        }
        templateGenerator?.prepare(slotPaths, currentTemplate)
        templateGenerator?.startExport(generatorListener)
        // Tracking runs after startExport returns, and it counts the padded slots.
        trackTemplateMaking(slots.size)
    }

    /**
     * Receives the picker's outcome. RESULT_OK builds slots and starts the export. RESULT_CANCELED
     * only records the cancel event. Any other code is handled as a failed make.
     */
    inner class MyResultReceiver(handler: Handler?) : ResultReceiver(handler) {

        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
            // A result that arrives after the activity is destroyed is dropped, so no export
            // starts and no view is touched.
            if (this@SingleTemplatePreviewActivity.isDestroyed) {
                return
            }
            super.onReceiveResult(resultCode, resultData)
            // The progress broadcast at 0 goes out before the slots are built, so listeners see
            // loading start right away.
            if (resultCode == Activity.RESULT_OK) {
                showGeneratorProgress(0)
                // A missing path list throws on the !! below.
                val paths = resultData.getStringArrayList("template_picker_data")
                val useCount = paths!!.size
                val allPaths = ArrayList<String>()
                allPaths.addAll(paths)
                // Flags run parallel to paths; true marks an image, and any other entry is built
                // as a video slot.
                val pathIsImage = resultData.getBooleanArray("template_picker_data_is_image")
                // Returns quietly if no template is loaded, after progress 0 has already been
                // broadcast.
                val template = currentTemplate ?: return
                val atLeastCount = template.maxCount
                // Arrays.copyOf pads missing flags with false and cuts extra ones, so the array
                // length is always maxCount.
                val allPathIsImage = Arrays.copyOf(pathIsImage, atLeastCount)
                //如果实际个数小于最大个数则补充全部路径
                if (useCount < atLeastCount) {
                    // Padding cycles through the picked items. Example: maxCount 5 with picks [A,
                    // B] gives offset 3. i=0 and i=1 copy A and B, and i=2 takes 2 % 2 = 0, so the
                    // result is A, B, A, B, A.
                    val offset = atLeastCount - useCount
                    for (i in 0 until offset) {
                        val destIndex = useCount + i
                        //用户挑选的数量小于模板需要的数量
                        if (i >= useCount) {
                            // Reached only when the gap is at least as large as the number picked,
                            // and the modulo wraps around the picked list.
                            val srcIndex = i % useCount
                            allPathIsImage[destIndex] = pathIsImage!![srcIndex]
                            allPaths.add(paths[srcIndex])
                        } else {
                            allPathIsImage[destIndex] = pathIsImage!![i]
                            allPaths.add(paths[i])
                        }
                    }

                }
                val slots = ArrayList<TemplateSlot>()
                for (i in allPaths.indices) {
                    val path = allPaths[i]
                    // With more picks than maxCount the flag array is shorter than the path list.
                    // Example: maxCount 3 and 4 picks means index 3 has no flag and is treated as
                    // an image.
                    val isImage = if (i < allPathIsImage.size) allPathIsImage[i] else true
                    val slot: TemplateSlot = if (isImage) {
                        ImageSlotAsset(path)
                    } else {
                        VideoSlotAsset(path)
                    }
                    slots.add(slot)
                }
                // The done event reports the user's own count, while onSlotsReady later tracks the
                // padded count.
                trackPhotoSelectDone(useCount)
                onSlotsReady(slots)
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancel from the picker only records the event; it sends no result broadcast.
                trackPhotoSelectCancel()
            } else {
                // Any result code other than OK or CANCELED sends the failure broadcast and shows
                // a toast.
                onMakeFailed()
            }
        }
    }

    private fun trackPhotoSelectCancel() {
        TemplateTracker.trackPageEventWithArgs("photoSelect_cancel", "template_video_make", mapOf("duration" to (System.currentTimeMillis() - selectStartTime), "model" to TemplateTracker.materialToJson(currentTemplate)))
    }

    /**
     * Sends the -100 result broadcast before the toast, so receivers learn of the failure even if
     * the toast is not seen.
     */
    private fun onMakeFailed() {
        sendFailedResult()
        ToastUtil.showToast(this, "影集合成失败，请稍后重试", 0)
    }

    private fun trackPhotoSelectDone(count: Int) {
        TemplateTracker.trackPageEventWithArgs("photoSelect_done", "template_video_make",
                mapOf("duration" to (System.currentTimeMillis() - selectStartTime), "count" to count, "model" to TemplateTracker.materialToJson(currentTemplate)))
    }

    /**
     * Sends export progress out as local broadcasts and turns the final outcome into a result
     * broadcast and tracking events. The exporter is cancelled after both success and error.
     */
    private val generatorListener = object : CoverExporter.ExportListener {
        override fun onProgress(progress: Float) {
            showGeneratorProgress(progress.toInt())
        }

        // Broadcasts progress 0 with show left at its default of true.
        override fun onFinish() {
            showGeneratorProgress(0)
        }

        // Hides the loading state and clears the editor loading flag before the result is sent, so
        // receivers see a finished state.
        override fun onSuccess(asset: VideoAssetImpl) {
            hideProgressBar()
            showGeneratorProgress(100, false)
            currentTemplate?.apply {
                // Tags the asset's edit context with the template's effect id; the !! throws if
                // the asset has no edit context.
                asset.editContext!!.videoInfo.videoTemplateId = effectId
            }
            sendResult(asset)
            trackMakingSuccess()
            // The exporter object is kept after cancel and reused by the next onSlotsReady.
            templateGenerator?.cancel()
        }

        // Shows its own toast, and onMakeFailed shows a second one. A null message is tracked as
        // an empty string.
        override fun onError(errorCode: Int, message: String?) {
            Toast.makeText(this@SingleTemplatePreviewActivity, "影集生成失败", Toast.LENGTH_LONG).show()
            hideProgressBar()
            showGeneratorProgress(100, false)
            onMakeFailed()
            trackMakingFailure(errorCode, message ?: "")
            templateGenerator?.cancel()
        }
    }

    /**
     * The canceled result is broadcast on every back press, whether from the system or from the
     * close button.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        sendCanceledResult()
        finish()
    }

    /**
     * The state listener and the local receiver are removed here, matching bindListeners and
     * registerFinishReceiver, and any export still running is cancelled.
     */
    override fun onDestroy() {
        super.onDestroy()
        videoView.removeStateListener(playStateListener)
        templateGenerator?.cancel()
        unregisterFinishReceiver()
        trackPageDisappear()
    }

    private fun trackPageDisappear() {
        TemplateTracker.trackPageEventWithArgs("pageDisappear", "template_video_make", mapOf("duration" to (System.currentTimeMillis() - pageStartTime)))
    }

    /**
     * ActivityStore.detectAppTask runs before super.finish, on every path that calls finish.
     */
    override fun finish() {
        ActivityStore.detectAppTask(this)
        super.finish()
    }

    override fun isConfigBlackStatusBar(): Boolean {
        return true
    }

    /**
     * These three overrides report each launch to ActivityStore.recordStartNext. startActivities
     * and startActivityForResult report it after the start call.
     */
    override fun startActivities(intents: Array<out Intent>?, options: Bundle?) {
        super.startActivities(intents, options)
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        ActivityStore.recordStartNext(this)
    }

    /**
     * Unlike the other two overrides, this one reports to ActivityStore before the start call, so
     * the record happens even when super returns false.
     */
    override fun startActivityIfNeeded(intent: Intent?, requestCode: Int, options: Bundle?): Boolean {
        ActivityStore.recordStartNext(this)
        return super.startActivityIfNeeded(intent, requestCode, options)
    }


}
