package com.jalnelix.android.dance.effect.egl

import android.opengl.EGL14
import android.opengl.EGLSurface

/**
 * The EGL runtime of one render thread: display, context and a 1x1 pbuffer that keeps the
 * context current while no window surface is bound. [current] gives the thread's runtime.
 */
class EglContextState private constructor() {

    lateinit var eglEnvironment: EglContext
        private set

    private var pbuffer: EGLSurface = EGL14.EGL_NO_SURFACE

    // What suspendContext unbound, for resumeContext.
    private var suspendedDraw: EGLSurface = EGL14.EGL_NO_SURFACE
    private var suspendedRead: EGLSurface = EGL14.EGL_NO_SURFACE

    /**
     * Must run on the thread that renders: the context is made current there.
     */
    fun setup() {
        val display = EglConfigInfo.obtain()
        val config = ConfigChooser2.build().choose(display.configs())
            ?: run {
                display.release()
                throw EGLException(EGL14.EGL_BAD_CONFIG)
            }
        val version = if (config.supportsGles3) 3 else 2
        val context = EGL14.eglCreateContext(
            display.eglDisplay, config.eglConfig, EGL14.EGL_NO_CONTEXT,
            intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, version, EGL14.EGL_NONE), 0
        )
        if (context == null || context == EGL14.EGL_NO_CONTEXT) {
            val error = EGL14.eglGetError()
            display.release()
            throw EGLException(error)
        }
        eglEnvironment = EglContext(display, config, context)
        pbuffer = EGL14.eglCreatePbufferSurface(
            display.eglDisplay, config.eglConfig,
            intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE), 0
        )
        if (pbuffer == EGL14.EGL_NO_SURFACE) {
            val error = EGL14.eglGetError()
            eglEnvironment.release()
            display.release()
            throw EGLException(error)
        }
        if (!EGL14.eglMakeCurrent(display.eglDisplay, pbuffer, pbuffer, context)) {
            val error = EGL14.eglGetError()
            release()
            throw EGLException(error)
        }
        currentState.set(this)
    }

    /**
     * Unbinds the context from this thread, remembering the surfaces it was bound to.
     */
    fun suspendContext() {
        suspendedDraw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW)
        suspendedRead = EGL14.eglGetCurrentSurface(EGL14.EGL_READ)
        EGL14.eglMakeCurrent(
            eglEnvironment.displayConfig.eglDisplay,
            EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT
        )
    }

    /**
     * Binds the context again to the surfaces suspendContext unbound; the pbuffer stands in for a
     * surface destroyed meanwhile.
     */
    fun resumeContext() {
        val display = eglEnvironment.displayConfig.eglDisplay
        if (!EGL14.eglMakeCurrent(display, suspendedDraw, suspendedRead, eglEnvironment.eglContext)) {
            EGL14.eglMakeCurrent(display, pbuffer, pbuffer, eglEnvironment.eglContext)
        }
    }

    fun release() {
        val display = eglEnvironment.displayConfig.eglDisplay
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        EGL14.eglDestroySurface(display, pbuffer)
        eglEnvironment.release()
        eglEnvironment.displayConfig.release()
        if (currentState.get() === this) {
            currentState.remove()
        }
    }

    companion object {
        private val currentState = ThreadLocal<EglContextState>()

        fun create() = EglContextState()

        /**
         * The runtime set up on this thread, or null on any other thread.
         */
        fun current(): EglContextState? = currentState.get()
    }
}
