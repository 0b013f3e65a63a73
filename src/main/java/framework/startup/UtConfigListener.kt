/*
 * Receives the initial "UTConfigV2" value that UtTask requests and applies it to WDUT, skipping
 * null.
 */
package framework.startup

import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.ut.bean.config.UTConfig
import com.qualator.configcenter.OnValueLoadedListener

class UtConfigListener : OnValueLoadedListener<Any> {
    override fun onValueLoaded(o: Any?) {
        // A null value passes this nullable cast, but a value that is not a UTConfig throws
        // ClassCastException.
        applyConfig(o as UTConfig?)
    }

    fun applyConfig(config: UTConfig?) {
        if (null != config) {
            WDUT.setConfig(config);
        }
    }
}
