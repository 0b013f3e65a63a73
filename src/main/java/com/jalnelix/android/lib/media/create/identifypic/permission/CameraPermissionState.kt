package com.jalnelix.android.lib.media.create.identifypic.permission

/**
 * 识图页相机权限状态。
 *
 * @property UNKNOWN 尚未读取权限状态。
 * @property REQUESTING 系统授权结果尚未回传。
 * @property GRANTED CAMERA 权限已授予。
 * @property DENIED CAMERA 权限未授予且没有进行中的请求。
 */
enum class CameraPermissionState {
    UNKNOWN,
    /**
     * Entered only while the tracker has a request pending.
     */
    REQUESTING,
    GRANTED,
    DENIED,
}
