/*
 * Cleanup callback for account switching that logs the switch and logs the user out of IM.
 */
package framework.startup

import android.util.Log
import com.jalnelix.android.wdb.im.IMAdapter4Jalnelix
import com.jalnelix.login.processor.CleanupCallback

internal class SwitchLoginProcessor : CleanupCallback {

    override fun onCleanup() {
        Log.e("switchLogin", "switch success")
        IMAdapter4Jalnelix.imLogout()
    }
}
