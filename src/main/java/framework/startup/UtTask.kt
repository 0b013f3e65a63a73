/*
 * Startup task that runs after "thor" and "appConfig". It initializes WDUT for the current
 * environment and wires the "UTConfigV2" remote config for both its initial load and later
 * changes. It then sets user info when someone is logged in and tracks a launch event. Its
 * permission key and granted/denied values match those given to Thor.
 */
package framework.startup

import android.app.Application
import com.fenvolin.env.EnvController
import com.fenvolin.qualator.buyer.util.VdClipboardManager
import com.jalnelix.android.lib.configmap.ConfigMap
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask
import com.jalnelix.android.lib.ut.UTConfiguration
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.ut.api.UTEventInfo
import com.jalnelix.android.lib.ut.bean.config.UTConfig
import com.jalnelix.android.lib.ut.core.MemoryType
import com.jalnelix.android.lib.wdaccount.export.ACHelper
import com.jalnelix.channel.VDAppChannel
import com.jalnelix.login.WdLogin
import com.jalnelix.login.model.response.LoginResponse
import com.fenvolin.qualator.buyer.application.StartUpModel
import com.qualator.configcenter.ConfigCenter
import framework.analytics.UTTracker

@StartUpTask(taskName = "ut")
class UtTask @JvmOverloads constructor(
    val taskName: String,
    val application: Application? = null
) :
    BaseTask(taskName) {

    override fun onReady() {
        initUt(application)
    }

    override fun dependsOn(): List<String> = mutableListOf("thor", "appConfig")

    private fun initUt(application: Application?) {
        // Daily and Pre map to their WDUT counterparts. Any other environment, or a null
        // EnvController instance, leaves Online.
        var env: WDUT.Env = WDUT.Env.Online
        if (EnvController.getInstance()?.getCurrentEnv() == EnvController.Env.Daily) {
            env = WDUT.Env.Daily
        } else if (EnvController.getInstance()?.getCurrentEnv() == EnvController.Env.Pre) {
            env = WDUT.Env.Pre
        }
        WDUT.init(
            application, com.jalnelix.android.lib.ut.UTConfiguration.newBuilder()
                .setAppKey("YOUR_UT_APP_KEY")
                .setDebug(false)
                .setEnabled(true)
                .setMemoryType(MemoryType.DATABASE)
                .setEnv(env)
                .setPermissionCacheKey("read_phone_state_cache")
                .setGrantedValue("granted")
                .setDeniedValue("denied")
                .build()
        )
        WDUT.setChannel(VDAppChannel.getChannel(application))
        WDUT.setPreAppKey("YOUR_UT_PRE_APP_KEY")
        //初始化粘贴板
        VdClipboardManager.init()
        // getConfig hands the loaded value to UtConfigListener, while the listener added next
        // handles later changes. Both paths end in WDUT.setConfig.
        ConfigCenter.getInstance()
            .getConfig(
                application,
                "UTConfigV2",
                UTConfig::class.java,
                UtConfigListener(),
                !ConfigMap.getDefault().isFastApp
            )
        ConfigCenter.getInstance()
            .addConfigChangedListener(application, "UTConfigV2", UtConfigChangeListener)

        //登录后设置下用户信息
        if (WdLogin.getInstance().isLogin()) {
            // The four fields start as empty strings, and a value read from the login source may
            // replace them with null.
            var duId: String? = ""
            var buyerId: String? = ""
            var phone: String? = ""
            var sellerId: String? = ""
            // In a fast app the login info comes from ACHelper, otherwise from WdLogin's userInfo.
            // When that object is null, all four fields stay empty.
            if (ConfigMap.getDefault().isFastApp()) {
                val loginInfo = ACHelper.loadLoginInfo()
                loginInfo?.let {
                    // A throw keeps the fields already read. For example, if getPhone() throws,
                    // duId is set while phone, buyerId and sellerId stay empty.
                    try {
                        duId = it.getDuid()
                        phone = it.getPhone()
                        buyerId = it.getUid()
                        sellerId = it.getSid()
                    } catch (e: java.lang.Exception) {
                        // 读取失败的字段保持为空串
                    }
                }
            } else {
                val info: LoginResponse? = WdLogin.getInstance().userInfo
                info?.let {
                    try {
                        duId = it.duid
                        // A null user makes this line throw, so only duId is kept and the other
                        // three stay empty.
                        phone = it.user.phone
                        buyerId = it.userId
                        sellerId = it.sellerId
                    } catch (e: java.lang.Exception) {
                        // 读取失败的字段保持为空串
                    }
                }
            }
            // This is reached only for logged-in users and passes whatever values survived the
            // reads above.
            WDUT.setUserInfo(duId, buyerId, phone, sellerId)
        }
        // UTTracker is initialized before the launch event is tracked.
        UTTracker.init()
        //开始上报数据
        try {
            // The launch event carries the startup tag from StartUpModel. Any failure is printed
            // and does not stop startup.
            WDUT.trackEvent(
                UTEventInfo.newBuilder().setEventId(3014).setArg1("AppLaunch")
                    .setArg2(StartUpModel.getInstance().startUpTag).build()
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
