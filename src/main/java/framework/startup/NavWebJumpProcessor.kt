/*
 * Web jump processor that AppLoginTask installs in ACConfig to route page jumps in the login
 * module through Nav.
 */
package framework.startup

import android.content.Context
import com.fenvolin.nav.Nav
import com.jalnelix.android.lib.wdaccount.export.hybrid.ACWebJumpProcessor
import com.jalnelix.android.wdb.webview.processor.FeedbackH5Processor

/**
 * 登录模块内的页面跳转，交由 Nav 路由处理
 *
 */
internal class NavWebJumpProcessor : ACWebJumpProcessor {

    override fun shouldOverrideUrlLoading(context: Context, url: String): Boolean {
        // Evaluated for every URL before the feedback check, so Nav routing is attempted even when
        // a feedback H5 URL would return true anyway.
        val isJump = Nav.from(context).disallowLoopback().toUri(url)
        return FeedbackH5Processor.isFeedbackH5(url) || isJump
    }
}
