/*
 * Configures the pull-to-refresh library after UT is set up. It supplies a factory that builds
 * VDHeaderLoadingView headers, debug mode from BPluginDebugUtil, and a pull-down listener that
 * tracks an event and plays a sound when a pull begins. Both callbacks are single shared instances
 * held in their companions.
 */
package melrelor.startup

import android.content.Context
import com.fenvolin.qualator.buyer.util.AppUtil
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil
import com.fenvolin.qualator.buyer.view.VDHeaderLoadingView
import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.wdb.business.tool.SoundPoolHelper
import com.jalnelix.lib.pulltorefresh.WdRefresh
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase
import com.jalnelix.lib.pulltorefresh.base.listener.LoadHeadViewCustomer
import com.jalnelix.lib.pulltorefresh.base.listener.PullDownEventListener
import com.jalnelix.lib.pulltorefresh.base.loadview.BaseHeadLoadingView

class WdRefreshInitTask : Task(taskName) {

    init {
        // The pull-down listener sends WDUT click events, which is why UT is a dependency.
        dependsOn(UtInitTask.taskName)
    }

    override fun run() {
        WdRefresh.getInstance().loadHeadViewCustomer = HeadLoadingViewFactory.instance

        // The pull-down listener is set on the object that setDebug returns.
        WdRefresh.getInstance().setDebug(BPluginDebugUtil.isDebug())
                .pullDownEventListener = PullDownRefreshListener.instance
    }

    private class HeadLoadingViewFactory : LoadHeadViewCustomer {
        /**
         * A new header view is built on each call, with the given context.
         */
        override fun getBaseHeadLoadingView(context: Context?): BaseHeadLoadingView {
            return VDHeaderLoadingView(context)
        }

        companion object {
            @JvmField
            val instance = HeadLoadingViewFactory()
        }
    }

    private class PullDownRefreshListener : PullDownEventListener {
        override fun pullDownEventChange(state: WdPullToRefreshBase.RefreshState?) {
            // Only DownBegin reacts. Each pull start logs a wdb_refresh click with isNative set to
            // 1 and plays the pull-down sound; every other state is ignored.
            if (state == WdPullToRefreshBase.RefreshState.DownBegin) {
                val data = HashMap<String, Any>()
                data["isNative"] = "1"
                WDUT.trackClickEvent("wdb_refresh", data)

                SoundPoolHelper.getInstance()
                        .play(AppUtil.getAppContext(), SoundPoolHelper.VDSoundEnum.PULL_DOWN_REFRESH, false)
            }
        }

        companion object {
            @JvmField
            val instance = PullDownRefreshListener()
        }
    }

    companion object {
        @JvmField
        public val taskName = "WdRefresh"
    }
}
