/*
 * Once "app_login", "ut" and "ImageCore" have run, sets the default compression options for the
 * application's VDImageCompress instance. Any work is skipped when the application is null.
 */
package framework.startup

import android.app.Application
import com.jalnelix.android.lib.configmap.ConfigMap
import com.jalnelix.android.lib.imagecompress.VDImageCompress
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat
import com.jalnelix.android.lib.imagecompress.jpeg.JpegCompressOptions
import com.jalnelix.android.lib.imagecompress.ut.CompressUTUploadHelper
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask

@StartUpTask(taskName = "ImageCompress")
class ImageCompressTask @JvmOverloads constructor(val taskName: String, val application: Application? = null) : BaseTask(taskName) {

    override fun onReady() {
        application?.let { setupImageCompress(it) }
    }

    override fun getDependencyNames(): MutableList<String>  = mutableListOf("app_login", "ut", "ImageCore")

    /**
     * 设置默认图片压缩参数
     */
    private fun setupImageCompress(application: Application) {
        val configMap = ConfigMap.getDefault()
        // UT upload reporting for compression is set up only when ConfigMap's default does not
        // mark a fast app.
        if (!configMap.isFastApp) CompressUTUploadHelper.setup(application)

        // Images are capped at 1200 by 1200 with quality 75. The same JPEG options object is
        // registered for both PNG and JPEG, so both formats share these settings.
        val options =
            JpegCompressOptions.Builder().maxImageSize(1200, 1200).quality(75).build()
        VDImageCompress.get(application)
            .setDefaultCompressOptions(ImageFormat.PNG, options)
            .setDefaultCompressOptions(ImageFormat.JPEG, options)
    }
}
