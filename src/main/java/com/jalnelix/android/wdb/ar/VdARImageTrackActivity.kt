/*
 * Runs a standalone image-recognition AR screen built on the inherited viewModel and an
 * ArSceneManager drawing into a GL view. onCreate wires the views and LiveData observers, creates
 * the scene, and asks the viewModel for activity data using an id read from the intent. onStart,
 * and later a granted camera-permission result, start the scene and the model download. When the
 * scene reports a new target name, it is kept in trackObjectName and loaded, and a downloaded
 * model is applied only if it matches that name. Photos and videos go to a post screen launched
 * for a result, and the overridden start methods report each launch to ActivityStore.
 */
package com.jalnelix.android.wdb.ar

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.lifecycle.Observer
import com.jalnelix.androd.lib.toast.ToastManager
import com.jalnelix.android.lib.ut.IPageAlias
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.vicon.VIcon
import com.jalnelix.android.wdb.ar.download.ArModelFiles
import com.jalnelix.android.wdb.ar.response.ARGetActivityResponse
import com.jalnelix.android.wdb.ar.sence.ArSceneManager
import com.jalnelix.android.wdb.ar.sence.CameraCallBack
import com.jalnelix.android.wdb.ar.sence.CompletionCallback
import com.jalnelix.android.wdb.ar.sence.GLRendererView
import com.jalnelix.android.wdb.ar.sence.RecordVideoCallBack
import com.jalnelix.android.wdb.ar.sence.TakeCallback
import com.jalnelix.android.wdb.ar.ui.ARPhotoButton
import com.jalnelix.android.wdb.ar.ui.ARRecordView
import com.jalnelix.android.wdb.ar.ui.ARVideoRecordBtn
import com.jalnelix.android.wdb.ar.ui.ArTracker
import com.jalnelix.android.wdb.ar.ui.ConfirmCancelDialog
import com.jalnelix.android.wdb.ar.util.ARLogger
import com.jalnelix.android.wdb.ar.util.MediaStoreHelper
import com.jalnelix.android.wdb.ar.util.ShowARManager
import com.jalnelix.android.wdb.ar.view.ARLoadingView
import com.jalnelix.android.wdb.ar.view.FingerDemonstrationView
import com.jalnelix.android.wdb.ar.view.GuidanceView
import com.vidan.android.navtomain.ActivityStore
import com.qualator.android.lib.navcpt.NavAuth

/**
 * 图像识别独立页面
 */
@NavAuth
class VdARImageTrackActivity : BaseVRActivity(), IPageAlias, CameraCallBack, RecordVideoCallBack, TakeCallback {

    /**
     * Assigned in initViews. The listeners and observers there use it directly, so it must not be
     * touched before onCreate runs.
     */
    lateinit var arRecordView: ARRecordView
    lateinit var arLoadingView: ARLoadingView
    var guidanceView: GuidanceView? = null
    var fingerDemonstrationView: FingerDemonstrationView? = null
    var camreaLayout: FrameLayout? = null
    var backIcon: VIcon? = null
    var shareIcon: VIcon? = null
    /**
     * Stays null until initCamera runs, so every safe call on it before then does nothing.
     */
    private var sceneController: ArSceneManager? = null
    var modelPath: String? = null
    /**
     * Name of the last target the scene reported. It starts null, so the first reported name
     * always triggers a load.
     */
    var trackObjectName: String? = null
    val POST_REQUEST_CODE = 100001

