package framework.startup

import android.app.Application
import com.alibaba.fastjson.JSONObject
import com.jalnelix.lib.emojimanager.WdbEmoticonManager
import com.jalnelix.lib.emojimanager.util.EmojiLog
import com.qualator.configcenter.ConfigCenter

internal class EmoticonConfigListener(private val application: Application) : ConfigCenter.OnConfigChangedListener {

    override fun configChanged(key: String, bean: Any?) {
        // A null change is ignored.
        bean ?: return
        EmojiLog.log("async $bean")
        // Malformed or null values are ignored. Missing keys become the string "null", as in the
        // synchronous path.
        val config = try {
            JSONObject.parseObject(bean.toString())
        } catch (e: Exception) {
            null
        } ?: return
        WdbEmoticonManager.Manager.update(application, config["version"].toString(), config["url"].toString())
    }
}
