/*
 * Webview URL interceptor for login URLs that carry redPacket=1. It stores the URL in
 * ACDataManager and opens the native login page instead of loading it.
 */
package melrelor.startup

import android.net.Uri
import android.text.TextUtils
import com.fenvolin.Globals
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager
import com.jalnelix.android.lib.wdaccount.utils.ACUriUtils
import com.jalnelix.login.WdLogin
import com.qualator.lib.webview.external.interceptor.UrlLoadingInterceptor

class RedPacketUrlInterceptor : UrlLoadingInterceptor {
    override fun shouldOverrideUrlLoading(url: String): Boolean {
        if (ACUriUtils.isLoginUrl(url)) {
            try {
                val uri = Uri.parse(url);
                // For example, a login URL with ?redPacket=1 is intercepted. A URL with
                // redPacket=0 or no parameter falls through and returns false.
                if(!TextUtils.isEmpty(uri.getQueryParameter("redPacket")) && "1" == uri.getQueryParameter("redPacket")){
                    ACDataManager.INSTANCE.setInterceptLoginUrl(url)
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
