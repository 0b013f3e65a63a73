/*
 * Runs an AR camera screen. It puts a GL render view in the camera layout, wires an ArSceneManager
 * to it, asks for camera permission on start, then downloads a model through the view model and
 * loads it into the scene. Two flags, one set when tracking is ready and one when the model has
 * loaded, make sure the guidance hand-off runs only once both are done, whichever finishes first.
 * Photo and video results open a post screen for a result, and a returned "reset" extra rebuilds
 * the scene. Activity launches and finish are reported to ActivityStore.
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
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast

import androidx.lifecycle.Observer

import com.jalnelix.androd.lib.toast.ToastManager
import com.jalnelix.android.lib.ut.IPageAlias
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.vicon.VIcon
import com.jalnelix.android.wdb.ar.model.ModelInfo
import com.jalnelix.android.wdb.ar.response.ARGetActivityResponse
import com.jalnelix.android.wdb.ar.sence.ArSceneManager
import com.jalnelix.android.wdb.ar.sence.CameraCallBack
import com.jalnelix.android.wdb.ar.sence.CompletionCallback
import com.jalnelix.android.wdb.ar.sence.GLRendererView
import com.jalnelix.android.wdb.ar.sence.OnceTask
import com.jalnelix.android.wdb.ar.sence.RecordVideoCallBack
import com.jalnelix.android.wdb.ar.sence.TakeCallback
import com.jalnelix.android.wdb.ar.ui.ARPhotoButton
import com.jalnelix.android.wdb.ar.ui.ARRecordView
import com.jalnelix.android.wdb.ar.ui.ARVideoRecordBtn
import com.jalnelix.android.wdb.ar.ui.ArTracker
import com.jalnelix.android.wdb.ar.ui.ConfirmCancelDialog
import com.jalnelix.android.wdb.ar.util.ARLogger
import com.jalnelix.android.wdb.ar.util.MediaStoreHelper
import com.jalnelix.android.wdb.ar.util.PrefsHelper
import com.jalnelix.android.wdb.ar.util.ShowARManager
import com.jalnelix.android.wdb.ar.download.ArModelFiles
import com.jalnelix.android.wdb.ar.view.ARLoadingView
import com.jalnelix.android.wdb.ar.view.FingerDemonstrationView
import com.jalnelix.android.wdb.ar.view.GuidanceView
import com.vidan.android.navtomain.ActivityStore
import com.qualator.android.lib.navcpt.NavAuth

@NavAuth
class VdARMainActivity : BaseVRActivity(), IPageAlias,
    CameraCallBack, RecordVideoCallBack, TakeCallback {

    var backIcon: VIcon? = null
    var shareIcon: VIcon? = null
    lateinit var arLoadingView: ARLoadingView
    var guidanceView: GuidanceView? = null
    var fingerDemonstrationView: FingerDemonstrationView? = null
    lateinit var arRecordView: ARRecordView
    /**
     * Holds the GL render view. restartScene empties it and adds a fresh one.
     */
    var camreaLayout: android.widget.FrameLayout? = null
    /**
     * Replaced by restartScene, so every use goes through a safe call instead of being cached.
     */
    private var sceneController: ArSceneManager? = null
    /**
     * Stays null until a downloaded model arrives. restartScene reloads whatever path was last
     * stored here.
     */
    var modelPath: String? = null

    // track success & model loaded flags
    var arTrackSuccess: Boolean = false
    /**
     * Each readiness callback checks the other flag, so onArReady fires from whichever of the two
     * completes second.
     */
    var modelLoadSuccess: Boolean = false

    /**
     * Only this code makes onActivityResult react, and launchForResult is the one place that uses
     * it.
     */
    val POST_REQUEST_CODE = 100001

    /**
     * Views must be found before listeners are bound. appendPageProperties reads the activityId
     * that setBlackStatusBar assigns, so it has to come after it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_ar_main)
        initViews()
        bindClickListeners()
        setBlackStatusBar()
        appendPageProperties()
    }

    /**
     * Parses the activity id from the launching intent, falling back to 0, and asks the view model
     * to request that activity. Any exception is printed and swallowed so onCreate carries on.
     */
    private fun setBlackStatusBar() {
        try {
            activityId = viewModel.parseActivityId(intent) ?: 0L
            @Suppress("UNUSED_EXPRESSION")
            activityId;
            viewModel.requestActivity(this, activityId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stops the scene and any recording, then releases it before the base finish. The back icon
     * and the permission dialog's cancel both end up here.
     */
    override fun finish() {
        sceneController?.stop()
        sceneController?.stopRecording()
        sceneController?.release()
        super.finish()
        ActivityStore.detectAppTask(this)
    }

    override fun isConfigBlackStatusBar(): Boolean {
        return true
    }

    override fun isTransparentStatusBar(): Boolean {
        return false
    }

    private fun bindClickListeners() {
        backIcon?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })

        shareIcon?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Nothing is tracked or shared until the activity data has loaded. The data is
                // wrapped in ARGetActivityResponse and handed to the share listener on
                // ShowARManager.
                viewModel.activityData()?.value?.let {
                    ArTracker.trackShare(it.activityId?.toString(), it.activityName)
                }

                viewModel.activityData()?.value?.let { value ->
                    ShowARManager.manager.onShareListener.onShareClick(ARGetActivityResponse(value))
                }
            }
        })
    }

    private fun initViews() {
        backIcon = findViewById(R.id.back_vicon)
        backIcon?.setIconData("&#xe72e;")
        backIcon?.setColor(Color.WHITE)
        shareIcon = findViewById(R.id.share_vicon)
        shareIcon?.setIconData("&#xe77f;")
        shareIcon?.setColor(Color.WHITE)

        arLoadingView = findViewById(R.id.ar_model_loading)

        guidanceView = findViewById(R.id.guidance_view)
        fingerDemonstrationView = findViewById(R.id.finger_demonstration_view)

        arRecordView = findViewById(R.id.ar_record_view)
        // Tracks shot mode 0, then captures to a new image path. The outcome comes back through
        // the TakeCallback methods further down.
        arRecordView.proxyIARRecordButtonListener = object : ARPhotoButton.PhotoButtonListener {
            override fun onPhotoTaken() {
                viewModel.activityData()?.value?.let {
                    ArTracker.trackShotMode0(it.activityId?.toString(), it.activityName)
                }
                sceneController?.takePicture(MediaStoreHelper.newImageFilePath(this@VdARMainActivity), this@VdARMainActivity)
            }
        }
        arRecordView.proxyIRecordButtonListener = object : ARVideoRecordBtn.VideoRecordListener {
            // With audio permission this returns true at once. Without it, it registers an
            // observer for the permission result and returns false. A later true result then
            // starts recording on the button directly.
            override fun isStartAllowed(): Boolean {
                if (viewModel.checkAudioPermission(this@VdARMainActivity)) {
                    return true
                }
                // Once an observer is registered, later taps return false here without adding
                // another one. The first observer stays tied to this activity's lifecycle.
                if (viewModel.audioPermissionResult().hasObservers()) return false
                viewModel.audioPermissionResult()
                    .observe(this@VdARMainActivity, object : Observer<Boolean> {
                        override fun onChanged(aBoolean: Boolean?) {
                            onResult(aBoolean)
                        }

                        private fun onResult(aBoolean: Boolean?) {
                            if (aBoolean!!) {
                                arRecordView.arRecordButton
                                    .startRecording()
                            } else {
                                ToastManager.appDefaultToast(this@VdARMainActivity, "请开启录音权限")
                            }
                        }
                    })
                return false
            }

            // Tracks shot mode 1, then starts recording to a new video path with this activity as
            // the RecordVideoCallBack.
            override fun onStart() {
                viewModel.activityData()?.value?.let {
                    ArTracker.trackShotMode1(it.activityId?.toString(), it.activityName)
                }
                sceneController?.startRecording(MediaStoreHelper.newVideoFilePath(this@VdARMainActivity), this@VdARMainActivity)
            }

            override fun onStop() {
                sceneController?.stopRecording()
            }
        }

        // A grant does what onStart does with permission: it starts the scene and downloads the
        // model. A denial opens a dialog whose confirm goes to system settings and whose cancel
        // finishes the screen.
        viewModel.cameraPermissionResult().observe(this, object : Observer<Boolean> {
            override fun onChanged(aBoolean: Boolean?) {
                onResult(aBoolean)
            }

            private fun onResult(aBoolean: Boolean?) {
                if (aBoolean!!) {
                    sceneController?.start()
                    viewModel.downloadModel(this@VdARMainActivity)
                } else {
                    ConfirmCancelDialog(this@VdARMainActivity)
                        .setTitleText("温馨提示")
                        .setCancelText("取消")
                        .setConfirmText("前往设置页")
                        .setConfirmListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                val intent = Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                )
                                // Builds a "package:" URI with this app's package name, so the
                                // settings screen opens on this app's details page.
                                val uri = Uri.fromParts("package", packageName, null)
                                intent.data = uri
                                startActivity(intent)
                            }
                        })
                        .setCancelListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                finish()
                            }
                        })
                        .setContentText(
                            "请检查app相机权限是否开启，若拒绝开启权限，则无法使用此功能"
                        )
                        .show()
                }
            }
        })

        // 下载开始展示 loading
        arLoadingView.show()

        // Loading and guidance are shown one at a time. True shows loading and hides guidance,
        // false does the reverse.
        viewModel.loadingState().observe(this, object : Observer<Boolean> {
            override fun onChanged(aBoolean: Boolean?) {
                onResult(aBoolean)
            }

            private fun onResult(aBoolean: Boolean?) {
                if (aBoolean!!) {
                    arLoadingView.show()
                    guidanceView?.hide()
                } else {
                    arLoadingView.hide()
                    guidanceView?.show()
                }
            }
        })

        // A null model is logged and ignored. Otherwise the GLB file path is found, the model
        // event is tracked, and the path is passed to the scene with a completion callback.
        viewModel.downloadedModel().observe(this, object : Observer<ModelInfo> {
            override fun onChanged(modelInfo: ModelInfo?) {
                onModel(modelInfo)
            }

            private fun onModel(modelInfo: ModelInfo?) {
                ARLogger.printer.logInfo("downModelSuccess-$modelInfo,and start load")
                if (modelInfo != null) {
                    modelPath = ArModelFiles.findGlbFile(this@VdARMainActivity, modelInfo)
                    ArTracker.trackModelEvent(viewModel.activityData()?.value, modelInfo)
                    // When this completes, modelLoadSuccess is set. onArReady runs now only if
                    // tracking already reported ready, otherwise the ready callback runs it later.
                    sceneController?.unloadModel(modelPath, true, object : com.jalnelix.android.wdb.ar.sence.CompletionCallback {
                        override fun onComplete() {
                            modelLoadSuccess = true
                            if (arTrackSuccess) {
                                onArReady()
                            }
                        }
                    })
                }
            }
        })

        // Runs last, after all observers are registered, so the permission and model callbacks can
        // reach a sceneController that exists.
        initSceneController()
    }

    /**
     * Runs only when both flags are true. It hides the guidance view and shows the finger guide if
     * it has never been shown.
     */
    private fun onArReady() {
        guidanceView?.hide()
        showFingerGuideOnce()
    }

    /**
     * Builds a GL view that fills the camera layout, centered. 9 / 16f is float division, giving
     * 0.5625, where integer 9 / 16 would be 0.
     */
    private fun initSceneController() {
        camreaLayout = findViewById(R.id.layout_camera)
        val surfaceView = GLRendererView(this)
        val params = android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT)
        params.gravity = Gravity.CENTER
        camreaLayout?.addView(surfaceView, params)
        surfaceView.setViewAspectRatio(9 / 16f)

        sceneController = ArSceneManager(this)
        sceneController?.setCameraCallback(this)
        sceneController?.setCameraCallback(this)
        sceneController?.bindRenderView(surfaceView)
        sceneController?.setCaptureEnabled(true)
        // Whenever the track listener runs, the finger demonstration is hidden, so an early track
        // cuts the five-second demo short.
        sceneController?.setTrackListener(object : OnceTask() {
            override fun onRun() {
                fingerDemonstrationView?.hide()
            }
        })
        // Example: the model loads first, so modelLoadSuccess is true and arTrackSuccess is false,
        // and nothing happens. Then onReady sets arTrackSuccess, sees the model flag and calls
        // onArReady.
        sceneController?.setReadyCallback(object : ArSceneManager.ReadyCallback {
            override fun onReady() {
                arTrackSuccess = true
                if (modelLoadSuccess) {
                    onArReady()
                }
            }
        })
    }

    /**
     * Rebuilds the GL view and controller like initSceneController, but sets no track or ready
     * callback, and the load has no completion. The readiness flags are not reset, so onArReady is
     * not triggered from here.
     */
    private fun restartScene() {
        sceneController?.release()
        camreaLayout?.removeAllViews()

        val surfaceView = GLRendererView(this)
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        params.gravity = Gravity.CENTER
        camreaLayout?.addView(surfaceView, params)
        surfaceView.setViewAspectRatio(9 / 16f)

        sceneController = ArSceneManager(this)
        sceneController?.setCameraCallback(this)
        sceneController?.setCameraCallback(this)
        sceneController?.bindRenderView(surfaceView)
        sceneController?.setCaptureEnabled(true)
        // Reloads the last stored modelPath, which may still be null if no model was downloaded.
        sceneController?.unloadModel(modelPath, true, null)

        // Starts only with camera permission. Unlike onStart it does not request permission or
        // download again.
        if (viewModel.hasCameraPermission(this)) {
            sceneController?.start()
        }
    }

    /**
     * The preference is written before the view is shown, so the demo appears at most once while
     * that stored value remains. A delayed runnable hides it after 5000 ms.
     */
    private fun showFingerGuideOnce() {
        if (!PrefsHelper.getBoolean(this, "fingerDemonstration")) {
            PrefsHelper.putBoolean(this, "fingerDemonstration", true)
            fingerDemonstrationView?.show()
            fingerDemonstrationView?.postDelayed(object : java.lang.Runnable {
                override fun run() {
                    fingerDemonstrationView?.hide()
                }
            }, 5000)
        }
    }

    /**
     * Runs each time the screen becomes visible. Without permission the request's answer arrives
     * through the cameraPermissionResult observer, which then starts the scene and downloads.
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
     * Page alias reported through IPageAlias.
     */
    override fun spm(): String {
        return "ARPlay"
    }

    /**
     * Goes through the overridden startActivityForResult below, so ActivityStore also records
     * these launches.
     */
    private fun launchForResult(intent: Intent) {
        startActivityForResult(intent, POST_REQUEST_CODE)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The reset extra only needs to be present, its value is not read. Cancelled results or
        // results without data leave the scene as it is.
        if (requestCode == POST_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            if (data.hasExtra("reset")) {
                arRecordView.resetViews()
                restartScene()
            }
        }
    }

    override fun onRecordStart() {
    }

    /**
     * A null path opens nothing. Otherwise the post screen opens with type "video" and this file.
     */
    override fun onRecordFinish(path: String?) {
        path?.let {
            val videoIntent = viewModel.buildPostIntent("video", it, this@VdARMainActivity)
            launchForResult(videoIntent)
        }
    }

    /**
     * Shows the exception message and its full stack trace in one long toast.
     */
    override fun onRecordError(e: Exception) {
        Toast.makeText(
            this,
            """
     录制异常：${e.message}
     ${Log.getStackTraceString(e)}
     """.trimIndent(), Toast.LENGTH_LONG
        ).show()
    }

    override fun onTakeStart() {
        ToastManager.appDefaultToast(this, "正在拍照")
    }

    /**
     * Same flow as onRecordFinish, with type "image".
     */
    override fun onTakeFinish(path: String?) {
        path?.let {
            val intent = viewModel.buildPostIntent("image", it, this@VdARMainActivity)
            launchForResult(intent)
        }
    }

    override fun onTakeError(e: Exception) {
        Toast.makeText(
            this,
            """
     拍照异常：${e.message}
     ${Log.getStackTraceString(e)}
     """.trimIndent(), Toast.LENGTH_LONG
        ).show()
    }

    override fun onCameraError(e: Exception) {
        // ignore for now
    }

    /**
     * 页面属性设置
     */
    private fun appendPageProperties() {
        // If no id was parsed, arId is "0", because activityId falls back to 0.
        val arType = HashMap<String, String?>()
        arType["pageType"] = "0"
        arType["arId"] = activityId.toString() //活动ID
        WDUT.appendPageProperty(this, arType)
    }

    /**
     * Each launch path records the next activity in ActivityStore after the base call.
     */
    override fun startActivities(intents: Array<Intent>?, options: Bundle?) {
        super.startActivities(intents, options)
        ActivityStore.recordStartNext(this)
    }

    @Deprecated("Deprecated in Java")
    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        // Activity's two-argument startActivityForResult goes through this three-argument form, so
        // launchForResult is recorded here.
        super.startActivityForResult(intent, requestCode, options)
        ActivityStore.recordStartNext(this)
    }

    /**
     * Here the store is told only when super reports a launch, since super may return false
     * without starting anything.
     */
    override fun startActivityIfNeeded(intent: Intent, requestCode: Int, options: Bundle?): Boolean {
        val started = super.startActivityIfNeeded(intent, requestCode, options)
        if (started) {
            ActivityStore.recordStartNext(this)
        }
        return started
    }

    /**
     * Callback shape for share clicks: one method that receives the activity response.
     */
    interface OnShareListener {
        fun onShareClick(response: ARGetActivityResponse)
    }
}
