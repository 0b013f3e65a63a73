/*
 * Startup task that runs after the app-config and UT init tasks with priority 95, builds a
 * WdImageConfig and initializes the WdImage singleton with it. The config carries the biz name,
 * the debug flag, the image and URL formats from AppUtil, and ImageUrlFormatter as the per-URL
 * format converter.
 */
package melrelor.startup

import android.app.Application
import com.fenvolin.qualator.buyer.util.AppUtil
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil
import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskGraphEnv
import com.qualator.wdimage.imagelib.WdImage
import com.qualator.wdimage.imagelib.WdImageConfig

/**
 * 图片模块初始化
 */
class ImageCoreTask : Task(NAME) {

    init {
        addDependency(AppConfigTask.TASK_NAME)
        addDependency(UtInitTask.taskName)
        setPriority(95)
    }

    override fun run() {
        val context = TaskGraphEnv.getApplication()
        if (context != null) {
            initImageCenter(context)
        }
    }

    private fun initImageCenter(context: Application) {
        //动图的交付格式
        val imageConfig = WdImageConfig.newBuilder()
            .setBizName("wdbuyer")
            .setDebug(BPluginDebugUtil.isDebug())
            .setImgFormat(AppUtil.getImageCenterIsWebP(null))
            .setUrlFormat(AppUtil.getImageCenterUrlFormat(null))
            .setFormatConverter { ImageUrlFormatter.format(it) }
            .build()
        WdImage.getInstance().initialize(context, imageConfig)
    }

    companion object {
        @JvmField
        val NAME = "ImageCore"
    }
}
