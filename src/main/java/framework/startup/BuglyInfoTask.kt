/*
 * Attaches diagnostic details to the crash reporter after a long list of other startup tasks have
 * finished. It records the CUID through a callback, the Tinker patch load state and version, the
 * Flutter engine revision, the UT patch version and a summary of dynamic bundles with their
 * version names. All of this runs in one try block, so an exception at any step skips the
 * remaining steps and is only printed.
 */
package framework.startup

import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.tinker.lib.tinker.Tinker
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask
import com.jalnelix.android.lib.ut.AccessCUIDCallback
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.wdb.flutter.WDBFlutter
import com.qualator.framework.bundle.BundleManager

@StartUpTask(taskName = "addBuglyExtraInfo")
class BuglyInfoTask(val taskName: String, val application: Application?) : BaseTask(taskName) {

    constructor(taskName: String) : this(taskName, null)

    override fun onReady() {
        // Without an application, nothing is reported.
        application?.let {
            putBuglyExtraInfo(application)
        }
    }

    //依赖的nodes
    override fun getDependencyNames(): List<String> = mutableListOf(
            "app_login",
            "ut",
            "ShareSdk",
            "ImageCompress",
            "PushDelegate",
            "Flutter",
            "HWMarketChannel",
            "SybeZa",
            "EmoticonManager",
            "DynamicUrlRouter",
            "VDynamic",
            "TaskMergeThree",
            "TaskMergeFour",
            "WebView"
    )


    private fun putBuglyExtraInfo(context: Context) {
        try {
            // The CUID is not read here. CuidReceiver stores it as the user id and as "cuid" data
            // when the callback arrives.
            WDUT.getCUID(CuidReceiver(context))
            if (Tinker.isTinkerInstalled()) {
                val tinker = Tinker.with(context)
                val isLoadPatch = tinker.isTinkerLoaded
                // The patch version is recorded only when a patch is loaded and a load result
                // exists.
                if (isLoadPatch) {
                    CrashReport.putUserData(context, "patch_load", "" + isLoadPatch)
                    val tinkerLoadResultIfPresent = tinker.tinkerLoadResultIfPresent
                    if (tinkerLoadResultIfPresent != null) {
                        CrashReport.putUserData(context, "patch_version", tinkerLoadResultIfPresent.currentVersion)
                    }
                }
            }
            //收集flutter版本号
            CrashReport.putUserData(context, "flutter_revision", WDBFlutter.getFlutterEngineRevision())

            // Missing UT info or a missing patch version gives "", which the empty check then
            // skips.
            val patchVersion = WDUT.getUTInfo()?.patchVersion ?: ""
            if (!TextUtils.isEmpty(patchVersion)) {
                CrashReport.putUserData(context, "patch", patchVersion)
            }

            val bundleManager = BundleManager.getInstance(context)
            val bundles = bundleManager.installedBundle
            if (bundles != null && !bundles.isEmpty()) {
                val bundlesStr = StringBuilder()
                for (bundleName in bundles.keys) {
                    val bundle = bundles[bundleName]
                    // Only bundles whose plugin info is marked dynamic are listed.
                    if (bundle != null && bundle.mPluginInfo != null && bundle.mPluginInfo.isDynamic) {
                        bundlesStr.append(bundleName)
                        bundlesStr.append("=")
                        bundlesStr.append(bundle.mPluginInfo.verName)
                        bundlesStr.append(",")
                    }
                }
                // Example: dynamic bundles a (1.0) and b (2.1) build "a=1.0,b=2.1,", and the
                // trailing comma is removed to give "a=1.0,b=2.1". If no bundle is dynamic, an
                // empty string is still stored under "bundle".
                if (bundlesStr.length > 0) {
                    bundlesStr.deleteCharAt(bundlesStr.length - 1)
                }
                CrashReport.putUserData(context, "bundle", bundlesStr.toString())
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Keeps the context so it can report the CUID whenever WDUT delivers it.
     */
    private class CuidReceiver(private val context: Context) : AccessCUIDCallback {

        override fun onReceive(cuid: String?) {
            CrashReport.setUserId(context, cuid)
            CrashReport.putUserData(context, "cuid", cuid)
        }
    }
}
