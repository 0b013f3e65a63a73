/*
 * Initialises VDynamic with a Flutter route config after the Thor and UT tasks. Pages marked
 * transparent=1 or transparent=3 map to the flutterTrans protocol, and the plain flutter protocol
 * is passed as the second argument. After init, the home card manager is registered as the front
 * type fetcher and the card manager is initialised.
 */
package melrelor.startup

import android.content.Context
import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskRuntime
import com.jalnelix.android.lib.vdynamic.VDynamic
import com.jalnelix.android.lib.vdynamic.card.DynamicCardManager
import com.jalnelix.android.lib.vdynamic.route.DynamicRouteConfig
import com.jalnelix.android.lib.vdynamic.route.config.FlutterRouteConfig
import com.jalnelix.android.wdb.homepage.util.HomeCardManager
import java.util.HashMap

/**
 * VDynamic初始化
 *
 */
class VDynamicInitTask : Task(taskName) {

    init {
        dependsOn(ThorInitTask.taskName)
        dependsOn(UtInitTask.taskName)
        setPriority(96)
    }

    override fun run() {
        // If TaskRuntime returns no application, nothing is initialised.
        TaskRuntime.getApplication()?.also {
            initVDynamic(it)
        }
    }

    private fun initVDynamic(context: Context) {
        val flutterRouteConfig = FlutterRouteConfig()
        val flutterPageProtocolMap = HashMap<String, String>()
        flutterPageProtocolMap["transparent=1"] = "weidianbuyer://wdb/flutterTrans"
        flutterPageProtocolMap["transparent=3"] = "weidianbuyer://wdb/flutterTrans"
        flutterRouteConfig.setFlutterPageProtocol(flutterPageProtocolMap, "weidianbuyer://wdb/flutter")

        val dynamicRouteConfig = DynamicRouteConfig()
        dynamicRouteConfig.setFlutterRouteConfig(flutterRouteConfig)
        VDynamic.INSTANCE.init(context, dynamicRouteConfig)

        // The fetcher is registered before initCardManager, so it is already in place when that
        // call runs.
        DynamicCardManager.INSTANCE.registerFrontTypeFetcher(HomeCardManager.getInstance())
        VDynamic.INSTANCE.initCardManager(null)
    }

    companion object {
        @JvmField
        public val taskName = "VDynamic"
    }
}
