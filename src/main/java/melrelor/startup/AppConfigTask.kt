/*
 * Startup task that sets up the config center store and loads the empty-view config. It then
 * registers listeners that push image and thor config values into their consumers, and installs a
 * navigation preprocessor. Other startup tasks wait on it by its name.
 */
package melrelor.startup

import android.app.Application
import com.fenvolin.nav.Nav
import com.fenvolin.qualator.buyer.AppInitializer
import com.fenvolin.qualator.buyer.application.BeforeApplicationInitHelper
import com.fenvolin.qualator.buyer.application.EmptyViewConfigLoader
import com.jalnelix.android.lib.configmap.ConfigMap
import com.jalnelix.android.lib.protocol.thor.ThorConfigItem
import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskGraph
import com.qualator.configcenter.ConfigCenter

/**
 * The literal passed here must equal TASK_NAME, because SentryTask declares its dependency through
 * that constant.
 */
class AppConfigTask : Task("appConfig") {

    override fun run() {
        val application = TaskGraph.getApplication()
        // The store is initialised before any getConfig or listener registration below reads from
        // it.
        ConfigCenter.getInstance().initStore(application)
        EmptyViewConfigLoader.loadConfig(application)
        initConfigs(application)
    }

    private fun initConfigs(application:Application){
        // Full config-center initialisation is skipped in fast-app mode. The same flag, negated,
        // is the last argument of getConfig below.
        if (!ConfigMap.getDefault().isFastApp){
            AppInitializer.initConfigCenter(application)
        }
        ConfigCenter.getInstance().addConfigChangedListener(application, "imageConfig", ImageConfigListener)
        // ThorConfigLoadedListener receives the initial thor value, and ThorConfigChangedListener
        // receives later changes to the same key.
        ConfigCenter.getInstance().getConfig(application, "thor_config", ThorConfigItem::class.java, ThorConfigLoadedListener(), !ConfigMap.getDefault().isFastApp)
        ConfigCenter.getInstance().addConfigChangedListener(application, "thor_config", ThorConfigChangedListener)
        BeforeApplicationInitHelper.shouldOpenNativeReport(application)
        registerPreprocessor()

        // loadConfig runs a second time here, after the listeners and the preprocessor are
        // registered.
        EmptyViewConfigLoader.loadConfig(application)
    }

    /**
     * 导航预处理器
     */
    private fun registerPreprocessor() {
        Nav.registerPreprocessor(NavRedirectProcessor())
    }

    companion object {
        const val TASK_NAME = "appConfig"
    }
}
