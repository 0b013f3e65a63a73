/*
 * Sets up the emoticon manager from the "emojiConfig" config entry during startup. initEmoticons
 * reads the entry synchronously, parses version and url from it, and initializes
 * WdbEmoticonManager. It then registers EmoticonConfigListener for later changes and
 * EmojiUpdateLogger for update events.
 */
package framework.startup

import android.app.Application
import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask
import com.jalnelix.lib.emojimanager.WdbEmoticonManager
import com.jalnelix.lib.emojimanager.util.EmojiLog
import com.qualator.configcenter.ConfigCenter

@StartUpTask(taskName = "EmoticonManager")
class EmoticonManagerTask @JvmOverloads constructor(
    val name: String,
    val application: Application? = null
) : BaseTask(name) {

    override fun onReady() {
        application?.let { initEmoticons(it) }
    }

    fun initEmoticons(context: Application) {
        try {
            WdbEmoticonManager.Manager.setDebug(BPluginDebugUtil.isDebug())

            // These initial values reach init unchanged when the config is absent, empty or fails
            // to parse.
            var version: String = ""
            var url: String = ""

            val emojiConfig: String? = ConfigCenter.getInstance().getConfigSync(context, "emojiConfig", String::class.java)
            if (!TextUtils.isEmpty(emojiConfig)) {
                EmojiLog.log("sync $emojiConfig")
                try {
                    val config = JSONObject.parseObject(emojiConfig)
                    // A missing key yields null, and Kotlin's toString on null gives "null". For
                    // {"version":"3"}, version becomes "3" and url becomes "null".
                    version = config["version"].toString()
                    url = config["url"].toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            WdbEmoticonManager.Manager.init(context, false, version, url)

            // Added after init, so any change delivered to the listener updates a manager that
            // init has already run on.
            ConfigCenter.getInstance().addConfigChangedListener(context, "emojiConfig", EmoticonConfigListener(context))

            WdbEmoticonManager.Manager.addEmojiUpdateListener(EmojiUpdateLogger())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getDependencyNames(): MutableList<String> {
        return mutableListOf("app_login", "ut")
    }
}
