package com.jalnelix.android.dance.effect.egl

import android.opengl.EGL14
import android.opengl.EGLContext

/**
 * A GLES context on [displayConfig], made with the config [surfaceFactory] that its window
 * surfaces are made with too.
 */
class EglContext(
    val displayConfig: EglConfigInfo,
    val surfaceFactory: EglConfig,
    val eglContext: EGLContext,
) {
    /**
     * Binds the context to the target for drawing and reading.
     */
    fun makeCurrent(target: EglTarget) {
        if (!EGL14.eglMakeCurrent(displayConfig.eglDisplay, target.surface, target.surface, eglContext)) {
            EGLException.a()
        }
    }

    fun release() {
        EGL14.eglDestroyContext(displayConfig.eglDisplay, eglContext)
    }
}
