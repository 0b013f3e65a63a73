/*
 * Combines the latest system permission snapshot with a flag for a request still in flight,
 * exposing one CameraPermissionState. Callers gate a request with tryStartRequest, which marks it
 * pending. They then report the re-read permission through onRequestFinished, which clears the
 * flag. updateState can run at any time between these without losing the REQUESTING state.
 */
package com.jalnelix.android.lib.media.create.identifypic.permission

/**
 * 识图相机权限状态跟踪器。
 */
class CameraPermissionTracker {

    /**
     * 最近一次确认的相机权限状态。
     */
    var state: CameraPermissionState = CameraPermissionState.UNKNOWN
        private set

    /**
     * 当前是否已有系统权限请求尚未返回。
     */
    private var requestPending = false

    /**
     * 同步系统权限读取结果，不覆盖仍处于等待态的状态。
     *
     * @param granted 控制器读取到的相机权限快照。
     */
    fun updateState(granted: Boolean) {
        // Example: granted=false while a request is pending gives REQUESTING, not DENIED.
        // granted=true always wins, even mid-request.
        state = when {
            granted -> CameraPermissionState.GRANTED
            requestPending -> CameraPermissionState.REQUESTING
            else -> CameraPermissionState.DENIED
        }
    }

    /**
     * 启动权限请求的幂等闸门。
     *
     * @param hasLaunchedBefore SharedPreferences 中记录的请求历史。
     * @return 本次是否应该真正创建系统权限请求。
     */
    fun tryStartRequest(hasLaunchedBefore: Boolean): Boolean {
        // The GRANTED check reads the last stored state, so callers should call updateState first.
        // Once hasLaunchedBefore is true, no request is ever started again.
        if (state == CameraPermissionState.GRANTED || requestPending || hasLaunchedBefore) {
            return false
        }
        requestPending = true
        state = CameraPermissionState.REQUESTING
        return true
    }

    /**
     * 系统权限请求返回后重新读取真实权限。
     *
     * @param granted 权限请求回调结束后重新读取到的相机权限状态。
     */
    fun onRequestFinished(granted: Boolean) {
        // The flag must clear before updateState, otherwise a denial would still resolve to
        // REQUESTING.
        requestPending = false
        updateState(granted)
    }
}
