/*
 * Crash callback that, when a Flutter crash is reported, forwards the native details, starts the
 * safe-mode repair service, and then inspects the stacks to mark one bundled so file for forced
 * unzipping. A native stack in libflutter.so whose Flutter stack mentions FlutterLoader marks
 * libflutter.so and returns. Otherwise a native stack in libapp.so marks libapp.so only while the
 * current tracked page is splash. A shared instance is exposed through the companion.
 */
package framework.startup

import com.fenvolin.qualator.buyer.crash.WDBCrash
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.ut.bean.TraceInfo
import com.jalnelix.android.wdb.flutter.WDBFlutter
import com.qualator.framework.bundle.BundleFileUtil
import framework.safemode.SafeModeTools

/**
 * Flutter加载so闪退时，标记so强制解压
 */
internal class FlutterCrashHandler : WDBCrash.IFlutterCrashCallback {

    companion object {
        val instance = FlutterCrashHandler()
    }

    override fun onFlutterCrashed(
        happen: Boolean
        , flutterStack: String?, nativeStack: String?, signalName: String?
        , logLevel: String?
    ) {
        // When happen is false, nothing is done.
        if (happen) {
            WDBFlutter.onNativeCrash(nativeStack, signalName, logLevel)
            SafeModeTools.startRepairService(nativeStack)

            try {
                // Exceptions from the stack checks, including the non-null assertions on both
                // stacks, are caught and printed, and by then the repair service has already been
                // started.
                if (nativeStack!!.contains("libflutter.so")) {
                    // 闪退栈定位到libflutter.so中时
                    if (flutterStack!!.contains("FlutterLoader")) {
                        WDUT.commitEvent(
                            TraceInfo.TraceBuilder()
                                .setArg1("libflutter.so loader native error")
                                .setEventId(9004)
                        )
                        BundleFileUtil.markForceUnzipSo(
                            "libflutter.so",
                            "com.jalnelix.android.wdb.brirozo",
                            true
                        )
                        // Returning here keeps a stack that mentions both libraries from also
                        // marking libapp.so.
                        return
                    }
                }
                // Reached when the native stack lacks libflutter.so or the Flutter stack lacks
                // FlutterLoader. For example, a libflutter.so stack without FlutterLoader that
                // also mentions libapp.so is checked here.
                if (nativeStack.contains("libapp.so")) {
                    // 闪退栈定位到libapp.so中时
                    if ("splash" == WDUT.getCurrentPage()) {
                        // 标记强制解压libapp.so
                        WDUT.commitEvent(
                            TraceInfo.TraceBuilder()
                                .setArg1("libapp.so loader native error")
                                .setEventId(9004)
                        )
                        BundleFileUtil.markForceUnzipSo(
                            "libapp.so",
                            "com.jalnelix.android.wdb.brirozo",
                            true
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
