package melrelor.startup

import android.app.Application
import com.alibaba.fastjson.JSONObject
import com.jalnelix.lib.emojimanager.WdbEmoticonManager
import com.jalnelix.lib.emojimanager.util.EmoticonLogger
import com.qualator.configcenter.ConfigCenter

/**
 * 动态下发EmojiPack的ZipUrl
 */
internal class EmoticonConfigListener internal constructor(private val application: Application) : ConfigCenter.OnConfigChangedListener {

    /**
     * A null value, unparseable JSON or a JSON null is ignored. A missing key becomes the text
     * "null".
     */
    override fun configChanged(key: String?, value: Any?) {
        if (value == null) {
            return
        }
        EmoticonLogger.log("async $value")
        val config = try {
            JSONObject.parseObject(value.toString())
        } catch (e: Exception) {
            null
        } ?: return
        val ts = "${config["version"]}"
        val url = "${config["url"]}"
        WdbEmoticonManager.Manager.update(application, ts, url)
    }
}
