/*
 * Runs the overlay controls of a QR scan screen: flash, scan history and picking a gallery image
 * to decode, and it turns each decoded string into an action. Results come either from the host
 * IdentifyScanActivity through IdentifyCallback or from decoding a picked image with
 * AsyncQrDecoder, and both reach onQrCodeScanned. That method times the scan, then hands non-empty
 * text to handleScanResult. Depending on needResult, the text is returned to the caller, opened
 * through Nav, or shown in a copy dialog. Flash control works only when the host is an
 * IdentifyScanActivity with a camera and camera permission is granted.
 */
package com.jalnelix.android.lib.media.create.qrcode

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.alibaba.fastjson.JSON
import com.fenvolin.nav.Nav
import com.jalnelix.android.lib.components.dialog.WDBCommonDialog
import com.jalnelix.android.lib.media.CreativeFacade
import com.jalnelix.android.lib.media.base.AssetInterface
import com.jalnelix.android.lib.media.base.WDMediaAssetType
import com.jalnelix.android.lib.media.base.util.DebugLogger
import com.jalnelix.android.lib.media.callback.AssetsCallback
import com.jalnelix.android.lib.media.create.R
import com.jalnelix.android.lib.media.create.identifypic.IdentifyScanActivity
import com.jalnelix.android.lib.media.create.identifypic.permission.CameraPermissionState
import com.jalnelix.android.lib.media.create.identifypic.permission.CameraPermissionViewModel
import com.jalnelix.android.wdb.qrcode.activity.WdbQrHistoryActivity
import com.jalnelix.android.wdb.qrcode.cache.QrHistoryCacheCenter
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset
import com.jalnelix.android.lib.media.state.params.ExtraCropModeParams
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.vicon.VIcon
import com.jalnelix.android.wdb.business.tool.AppUtil
import melrelor.mediapick.ToastUtil2
import melrelor.qrcode.AsyncQrDecoder

class WdCreativeQrCodeFragmentOverlayOverlay : Fragment(), View.OnClickListener, IdentifyScanActivity.IdentifyCallback {
    companion object {
        const val TAG = "WdCreativeQrCodeFragmentOverlayOverlay"
    }

    /**
     * Fetched from the activity's ViewModelProvider, so the permission state is shared with the
     * host activity rather than owned by this fragment.
     */
    private lateinit var cameraPermission: CameraPermissionViewModel
    private lateinit var flashLightIcon: VIcon
    private lateinit var historyIcon: VIcon
    private lateinit var selectPhotoIcon: VIcon
    private lateinit var vLoading: View

