/*
 * Logout handler, registered by AppLoginTask, that clears app auth state through AppAuthManager
 * when logout succeeds.
 */
package framework.startup

import android.content.Context
import com.fenvolin.qualator.buyer.share.AppAuthManager
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil
import com.jalnelix.login.processor.LogoutProcessor

internal class AppLogoutProcessor(
    private val context: Context
) : LogoutProcessor {

    override fun logoutSuccessProcess() {
        try {
            AppAuthManager.onLogout(context)
        } catch (e: Exception) {
            // Debug builds rethrow so the failure surfaces; in other builds the exception is
            // printed and swallowed.
            if (BPluginDebugUtil.isDebug()) {
                throw e
            }
            e.printStackTrace()
        }
    }
}
