/*
 * Wraps a CameraPermissionTracker and republishes its state through LiveData after every change.
 * The activity is passed into each call rather than stored as a field. requestPermission refreshes
 * the state, then asks the tracker whether to request. It persists a flag so the system request is
 * launched at most once while the preferences survive, then starts the floating-tip permission
 * request. Both result callbacks re-read the real CAMERA permission before publishing.
 * openAppSettings is the path left once that single request has been used.
 */
package com.jalnelix.android.lib.media.create.identifypic.permission

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenvolin.compat.permission.OnFloatTipPermissionCallback
import com.fenvolin.compat.permission.WDPermissionCompat
import com.jalnelix.android.lib.media.create.R
import com.jalnelix.android.lib.media.ugckit.utils.DigestUtils

/**
 * 识图页相机权限 ViewModel。
 */
class CameraPermissionViewModel : ViewModel() {

    /**
     * 权限状态跟踪器。
     */
    private val tracker = CameraPermissionTracker()

    /**
     * 当前权限状态的可观察数据源。
     */
    private val mutableState = MutableLiveData(CameraPermissionState.UNKNOWN)

    /**
     * 对外只读的权限状态。
     */
    val state: LiveData<CameraPermissionState> = mutableState

    /**
     * @return true 表示当前权限已授予。
     */
    fun isGranted(): Boolean = state.value == CameraPermissionState.GRANTED

    /**
     * 读取系统 CAMERA 权限。
     *
     * @return true 表示 CAMERA 权限已授予。
     */
    private fun hasCameraPermission(activity: Activity): Boolean {
        return ActivityCompat.checkSelfPermission(
            activity,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 同步系统权限读取结果，不覆盖仍处于等待态的状态。
     *
     * @param activity 当前识图页 Activity。
     */
    fun refreshPermission(activity: Activity) {
        tracker.updateState(hasCameraPermission(activity))
        // LiveData.setValue, so this and every publish below must happen on the main thread.
        mutableState.value = tracker.state
    }

    /**
     * 未授权且从未请求过时发起系统相机权限请求。
     *
     * @param activity 当前识图页 Activity。
     */
    fun requestPermission(activity: Activity) {
        // Refreshing first lets tryStartRequest see an up-to-date GRANTED and skip the request.
        refreshPermission(activity)
        val prefs = activity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE)
        val shouldRequest = tracker.tryStartRequest(prefs.getBoolean(PREF_KEY_REQUESTED, false))
        if (!shouldRequest) {
            return
        }

        // The flag is written before the request launches. A request that never reports back
        // therefore still counts as used. apply() writes to disk asynchronously.
        prefs.edit().putBoolean(PREF_KEY_REQUESTED, true).apply()
        mutableState.value = tracker.state
        WDPermissionCompat.requestFloatTipPermissions(
            activity,
            activity.getString(R.string.request_photo_permission_tip),
            object : OnFloatTipPermissionCallback {
                override fun onGranted(all: Boolean, grantedList: MutableList<String>?) {
                    // The `all` and list arguments are ignored. Re-reading CAMERA directly decides
                    // the outcome.
                    tracker.onRequestFinished(hasCameraPermission(activity))
                    mutableState.value = tracker.state
                }

                override fun onDenied(deniedList: MutableList<String>?) {
                    tracker.onRequestFinished(hasCameraPermission(activity))
                    mutableState.value = tracker.state
                }
            },
            Manifest.permission.CAMERA
        )
    }

    /**
     * 打开系统应用设置。
     *
     * @param activity 当前识图页 Activity。
     */
    fun openAppSettings(activity: Activity) {
        // Only ActivityNotFoundException is caught. Any other exception from openSettings
        // propagates to the caller.
        try {
            DigestUtils.openSettings(activity)
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(activity, R.string.wd_create_camera_settings_unavailable, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Renaming PREF_NAME or PREF_KEY_REQUESTED makes stored history unreadable, which allows one
     * new system request.
     */
    private companion object {
        /**
         * 权限请求历史 SharedPreferences 名称。
         */
        const val PREF_NAME = "identify_camera_permission"

        /**
         * 权限请求历史存储键。
         */
        const val PREF_KEY_REQUESTED = "requested"
    }
}
