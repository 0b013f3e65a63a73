package com.jalnelix.android.dance.effect.egl

import android.opengl.EGL14
import android.opengl.GLUtils

/**
 * A failed EGL call, with the error code eglGetError gave for it.
 */
class EGLException(val error: Int) : RuntimeException("EGL error 0x${Integer.toHexString(error)}: ${GLUtils.getEGLErrorString(error)}") {

    companion object {
        /**
         * For a call that has returned failure: throws with the pending error.
         */
        fun a(): Nothing = throw EGLException(EGL14.eglGetError())

        /**
         * Throws only when an error is pending.
         */
        fun b() = assertSuccess()

        fun assertSuccess() {
            val error = EGL14.eglGetError()
            if (error != EGL14.EGL_SUCCESS) {
                throw EGLException(error)
            }
        }
    }
}
