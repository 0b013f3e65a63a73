/*
 * Web view URL interceptor, placed first in the chain by AppLoginTask, that takes over login URLs
 * carrying redPacket=1 and opens the native login page instead.
 */
package framework.startup

import android.net.Uri
import android.text.TextUtils
import com.fenvolin.Globals
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager
import com.jalnelix.android.lib.wdaccount.utils.ACUriUtils
import com.jalnelix.login.WdLogin
import com.qualator.lib.webview.external.interceptor.UrlLoadingInterceptor

internal class RedPacketUrlInterceptor : UrlLoadingInterceptor {

    override fun shouldOverrideUrlLoading(url: String): Boolean {
        if (ACUriUtils.isLoginUrl(url)) {
            try {
                val uri = Uri.parse(url)
                val redPacket = uri.getQueryParameter("redPacket")
                // Only the exact value "1" matches. A login URL with ?redPacket=1 is intercepted,
                // while redPacket=0 or a missing parameter falls through to false.
                if (!TextUtils.isEmpty(redPacket) && "1" == redPacket) {
                    // The intercepted URL is stored before the login page opens.
                    ACDataManager.setInterceptLoginUrl(url)
                    WdLogin.getInstance().jumpToLoginPage(Globals.getApplication(), false, true)
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }
}