    /**
     * initViews must run before bindListeners, because the click listeners attach to the icons it
     * finds. appendPageProperties runs last because it reads the activityId set by
     * setBlackStatusBar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ar_main)
        initViews()
        bindListeners()
        setBlackStatusBar()
        appendPageProperties()
    }

    /**
     * Reads the activity id from the intent, using 0 when it is absent, and requests that
     * activity's data. Any exception is printed and not rethrown, so the page still opens.
     */
    private fun setBlackStatusBar() {
        try {
            activityId = viewModel.parseActivityId(intent) ?: 0L
            viewModel.requestActivity(this, activityId)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Stops the scene and any recording before releasing it, so no capture is running on a
     * released scene. ActivityStore is told only after super.finish.
     */
    override fun finish() {
        sceneController?.stop()
        sceneController?.stopRecording()
        sceneController?.release()
        super.finish()
        ActivityStore.detectAppTask(this)
    }


    private fun bindListeners() {
        backIcon?.setOnClickListener {
            finish()
        }
        // Reads the current activity data twice, once for tracking and once for the share
        // callback. Each step is skipped while the value is null.
        shareIcon?.setOnClickListener {
            viewModel.activityData()?.value?.run {
                ArTracker.trackShare(this.activityId?.toString(), this.activityName)
            }
            viewModel.activityData()?.value?.let {
                ShowARManager.manager.onShareListener.onShareClick(ARGetActivityResponse(it))
            }

        }

    }

    private fun initViews() {
        backIcon = findViewById(R.id.back_vicon)
        backIcon?.run {
            setIconData("&#xe72e;")
            setColor(Color.WHITE)
        }
        shareIcon = findViewById(R.id.share_vicon)
        shareIcon?.run {
            setIconData("&#xe77f;")
            setColor(Color.WHITE)
        }

        arLoadingView = findViewById(R.id.ar_model_loading)
        // The guidance view is configured and then hidden at once. It only appears when
        // loadingState later emits false.
        guidanceView = findViewById<GuidanceView>(R.id.guidance_view)?.also {
            it.identifyingTips = "请对准实物扫描～"
            it.setTipsText(it.identifyingTips)
            it.loadAnimation("guide2.json", "images2/")
            it.hide()
        }
        fingerDemonstrationView = findViewById<FingerDemonstrationView>(R.id.finger_demonstration_view).also {
            it?.hide()
        }

        arRecordView = findViewById(R.id.ar_record_view)
        arRecordView.proxyIARRecordButtonListener = object : ARPhotoButton.PhotoButtonListener {
            override fun onPhotoTaken() {
                viewModel.activityData()?.value?.run {
                    ArTracker.trackShotMode0(this.activityId?.toString(), this.activityName)
                }
                // This activity is passed as the TakeCallback, so the saved file path arrives in
                // onTakeFinish.
                sceneController?.takePicture(
                    MediaStoreHelper.newImageFilePath(this@VdARImageTrackActivity),
                    this@VdARImageTrackActivity
                )
            }
        }
        arRecordView.proxyIRecordButtonListener = object : ARVideoRecordBtn.VideoRecordListener {
            override fun isStartAllowed(): Boolean {
                // With permission, recording may start. Otherwise it returns false and registers
                // an observer that starts recording itself once a granted result arrives. The
                // hasObservers check stops repeated taps from stacking observers, which would each
                // call startRecording on one result.
                return if (viewModel.checkAudioPermission(this@VdARImageTrackActivity)) {
                    true
                } else {
                    if (viewModel.audioPermissionResult().hasObservers()) return false
                    viewModel.audioPermissionResult().observe(this@VdARImageTrackActivity, Observer {
                        if (it) {
                            arRecordView.arRecordButton.startRecording()
                        } else {
                            ToastManager.appDefaultToast(
                                this@VdARImageTrackActivity,
                                "请开启录音权限"
                            )
                        }
                    })
                    false
                }
            }

            override fun onStart() {
                viewModel.activityData()?.value?.run {
                    ArTracker.trackShotMode1(this.activityId?.toString(), this.activityName)
                }
                // Results come back through the RecordVideoCallBack methods below, with
                // onRecordFinish receiving the video path.
                sceneController?.startRecording(
                    MediaStoreHelper.newVideoFilePath(this@VdARImageTrackActivity),
                    this@VdARImageTrackActivity
                )
            }

            override fun onStop() {
                sceneController?.stopRecording()
            }
        }
        // A granted result repeats the granted branch of onStart. A denial offers the settings
        // page, and cancelling closes the screen.
        viewModel.cameraPermissionResult().observe(this, Observer {
            if (it) {
                sceneController?.start()
                viewModel.downloadModel(this)
            } else {
                ConfirmCancelDialog(this@VdARImageTrackActivity)
                        .setTitleText("温馨提示")
                        .setCancelText("取消")
                        .setConfirmText("前往设置页")
                        .setConfirmListener {
                            // Opens this app's system details page, built from a package URI.
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            var uri = Uri.fromParts("package", packageName, null);
                            intent.data = uri;
                            startActivity(intent);
                        }
                        .setCancelListener {
                            finish()
                        }
                        .setContentText("请检查app相机权限是否开启，若拒绝开启权限，则无法使用此功能").show()
            }
        })
        // Shown from the start, until sceneLoadingState or loadingState emits false.
        arLoadingView.show()
        viewModel.modelParams()?.observe(this, Observer<Map<String, String>> {
            // The value is passed first and the key second, so an entry "k" to "v" becomes
            // setConfig("v", "k").
            it?.forEach { entry ->
                sceneController?.setConfig(entry.value, entry.key)
            }
        })
        // Unlike loadingState below, a false value here only hides the loader and leaves the
        // guidance hidden.
        viewModel.sceneLoadingState().observe(this, Observer {
            if (it) {
                arLoadingView.show()
                guidanceView?.hide()
            } else {
                arLoadingView.hide()
            }
        })
        viewModel.loadingState().observe(this, Observer {
            if (it) {
                arLoadingView.show()
                guidanceView?.hide()
            } else {
                arLoadingView.hide()
                guidanceView?.show()
            }
        })
        viewModel.downloadedModel().observe(this, Observer {
            //下载的模型和指定的前一个模型一样
            ARLogger.printer.logInfo("downModelSuccess-${it},and start load")
            // A download that finishes after the target has changed fails this check and is
            // ignored. For example, a model for "A" arriving after "B" was reported is dropped.
            if (it?.isReference(trackObjectName) == true) {
                // Resolves the glb file for this download and passes it to the scene. The guidance
                // is hidden once the scene reports completion.
                modelPath = ArModelFiles.findGlbFile(this@VdARImageTrackActivity, it)
                ArTracker.trackModelEvent(viewModel.activityData()?.value, it)
                sceneController?.unloadModel(modelPath, object : CompletionCallback {
                    override fun onComplete() {
                        hideGuidance()
                    }
                })
            }
        })
        initCamera()
    }

    private fun hideGuidance() {
        guidanceView?.hide()
    }

    /**
     * The render view fills the camera layout with a 9:16 aspect ratio, and the scene is bound to
     * it for camera and model drawing.
     */
    private fun initCamera() {
        camreaLayout = findViewById(R.id.layout_camera)
        //预览渲染视图
        val rendererView = GLRendererView(this)
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.gravity = Gravity.CENTER
        camreaLayout?.addView(rendererView, layoutParams)
        rendererView.setViewAspectRatio(9f / 16f)
        //三维控制类初始化
        sceneController = ArSceneManager(this, 2)
        sceneController?.setCameraCallback(this)
        sceneController?.setFrameEnabled(false)
        //绑定渲染视图用于三维和摄像头渲染
        sceneController?.bindRenderView(rendererView)
        sceneController?.setModelIndex(Color.parseColor("#00000000"))
        // Null names and repeats of the current name are ignored. For example, "A" loads, "A"
        // again does nothing, and "B" clears A's models and loads B.
        sceneController?.setStateListener { targetName ->
            if (targetName != null && trackObjectName != targetName) {
                arLoadingView.hide()
                trackObjectName = targetName
                sceneController?.clearModels()
                viewModel.loadTarget(this@VdARImageTrackActivity, targetName)
            }
        }
    }

    /**
     * Runs on every return to the foreground. When permission is missing, startup continues in the
     * cameraPermissionResult observer instead.
     */
    override fun onStart() {
        super.onStart()
        if (viewModel.hasCameraPermission(this)) {
            sceneController?.start()
            viewModel.downloadModel(this)
        } else {
            viewModel.requestCameraPermission(this)
        }
    }


    /**
     * Every post screen is started with POST_REQUEST_CODE so onActivityResult can recognise its
     * return.
     */
    private fun launchIntent(intent: Intent) {
        startActivityForResult(intent, POST_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The record view is reset only when the post screen returned OK with a "reset" extra. Any
        // other return leaves it as is.
        if (requestCode == POST_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("reset")) {
            arRecordView.resetViews()
        }
    }

    override fun onRecordStart() {
    }

    /**
     * A null path is ignored. Otherwise the video is handed to a post screen built by the
     * viewModel.
     */
    override fun onRecordFinish(path: String?) {
        path?.let {
            launchIntent(viewModel.buildPostIntent("video", it, this@VdARImageTrackActivity))
        }
    }

    /**
     * Shows the error message and full stack trace in a long toast. trimIndent strips the shared
     * indentation of the raw string.
     */
    override fun onRecordError(exception: Exception?) {
        Toast.makeText(this, """
     录制异常：${exception?.message}
     ${Log.getStackTraceString(exception)}
     """.trimIndent(), Toast.LENGTH_LONG).show()
    }

    override fun onCameraError(exception: Exception?) {
    }

    override fun onTakeStart() {
        ToastManager.appDefaultToast(this, "正在拍照")
    }

    /**
     * Same flow as onRecordFinish, but the viewModel gets the "image" type.
     */
    override fun onTakeFinish(path: String?) {
        path?.run {
            launchIntent(viewModel.buildPostIntent("image", this, this@VdARImageTrackActivity))
        }
    }

    override fun onTakeError(exception: Exception?) {
        Toast.makeText(this, """
     拍照异常：${exception?.message}
     ${Log.getStackTraceString(exception)}
     """.trimIndent(), Toast.LENGTH_LONG).show()
    }

    override fun spm(): String {
        return "ARCardPlay"
    }

    /**
     * Tags the page with the activityId read in setBlackStatusBar, so this must run after that
     * call.
     */
    private fun appendPageProperties() {
        val map = mutableMapOf<String, String>()
        map["pageType"] = "0"
        map["arId"] = "${activityId}"
        WDUT.appendPageProperty(this, map)
    }

    override fun isConfigBlackStatusBar(): Boolean {
        return true
    }

    override fun isTransparentStatusBar(): Boolean {
        return false
    }

    override fun startActivities(intents: Array<out Intent>?, options: Bundle?) {
        super.startActivities(intents, options)
        ActivityStore.recordStartNext(this)
    }

    /**
     * Records the launch after the start. launchIntent goes through this method.
     */
    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        ActivityStore.recordStartNext(this)
    }

    /**
     * Unlike the other overrides, this one records the launch before calling super, because
     * super's result is returned directly.
     */
    override fun startActivityIfNeeded(intent: Intent, requestCode: Int, options: Bundle?): Boolean {
        ActivityStore.recordStartNext(this)
        return super.startActivityIfNeeded(intent, requestCode, options)
    }
}
