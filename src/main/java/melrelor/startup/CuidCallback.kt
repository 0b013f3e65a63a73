/*
 * Receives a CUID and records it in Bugly both as the unique id and as cuid user data.
 */
package melrelor.startup

import android.content.Context
import com.tencent.bugly.library.Bugly
import com.jalnelix.android.lib.ut.AccessCUIDCallback

class CuidCallback(private val context: Context) : AccessCUIDCallback {
    override fun onReceive(cuid: String) {
        Bugly.updateUniqueId(context, cuid)
        Bugly.putUserData(context, "cuid", cuid)
    }
}
