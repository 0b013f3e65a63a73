/*
 * Applies image-center settings whenever the "imageConfig" value changes, deriving both the image
 * format and the URL-format switch from the config's string form.
 */
package melrelor.startup

import android.util.Log
import com.fenvolin.qualator.buyer.util.AppUtil
import com.qualator.configcenter.ConfigCenter
import com.qualator.wdimage.imagelib.WdImage

object ImageConfigListener: ConfigCenter.OnConfigChangedListener {
    override fun configChanged(key: String?, config: Any?) {
        // A null config throws here, before either setting is applied.
        Log.i("imageConfig", config!!.toString())
        WdImage.getInstance()
            .setImgFormat(AppUtil.getImageCenterIsWebP(config.toString()))
        WdImage.getInstance()
            .setIsUrlFormat(AppUtil.getImageCenterUrlFormat(config.toString()))
    }
}
