/*
 * Startup task that sets up the emoji manager after the app-config task, with priority 91. It
 * reads "emojiConfig" from ConfigCenter synchronously, takes a version and url from its JSON, and
 * initializes WdbEmoticonManager with them. It then registers EmoticonConfigListener so later
 * config changes reach update, and adds an EmoticonUpdateLogger as update listener.
 */
package melrelor.startup

import android.app.Application
import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil
import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskGraphEnv
import com.jalnelix.lib.emojimanager.WdbEmoticonManager
import com.jalnelix.lib.emojimanager.util.EmoticonLogger
import com.qualator.configcenter.ConfigCenter

/**
 * 表情管理模块初始化
 */
class EmoticonManagerTask : Task(NAME) {

    init {
        addDependency(AppConfigTask.TASK_NAME)
        setPriority(91)
    }

    override fun run() {
        val context = TaskGraphEnv.getApplication()
        if (context != null) {
            initEmoticon(context)
        }
    }

    fun initEmoticon(context: Application) {
        try {
            WdbEmoticonManager.Manager.debug = BPluginDebugUtil.isDebug()
            // If the config is missing, empty or not valid JSON, init receives empty strings.
            var url = ""
            var ts = ""
            //远程配置中下发了url
            val value = ConfigCenter.getInstance().getConfigSync(context, "emojiConfig", String::class.java)
            if (!TextUtils.isEmpty(value)) {
                EmoticonLogger.log("sync $value")
                try {
                    val config = JSONObject.parseObject(value)
                    // The string templates turn a missing key into the text "null": {"url":"x"}
                    // gives ts "null" and url "x".
                    ts = "${config["version"]}"
                    url = "${config["url"]}"
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            WdbEmoticonManager.Manager.init(context, false, ts, url)
            ConfigCenter.getInstance().addConfigChangedListener(context, "emojiConfig", EmoticonConfigListener(context))
            WdbEmoticonManager.Manager.addEmojiUpdateListener(EmoticonUpdateLogger())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object {

        @JvmField
        val NAME = "EmoticonManager"
    }

}
