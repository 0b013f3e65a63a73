/*
 * Singleton listener that UtTask registers for "UTConfigV2". It applies a changed value to WDUT
 * only when the key matches and the value is a UTConfig, and it ignores everything else.
 */
package framework.startup

import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.ut.bean.config.UTConfig
import com.qualator.configcenter.ConfigCenter

object UtConfigChangeListener : ConfigCenter.OnConfigChangedListener {

    override fun configChanged(key: String?, config: Any?) {
        if ("UTConfigV2" == key && config != null && config is UTConfig) {
            WDUT.setConfig(config)
        }
    }
}
