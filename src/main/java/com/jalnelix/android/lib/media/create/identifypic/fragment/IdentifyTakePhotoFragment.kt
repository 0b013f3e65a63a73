/*
 * Shows the live camera preview for photo identification on a TextureView and forwards each
 * delivered frame to the base class's handleCapturedPhoto. View model state, permission status and
 * lifecycle hooks all feed one refresh method. That method shows the preview, hides it, or freezes
 * it. The preview is stopped on pause, on stop and when the view is destroyed. The embedded web
 * view's lifecycle mirrors the fragment's.
 */
package com.jalnelix.android.lib.media.create.identifypic.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import com.jalnelix.android.lib.media.base.util.ScreenUtils
import com.jalnelix.android.lib.media.create.R
import com.jalnelix.android.lib.media.create.identifypic.camera.CameraPreviewController
import com.jalnelix.android.lib.media.create.identifypic.camera.PreviewCallback
import com.jalnelix.android.lib.media.create.identifypic.viewmodel.IdentifyState
import com.jalnelix.android.lib.media.image.take.view.ShotPhotoButton
import com.jalnelix.android.lib.vicon.VIcon

/**
 * 拍照识别的相机预览页
 */
class IdentifyTakePhotoFragment : IdentifyTakePhotoBaseFragment() {

    private var previewView: TextureView? = null
    /**
     * Exists only between initViews and onDestroyView; calls through ?. are no-ops outside that
     * window.
     */
    private var cameraController: CameraPreviewController? = null
    private var backButton: VIcon? = null

    /**
     * attachToRoot is false because the fragment manager attaches the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun getLayoutResId(): Int {
        return R.layout.wdb_create_fragment_camera_preview
    }

    override fun initViews(view: View) {
        previewView = view.findViewById(R.id.preview_view)
        backButton = view.findViewById(R.id.btn_back)
        toPhotoIcon = view.findViewById(R.id.to_photo_icon)
        ivPicResult = view.findViewById(R.id.pic_result)
        toPhotoIcon.setColor(Color.WHITE)
        backButton?.setColor(Color.WHITE)
        lottieFlickerLoadingView = view.findViewById(R.id.flicker_loading_view)
        recordDiffuseLottie = view.findViewById(R.id.record_btn_diffuse)
        photoBtn = view.findViewById<ShotPhotoButton>(R.id.compose_record_btn).apply {
            setRecordMode(1)
        }
        identifyHoleView = view.findViewById(R.id.hole_view)
        // 创建相机控制器
        previewView?.let { textureView ->
            cameraController = CameraPreviewController(activity, textureView).apply {
                // Each frame's bytes and its isFullFrame flag go straight to handleCapturedPhoto
                // in the base class.
                setFrameCallback(object : PreviewCallback {
                    override fun onFrameData(data: ByteArray, isFullFrame: Boolean) {
                        handleCapturedPhoto(data, isFullFrame)
                    }
                })
            }
        }
        // Must run after identifyHoleView is assigned just above.
        styleIdentifyHole()
        // 附加 WebView 到传入的 view hierarchy
        removeAndAddWebView(view as ViewGroup)

        backButton?.setOnClickListener {
            activity?.finish()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both observers ignore the emitted value and re-run the same refresh, so any permission
        // or state change re-evaluates the preview.
        cameraPermission.state.observe(viewLifecycleOwner) {
            onRecognitionFailed()
        }
        viewModel.stateLiveData.observe(viewLifecycleOwner, {
            onRecognitionFailed()
        })
    }

    /**
     * 根据权限与识别状态刷新相机预览
     */
    private fun onRecognitionFailed() {
        // Resumed, granted and IDLE: the preview is shown and resumed. Not granted: the preview is
        // stopped and made INVISIBLE, which keeps its layout space. Any other case, such as
        // granted but in SHOW_RESULT or not yet resumed, freezes the current frame. For example,
        // after back sets IDLE while resumed, the first branch runs.
        if (isResumed && cameraPermission.isGranted() && viewModel.stateLiveData.value == IdentifyState.IDLE) {
            // 显示相机
            resetPreview()
        } else if (!cameraPermission.isGranted()){
            // 未授权
            cameraController?.stopPreview()
            previewView?.visibility = View.INVISIBLE
        } else {
            cameraController?.freezePreview()
        }
    }

    /**
     * 真正触发拍照动作
     */
    override fun takePhoto() {
        cameraController?.takePicture(false)
    }

    /**
     * 显示大图时隐藏预览
     */
    override fun onResultImageShown() {
        // GONE, unlike INVISIBLE, drops the preview from layout while the large image is
        // displayed.
        previewView?.visibility = View.GONE
    }

    override fun resetPreview() {
        if (!isResumed || !hasCameraPermission()) {
            previewView?.visibility = View.INVISIBLE
        } else {
            previewView?.visibility = View.VISIBLE
            // Passes whether the controller is currently frozen. It falls back to false only when
            // the controller is null, and in that case the call is skipped anyway.
            cameraController?.resumePreview(cameraController?.isFrozen() ?: false)
        }
    }

    override fun onResultLoading() {
        // Holds the last frame while the result is being loaded.
        cameraController?.freezePreview()
    }

    override fun onResume() {
        super.onResume()
        // Permission is refreshed first so that the isGranted checks in onRecognitionFailed see
        // the current status. A request is issued on every resume.
        cameraPermission.refreshPermission(requireActivity())
        cameraPermission.requestPermission(requireActivity())
        onRecognitionFailed()
        webView.getLifeCycle()?.onResume()
    }

    override fun onPause() {
        super.onPause()
        // The preview is stopped on both pause and stop, so it is halted even if only one of these
        // callbacks arrives.
        cameraController?.stopPreview()
        webView.getLifeCycle()?.onPause()
    }

    override fun onStop() {
        super.onStop()
        cameraController?.stopPreview()
        webView.getLifeCycle()?.onStop()
    }

    override fun onDestroyView() {
        // The preview is stopped before the references are dropped, so the camera is not left
        // running without its TextureView.
        cameraController?.stopPreview()
        cameraController = null
        previewView = null
        super.onDestroyView()
    }

    override fun playParticleAnimation() {
        removeDiffuseListener()
        recordDiffuseLottie.cancelAnimation()
        viewModel.playLottieAnimation(recordDiffuseLottie, "create_identify_particle.zip", false)
        // The animation is shifted down by half the view's height minus 117dp. For example, a
        // 1600px tall view at density 3 gives 800 - 351 = 449px. The shift is 0 when there is no
        // view.
        recordDiffuseLottie.translationY = if (view != null) requireView().height.toFloat() / 2 - ScreenUtils.dp2px(activity, 117f) else 0f
        // The diffuse listener was detached while the animation was cancelled and reconfigured. It
        // is reattached just before playback starts.
        addDiffuseListener()
        recordDiffuseLottie.playAnimation()
    }
}
