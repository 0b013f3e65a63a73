/*
 * Abstract base for a photo-identification screen where the user shoots a photo or picks one from
 * the gallery. Subclasses supply the layout, the views and the actual capture. This class connects
 * them to an activity-scoped identify view model and a camera-permission view model. The view
 * model's state LiveData drives the flow: a new media path shows the image and uploads it, and
 * LOADING plays the shutter, particle and loading animations. REQUEST_SUCCESS asks for a crop, a
 * non-empty crop URL moves to SHOW_RESULT, which loads a result page into a web view, and once
 * that page reports it is done the hole overlay animates onto the recognized region. REQUEST_ERROR
 * and IDLE reset the screen.
 */
package com.jalnelix.android.lib.media.create.identifypic.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.jalnelix.android.lib.media.base.util.DebugLogger
import com.jalnelix.android.lib.media.base.util.ScreenUtils
import com.jalnelix.android.lib.media.create.R
import com.jalnelix.android.lib.media.create.identifypic.permission.CameraPermissionState
import com.jalnelix.android.lib.media.create.identifypic.permission.CameraPermissionViewModel
import com.jalnelix.android.lib.media.create.identifypic.view.IdentifyHoleView
import com.jalnelix.android.lib.media.create.identifypic.view.IdentifyWebView
import com.jalnelix.android.lib.media.create.identifypic.viewmodel.IdentifyState
import com.jalnelix.android.lib.media.create.identifypic.viewmodel.IdentifyPicViewModel as IdentifyViewModel
import com.jalnelix.android.lib.media.image.take.view.ShotPhotoButton
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.vicon.VIcon
import com.jalnelix.android.wdb.business.common.util.ToastUtil
import com.qualator.wdimage.imagelib.view.WdImageView
import melrelor.callback2.SimpleCallback
import melrelor.callback2.ViewAction
import melrelor.callback2.ViewHandler
import melrelor.identify.ImageUtils2
import java.io.File
import java.util.HashMap

abstract class IdentifyTakePhotoBaseFragment : Fragment() {

    protected lateinit var viewModel: IdentifyViewModel
    protected lateinit var toPhotoIcon: VIcon
    protected lateinit var photoBtn: ShotPhotoButton
    protected lateinit var webView: IdentifyWebView
    protected lateinit var recordDiffuseLottie: LottieAnimationView
    protected lateinit var lottieFlickerLoadingView: LottieAnimationView
    protected lateinit var identifyHoleView: IdentifyHoleView
    protected lateinit var ivPicResult: WdImageView
    protected lateinit var cameraPermission: CameraPermissionViewModel

    /**
     * Set to true by handleCapturedPhoto and to false by a gallery pick. The media-path observer
     * reads it to call onResultImageShown only for picked images.
     */
    protected var photoTaken = false
    /**
     * The most recent shutter animation, kept so dismissLoading can cancel it. It stays null until
     * the first startShotAnimation.
     */
    protected var photoAnimator: AnimatorSet? = null
    /**
     * The single particle-end listener currently attached to recordDiffuseLottie.
     * addDiffuseListener and removeDiffuseListener keep at most one attached.
     */
    private var diffuseListener: AnimatorListenerAdapter? = null
    protected var shotAnimationTriggered = false

