/*
 * Declares a camera contract with two modes: photo identification and QR scanning. It covers
 * lifecycle, capture, flash and focus operations, plus a callback interface for results. onResume
 * and takePicture declare default argument values, so callers may omit them. Implementers report
 * events through a callback set with setCallback.
 */
package com.jalnelix.android.lib.media.create.identifypic.camera

/**
 * 统一的相机接口
 */
interface UnifiedCameraInterface {
    
    /**
     * 相机模式
     */
    enum class CameraMode {
        IDENTIFY_PHOTO,  // 识别拍照模式
        QR_CODE_SCAN     // 扫码模式
    }
    
    /**
     * 相机回调接口
     */
    interface CameraCallback {
        /**
         * Every callback has an empty default body, so listeners override only the events they
         * need.
         */
        fun onCameraReady() {}
        /**
         * Delivers the captured bytes together with whether the front camera took them.
         */
        fun onPictureTaken(data: ByteArray, isFrontCamera: Boolean) {}
        fun onQrCodeScanned(qrCode: String) {}
        fun onFlashChanged(isOn: Boolean) {}
        fun onCameraError() {}
        fun onCameraClosed() {}
    }
    
    /**
     * 打开相机
     */
    fun openCamera()
    
    /**
     * 关闭相机
     */
    fun closeCamera()
    
    /**
     * 开始预览
     */
    fun startPreview()
    
    /**
     * 暂停预览
     */
    fun pausePreview()
    
    /**
     * 恢复预览
     *
     * @param shouldRestart 是否需要重新启动预览
     */
    fun onResume(shouldRestart: Boolean = false)
    
    /**
     * 拍照
     *
     * @param isFrozenPreview 预览是否暂停
     */
    fun takePicture(isFrozenPreview: Boolean = false)
    
    /**
     * 开始录像
     */
    fun startRecording()
    
    /**
     * 切换摄像头（前置/后置）
     */
    fun switchCamera()
    
    /**
     * 切换模式
     */
    fun switchMode(mode: CameraMode)
    
    /**
     * 释放相机资源
     */
    fun releaseCamera()
    
    /**
     * 切换闪光灯
     */
    fun toggleFlash()
    
    /**
     * 获取闪光灯状态
     */
    fun isFlashOn(): Boolean
    
    /**
     * 聚焦（用于点击对焦）
     */
    fun focusCamera()
    
    /**
     * 设置相机回调
     */
    fun setCallback(callback: CameraCallback)
}
