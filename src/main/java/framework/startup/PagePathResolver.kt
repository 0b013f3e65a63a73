/*
 * Page-name callback that MergeThreeTask registers for WDBBriroZoActivity. Null and other
 * activities get "", and a WDBBriroZoActivity gets its pagePath.
 */
package framework.startup

import android.app.Activity
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil
import com.jalnelix.constraint.Constraints
import com.jalnelix.flutter.buyer_base.page.WDBBriroZoActivity

object PagePathResolver : Constraints.OnPageNameCallBack {
    override fun getPageName(activity: Activity?): String {
        if (activity == null) {
            return ""
        }

        if (activity !is WDBBriroZoActivity) {
            return ""
        }

        var pagePath = ""

        try {
            pagePath = activity.pagePath
        } catch (e: Exception) {
            // In debug builds the pagePath exception propagates; otherwise it is printed and "" is
            // returned.
            if (BPluginDebugUtil.isDebug()) {
                throw e
            } else {
                e.printStackTrace()
            }
        }

        return pagePath
    }
}