    protected abstract fun getLayoutResId(): Int
    /**
     * Runs first in onViewCreated, so it must assign the lateinit views before the observers below
     * can touch them. That includes webView, which the IDLE and error branches use.
     */
    protected abstract fun initViews(view: View)
    protected abstract fun takePhoto()
    protected abstract fun onResultImageShown()
    protected abstract fun resetPreview()
    protected abstract fun onResultLoading()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        initViewModel()
        setupClickListeners()
        cameraPermission = ViewModelProvider(requireActivity()).get(CameraPermissionViewModel::class.java)
        observeViewModel()
        // The settings button is optional in a subclass layout; the safe call skips wiring when
        // the id is absent.
        view.findViewById<View>(R.id.camera_permission_settings)?.setOnClickListener {
            cameraPermission.openAppSettings(requireActivity())
        }
        // Re-evaluates the controls on every permission change and every state change, so the
        // placeholder and shutter track both sources.
        cameraPermission.state.observe(
            viewLifecycleOwner,
            Observer { renderCameraControls() }
        )
        viewModel.stateLiveData.observe(
            viewLifecycleOwner,
            Observer { renderCameraControls() }
        )
    }

    protected fun hasCameraPermission(): Boolean {
        // The isInitialized check makes calls that arrive before onViewCreated assigns
        // cameraPermission return false instead of throwing.
        return ::cameraPermission.isInitialized && cameraPermission.isGranted()
    }

    protected fun renderCameraControls() {
        // Returns quietly if the fields are not yet assigned, or after onDestroyView, when view is
        // null.
        if (!::cameraPermission.isInitialized || !::viewModel.isInitialized || view == null) {
            return
        }
        // Example: when IDLE and DENIED, the placeholder shows and the shutter is disabled. When
        // LOADING with permission granted, the shutter is disabled but its visibility is left to
        // the animations. When not idle and not granted, the shutter becomes INVISIBLE.
        val idle = viewModel.stateLiveData.value == IdentifyState.IDLE
        view?.findViewById<View>(R.id.camera_permission_empty)?.visibility =
            if (idle && cameraPermission.state.value == CameraPermissionState.DENIED) View.VISIBLE else View.GONE
        photoBtn.isEnabled = idle && cameraPermission.isGranted()
        photoBtn.isClickable = idle && cameraPermission.isGranted()
        if (idle) {
            view?.findViewById<View>(R.id.to_photo)?.visibility = View.VISIBLE
            photoBtn.visibility = View.VISIBLE
        } else if (!cameraPermission.isGranted()) {
            photoBtn.visibility = View.INVISIBLE
        }
    }

    protected open fun initViewModel() {
        viewModel = ViewModelProvider(requireActivity()).get(IdentifyViewModel::class.java)
        // The optional "source" argument only overwrites viewModel.source when it is non-empty.
        // Because the view model is activity-scoped, the value is shared with other fragments of
        // the same activity.
        val source = arguments?.getString("source")
        if (!TextUtils.isEmpty(source)) {
            DebugLogger.logWithTag("IdentifyViewModel", "source: $source")
            source?.let { viewModel.source = it }
        }
    }

    protected open fun setupClickListeners() {
        view?.findViewById<View>(R.id.to_photo)?.setOnClickListener {
            // Clearing the flag makes the media-path observer call onResultImageShown for the
            // picked image.
            photoTaken = false
            activity?.let { viewModel.pickImage(it) }
        }
        photoBtn.setOnRecordButtonListener(object : ShotPhotoButton.RecordButtonListener {
            override fun onRecord() {
                // Ignores the shutter while a request is in flight or permission is missing, so
                // repeated taps cannot start a second capture.
                if (hasCameraPermission() && viewModel.stateLiveData.value == IdentifyState.IDLE) {
                    takePhoto()
                }
            }
        })
    }

    protected open fun observeViewModel() {
        viewModel.mediaPathLiveData.observe(viewLifecycleOwner, Observer<String> { path ->
            if (!TextUtils.isEmpty(path)) {
                onResultLoading()
                ivPicResult.load(Uri.fromFile(File(path)))
                ivPicResult.visibility = View.VISIBLE
                if (!photoTaken) {
                    // For camera shots photoTaken is true and this hook is skipped; for picked
                    // images it runs 50 ms after the image is set visible.
                    view?.postDelayed({ onResultImageShown() }, 50)
                }
                activity?.let { viewModel.uploadPicFile(it, path!!) }
            }
        })
        viewModel.stateLiveData.observe(viewLifecycleOwner, Observer<IdentifyState> { state ->
            when (state) {
                IdentifyState.IDLE -> {
                    resetPreview()
                    identifyHoleView.clearHole()
                    identifyHoleView.visibility = View.GONE
                    showTitleAndToPhotoIcon()
                    dismissLoading()
                    // This must come after dismissLoading, because cancelling photoAnimator
                    // triggers its end callback, which hides the button.
                    photoBtn.visibility = View.VISIBLE
                    ivPicResult.visibility = View.GONE
                    // Only IDLE clears the view model; the error branch below reaches this point
                    // through its delayed switch to IDLE.
                    viewModel.clear()
                    webView.clearAttachedFlag()
                    webView.notifyListener()
                }

                IdentifyState.LOADING -> {
                    showLoading()
                }

                IdentifyState.REQUEST_SUCCESS -> {
                    // The crop result arrives through cropUrlLiveData, which advances the state to
                    // SHOW_RESULT.
                    activity?.let { viewModel.cropHoleImage(it) }
                }

                IdentifyState.REQUEST_ERROR -> {
                    DebugLogger.logWithTag("IdentifyViewModel", "receive error")
                    dismissLoading()
                    showTitleAndToPhotoIcon()
                    photoBtn.visibility = View.VISIBLE
                    ivPicResult.visibility = View.GONE
                    identifyHoleView.clearHole()
                    identifyHoleView.visibility = View.GONE
                    resetPreview()
                    webView.clearAttachedFlag()
                    webView.notifyListener()
                    // The error branch resets the visuals itself, then returns to IDLE after 100
                    // ms so the IDLE branch also clears the view model.
                    view?.postDelayed({
                        viewModel.stateLiveData.setValue(IdentifyState.IDLE)
                    }, 100)
                }

                IdentifyState.SHOW_RESULT -> {
                    DebugLogger.logWithTag("IdentifyViewModel", "load trick url")
                    webView.setForegroundFlag()
                    // The argument is passed through unchanged.
                    webView.setTouchType(2)
                    webView.setAttachedFlag()
                    val resultPageUrl = viewModel.buildResultPageUrl()
                    if (!TextUtils.isEmpty(resultPageUrl)) {
                        webView.loadPage(resultPageUrl, false)
                    } else {
                        ToastUtil.showTextCenterToast("识别失败", activity)
                    }
                }

                else -> {}
            }
        })

        viewModel.cropUrlLiveData.observe(viewLifecycleOwner, Observer<String> { url ->
            if (!TextUtils.isEmpty(url)) {
                // This is the step that turns a successful crop into the result page, completing
                // REQUEST_SUCCESS → crop → SHOW_RESULT.
                viewModel.stateLiveData.setValue(IdentifyState.SHOW_RESULT)
            }
        })
    }

    protected fun handleCapturedPhoto(data: ByteArray, isAuto: Boolean) {
        // postValue works from any thread but delivers later on the main thread, so showLoading
        // runs after this method returns.
        viewModel.stateLiveData.postValue(IdentifyState.LOADING)
        // Set before updateMediaPath so the media-path observer already sees a camera shot and
        // skips onResultImageShown.
        photoTaken = true
        val savedPath = viewModel.saveCameraImage(requireContext(), data)
        // The measured size is used only for the log line.
        val imageSize = ImageUtils2.getImageSize(savedPath)
        DebugLogger.logWithTag("IdentifyViewModel", "saveImage-originImageSize: w is ${imageSize.first}, h is ${imageSize.second}")
        if (!TextUtils.isEmpty(savedPath)) {
            viewModel.updateMediaPath(savedPath!!)
        }
        val param = HashMap<String, Any>()
        // Click tracking records whether the capture was automatic ("1") or manual ("0").
        param["auto"] = if (isAuto) "1" else "0"
        WDUT.trackClickEvent("camera", param)
    }

    protected fun styleIdentifyHole() {
        // Draws a half-transparent black overlay with rounded corners around the hole.
        identifyHoleView.setBackgroundColor(Color.parseColor("#80000000"))
        identifyHoleView.setCornerRadius(12f)
    }

    protected fun hideTitleAndToPhotoIcon() {
        view?.findViewById<View>(R.id.title_bar)?.visibility = View.GONE
        view?.findViewById<View>(R.id.to_photo)?.visibility = View.GONE
    }

    protected fun showTitleAndToPhotoIcon() {
        view?.findViewById<View>(R.id.title_bar)?.visibility = View.VISIBLE
        view?.findViewById<View>(R.id.to_photo)?.visibility = View.VISIBLE
    }

    protected fun showLoading() {
        DebugLogger.logWithTag("IdentifyViewModel", "showLoading")
        hideTitleAndToPhotoIcon()
        // With camera permission, the shutter animation later chains into the particle animation
        // and then the loading animation. Without it, the looping loading animation starts
        // directly.
        if (hasCameraPermission()) {
            startShotAnimation()
        } else {
            playLoadingAnimation()
        }
    }

    protected fun dismissLoading() {
        DebugLogger.logWithTag("IdentifyViewModel", "dismissLoading")
        // Detaching the particle listener before cancelling ensures the cancel cannot switch to
        // the loading animation. The method is safe to call when nothing is playing.
        removeDiffuseListener()
        recordDiffuseLottie.cancelAnimation()
        recordDiffuseLottie.visibility = View.GONE
        lottieFlickerLoadingView.cancelAnimation()
        lottieFlickerLoadingView.visibility = View.GONE
        photoAnimator?.cancel()
    }

    protected fun startShotAnimation() {
        // Reset on each run so the particle effect fires once per shutter animation. Example:
        // update fractions 0.65, 0.72 and 0.8 start the particles only at 0.72.
        shotAnimationTriggered = false
        photoAnimator = viewModel.createScaleAnimator(photoBtn) { animation ->
            // Start the particle effect once, late in the button animation
            if (animation.animatedFraction > 0.7f && !shotAnimationTriggered) {
                shotAnimationTriggered = true
                playParticleAnimation()
            }
        }
        photoAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                photoBtn.visibility = View.VISIBLE
            }

            // Android's Animator also calls onAnimationEnd after a cancel, so dismissLoading hides
            // the button through this callback too. The alpha and scale reset ensure the button
            // reappears at normal size.
            override fun onAnimationEnd(animation: Animator) {
                photoBtn.visibility = View.GONE
                photoBtn.alpha = 1f
                photoBtn.scaleX = 1f
                photoBtn.scaleY = 1f
            }
        })
        photoAnimator?.start()
    }

    protected open fun playParticleAnimation() {
        // Clears any previous listener and run so an earlier particle animation's end cannot
        // trigger the loading animation a second time.
        removeDiffuseListener()
        recordDiffuseLottie.cancelAnimation()
        viewModel.playLottieAnimation(recordDiffuseLottie, "create_identify_particle.zip", false)
        // Offset is half the fragment view's height minus ScreenUtils.dp2px(activity, 165f); if
        // the view is gone, the offset is 0.
        recordDiffuseLottie.translationY =
            view?.let { it.height.toFloat() / 2 - ScreenUtils.dp2px(activity, 165f) } ?: 0f
        addDiffuseListener()
        recordDiffuseLottie.playAnimation()
    }

    protected fun removeDiffuseListener() {
        diffuseListener?.let { recordDiffuseLottie.removeAnimatorListener(it) }
        diffuseListener = null
    }

    protected fun addDiffuseListener() {
        // Ensures only one listener is ever attached, so a replay never gets two end callbacks.
        removeDiffuseListener()
        // When the particle animation ends without being cancelled, switch to the loading animation
        val listener = object : AnimatorListenerAdapter() {
            // Records a cancel reported before the end callback, so a cancelled run only detaches
            // its listener.
            private var canceled = false

            override fun onAnimationCancel(animation: Animator) {
                canceled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                // The listener detaches itself after one run. It clears the field only if it is
                // still the current listener, so a newer listener added meanwhile is not dropped.
                recordDiffuseLottie.removeAnimatorListener(this)
                if (diffuseListener === this) {
                    diffuseListener = null
                }
                if (canceled) {
                    return
                }
                // A natural end hands over to the loading animation, then hides the particle view
                // and resets its offset.
                playLoadingAnimation()
                recordDiffuseLottie.translationY = 0f
                recordDiffuseLottie.visibility = View.GONE
            }
        }
        diffuseListener = listener
        recordDiffuseLottie.addAnimatorListener(listener)
    }

    protected fun playLoadingAnimation() {
        viewModel.playLottieAnimation(lottieFlickerLoadingView, "create_identify_loading.zip", true)
        lottieFlickerLoadingView.playAnimation()
    }

    fun showIdentifyHole() {
        identifyHoleView.visibility = View.VISIBLE
        identifyHoleView.setOnHoleAnimationListener(IdentifyHoleNoOpListener())
        // Posted so the hole view, just made visible, has been laid out and its width and height
        // are valid.
        identifyHoleView.post {
            val imageSize = ImageUtils2.getImageSize(viewModel.mediaPathLiveData.value)
            DebugLogger.logWithTag("IdentifyViewModel", "identifyHoleView-originImageSize: w is ${imageSize.first}, h is ${imageSize.second}")
            if (imageSize != null) {
                val sourceRect = RectF(0f, 0f, imageSize.first.toFloat(), imageSize.second.toFloat())
                val targetRect = RectF(0f, 0f, identifyHoleView.width.toFloat(), identifyHoleView.height.toFloat())
                val response = viewModel.response
                val cropRect = RectF(
                    response?.left ?: 0f,
                    response?.top ?: 0f,
                    (response?.left ?: 0f) + (response?.width ?: 0f),
                    (response?.top ?: 0f) + (response?.height ?: 0f)
                )
                // Map the recognized region from image coordinates to the hole view
                val matrix = Matrix()
                // CENTER keeps the image's aspect ratio. Example: a 1000×2000 image in a 1080×1920
                // view scales by 0.96 with a 60 px x-offset. A region at left 100, top 200, size
                // 300×400 then maps to left 156, top 192, size 288×384.
                matrix.setRectToRect(sourceRect, targetRect, Matrix.ScaleToFit.CENTER)
                val displayRect = RectF()
                matrix.mapRect(displayRect, cropRect)
                identifyHoleView.startHoleAnimation(
                    displayRect.left,
                    displayRect.top,
                    displayRect.width(),
                    displayRect.height(),
                    250L
                )
            }
        }
    }

    protected fun removeAndAddWebView(viewGroup: ViewGroup) {
        // Any existing web view is detached and destroyed before its replacement is created.
        if (::webView.isInitialized) {
            onRecognitionFailed()
        }
        webView = IdentifyWebView(requireActivity())
        // The web view stays hidden until a page finishes loading while in SHOW_RESULT.
        webView.visibility = View.INVISIBLE
        webView.setListener(object : ViewHandler<IdentifyWebView> {
            // Each time this handler runs, the screen leaves SHOW_RESULT for IDLE and this method
            // rebuilds a fresh web view in the same parent. The old one's callbacks are cleared
            // first, so it cannot fire again.
            override fun handle(view: IdentifyWebView) {
                if (viewModel.stateLiveData.value == IdentifyState.SHOW_RESULT) {
                    viewModel.stateLiveData.setValue(IdentifyState.IDLE)
                }
                removeAndAddWebView(viewGroup)
            }
        })
        webView.getWebLoadListener()?.setFinishCallback(object : SimpleCallback {
            override fun onDismiss() {
                if (viewModel.stateLiveData.value == IdentifyState.SHOW_RESULT) {
                    // Only in SHOW_RESULT does the load-finish callback stop the loading
                    // animations and animate the hole onto the recognized region.
                    dismissLoading()
                    showIdentifyHole()
                }
            }
        })
        webView.setPageFinishListener(object : ViewAction<IdentifyWebView> {
            override fun perform(view: IdentifyWebView) {
                if (viewModel.stateLiveData.value == IdentifyState.SHOW_RESULT) {
                    webView.visibility = View.VISIBLE
                }
            }
        })
        // -1 is MATCH_PARENT, so the web view fills the container in both directions.
        val layoutParams = FrameLayout.LayoutParams(-1, -1)
        viewGroup.addView(webView, layoutParams)
    }

    private fun onRecognitionFailed() {
        // Callbacks are cleared before destruction so a late event cannot recreate a web view or
        // change state.
        webView.setListener(null)
        webView.setPageFinishListener(null)
        webView.getWebLoadListener()?.setFinishCallback(null)
        val parent = webView.parent as? ViewGroup
        parent?.removeView(webView)
        // The finally block guarantees webView.destroy() runs even if the lifecycle's onDestroy
        // throws.
        try {
            webView.getLifeCycle()?.onDestroy()
        } finally {
            webView.destroy()
        }
    }

    override fun onDestroyView() {
        // The guards cover a view that was torn down before initViews assigned these fields.
        if (::recordDiffuseLottie.isInitialized && ::lottieFlickerLoadingView.isInitialized) {
            dismissLoading()
        }
        if (::webView.isInitialized) {
            onRecognitionFailed()
        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy of this fragment, even though the view model is activity-scoped
        // and may outlive it.
        if (::viewModel.isInitialized) {
            viewModel.clearLocalFiles()
        }
    }

    /**
     * Ignores every hole-animation callback; showIdentifyHole installs a new instance each time it
     * shows the hole.
     */
    private class IdentifyHoleNoOpListener : IdentifyHoleView.HoleAnimationListener {
        override fun onAnimationStarted() {}

        override fun onAnimationProgress(progress: Float) {}

        override fun onAnimationFinished() {}
    }
}
