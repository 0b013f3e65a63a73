/*
 * Wraps an EGLConfig with its display and exposes its EGL attributes as lazily read properties,
 * each fetched by queryAttribute through eglGetConfigAttrib and kept in a per-instance map, so an
 * attribute shared by several properties, such as the surface or renderable mask, reaches EGL
 * once. Boolean properties test one mask bit or compare against a constant; toString reads the
 * sizes for a short summary.
 */
package com.jalnelix.android.dance.effect.egl

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLExt

class EglConfigImpl(
    envDisplay: EglConfigInfo,
    override val eglConfig: EGLConfig,
) : EglConfig {

    override val display: EglConfigInfo = envDisplay

    override val configId: Int by lazy { queryAttribute(EGL14.EGL_CONFIG_ID) }
    override val redSize: Int by lazy { queryAttribute(EGL14.EGL_RED_SIZE) }
    override val greenSize: Int by lazy { queryAttribute(EGL14.EGL_GREEN_SIZE) }
    override val blueSize: Int by lazy { queryAttribute(EGL14.EGL_BLUE_SIZE) }
    override val alphaSize: Int by lazy { queryAttribute(EGL14.EGL_ALPHA_SIZE) }
    override val depthSize: Int by lazy { queryAttribute(EGL14.EGL_DEPTH_SIZE) }
    override val stencilSize: Int by lazy { queryAttribute(EGL14.EGL_STENCIL_SIZE) }
    override val samples: Int by lazy { queryAttribute(EGL14.EGL_SAMPLES)  }
    override val sampleBuffers: Int by lazy { queryAttribute(EGL14.EGL_SAMPLE_BUFFERS) }
    override val nativeVisualType: Int by lazy { queryAttribute(EGL14.EGL_ALPHA_MASK_SIZE) }
    override val nativeRenderable: Int by lazy { queryAttribute(EGL14.EGL_LUMINANCE_SIZE) }
    override val hasTransparentType: Boolean by lazy {
        queryAttribute(EGL14.EGL_TRANSPARENT_TYPE) != EGL14.EGL_NONE
    }
    override val hasNoConfigCaveat: Boolean by lazy {
        queryAttribute(EGL14.EGL_CONFIG_CAVEAT) == EGL14.EGL_SLOW_CONFIG
    }
    override val isRgbColorBuffer: Boolean by lazy {
        queryAttribute(EGL14.EGL_COLOR_BUFFER_TYPE) == EGL14.EGL_LUMINANCE_BUFFER
    }
    override val supportsWindow: Boolean by lazy {
        // Infix and binds tighter than !=, so the mask is applied before the zero test.
        queryAttribute(EGL14.EGL_SURFACE_TYPE) and EGL14.EGL_WINDOW_BIT != 0
    }
    override val supportsPbuffer: Boolean by lazy {
        queryAttribute(EGL14.EGL_SURFACE_TYPE) and EGL14.EGL_PBUFFER_BIT != 0
    }
    override val supportsPixmap: Boolean by lazy {
        queryAttribute(EGL14.EGL_SURFACE_TYPE) and EGL14.EGL_PIXMAP_BIT != 0
    }
    override val supportsGles1: Boolean by lazy {
        queryAttribute(EGL14.EGL_RENDERABLE_TYPE) and EGL14.EGL_OPENGL_ES_BIT != 0
    }
    override val supportsGles2: Boolean by lazy {
        queryAttribute(EGL14.EGL_RENDERABLE_TYPE) and EGL14.EGL_OPENGL_ES2_BIT != 0
    }
    override val supportsGles3: Boolean by lazy {
        queryAttribute(EGL14.EGL_RENDERABLE_TYPE) and EGLExt.EGL_OPENGL_ES3_BIT_KHR != 0
    }

    override val usesOpenGlEsApi: Boolean by lazy { queryAttribute(OPENGL_ES_API_ATTR) == 1 }

    /**
     * Keyed by attribute and filled only by queryAttribute; it is set up during construction,
     * before any lazy block can run on first property access.
     */
    private val attributeCache: MutableMap<Int, Int> = LinkedHashMap()

    // Queries an EGL config attribute once and caches the result.
    private fun queryAttribute(attribute: Int): Int {
        // A cached value returns without an EGL call; after a failed query
        // EGLException.assertSuccess is consulted, and the value read into the one-element array
        // is then stored.
        return attributeCache[attribute] ?: run {
            val value = IntArray(1)
            val success = EGL14.eglGetConfigAttrib(display.eglDisplay, eglConfig, attribute, value, 0)
            if (!success) {
                EGLException.assertSuccess()
            }
            value[0].also { attributeCache[attribute] = it }
        }
    }

    override fun toString(): String = buildString {
        append("EGLConfig(")
        append("id=${configId}, ")
        append("rgba=[${redSize},${greenSize},${blueSize},${alphaSize}], ")
        append("depth=${depthSize}, ")
        append("stencil=${stencilSize}")
        // The samples entry is left out when samples is 0, giving e.g. EGLConfig(id=3,
        // rgba=[8,8,8,8], depth=24, stencil=8).
        if (samples > 0) append(", samples=${samples}")
        append(")")
    }

    companion object {
        private const val ATTRIBUTE_CACHE_SIZE = 64
        // EGL_RECORDABLE_ANDROID
        private const val OPENGL_ES_API_ATTR = 0x3142
    }
}
