/*
 * Reacts to changes of the "thor_config" key by parsing the new value into a ThorConfigItem and
 * installing it. A null value clears the config instead.
 */
package melrelor.startup

import android.util.Log
import com.jalnelix.android.lib.protocol.thor.ThorConfigItem
import com.qualator.configcenter.ConfigCenter

object ThorConfigChangedListener:ConfigCenter.OnConfigChangedListener{
    override fun configChanged(key: String?, config: Any?) {
        try {
            Log.e("TAG", "thorConfigItem configChanged:$config")
            if (config == null) {
                ThorConfigItem.updateConfig(null)
                return
            }
            // The change arrives as a raw value, so it is converted from its string form into a
            // ThorConfigItem.
            val thorConfigItem = ConfigCenter.getInstance().convertToObject(config.toString(), ThorConfigItem::class.java)
            ThorConfigItem.updateConfig(thorConfigItem)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
