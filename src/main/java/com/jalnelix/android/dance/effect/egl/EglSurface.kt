/*
 * Window-target surface contract adding presentation timestamps, swap interval, buffer swapping
 * and validity checks to EglTarget. The companion factory is the only construction path shown, and
 * it always returns an EglWindowSurface.
 */
package com.jalnelix.android.dance.effect.egl

import android.view.Surface

interface EglSurface : EglTarget {
    fun setPresentationTime(presentationTime: Long)
    fun setSwapInterval(interval: Int): Boolean
    fun getSurface2(): Surface
    fun swapBuffers()
    fun isValid2(): Boolean

    companion object Factory {
        /**
         * The display parameter is an EglConfigInfo; a null contextVariant leaves the colour-space
         * attribute unset.
         */
        fun create(
            display: EglConfigInfo,
            config: EglConfig,
            surface: Surface,
            contextVariant: ContextVariant? = null
        ): EglSurface {
            return EglWindowSurface(display, config, surface, contextVariant)
        }
    }


}
