/*
 * Startup task that runs after "addBuglyExtraInfo" and performs the two splash steps below in
 * order, the SplashManager initialization first. Its enable() returns false.
 */
package framework.startup

import android.app.Application
import com.fenvolin.qualator.buyer.view.BirthdaySplashView
import com.jalnelix.android.lib.splash.SplashManager
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask

/**
 * 启动屏配置加载及获取生日启动屏配置
 */
@StartUpTask(taskName = "SplashConfig")
class SplashConfigTask @JvmOverloads constructor(
    val taskName: String,
    val application: Application? = null
) :
    BaseTask(taskName) {
    override fun onReady() {
        //启动屏配置加载
        SplashManager.init(application, "WDBuyer")
        //获取生日启动屏配置
        BirthdaySplashView.loadConfig()
    }

    override fun dependsOn(): List<String> = mutableListOf("addBuglyExtraInfo")

    override fun enable(): Boolean = false
}
