/*
 * Creates an EGL window surface for an Android Surface at construction and wraps the per-frame
 * calls on it. A released flag, set once by release, turns later calls into no-ops and makes size
 * queries and swap-interval changes report 0 or false. EGL failures are passed to EGLException in
 * most paths, while size queries, release and swap interval log them instead.
 */
package com.jalnelix.android.dance.effect.egl

import android.opengl.EGL14
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.view.Surface

import com.jalnelix.android.dance.util.Log

class EglWindowSurface(
    private val display: EglConfigInfo,
    private val config: EglConfig,
    private val androidSurface: Surface,
    contextVariant: ContextVariant?
) : EglSurface {
    override val configInfo get() = display
    override val displayInfo get() = config
    override fun getSurface2() = androidSurface
    override val surface get() = eglSurface

    /**
     * Must be declared before the init block, which reads it; Kotlin initializes properties in
     * textual order.
     */
    private val attribs = AttributeHolder(contextVariant)
    private val eglSurface: EGLSurface

    init {
        eglSurface = EGL14.eglCreateWindowSurface(
            display.eglDisplay,
            config.eglConfig,
            getSurface2(),
            attribs.getAttributeArray(),
            0
        ).let {
            // A missing surface is routed to EGLException.a() instead of being stored silently.
            if (it == EGL14.EGL_NO_SURFACE) {
                EGLException.a()
            }
            return@let it
        }
    }

    private var released = false
    override val isReady: Boolean
        get() = !released
    /**
     * Reads 0 after release, and also when the query fails.
     */
    override val width get() = if (released) 0 else querySurfaceInt(EGL14.EGL_WIDTH)

    override val height get() = if (released) 0 else querySurfaceInt(EGL14.EGL_HEIGHT)

    private fun querySurfaceInt(attribute: Int): Int {
        var result = 0
        // Any exception is logged and swallowed, so callers get 0 rather than an error.
        try {
            val value = IntArray(1)
            if (EGL14.eglQuerySurface(display.eglDisplay, surface, attribute, value, 0)) {
                result = value[0]
            } else {
                EGLException.b()
            }
        } catch (e: Exception) {
            Log.error(TAG, "Failed to query surface dimension: ${e.message}")
        }
        return result
    }

    override fun release() {
        // Repeated calls return at once, so the surface is destroyed at most once.
        if (released) return
        released = true

        // The current context, if any, is suspended around destruction and resumed afterwards,
        // even when destroying fails, because errors are caught first.
        val context = EglContextState.current()
        context?.suspendContext()

        try {
            if (!EGL14.eglDestroySurface(display.eglDisplay, surface)) {
                EGLException.b()
            }
        } catch (e: Exception) {
            Log.error(TAG, "Error during EGLWindowSurface release: ${e.message}")
        }

        context?.resumeContext()
    }

    override fun setPresentationTime(presentationTime: Long) {
        if (released) return
        if (!EGLExt.eglPresentationTimeANDROID(display.eglDisplay, surface, presentationTime)) {
            EGLException.a()
        }
    }

    override fun swapBuffers() {
        if (released) return
        if (!EGL14.eglSwapBuffers(display.eglDisplay, surface)) {
            EGLException.a()
        }
    }

    /**
     * False once released or when the Android Surface itself is no longer valid.
     */
    override fun isValid2() = !released && getSurface2().isValid

    override fun setSwapInterval(interval: Int): Boolean {
        // After release EGL is not called at all.
        return if (released) {
            false
        } else {
            val success = EGL14.eglSwapInterval(display.eglDisplay, interval)
            if (!success) {
                Log.error(TAG, "eglSwapInterval failed: configId=${config.configId}, interval=$interval")
            }
            success
        }
    }

    private class AttributeHolder constructor(contextVariant: ContextVariant?) : EglColorSpaceSurface() {
        /**
         * Only a non-null variant sets a colour space; otherwise the base class's attributes are
         * used unchanged.
         */
        init {
            contextVariant?.let { setColorSpace(it) }
        }
    }

    companion object {
        private const val TAG = "EGLWindowSurface"
    }
}
