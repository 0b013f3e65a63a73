/*
 * Maps startup task names to task instances for the startup framework's TaskProvider lookup. Every
 * task receives the same Application. The names used in dependency lists, such as "ut",
 * "app_login" and "addBuglyExtraInfo", are the keys here. A name with no branch yields null.
 */
package framework.startup

import android.app.Application
import com.jalnelix.android.lib.startup.api.task.TaskProvider
import com.jalnelix.android.lib.startup.common.task.BaseTask

/**
 * Holds the Application handed to each created task; it is non-null, so tasks built here always
 * get one, which RegisterAppStatusTask needs to register its listeners.
 */
class StartupTaskFactory(val application: Application) : TaskProvider {
    /**
     * Matching is exact and case-sensitive, so "Tinker" and "tinker" differ. Each call builds a
     * new task object, so two calls for one name give two instances. Several keys differ from
     * their class names: "addBuglyExtraInfo" gives BuglyInfoTask and "TaskMergeFour" gives
     * MergedInitTask. When renaming a task, search by its key, not its class.
     */
    override fun findTask(taskName: String): BaseTask? {
        return when (taskName) {
            "appConfig" -> AppConfigTask(taskName, application)
            "ut" -> UtTask(taskName, application)
            "Tinker" -> TinkerTask(taskName, application)
            "MediaCreateSDK" -> MediaCreateSdkTask(taskName, application)
            "ImageCore" -> ImageCoreTask(taskName, application)
            "HbWt" -> HbWtTask(taskName, application)
            "im" -> ImTask(taskName, application)
            "WebView" -> WebViewTask(taskName, application)
            "UpdateFacade" -> UpdateFacadeTask(taskName, application)
            "WdTransaction" -> WdTransactionTask(taskName, application)
            "app_login" -> AppLoginTask(taskName, application)
            "DynamicUrlRouter" -> DynamicUrlRouterTask(taskName, application)
            "talk" -> TalkTask(taskName, application)
            "EmoticonManager" -> EmoticonManagerTask(taskName, application)
            "ShareSdk" -> ShareSdkTask(taskName, application)
            "PushDelegate" -> PushDelegateTask(taskName, application)
            "addBuglyExtraInfo" -> BuglyInfoTask(taskName, application)
            "AppGuard" -> AppGuardTask(taskName, application)
            "HWMarketChannel" -> HWMarketChannelTask(taskName, application)
            "TaskMergeThree" -> MergeThreeTask(taskName, application)
            "TaskMergeFour" -> MergedInitTask(taskName, application)
            "WDSafeMode" -> SafeModeStartupTask(taskName, application)
            "VDPlayer" -> VDPlayerTask(taskName, application)
            "Flutter" -> FlutterTask(taskName, application)
            "SybeZa" -> SybeZaWorker(taskName, application)
            "registerAppStatus" -> RegisterAppStatusTask(taskName, application)
            "VDynamic" -> VDynamicTask(taskName, application)
            "EmergencyTipCore" -> EmergencyTipTask(taskName, application)
            "SentryConfig" -> SentryConfigTask(taskName, application)
            "SyncConfig" -> SyncConfigTask(taskName, application)
            "DyncDeploy" -> DyncDeployTask(taskName, application)
            "WDNavMain" -> NavMainStartupTask(taskName, application)
            "RegisterPreprocessor" -> RegisterPreprocessorTask(taskName, application)
            "HttpAndDNS" -> HttpAndDnsTask(taskName, application)
            "QIYu" -> QiYuInitTask(taskName, application)
            "WdbCrashUpload" -> WdbCrashUploadTask(taskName, application)
            "SyncTrickData" -> SyncTrickDataTask(taskName, application)
            "ImageCompress" -> ImageCompressTask(taskName, application)
            "WdRefresh" -> WdRefreshTask(taskName, application)
            "WdbCrash" -> WdbCrashTask(taskName, application)
            "SplashConfig" -> SplashConfigTask(taskName, application)
            "thor" -> ThorTask(taskName, application)
            "bugly" -> BuglyStartUpTask(taskName, application)
            else -> null
        }
    }
}
