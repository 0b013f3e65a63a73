/*
 * Startup task that initializes the WdImage library after the thor and appConfig tasks. It builds
 * the config from the debug state, the app's WebP and URL-format settings, and the GIF-to-WebP
 * preprocessor.
 */
package framework.startup

import android.app.Application
import com.fenvolin.qualator.buyer.util.AppUtil
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseStartUpTask
import com.qualator.wdimage.imagelib.WdImage
import com.qualator.wdimage.imagelib.WdImageConfig

/**
 * 图片库初始化task
 */
@StartUpTask(taskName = "ImageCore")
class ImageInitTask(val taskName: String, val application: Application?) : BaseStartUpTask(taskName) {
    /**
     * Without an Application, execute skips initialization.
     */
    constructor(taskName: String) : this(taskName, null)

    override fun dependencies(): MutableList<String> {
        return mutableListOf("thor", "appConfig")
    }

    override fun execute() {
        application?.run {
            initImageLoader(this)
        }
    }

    private fun initImageLoader(application: Application) {
        // Both AppUtil getters receive null here, and the shared GifToWebpUrlFormatter instance is
        // set as the extension preprocessor for URLs.
        val wdImageConfig = WdImageConfig.newBuilder().
                setBizName("wdbuyer").
                setDebug(BPluginDebugUtil.isDebug()).
                setWebP(AppUtil.getImageCenterIsWebP(null)).
                setUrlFormat(AppUtil.getImageCenterUrlFormat(null)).
                setExtensionPreProcessor(GifToWebpUrlFormatter.instance).build()
        WdImage.getInstance().initialize(application, wdImageConfig)
    }
}
