package com.jalnelix.android.dance.effect.egl

import android.opengl.EGL14
import android.opengl.EGLDisplay

/**
 * The initialised default EGL display that configs, contexts and surfaces are made on.
 */
class EglConfigInfo private constructor(val eglDisplay: EGLDisplay) {

    /**
     * Every config the display offers, as [EglConfig]s for a [ConfigChooser].
     */
    fun configs(): Array<EglConfig> {
        val count = IntArray(1)
        if (!EGL14.eglGetConfigs(eglDisplay, null, 0, 0, count, 0)) {
            EGLException.a()
        }
        val configs = arrayOfNulls<android.opengl.EGLConfig>(count[0])
        if (!EGL14.eglGetConfigs(eglDisplay, configs, 0, configs.size, count, 0)) {
            EGLException.a()
        }
        return configs.take(count[0]).filterNotNull().map { EglConfigImpl(this, it) }.toTypedArray()
    }

    fun release() {
        EGL14.eglTerminate(eglDisplay)
    }

    companion object {
        fun obtain(): EglConfigInfo {
            val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
            if (display == EGL14.EGL_NO_DISPLAY) {
                EGLException.a()
            }
            val version = IntArray(2)
            if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
                EGLException.a()
            }
            return EglConfigInfo(display)
        }
    }
}
