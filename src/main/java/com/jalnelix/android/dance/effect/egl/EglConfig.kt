package com.jalnelix.android.dance.effect.egl

import android.opengl.EGLConfig

/**
 * An EGL config of a display with its attributes, as [ConfigChooser]s compare them.
 */
interface EglConfig {
    val eglConfig: EGLConfig
    val display: EglConfigInfo
    val configId: Int
    val redSize: Int
    val greenSize: Int
    val blueSize: Int
    val alphaSize: Int
    val depthSize: Int
    val stencilSize: Int
    val samples: Int
    val sampleBuffers: Int
    val nativeVisualType: Int
    val nativeRenderable: Int
    val hasTransparentType: Boolean
    val hasNoConfigCaveat: Boolean
    val isRgbColorBuffer: Boolean
    val supportsWindow: Boolean
    val supportsPbuffer: Boolean
    val supportsPixmap: Boolean
    val supportsGles1: Boolean
    val supportsGles2: Boolean
    val supportsGles3: Boolean
    val usesOpenGlEsApi: Boolean
}
