package com.jalnelix.android.dance.effect.egl

interface ConfigChooser {
    /**
     * Returns null when no candidate fits.
     */
    fun choose(configs: Array<EglConfig>): EglConfig?
}
