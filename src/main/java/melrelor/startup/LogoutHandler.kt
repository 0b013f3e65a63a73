/*
 * Logout processor that clears the app auth state after a successful logout.
 */
package melrelor.startup

import android.content.Context
import com.fenvolin.qualator.buyer.share.AppAuthManager
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil
import com.jalnelix.login.processor.LogoutProcessor

class LogoutHandler(private val context: Context) : LogoutProcessor {

    override fun logoutSuccessProcess() {
        try {
            AppAuthManager.onLogout(context)
        } catch (e: Exception) {
            // Debug builds rethrow the exception; other builds only print it and return normally.
            if (BPluginDebugUtil.isDebug()) {
                throw e
            } else {
                e.printStackTrace()
            }
        }
    }
}
