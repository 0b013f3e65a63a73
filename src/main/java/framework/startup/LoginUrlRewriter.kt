/*
 * Rewrites login URLs before navigation: when an intent's URI starts with the login page path on
 * one of two auth hosts, that auth host prefix is replaced by the matching h5 host, keeping path
 * and query.
 */
package framework.startup

import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import com.fenvolin.nav.Nav

internal object LoginUrlRewriter : Nav.NavPreprocessor {

    override fun beforeNavTo(intent: Intent): Boolean {
        /* url 地址重写 */
        val data = intent.data
        if (data == null || TextUtils.isEmpty(data.toString())) {
            return false
        }
        if (data.toString().startsWith("https://auth.daily.shop.example/login/index.php")) {
            intent.data = Uri.parse(data.toString().replaceFirst(Regex("https://auth.daily.shop.example"), "https://h5.daily.shop.example"))
        } else if (data.toString().startsWith("https://auth.pre.shop.example/login/index.php")) {
            intent.data = Uri.parse(data.toString().replaceFirst(Regex("https://auth.pre.shop.example"), "https://h5.pre.shop.example"))
        }
        // True for any non-empty URI, rewritten or not.
        return true
    }
}
