/*
 * Decides whether the account web flow should override a URL by first passing it to Nav with
 * loopback disallowed.
 */
package melrelor.startup

import android.content.Context
import com.fenvolin.nav.Nav
import com.jalnelix.android.lib.wdaccount.export.hybrid.ACWebJumpProcessor
import com.jalnelix.android.wdb.webview.processor.FeedbackH5Processor

class NavWebJumpProcessor : ACWebJumpProcessor {
    override fun shouldOverrideUrlLoading(context: Context, url: String): Boolean {
        // Nav runs before the feedback check, so it is tried even for feedback URLs, which always
        // return true.
        val result = Nav.from(context).disallowLoopback().toUri(url)
        if(FeedbackH5Processor.isFeedbackH5(url)){
            return true
        }
        return result;
    }
}
