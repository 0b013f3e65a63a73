/*
 * Launches three coroutines in the given scope that keep the camera, the face filter and a debug
 * overlay in step with state flows. The first opens or closes the camera from the chosen facing,
 * the permission and visibility. The second reacts to cameraManager's preview info by configuring
 * faceFilter and starting or stopping the effect. The third shows live statistics only in debug
 * mode.
 */
package com.jalnelix.android.dance.ui.fragment

import android.view.View
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

internal fun CameraFragment.observeCamera(scope: CoroutineScope) {
    // combine emits only after each of the three flows has emitted once. distinctUntilChanged
    // drops repeated triples, so the camera is reopened or closed only when facing, permission or
    // visibility changes.
    scope.launch {
        // 只需观察用户意图和权限状态的变化，并响应它们。
        // 组合这些独立的状态流
        combine(
            cameraFacing,
            permissionGranted,
            resumedFlow
        ) { facing, granted, visible ->
            Triple(facing, granted, visible)
        }.distinctUntilChanged().collect { (facing, granted, visible) ->
            // 根据组合后的状态决定行动
            if (granted && visible) {
                // 启动或重启相机
                cameraManager.addSurface(cameraSurface)
                cameraManager.updateSizeProfile(cameraConfig)
                val opened = cameraManager.openCameraFacing(facing)
                // On a failed open the branch ends here: no buffer size is set and no preview
                // starts.
                if (!opened) {
                    showError("打开摄像头失败")
                } else {
                    val info = cameraManager.currentPreview
                    if (info == null) {
                        showError("无法获取摄像头信息")
                    } else {
                        // The texture buffer is sized to the camera's output before startPreview
                        // begins feeding frames into it.
                        cameraSurfaceTexture.setDefaultBufferSize(
                            info.cameraWidth,
                            info.cameraHeight
                        )
                        cameraManager.startPreview(cameraSurface)
                    }
                }
            } else {
                // 权限没有或处于后台，关闭相机
                cameraManager.closeCamera()
            }
        }
    }

    // A null preview info stops the effect. Any non-null one reconfigures faceFilter and calls
    // startEffect again.
    scope.launch {
        // 观测摄像头预览信息的变化
        cameraManager.previewStates.collect { previewInfo ->
            if (previewInfo != null) {
                // 当预览配置信息正常时，将纹理、宽高、方向信息传递给 faceFilter
                faceFilter.inputSurface = cameraSurfaceTexture
                // All input fields are assigned before startEffect, so the effect starts with the
                // current size and rotation.
                faceFilter.inputWidth = previewInfo.cameraWidth
                faceFilter.inputHeight = previewInfo.cameraHeight
                faceFilter.rotationDegrees = previewInfo.sensorRotation
                startEffect()
            } else {
                stopEffect()
            }
        }
    }

    // The debug check runs once when this coroutine starts, so the overlay mode does not change
    // afterwards.
    scope.launch {
        // Debug 模式下显示 FPS、纹理数和手势状态，否则隐藏
        if (BPluginDebugUtil.isDebug()) {
            fpsTextView.visibility = View.VISIBLE
            // Each emission from any of the three flows rebuilds the text. For example, fps 29.96,
            // 4 textures and a detected gesture give three lines starting "FPS: 30.0". The update
            // is skipped when activity is null.
            combine(
                effectExecutor.progress,
                effectExecutor.stateCount,
                recordEffect.gestureStateFlow
            ) { fps, texCount, hasGesture ->
                val gestureText = if (hasGesture) "✌️ V手势" else "等待手势"
                "FPS: ${"%.1f".format(fps)}\nTextures: $texCount\n$gestureText"
            }.collect { text ->
                activity?.runOnUiThread { fpsTextView.text = text }
            }
        } else {
            // Outside debug mode, the overlay is hidden and nothing is collected.
            fpsTextView.visibility = View.GONE
        }
    }
}
