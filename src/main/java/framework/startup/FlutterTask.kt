/*
 * Registers the Flutter startup task: once the "app_login", "ut" and "ImageCore" tasks have run,
 * it installs a crash callback and then initializes WDBFlutter. When a native crash arrives with
 * isCrash true, the callback passes it to WDBFlutter and CrashReporter2 and then checks the crash
 * text. A libflutter.so crash whose stack mentions FlutterLoader, or a libapp.so crash on the
 * splash page, sends UT event 9004 and marks that library to be unzipped again. Nothing runs when
 * the application is null.
 */
package framework.startup

import android.app.Application
import com.fenvolin.qualator.buyer.crash.WDBCrash
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.ut.bean.TraceInfo
import com.jalnelix.android.wdb.flutter.WDBFlutter
import com.qualator.framework.bundle.BundleFileUtil
import framework.crash.CrashReporter2

@StartUpTask(taskName = "Flutter")
class FlutterTask @JvmOverloads constructor(val taskName: String, val application: Application? = null) : BaseTask(taskName) {

    override fun onReady() {
        application?.let { initFlutter(it)}
    }

    override fun getDependencyNames(): MutableList<String>  = mutableListOf("app_login", "ut", "ImageCore")

    /**
     * 初始化 Flutter
     */
    private fun initFlutter(application: Application) {
        // The callback is set before WDBFlutter.init, so it is already in place while the engine
        // starts.
        WDBCrash.setFlutterCrashCallback(FlutterCrashCallback)
        WDBFlutter.init(application)
    }

    private object FlutterCrashCallback : WDBCrash.IFlutterCrashCallback {
        /**
         * Flutter 引擎发生 crash 时回调
         */
        override fun onFlutterCrashed(isCrash: Boolean, crashStack: String?, crashInfo: String?, crashMessage: String?, crashLog: String?) {
            if (isCrash) {
                WDBFlutter.onNativeCrash(crashInfo, crashMessage, crashLog)
                CrashReporter2.report(crashInfo)
                try {
                    // On a null crashInfo or crashStack, the !! throws NullPointerException. The
                    // catch below absorbs it, so the library checks are skipped.
                    if (crashInfo!!.contains("libflutter.so")) {
                        if (crashStack!!.contains("FlutterLoader")) {
                            //上报UT，并标记强制重新解压so
                            WDUT.commitEvent(TraceInfo.TraceBuilder().setArg1("libflutter.so loader native error").setEventId(9004))
                            BundleFileUtil.markForceUnzipSo("libflutter.so", "com.jalnelix.android.wdb.brirozo", true)
                            // The return skips the libapp.so check, so a crash naming both
                            // libraries and FlutterLoader marks only libflutter.so. If
                            // FlutterLoader is absent from the stack, control falls through to the
                            // libapp.so check.
                            return
                        }
                    }
                    //libapp.so 特殊处理
                    if (crashInfo.contains("libapp.so")) {
                        // On any page other than "splash", a libapp.so crash is only reported
                        // above and is not marked for unzipping.
                        if ("splash" == WDUT.getCurrentPage()) {//splash页才做处理
                            //上报UT，并标记强制重新解压so
                            WDUT.commitEvent(TraceInfo.TraceBuilder().setArg1("libapp.so loader native error").setEventId(9004))
                            BundleFileUtil.markForceUnzipSo("libapp.so", "com.jalnelix.android.wdb.brirozo", true)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