    /**
     * Reset in onStart and again after every result, so each reported qr_time covers only the time
     * since the previous result.
     */
    private var scanStartTime: Long = 0
    private var scanEndTime: Long = 0
    /**
     * Read once in onCreate from the launching intent; when true, results go back to the caller
     * instead of being handled here.
     */
    private var needResult = false
    /**
     * Makes the too-dark hint show at most once per fragment instance.
     */
    private var flashTooDarkShown = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.wd_creative_qrcode_fragment_overlay, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews must run before the observer is registered, because the observer touches
        // flashLightIcon, which is lateinit.
        initViews(view)
        cameraPermission = ViewModelProvider(requireActivity()).get(CameraPermissionViewModel::class.java)
        view.findViewById<View>(R.id.camera_permission_settings).setOnClickListener {
            cameraPermission.openAppSettings(requireActivity())
        }
        // The empty-permission panel shows only for DENIED; the flash row shows only when
        // permission is granted and the device has flash. Losing permission resets the icon to the
        // unselected glyph, while regaining it re-reads the camera's real flash state.
        cameraPermission.state.observe(viewLifecycleOwner, Observer { state ->
            view.findViewById<View>(R.id.camera_permission_empty).visibility =
                if (state == CameraPermissionState.DENIED) View.VISIBLE else View.GONE
            view.findViewById<View>(R.id.flash_light_layout).visibility =
                if (cameraPermission.isGranted() && hasFlashFeature()) View.VISIBLE else View.GONE
            if (!cameraPermission.isGranted()) {
                flashLightIcon.isSelected = false
                flashLightIcon.setIconData("&#xe78a;")
            } else {
                syncFlashState()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Guarded because the fragment may be created before it is attached to an activity.
        if (activity?.intent != null) {
            needResult = requireActivity().intent.getBooleanExtra("needResult", false)
        }
    }

    private fun initViews(view: View) {
        flashLightIcon = view.findViewById(R.id.flash_light_icon)
        flashLightIcon.setIconData("&#xe78a;")
        flashLightIcon.setSize(21f)
        flashLightIcon.setColor(Color.WHITE)


        selectPhotoIcon = view.findViewById(R.id.select_photo_icon)
        selectPhotoIcon.setIconData("&#xe704;")
        selectPhotoIcon.setColor(Color.WHITE)
        selectPhotoIcon.setSize(21f)

        historyIcon = view.findViewById(R.id.history_icon)
        historyIcon.setIconData("&#xe779;")
        historyIcon.setColor(Color.WHITE)
        historyIcon.setSize(21f)
        vLoading = view.findViewById(R.id.progressbg)
        view.findViewById<View>(R.id.history_icon_layout).setOnClickListener(this)
        view.findViewById<View>(R.id.select_photo_layout).setOnClickListener(this)
        flashLightIcon.setOnClickListener(this)


        // 根据设备是否有闪光灯显示或隐藏闪光灯按钮
        if (hasFlashFeature()) {
            flashLightIcon.visibility = View.VISIBLE
            syncFlashState()
        } else {
            flashLightIcon.visibility = View.INVISIBLE
        }
    }

    override fun onStart() {
        super.onStart()
        scanStartTime = System.currentTimeMillis()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.history_icon_layout -> {
                openScanHistory()
            }
            R.id.select_photo_layout -> {
                pickImageFromGallery()
            }
            R.id.flash_light_icon -> {
                toggleFlash()
            }
        }
    }

    private fun openScanHistory() {
        val intent = Intent(activity, WdbQrHistoryActivity::class.java)
        startActivity(intent)
    }

    /**
     * Does nothing without permission or without a host camera. After toggling, the icon is set
     * from camera.isFlashEnabled rather than from the previous UI state, so the icon and the
     * hardware stay in step.
     */
    private fun toggleFlash() {
        if (!cameraPermission.isGranted()) return
        val activity = activity
        if (activity is IdentifyScanActivity) {
            val camera = activity.getIdentifyCamera()
            if (camera != null) {
                camera.toggleFlash()
                val isEnabled = camera.isFlashEnabled
                flashLightIcon.isSelected = isEnabled
                if (isEnabled) {
                    flashLightIcon.setIconData("&#xe78b;")
                } else {
                    flashLightIcon.setIconData("&#xe78a;")
                }
                DebugLogger.logWithTag(TAG, "Flash light toggled: $isEnabled")
            }
        }
    }

    /**
     * Same icon mapping as toggleFlash, but it only reads the camera's state. It is used after the
     * views are built and whenever permission becomes granted.
     */
    private fun syncFlashState() {
        val activity = activity
        if (activity is IdentifyScanActivity) {
            val camera = activity.getIdentifyCamera()
            if (camera != null && flashLightIcon != null) {
                val isEnabled = camera.isFlashEnabled
                flashLightIcon.isSelected = isEnabled
                flashLightIcon.setIconData(if (isEnabled) "&#xe78b;" else "&#xe78a;")
                DebugLogger.logWithTag(TAG, "Synced flash UI state: $isEnabled")
            }
        }
    }

    /**
     * Requires mounted external storage and shows a toast otherwise. Any create flow still running
     * is finished before a new single-image flow is started, and every callback path (result,
     * failure, cancel) finishes the flow again.
     */
    private fun pickImageFromGallery() {
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val extraCropModeParams = HashMap<String, String>()
            val cropModeParams = ExtraCropModeParams()
            cropModeParams.setSingleTabIndex(1)
            cropModeParams.setCircleCrop(false)
            cropModeParams.setHasCrop(false)
            val jsonStr = JSON.toJSONString(cropModeParams)
            extraCropModeParams["extraCrop"] = jsonStr

            CreativeFacade.getInstance().finishCreateFlow()
            val facade = CreativeFacade.getInstance()
            val bizConfig = facade.createBusinessConfig()
                .setSelectMode(2)
                .setMediaAssetType(WDMediaAssetType.IMAGE)
                .setMaxTotalCount(1)
                .setMaxImageCount(1)
                .setScope("qrcode")

            facade.startCreateFlow(bizConfig)

            facade.addAssets(activity, WDMediaAssetType.IMAGE, extraCropModeParams, object : AssetsCallback {
                override fun onResult(assets: List<AssetInterface>) {
                    val imageList = mutableListOf<String>()
                    // For each asset the first non-empty path wins, in the order newLocalPath,
                    // cropPath, rawPath. Assets with none are skipped.
                    for (`object` in assets) {
                        val editPhotoAsset = `object` as EditPhotoAsset
                        if (!TextUtils.isEmpty(editPhotoAsset.newLocalPath)) {
                            imageList.add(editPhotoAsset.newLocalPath)
                        } else if (!TextUtils.isEmpty(editPhotoAsset.cropPath)) {
                            imageList.add(editPhotoAsset.cropPath)
                        } else if (!TextUtils.isEmpty(editPhotoAsset.rawPath)) {
                            imageList.add(editPhotoAsset.rawPath)
                        }
                    }

                    // Only the first collected path is decoded. An empty list gives a read-failure
                    // toast, and only while the fragment is still attached.
                    if (imageList.size > 0) {
                        decodeQrImage(imageList[0])
                    } else if (isAdded && context != null) {
                        Toast.makeText(context, getString(R.string.wd_creative_qrcode_read_file_failed), Toast.LENGTH_SHORT).show()
                    }
                    CreativeFacade.getInstance().finishCreateFlow()
                }

                override fun onFailed(errCode: Int, errMsg: String) {
                    CreativeFacade.getInstance().finishCreateFlow()
                }

                override fun onCancel() {
                    CreativeFacade.getInstance().finishCreateFlow()
                }
            })
        } else {
            if (isAdded && context != null) {
                Toast.makeText(context, getString(R.string.wd_creative_qrcode_external_storage_unavailable), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The loading view stays visible until onFinish. A failed decode is passed on as an empty
     * string, so it reaches the same "no QR code found" branch as an empty scan.
     */
    private fun decodeQrImage(path: String) {
        vLoading.visibility = View.VISIBLE
        AsyncQrDecoder.decodeFileAsync(path, object : AsyncQrDecoder.DecodeCallback {
            override fun onSuccess(result: String) {
                onQrCodeScanned(result)
            }

            override fun onFailure() {
                onQrCodeScanned("")
            }

            override fun onFinish() {
                vLoading.visibility = View.GONE
            }
        })
    }

    /**
     * Callbacks can arrive after the fragment is detached, so it returns early when not added.
     * Timing example: scanStartTime 1000 and scanEndTime 3500 report qr_time "2500". The next
     * interval then starts at 3500.
     */
    override fun onQrCodeScanned(result: String) {
        if (!isAdded || context == null) return
        scanEndTime = System.currentTimeMillis()
        val params = HashMap<String, String>()
        params["qr_time"] = (scanEndTime - scanStartTime).toString()
        params["scanResult"] = result
        WDUT.commitClickEvent("qr_time", params)
        scanStartTime = scanEndTime
        // Hidden here too, because results from the host scanner never pass through decodeQrImage.
        vLoading.visibility = View.GONE
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(context, getString(R.string.wd_creative_qrcode_no_qrcode_found), Toast.LENGTH_SHORT).show()
            val activity = activity as? IdentifyScanActivity
            // After an empty result, the host is asked to sync its camera state before the method
            // returns without handling any result.
            activity?.syncCameraState()
            return
        }
        handleScanResult(result)
    }

    /**
     * Shows a hint only when the reading is too dark, the device has flash and the hint has not
     * been shown yet.
     */
    override fun onBrightnessChanged(tooDark: Boolean) {
        if (isAdded && context != null && tooDark && !flashTooDarkShown && hasFlashFeature()) {
            flashTooDarkShown = true
            Toast.makeText(context, getString(R.string.wd_creative_qrcode_flash_too_dark), Toast.LENGTH_SHORT).show()
        }
    }

    private fun handleScanResult(result: String) {
        // In result mode the raw text is returned with RESULT_OK under "qr_code_result" and the
        // activity finishes; nothing is written to history.
        if (needResult && activity != null) {
            val data = Intent()
            data.putExtra("qr_code_result", result)
            requireActivity().setResult(Activity.RESULT_OK, data)
            activity?.finish()
        } else {
            val bean = QrHistoryCacheCenter.QrCacheBean()
            bean.scanTime = System.currentTimeMillis()
            bean.scanResult = result
            val params = HashMap<String, String?>()
            params["scanResult"] = result
            // Surrounding whitespace and newlines are stripped only for navigation. The history
            // entry and event keep the untrimmed result.
            val trimResult = result.trim().replace("\n", "")
            // When Nav accepts the text as a URI, the entry is saved with dataType 1 and the
            // activity finishes. Otherwise the text is shown in a copy dialog.
            if (Nav.from(this).toUri(trimResult)) {
                bean.dataType = 1
                QrHistoryCacheCenter.addToHistory(activity, bean)
                params["dataType"] = "0"
                WDUT.commitClickEvent("qr_scan_success", params)
                activity?.finish()
            } else {
                params["dataType"] = "1"
                WDUT.commitClickEvent("qr_scan_success", params)
                val dialog = WDBCommonDialog.Builder(requireActivity())
                    .title("复制到粘贴板")
                    .content(result)
                    .leftButtonText("取消")
                    .rightButtonText("确定")
                    .rightButtonTextColorBlue()
                    .onClickListener(object : WDBCommonDialog.OnDialogItemClickListener {
                        override fun onClick(which: Int): Boolean {
                            // A copy happens only when the dialog reports -2. That branch then
                            // shows a toast and asks the host to sync its camera state. Returning
                            // true for every value is passed back to the dialog's listener.
                            if (which == -2) {
                                AppUtil.copyToClipboard(result)
                                ToastUtil2.showToast(activity, "复制成功", Toast.LENGTH_SHORT)
                                val activity = this@WdCreativeQrCodeFragmentOverlayOverlay.activity as? IdentifyScanActivity
                                activity?.syncCameraState()
                            }
                            return true
                        }

                    }).build()
                dialog.show()
                // The history entry is saved right after the dialog is shown, whatever the user
                // later chooses.
                bean.dataType = 0
                QrHistoryCacheCenter.addToHistory(activity, bean)
            }
        }
    }

    /**
     * Returns false when detached, so callers that run before attachment or after detachment treat
     * the device as having no flash.
     */
    private fun hasFlashFeature(): Boolean {
        val context = context ?: return false
        val pm = context.packageManager
        return pm != null && pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }

    /**
     * Recognition failures reported by the host produce no response here. Only empty results
     * passed to onQrCodeScanned show a toast.
     */
    override fun onRecognitionFailed() {}
}
