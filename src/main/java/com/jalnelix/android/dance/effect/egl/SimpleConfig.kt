/*
 * Immutable framebuffer-config request, defaulting to 8-bit RGBA with no depth, stencil or
 * multisampling, usable for window and pbuffer surfaces. GL10 and recordable default to null.
 */
package com.jalnelix.android.dance.effect.egl

data class SimpleConfig(
    val alphaSize: Int = 8,
    val blueSize: Int = 8,
    val greenSize: Int = 8,
    val redSize: Int = 8,
    val depthSize: Int = 0,
    val stencilSize: Int = 0,
    val samples: Int = 0,
    val sampleBuffers: Int = 0,
    val windowSurface: Boolean = true,
    val pbufferSurface: Boolean = true,
    val renderGL10: Boolean? = null,
    val renderGL20: Boolean? = true,
    val renderGL30: Boolean? = true,
    val recordable: Boolean? = null
)
