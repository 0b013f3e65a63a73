/*
 * Format converter that returns WEBP for a network URI whose host is images.cdn.example and whose
 * source format is GIF; non-network URIs, other hosts and other formats yield null.
 */
package melrelor.startup

import android.net.Uri
import com.facebook.common.util.UriUtil
import com.qualator.wdimage.imagelib.widget.WdImageUrl
import melrelor.image.UrlFormatter

internal object ImageUrlFormatter : UrlFormatter {
    override fun format(uri: Uri?): WdImageUrl.Format? {
        if (!UriUtil.isNetworkUri(uri)) {
            return null
        }
        if (uri!!.host != "images.cdn.example") {
            return null
        }
        val wdImageUrl = WdImageUrl.from(uri)
        if (wdImageUrl.sourceFormat == WdImageUrl.Format.GIF) {
            return WdImageUrl.Format.WEBP
        }
        return null
    }
}
