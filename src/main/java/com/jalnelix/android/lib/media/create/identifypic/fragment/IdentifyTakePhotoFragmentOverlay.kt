/*
 * Hosts the photo-taking screen of the identify flow inside an IdentifyScanActivity, binding the
 * layout's views into fields inherited from IdentifyTakePhotoBaseFragment. Camera actions (take
 * picture, freeze preview, resync) are forwarded to the host activity through a safe cast, so they
 * do nothing when the fragment sits in any other activity. Frames delivered through
 * IdentifyCallback go straight to the base class's captured-photo handling. When the view model
 * publishes a non-empty result path, screen, bitmap and ImageView sizes are logged. A centered
 * hint toast appears on the first resume that finds CAMERA already granted.
 */
package com.jalnelix.android.lib.media.create.identifypic.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.jalnelix.android.lib.media.base.util.DebugLogger
import com.jalnelix.android.lib.media.create.R
import com.jalnelix.android.lib.media.create.identifypic.IdentifyScanActivity
import com.jalnelix.android.wdb.business.common.util.ToastUtil

/**
 * 拍照识图页面 Fragment
 */
class IdentifyTakePhotoFragmentOverlay : IdentifyTakePhotoBaseFragment(), IdentifyScanActivity.IdentifyCallback {
    /**
     * Kept per fragment instance and not saved in the bundle, so a recreated fragment can show the
     * hint again.
     */
    private var cameraHintShown = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(getLayoutResId(), container, false)
        return root
    }

    override fun getLayoutResId(): Int {
        return R.layout.wdb_create_fragment_camera_overlay
    }

    /**
     * The hole view is styled before removeAndAddWebView runs. The cast assumes the layout root is
     * a ViewGroup and throws ClassCastException otherwise.
     */
    override fun initViews(view: View) {
        toPhotoIcon = view.findViewById(R.id.to_photo_icon)
        ivPicResult = view.findViewById(R.id.pic_result)
        toPhotoIcon!!.setColor(-0x1)
        lottieFlickerLoadingView = view.findViewById(R.id.flicker_loading_view)
        recordDiffuseLottie = view.findViewById(R.id.record_btn_diffuse)
        photoBtn = view.findViewById(R.id.compose_record_btn)
        photoBtn!!.setRecordMode(1)
        identifyHoleView = view.findViewById(R.id.hole_view)

        styleIdentifyHole()

        removeAndAddWebView(view as ViewGroup)
    }

    override fun takePhoto() {
        (activity as? IdentifyScanActivity)?.getIdentifyCamera()?.takePicture(false)
    }

    override fun resetPreview() {
        (activity as? IdentifyScanActivity)?.syncCameraState()
    }

    override fun onResultLoading() {
        (activity as? IdentifyScanActivity)?.getIdentifyCamera()?.freezePreview()
    }

    override fun observeViewModel() {
        // super runs first so the base class keeps its own observers. Using viewLifecycleOwner
        // drops this observer when the view is destroyed.
        super.observeViewModel()
        // 监听结果图片路径
        viewModel.mediaPathLiveData.observe(viewLifecycleOwner) { qrCodePath ->
            if (!qrCodePath.isNullOrEmpty()) {
                // 打印大图尺寸调试信息
                logImageDimensions(qrCodePath)
            }
        }
    }

    override fun onPreviewFrame(data: ByteArray, isMirrored: Boolean) {
        handleCapturedPhoto(data, isMirrored)
    }

    override fun onResume() {
        super.onResume()
        // The flag is only set inside this branch, so resuming without permission leaves it false.
        // The toast then shows on the first later resume after CAMERA is granted.
        if (!cameraHintShown && ContextCompat.checkSelfPermission(
                requireContext(), Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            cameraHintShown = true
            ToastUtil.showTextCenterToast("对准物品点击自动识别", context)
        }
    }

    /**
     * 打印图片尺寸调试信息
     */
    private fun logImageDimensions(imagePath: String) {
        try {
            // 获取屏幕尺寸
            val displayMetrics = DisplayMetrics()
            // If the fragment is detached, nothing is logged. The guard makes the following
            // requireActivity safe from its own IllegalStateException.
            if (activity != null) {
                requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
                val screenWidth = displayMetrics.widthPixels
                val screenHeight = displayMetrics.heightPixels

                // 获取图片原始尺寸
                val options = BitmapFactory.Options().apply {
                    // With inJustDecodeBounds, decodeFile returns no bitmap and only fills
                    // outWidth and outHeight. An unreadable file leaves both at -1.
                    inJustDecodeBounds = true
                }
                BitmapFactory.decodeFile(imagePath, options)
                val imageWidth = options.outWidth
                val imageHeight = options.outHeight

                // 获取ImageView实际显示尺寸
                val imageViewWidth = ivPicResult!!.getWidth()
                val imageViewHeight = ivPicResult!!.getHeight()

                // 打印调试信息
                Log.i("IdentifyTakePhoto", "=== 图片显示尺寸诊断 ===")
                Log.i("IdentifyTakePhoto", "屏幕尺寸: " + screenWidth + "x" + screenHeight)
                Log.i("IdentifyTakePhoto", "图片原始尺寸: " + imageWidth + "x" + imageHeight)
                Log.i("IdentifyTakePhoto", "ImageView尺寸: " + imageViewWidth + "x" + imageViewHeight)
                // Float division, so a zero or -1 height yields Infinity, NaN or a negative ratio
                // in the log instead of throwing.
                Log.i("IdentifyTakePhoto", "图片宽高比: " + (imageWidth * 1.0f / imageHeight))
                Log.i("IdentifyTakePhoto", "屏幕宽高比: " + (screenWidth * 1.0f / screenHeight))
                Log.i("IdentifyTakePhoto", "图片路径: " + imagePath)

                // 如果ImageView尺寸为0，等待布局完成后再次获取
                if (imageViewWidth == 0 || imageViewHeight == 0) {
                    ivPicResult!!.post(Runnable {
                        DebugLogger.logWithTag(
                            "IdentifyTakePhoto", "ImageView最终尺寸: " + ivPicResult!!.getWidth() + "x" + ivPicResult!!.getHeight()
                        )
                    })
                }
            }
        } catch (e: Exception) {
            // Any failure, including a null ivPicResult hit by the !! reads, is only logged
            // and never rethrown.
            DebugLogger.logErrorWithTag(
                "IdentifyTakePhoto", "获取尺寸信息失败: " + e.message
            )
        }
    }

    /**
     * Intentionally left with no extra behavior when the base class reports the result image as
     * shown.
     */
    override fun onResultImageShown() {
    }
}
