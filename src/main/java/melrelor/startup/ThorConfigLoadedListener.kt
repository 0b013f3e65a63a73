/*
 * Handles the first loaded "thor_config" value by casting it to ThorConfigItem and installing it,
 * logging each value it receives.
 */
package melrelor.startup

import android.util.Log
import com.jalnelix.android.lib.protocol.thor.ThorConfigItem
import com.qualator.configcenter.OnValueLoadedListener

class ThorConfigLoadedListener : OnValueLoadedListener<Any> {
    override fun onValueLoaded(data: Any?) {
        // The cast is outside the try block, so a value of any other type throws instead of being
        // swallowed; null passes through.
        val thorConfigItem = data as ThorConfigItem?
        updateThorConfig(thorConfigItem)
    }

    fun updateThorConfig(thorConfigItem: ThorConfigItem?) {
        try {
            Log.e("TAG", "thorConfigItem onValueLoaded:$thorConfigItem")
            // Exceptions from the update are only printed.
            ThorConfigItem.updateConfig(thorConfigItem)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
