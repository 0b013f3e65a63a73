package com.jalnelix.android.dance.effect.egl

interface ConfigChooser {
    /**
     * Entries in the candidate array may be null.
     */
    fun choose(configs: Array<EglConfig?>): EglConfig
}
