/*
 * Describes an EGL render target: its EGLSurface, readiness, config and display info, size and
 * release.
 */
package com.jalnelix.android.dance.effect.egl

import android.opengl.EGLSurface

/**
 * EGL输出目标的表示
 */
interface EglTarget {
    val surface: EGLSurface
    val isReady: Boolean
    val configInfo: EglConfigInfo
    val displayInfo: EglConfig
    val width: Int
    val height: Int
    fun release()
}
