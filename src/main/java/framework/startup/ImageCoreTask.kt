/*
 * Once "thor" and "appConfig" have run, initializes the WdImage loader with prefix "wdbuyer",
 * debug mode from BPluginDebugUtil, and WebP and URL-format settings from AppUtil. It also
 * installs a pre-processor that rewrites formats only for network URIs whose host is exactly
 * "v.cdn.example". A GIF source on that host is requested as WEBP. Every other URI, format or host
 * yields null.
 */
package framework.startup

import android.app.Application
import android.net.Uri
import com.facebook.common.util.UriUtil
import com.fenvolin.qualator.buyer.util.AppUtil
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask
import com.qualator.wdimage.imagelib.WdImage
import com.qualator.wdimage.imagelib.WdImageConfig
import com.qualator.wdimage.imagelib.widget.WdImageUrl
import framework.image.ExtensionPreProcessor

@StartUpTask(taskName = "ImageCore")
class ImageCoreTask @JvmOverloads constructor(val taskName: String, val application: Application? = null) : BaseTask(taskName) {

    override fun onReady() {
        application?.let {
            setupImageLoader(it)

        }
    }

    override fun getDependencyNames(): MutableList<String>   = mutableListOf("thor", "appConfig")

    private fun setupImageLoader(application: Application) {
        // Both AppUtil getters are called with null and evaluated once here, when the
        // configuration is built.
        val options =
            WdImageConfig.newBuilder().prefix("wdbuyer").debug(BPluginDebugUtil.isDebug())
                .webP(AppUtil.getImageCenterIsWebP(null)).urlFormat(AppUtil.getImageCenterUrlFormat(null))
                .preProcessor(WebpUrlFormatter).build()
        WdImage.getInstance().initialize(application, options)
    }
    /**
     * 处理CDN域名，gif源图返回webp格式
     */
    private object WebpUrlFormatter : ExtensionPreProcessor {

        override fun resolveFormat(uri: Uri?): WdImageUrl.Format? {
            // Only network URIs reach the host check; for example, a local file URI returns null
            // here.
            if (!UriUtil.isNetworkUri(uri)) {
                return null
            }

            return if (uri?.host == "v.cdn.example") {
                val url = WdImageUrl.from(uri!!)
                url.sourceFormat?.let {
                    // For example, a GIF on v.cdn.example comes back as WEBP. A JPEG source, or a
                    // URL with no known source format, falls through to the null below.
                    if (it == WdImageUrl.Format.GIF) {
                        return WdImageUrl.Format.WEBP
                    }
                }
                return null
            } else {
                null
            }
        }

    }
}
