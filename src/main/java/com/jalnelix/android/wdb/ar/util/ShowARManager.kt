package com.jalnelix.android.wdb.ar.util

import com.jalnelix.android.wdb.ar.VdARMainActivity

/**
 * Holds the share listener used by the AR screen.
 */
class ShowARManager private constructor() {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, so the
     * listener must be set before the AR screen uses it.
     */
    lateinit var onShareListener: VdARMainActivity.OnShareListener

    companion object {
        /**
         * Lazily created single instance
         */
        val manager: ShowARManager by lazy { ShowARManager() }
    }

}
