/*
 * Startup task that sets up image compression. Outside the fast-app configuration it calls
 * CompressUTUploadHelper.setup. It then registers one JPEG options object, capped at 1200 by 1200
 * with quality 75, as the default for both PNG and JPEG in VDImageCompress.
 */
package melrelor.startup

import android.app.Application
import com.jalnelix.android.lib.configmap.ConfigMap
import com.jalnelix.android.lib.imagecompress.VDImageCompress
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat
import com.jalnelix.android.lib.imagecompress.jpeg.JpegCompressOptions
import com.jalnelix.android.lib.imagecompress.ut.CompressUTUploadHelper
import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskGraphEnv

/**
 * 图片压缩任务
 */
class ImageCompressTask : Task(NAME) {
    override fun run() {
        val context = TaskGraphEnv.getApplication()
        if (context != null) {
            initCompression(context)
        }

    }

    private fun initCompression(context: Application) {
        val configMap = ConfigMap.getDefault()

        if (!configMap.isFastApp) {
            //上传UT打底
            CompressUTUploadHelper.setup(context)
        }

        val maxImageSize = 1200
        val jpegQuality = 75
        val defaultJpegOptions = JpegCompressOptions.Builder()
            .maxImageSize(maxImageSize, maxImageSize)
            .quality(jpegQuality)
            .build()

        // PNG is mapped to the same JpegCompressOptions instance as JPEG. The chained JPEG call
        // works because setDefaultCompressOptions returns an object that has the same method.
        VDImageCompress.get(context).setDefaultCompressOptions(ImageFormat.PNG, defaultJpegOptions)
            .setDefaultCompressOptions(ImageFormat.JPEG, defaultJpegOptions)
    }

    companion object {

        @JvmField
        val NAME = "ImageCompress"
    }
}
