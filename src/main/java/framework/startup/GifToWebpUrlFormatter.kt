/*
 * Image preprocessor that asks for WebP in place of GIF, only for network URIs on host img.example
 * whose source format is GIF. Every other URI yields null.
 */
package framework.startup

import android.net.Uri
import com.facebook.common.util.UriUtil
import com.qualator.wdimage.imagelib.widget.WdImageUrl
import framework.image.ExtensionPreProcessor

/**
 * 扩展实现Gif转WebP的接口
 */
internal class GifToWebpUrlFormatter : ExtensionPreProcessor {

    companion object {
        val instance = GifToWebpUrlFormatter()
    }

    override fun getTargetFormat(uri: Uri?): WdImageUrl.Format? {
        if (!UriUtil.isNetworkUri(uri)) {
            return null
        }
        if (uri!!.host != "img.example") {
            return null   // 仅处理该图片域名
        }
        // A null source format also ends in null through the safe call.
        return WdImageUrl.from(uri).sourceFormat?.run {
            if(this== WdImageUrl.Format.GIF){
                return WdImageUrl.Format.WEBP // 仅GIF转WebP
            }
            return null
        }
    }
}
