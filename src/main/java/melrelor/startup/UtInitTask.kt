/*
 * Configures UT tracking after the app config task. setupUt picks the UT environment from
 * EnvController, initialises WDUT, and sets the channel and pre app key. It then loads the
 * UTConfigV2 remote config and registers a listener so later changes are applied too. For a
 * logged-in user it passes account fields from either ACHelper (fast app) or the login API.
 * Finally it registers page listeners and sends an AppLaunch event.
 */
package melrelor.startup

import android.app.Application
import com.fenvolin.env.EnvController
import com.fenvolin.qualator.buyer.util.VdClipboardManager
import com.jalnelix.android.lib.configmap.ConfigMap
import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskRuntime
import com.jalnelix.android.lib.ut.UTConfiguration
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.ut.WDUT.Env
import com.jalnelix.android.lib.ut.api.UTEventInfo
import com.jalnelix.android.lib.ut.bean.config.UTConfig
import com.jalnelix.android.lib.ut.core.MemoryType
import com.jalnelix.android.lib.wdaccount.export.ACHelper
import com.jalnelix.channel.VDAppChannel
import com.jalnelix.login.WdLogin
import com.qualator.configcenter.ConfigCenter
import com.qualator.configcenter.OnValueLoadedListener
import melrelor.tracking.TrackingUtil

class UtInitTask : Task(taskName) {

    init {
        dependsOn(AppConfigTask.TASK_NAME)
        setPriority(99)
    }

    override fun run() {
        setupUt(TaskRuntime.getApplication())
    }

    private fun setupUt(application: Application) {
        // Any environment other than Daily or Pre maps to Online.
        var region = Env.Online
        if (EnvController.getInstance().currentEnv == EnvController.Env.Daily) {
            region = Env.Daily
        } else if (EnvController.getInstance().currentEnv == EnvController.Env.Pre) {
            region = Env.Pre
        }

        // Events are stored in the database. The permission cache key and the granted/denied
        // values match those that ThorInitTask passes to initThor.
        WDUT.init(application, UTConfiguration.newBuilder()
                .setAppKey("YOUR_UT_APP_KEY")
                .setDebug(false)
                .setEnabled(true)
                .setMemoryType(MemoryType.DATABASE)
                .setEnv(region)
                .setPermissionCacheKey("read_phone_state_cache")
                .setGrantedValue("granted")
                .setDeniedValue("denied").build())


        WDUT.setChannel(VDAppChannel.getChannel(application))
        WDUT.setPreAppKey("YOUR_UT_PRE_APP_KEY")

        VdClipboardManager.init()

        // The last argument is true only outside fast-app mode; the loaded value is handed to
        // UtConfigLoadListener.
        ConfigCenter.getInstance().getConfig(
            application,
            "UTConfigV2",
            UTConfig::class.java,
            UtConfigLoadListener(),
            !ConfigMap.getDefault().isFastApp
        )
        // The shared change listener keeps WDUT in step with later UTConfigV2 updates, not only
        // the first load.
        ConfigCenter.getInstance().addConfigChangedListener(
            application,
            "UTConfigV2",
            UtConfigChangeListener.instance
        )

        val loginApi = WdLogin.getInstance()
        if (loginApi.isLogin) {
            // Fields default to empty strings, so a null account or user info still calls
            // setUserInfo, with empty values.
            var uid: String? = ""
            var duid: String? = ""
            var phone: String? = ""
            var sid: String? = ""
            if (ConfigMap.getDefault().isFastApp) {
                ACHelper.loadLoginInfo()?.let { accountInfo ->
                    try {
                        duid = accountInfo.duid
                        phone = accountInfo.phone
                        uid = accountInfo.uid
                        sid = accountInfo.sid
                    } catch (e: Exception) {
                        // keep the values read before the failure
                    }
                }
            } else {
                val userInfo = loginApi.userInfo
                userInfo?.let {
                    try {
                        duid = userInfo.duid
                        phone = userInfo.user.phone
                        uid = userInfo.userId
                        sid = userInfo.sellerId
                    } catch (e: Exception) {
                        // keep the values read before the failure
                    }
                }
            }
            WDUT.setUserInfo(duid, uid, phone, sid)
        }

        TrackingUtil.registerPageListeners()
        // A failure while building or sending the launch event is only printed, so it does not
        // abort the task.
        try {
            // Arg2 is always fastapp here, whatever isFastApp returns.
            val eventInfo = UTEventInfo.newBuilder()
                .setEventId(3014)
                .setArg1("AppLaunch")
                .setArg2("fastapp")
                .build()
            WDUT.trackEvent(eventInfo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Receives the initial UTConfigV2 value. A null config leaves WDUT unchanged, while a value of
     * another type throws on the cast.
     */
    private class UtConfigLoadListener : OnValueLoadedListener<Any> {
        override fun onValueLoaded(value: Any?) {
            applyConfig(value as UTConfig?)
        }

        fun applyConfig(config: UTConfig?) {
            config?.also {
                WDUT.setConfig(it)
            }
        }
    }

    private class UtConfigChangeListener private constructor() : ConfigCenter.OnConfigChangedListener {

        override fun configChanged(key: String?, value: Any?) {
            // Only UTConfigV2 changes carrying a UTConfig are applied; other keys and null values
            // are ignored.
            if ("UTConfigV2" == key && value != null && value is UTConfig) {
                WDUT.setConfig(value)
            }
        }

        companion object {
            /**
             * This single shared instance is what gets registered with the config center.
             */
            @JvmField
            val instance = UtConfigChangeListener()
        }
    }

    companion object {
        @JvmField
        public val taskName = "ut"
    }

}
