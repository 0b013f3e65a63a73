/*
 * Registers a startup task that runs after the "thor" task to load app configuration and attach
 * config-center listeners. On readiness it runs the bootstrap config step unless the app is a fast
 * app. It then subscribes to "imageConfig" changes, requests the initial "thor_config" value and
 * subscribes to its later changes. Finally it registers the navigation preprocessor and runs the
 * app initializer. The load listener and the change listener both end in
 * ThorConfigItem.updateConfig, so the first load and later changes feed the same target.
 */
package framework.startup

import android.app.Application
import android.util.Log
import com.fenvolin.nav.Nav
import com.fenvolin.qualator.buyer.AppBootstrap
import com.fenvolin.qualator.buyer.application.AppInitializer
import com.fenvolin.qualator.buyer.application.BeforeApplicationInitHelper
import com.fenvolin.qualator.buyer.util.AppUtil
import com.jalnelix.android.lib.configmap.ConfigMap
import com.jalnelix.android.lib.protocol.thor.ThorConfigItem
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask
import com.qualator.configcenter.ConfigCenter
import com.qualator.configcenter.OnValueLoadedListener
import com.qualator.wdimage.imagelib.WdImage

@StartUpTask(taskName = "appConfig")
class AppConfigTask(val taskName: String, val application: Application?) : BaseTask(taskName) {

    /**
     * With the single-argument constructor, application stays null, and every call in initConfigs
     * then receives null.
     */
    constructor(taskName: String) : this(taskName, null)

    override fun onReady() {
        initConfigs(application)
    }

    //依赖的nodes
    override fun getDependencyNames(): List<String> = mutableListOf("thor")

    /**
     * 初始化config
     * 同时添加图片中心格式配置改变监听器
     */
    private fun initConfigs(application: Application?) {
        // Fast apps skip the bootstrap config, and the negation of the same flag is passed as the
        // last argument of the getConfig call below.
        if (!ConfigMap.getDefault().isFastApp) {
            AppBootstrap.initConfig(application)
        }
        ConfigCenter.getInstance().addConfigChangedListener(application, "imageConfig", ImageConfigListener)
        ConfigCenter.getInstance().getConfig(application, "thor_config", ThorConfigItem::class.java, ThorConfigLoadListener(), !ConfigMap.getDefault().isFastApp)
        ConfigCenter.getInstance().addConfigChangedListener(application, "thor_config", ThorConfigChangeListener)
        BeforeApplicationInitHelper.shouldOpenNativeReport(application)
        Nav.registerPreprocessor(AppNavPreprocessor())
        AppInitializer.init(application)
    }

    /**
     * On each change, the string form of the value is read twice: once for the WebP format flag
     * and once for the URL format flag on the shared image instance.
     */
    object ImageConfigListener : ConfigCenter.OnConfigChangedListener {
        override fun configChanged(key: String?, value: Any) {
            Log.i("imageConfig", value.toString())
            WdImage.getInstance().setImgFormat(AppUtil.getImageCenterIsWebP(value.toString()))
            WdImage.getInstance().setIsUrlFormat(AppUtil.getImageCenterUrlFormat(value.toString()))
        }
    }

    object ThorConfigChangeListener : ConfigCenter.OnConfigChangedListener {
        override fun configChanged(key: String?, value: Any?) {
            try {
                Log.e("TAG", "thorConfigItem configChanged:" + value)
                // A null value clears the config through updateConfig(null) and is not converted,
                // so the string "null" is never parsed.
                if (value == null) {
                    ThorConfigItem.updateConfig(null)
                    return
                }
                // Conversion and update errors are caught and printed, so a malformed config does
                // not escape the listener.
                ThorConfigItem.updateConfig(ConfigCenter.getInstance().convertToObject<ThorConfigItem>(value.toString(), ThorConfigItem::class.java))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    class ThorConfigLoadListener : OnValueLoadedListener<Any> {
        override fun onValueLoaded(value: Any?) {
            // The cast expects a ThorConfigItem or null. Any other type throws here, outside the
            // try block in applyThorConfig.
            applyThorConfig(value as ThorConfigItem?)
        }

        fun applyThorConfig(value: ThorConfigItem?) {
            try {
                Log.e("TAG", "thorConfigItem onValueLoaded:" + value)
                ThorConfigItem.updateConfig(value)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
